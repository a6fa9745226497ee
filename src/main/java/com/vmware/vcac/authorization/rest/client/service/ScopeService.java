/*
 * Client for the tenant-scoped scope endpoints of the authorization REST service. Each method
 * checks its required arguments and then passes a path template, with the values for its
 * placeholders, to the get/put/post/delete helpers inherited from AuthorizationAbstractService.
 * Paged reads also pass a Pageable and a type token defined in the base class (PAGED_SCOPES,
 * PAGED_PRINCIPAL_REFS and so on). Two methods skip those helpers and use the rest template
 * directly. getScope(URI) fetches from an absolute URI, and the list form of getPrincipals builds
 * its own URI and sends a PUT with a body.
 */
package com.vmware.vcac.authorization.rest.client.service;

import com.vmware.vcac.authorization.rest.stubs.PrincipalRef;
import com.vmware.vcac.authorization.rest.stubs.ResourceRef;
import com.vmware.vcac.authorization.rest.stubs.Scope;
import com.vmware.vcac.authorization.rest.stubs.ScopePrincipalsRef;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.data.PagedResources;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class ScopeService extends AuthorizationAbstractService {

	/**
	 * Collection path, used both for the paged listing and for the paged bulk delete.
	 */
	private static final String SCOPES = "tenants/{tenantId}/scopes";
	/**
	 * Used only by the list form of getPrincipals, which fills {tenantId} by plain string
	 * replacement rather than through the helpers.
	 */
	private static final String SCOPES_PRINCIPALS = "tenants/{tenantId}/scopes-principals";
	private static final String SCOPE = "tenants/{tenantId}/scopes/{scopeId}";
	private static final String SCOPE_PRINCIPALS = "tenants/{tenantId}/scopes/{scopeId}/principals";
	
	private static final String SCOPE_RESOURCES = "tenants/{tenantId}/scopes/{scopeId}/resources";
	private static final String SCOPE_RESOURCE = "tenants/{tenantId}/scopes/{scopeId}/resources/{resourceId}";

	public ScopeService(RestClient restClient){
		super(restClient);
	}

	public PagedResources<Scope> getScopes(String tenant, Pageable page) {
		Validate.notNull(tenant, "Invalid tenant!");
		return get(SCOPES, page, PAGED_SCOPES, tenant);
	}

	/**
	 * The Pageable goes to the delete helper together with the collection path, so the request is
	 * built the same way as the paged read.
	 */
	public void deleteScopes(String tenant, Pageable page) {
		Validate.notNull(tenant, "Invalid tenant!");
		delete(SCOPES, page, tenant);
	}

	public Scope getScope(String tenant, String scopeId) {
		Validate.notNull(tenant, "Invalid tenant!");
		Validate.notNull(scopeId, "Invalid scopeId!");
		return get(SCOPE, Scope.class, tenant, scopeId);
	}

	public Scope getScope(URI uri) {
		Validate.notNull(uri, "Invalid uri!");
		return getRestTemplate().getForObject(uri, Scope.class);
	}

	/**
	 * The scope's own id fills {scopeId}, so the PUT always targets the path named by the body; a
	 * null id is rejected before any request is made.
	 */
	public void createOrUpdateScope(String tenant, Scope scope) {
		Validate.notNull(tenant, "Invalid tenant!");
		Validate.notNull(scope, "Invalid scope!");
		Validate.notNull(scope.getId(), "Invalid scope.id!");
		put(SCOPE, scope, tenant, scope.getId());
	}

	public void deleteScope(String tenant, String scopeId) {
		Validate.notNull(tenant, "Invalid tenant!");
		Validate.notNull(scopeId, "Invalid scopeId!");
		delete(SCOPE, tenant, scopeId);
	}

	/**
	 * A null or blank roleId or permissionId is left out of the query, and a present value is
	 * trimmed, so " admin " is sent as roleId=admin. Both filters can be sent together here,
	 * unlike the list form below.
	 */
	public PagedResources<PrincipalRef> getPrincipals(String tenant, String scopeId, String roleId, String permissionId, Pageable page) {
		Validate.notNull(tenant, "Invalid tenant!");
		Validate.notNull(scopeId, "Invalid scopeId!");
		Map<String, Object> queryParameters = new HashMap<String, Object>();
		if (StringUtils.isNotBlank(roleId)) {
			queryParameters.put("roleId", roleId.trim());
		}
		if (StringUtils.isNotBlank(permissionId)) {
			queryParameters.put("permissionId", permissionId.trim());
		}
		return get(SCOPE_PRINCIPALS, page, PAGED_PRINCIPAL_REFS, queryParameters, tenant, scopeId);
	}

	public List<ScopePrincipalsRef> getPrincipals(String tenant, List<String> scopes, String roleId, String permissionId) {
		// Validate.notEmpty rejects both null and empty values, which is stricter than the notNull
		// checks used elsewhere in this class.
		Validate.notEmpty(tenant, "Invalid tenantId!");
		Validate.notEmpty(scopes, "Invalid subtenants!");
		// a role filter takes precedence over a permission filter
		String uri = SCOPES_PRINCIPALS.replace("{tenantId}", tenant);
		// Filter values are appended as given, without trimming. For example, roleId "r1" with
		// permissionId "p1" yields tenants/t1/scopes-principals?roleId=r1.
		if (StringUtils.isNotBlank(roleId)) {
			uri = uri+"?roleId="+roleId;
		} else if (StringUtils.isNotBlank(permissionId)) {
			uri = uri+"?permissionId="+permissionId;
		}
		// appendToRoot resolves the relative path against the client root. The method is PUT
		// because the scope ids travel in the request body rather than in the path.
		ResponseEntity<PagedResources<ScopePrincipalsRef>> response = getRestTemplate().exchange(getRestClient().appendToRoot(uri), HttpMethod.PUT, new HttpEntity<List<String>>(scopes), PAGED_SCOPE_PRINCIPALS);
		// Only the content of the single page returned is copied into a new list; no further pages
		// are requested.
		return new ArrayList<ScopePrincipalsRef>(response.getBody().getContent());
	}

	public PagedResources<ResourceRef> getResources(String tenant, String scopeId, Pageable page) {
		Validate.notNull(tenant, "Invalid tenant!");
		Validate.notNull(scopeId, "Invalid scopeId!");
		return get(SCOPE_RESOURCES, page, PAGED_RESOURCES, tenant, scopeId);
	}

	/**
	 * addResources and setResources send the same list to the same collection path and differ only
	 * in the method: POST here, PUT in setResources.
	 */
	public void addResources(String tenant, String scopeId, List<ResourceRef> resources) {
		Validate.notNull(tenant, "Invalid tenant!");
		Validate.notNull(scopeId, "Invalid scopeId!");
		Validate.notNull(resources, "Invalid resources!");
		post(SCOPE_RESOURCES, resources, tenant, scopeId);
	}

	public void setResources(String tenant, String scopeId, List<ResourceRef> resources) {
		Validate.notNull(tenant, "Invalid tenant!");
		Validate.notNull(scopeId, "Invalid scopeId!");
		Validate.notNull(resources, "Invalid resources!");
		put(SCOPE_RESOURCES, resources, tenant, scopeId);
	}

	/**
	 * Deletes one resource by its own path, whereas removeResources sends a paged delete against
	 * the whole collection.
	 */
	public void removeResource(String tenant, String scopeId, String resourceId) {
		Validate.notNull(tenant, "Invalid tenant!");
		Validate.notNull(scopeId, "Invalid scopeId!");
		Validate.notNull(resourceId, "Invalid resource!");
		delete(SCOPE_RESOURCE, tenant, scopeId, resourceId);
	}

	public void removeResources(String tenant, String scopeId, Pageable page) {
		Validate.notNull(tenant, "Invalid tenant!");
		Validate.notNull(scopeId, "Invalid scopeId!");
		delete(SCOPE_RESOURCES, page, tenant, scopeId);
	}

}
