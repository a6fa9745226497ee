/*
 * Drives ScopeService against the running service. It covers scope paging and deletion per tenant,
 * principal lookup by role or by permission, the resources of a scope, and argument checks.
 * Fixtures come from StandInTestSupport. Permissions, roles and a role extension are created
 * through the other service clients, so a lookup by permission can resolve through roles and their
 * extensions. Every assertion compares ordered id lists, so the expected order is part of the
 * check.
 */
package com.vmware.vcac.authorization.rest.client.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.vmware.vcac.authorization.StandInTestSupport;
import com.vmware.vcac.authorization.rest.stubs.Permission;
import com.vmware.vcac.authorization.rest.stubs.PrincipalRef;
import com.vmware.vcac.authorization.rest.stubs.ResourceRef;
import com.vmware.vcac.authorization.rest.stubs.Role;
import com.vmware.vcac.authorization.rest.stubs.RoleExtension;
import com.vmware.vcac.authorization.rest.stubs.Scope;
import com.vmware.vcac.authorization.rest.stubs.ScopePrincipalsRef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.data.domain.PageRequest;
import org.springframework.web.client.HttpClientErrorException;

public class ScopeServiceTest extends StandInTestSupport {

	private ScopeService scopes;

	@Before
	public void createScopeService() {
		// Re-created before each test, after the base class has replaced the RestClient (JUnit
		// runs superclass @Before methods first).
		this.scopes = new ScopeService(this.restClient);
	}

	@Test
	public void managesScopesOfATenant() {
		for (String id : Arrays.asList("finance", "sales", "support")) {
			this.scopes.createOrUpdateScope("acme", scope(id));
		}
		// A scope in another tenant shows that listings and deletes stay within their own tenant.
		this.scopes.createOrUpdateScope("other", scope("hr"));
		assertEquals(Arrays.asList("finance", "sales", "support"), ids(this.scopes.getScopes("acme", null).getContent(), Scope::getId));
		// Three scopes paged by two: page 0 holds finance and sales, and page 1 holds only
		// support.
		assertEquals(Arrays.asList("support"), ids(this.scopes.getScopes("acme", PageRequest.of(1, 2)).getContent(), Scope::getId));
		assertEquals("sales", this.scopes.getScope("acme", "sales").getId());
		// getScope also accepts a full URI to the scope.
		assertEquals("hr", this.scopes.getScope(this.restClient.appendToRoot("tenants/other/scopes/hr")).getId());

		this.scopes.deleteScope("acme", "sales");
		// With sales gone, the first page of size one is finance, so deleting it leaves only
		// support.
		this.scopes.deleteScopes("acme", PageRequest.of(0, 1));
		assertEquals(Arrays.asList("support"), ids(this.scopes.getScopes("acme", null).getContent(), Scope::getId));
		assertEquals(Arrays.asList("hr"), ids(this.scopes.getScopes("other", null).getContent(), Scope::getId));
	}

