/*
 * Drives the scope type and permission clients against the service behind the test support's REST
 * client. It creates three scope types, each with a permission named after it, and links and
 * unlinks admin permissions. It then checks the full list, one page, the assignable list, lookups
 * by id and by address, and three failures.
 */
package com.vmware.vcac.authorization.rest.client.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.vmware.vcac.authorization.StandInTestSupport;
import com.vmware.vcac.authorization.rest.stubs.Permission;
import com.vmware.vcac.authorization.rest.stubs.ScopeType;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.data.domain.PageRequest;
import org.springframework.web.client.HttpClientErrorException;

public class ScopeTypeServiceTest extends StandInTestSupport {

	@Test
	public void managesScopeTypesAndTheirAdminPermissions() {
		ScopeTypeService types = new ScopeTypeService(this.restClient);
		PermissionService permissions = new PermissionService(this.restClient);
		// Each permission is created before any addAdminPermission call names it; the last
		// assertion expects a permission the service doesn't know to be refused with 404.
		for (String id : Arrays.asList("PROJECT", "GROUP", "REGION")) {
			ScopeType type = new ScopeType();
			type.setId(id);
			types.createOrUpdateScopeType(type);
			Permission permission = new Permission();
			permission.setId(id + "_ADMIN");
			permissions.createOrUpdatePermission(permission);
		}
		types.addAdminPermission("GROUP", "GROUP_ADMIN");
		types.addAdminPermission("GROUP", "PROJECT_ADMIN");
		types.addAdminPermission("REGION", "REGION_ADMIN");
		types.removeAdminPermission("GROUP", "PROJECT_ADMIN");

		assertEquals(Arrays.asList("PROJECT", "GROUP", "REGION"), ids(types.getScopeTypes(null).getContent(), ScopeType::getId));
		// PageRequest counts pages from zero, so page 1 of size 1 is the second type in creation
		// order, GROUP.
		assertEquals(Arrays.asList("GROUP"), ids(types.getScopeTypes(PageRequest.of(1, 1)).getContent(), ScopeType::getId));
		// PROJECT is expected to be missing because it never got an admin permission, while GROUP
		// keeps GROUP_ADMIN after the removal.
		assertEquals(Arrays.asList("GROUP", "REGION"), ids(types.getScopeTypesAssignable(null).getContent(), ScopeType::getId));
		assertEquals(Arrays.asList("GROUP_ADMIN"), ids(types.getAdminPermissions("GROUP"), Permission::getId));
		assertEquals("REGION", types.getScopeType("REGION").getId());
		assertEquals("PROJECT", types.getScopeType(this.restClient.appendToRoot("scopes/types/PROJECT")).getId());

		// The cast picks the String overload rather than the one taking an address, and a null id
		// must fail as an argument error, not as an HTTP one.
		assertEquals("Invalid scopeTypeId!", assertThrows(IllegalArgumentException.class, () -> types.getScopeType((String) null)).getMessage());
		assertThrows(HttpClientErrorException.NotFound.class, () -> types.getScopeType("UNKNOWN"));
		assertThrows(HttpClientErrorException.NotFound.class, () -> types.addAdminPermission("GROUP", "UNKNOWN_ADMIN"));
	}
}