	@Test
	public void findsPrincipalsOfScopesByRoleOrPermission() {
		PermissionService permissions = new PermissionService(this.restClient);
		for (String id : Arrays.asList("READ", "WRITE", "REPORT")) {
			Permission permission = new Permission();
			permission.setId(id);
			permissions.createOrUpdatePermission(permission);
		}
		RoleService roles = new RoleService(this.restClient);
		roles.createOrUpdateRole(role("MEMBER", "READ"));
		roles.createOrUpdateRole(role("MANAGER", "WRITE"));
		RoleExtension extension = new RoleExtension();
		extension.setId("REPORTS");
		extension.setRoleId("MEMBER");
		extension.setPermissions(Arrays.asList("REPORT"));
		new RoleExtensionService(this.restClient).createOrUpdateRoleExtension(extension);
		// finance has alice as MANAGER and bob and carol as MEMBER. sales has dave as MEMBER and
		// erin as MANAGER.
		this.scopes.createOrUpdateScope("acme", scope("finance", "alice@example.com", "MANAGER", "bob@example.com", "MEMBER", "carol@example.com", "MEMBER"));
		this.scopes.createOrUpdateScope("acme", scope("sales", "dave@example.com", "MEMBER", "erin@example.com", "MANAGER"));

		assertEquals(Arrays.asList("alice"), ids(this.scopes.getPrincipals("acme", "finance", "MANAGER", null, null).getContent(), PrincipalRef::getName));
		// The blank role and the padded permission act as no role and as REPORT. REPORT reaches
		// MEMBER through the REPORTS extension, so bob and carol match, and page 1 of size 1 holds
		// carol.
		assertEquals(Arrays.asList("carol"), ids(this.scopes.getPrincipals("acme", "finance", " ", " REPORT ", PageRequest.of(1, 1)).getContent(), PrincipalRef::getName));
		// MEMBER grants READ directly. The results come back in the order the scope ids were
		// given.
		List<ScopePrincipalsRef> refs = this.scopes.getPrincipals("acme", Arrays.asList("sales", "finance"), null, "READ");
		assertEquals(Arrays.asList("sales", "finance"), ids(refs, ScopePrincipalsRef::getScopeId));
		assertEquals(Arrays.asList("dave"), ids(refs.get(0).getPrincipals(), PrincipalRef::getName));
		assertEquals(Arrays.asList("bob", "carol"), ids(refs.get(1).getPrincipals(), PrincipalRef::getName));
		assertEquals("example.com", refs.get(1).getPrincipals().get(0).getDomain());
	}

	@Test
	public void managesResourcesOfAScope() {
		this.scopes.createOrUpdateScope("acme", scope("finance"));
		// Each add appends to the scope's resources. Removing vm-2 keeps the order of the rest.
		this.scopes.addResources("acme", "finance", resources("vm-1", "vm-2"));
		this.scopes.addResources("acme", "finance", resources("vm-3"));
		this.scopes.removeResource("acme", "finance", "vm-2");
		assertEquals(Arrays.asList("vm-1", "vm-3"), ids(this.scopes.getResources("acme", "finance", null).getContent(), ResourceRef::getId));

		// setResources replaces the whole list, so vm-1 and vm-3 are gone. Removing page 0 of size
		// 2 drops db-1 and db-2, which leaves db-3.
		this.scopes.setResources("acme", "finance", resources("db-1", "db-2", "db-3"));
		this.scopes.removeResources("acme", "finance", PageRequest.of(0, 2));
		assertEquals(Arrays.asList("db-3"), ids(this.scopes.getResources("acme", "finance", PageRequest.of(0, 5)).getContent(), ResourceRef::getId));
	}

	@Test
	public void rejectsMissingArgumentsAndUnknownScopes() {
		// The first three calls fail with IllegalArgumentException messages. The last two reach
		// the service and get a 404, raised as HttpClientErrorException.NotFound.
		assertEquals("Invalid tenant!", assertThrows(IllegalArgumentException.class, () -> this.scopes.getScopes(null, null)).getMessage());
		assertEquals("Invalid scopeId!", assertThrows(IllegalArgumentException.class, () -> this.scopes.getScope("acme", null)).getMessage());
		assertEquals("Invalid scope.id!", assertThrows(IllegalArgumentException.class, () -> this.scopes.createOrUpdateScope("acme", new Scope())).getMessage());
		assertThrows(HttpClientErrorException.NotFound.class, () -> this.scopes.getScope("acme", "unknown"));
		assertThrows(HttpClientErrorException.NotFound.class, () -> this.scopes.addResources("acme", "unknown", resources("vm-1")));
	}

	/**
	 * One permission per role is enough for these lookups.
	 */
	private static Role role(String id, String permission) {
		Role role = new Role();
		role.setId(id);
		role.setPermissions(Arrays.asList(permission));
		return role;
	}

	private static List<ResourceRef> resources(String... ids) {
		List<ResourceRef> resources = new ArrayList<ResourceRef>();
		for (String id : ids) {
			ResourceRef resource = new ResourceRef();
			resource.setId(id);
			resources.add(resource);
		}
		return resources;
	}
}
