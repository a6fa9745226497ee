/*
 * Client for the global scope-type endpoints; none of the paths carry a tenant. Methods check
 * their arguments and delegate to the inherited helpers with a path template and its values.
 * getScopeType(URI) goes straight to the rest template. A type's admin permissions are read in one
 * request and are granted or revoked one at a time through a per-permission path.
 */
package com.vmware.vcac.authorization.rest.client.service;

import com.vmware.vcac.authorization.rest.stubs.Permission;
import com.vmware.vcac.authorization.rest.stubs.ScopeType;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.data.PagedResources;

import java.net.URI;
import java.util.Collection;

import org.apache.commons.lang.Validate;
import org.springframework.data.domain.Pageable;

public class ScopeTypeService extends AuthorizationAbstractService {

	private static final String SCOPE_TYPES = "scopes/types";
	private static final String SCOPE_TYPES_ASSIGNABLE = "scopes/types/assignable";
	private static final String SCOPE_TYPE = "scopes/types/{typeId}";
	private static final String SCOPE_TYPE_ADMIN_PERMISSIONS = "scopes/types/{typeId}/permissions/admin";
	private static final String SCOPE_TYPE_ADMIN_PERMISSION = "scopes/types/{typeId}/permissions/admin/{adminPermissionId}";

	public ScopeTypeService(RestClient restClient){
		super(restClient);
	}

	public PagedResources<ScopeType> getScopeTypes(Pageable page) {
		return get(SCOPE_TYPES, page, PAGED_SCOPE_TYPES);
	}

	/**
	 * Shares the PAGED_SCOPE_TYPES token with getScopeTypes; only the path differs.
	 */
	public PagedResources<ScopeType> getScopeTypesAssignable(Pageable page) {
		return get(SCOPE_TYPES_ASSIGNABLE, page, PAGED_SCOPE_TYPES);
	}

	public ScopeType getScopeType(String scopeTypeId) {
		Validate.notNull(scopeTypeId, "Invalid scopeTypeId!");
		return get(SCOPE_TYPE, ScopeType.class, scopeTypeId);
	}

	public ScopeType getScopeType(URI uri) {
		Validate.notNull(uri, "Invalid uri!");
		return getRestTemplate().getForObject(uri, ScopeType.class);
	}

	/**
	 * The type's id fills {typeId}, so the PUT targets the path that matches the body's own id.
	 */
	public void createOrUpdateScopeType(ScopeType type) {
		Validate.notNull(type, "Invalid type!");
		Validate.notNull(type.getId(), "Invalid type.id!");
		put(SCOPE_TYPE, type, type.getId());
	}

	public Collection<Permission> getAdminPermissions(String scopeTypeId) {
		Validate.notNull(scopeTypeId, "Invalid scopeTypeId!");
		// Requests up to MAX_PAGE entries in a single call.
		return get(SCOPE_TYPE_ADMIN_PERMISSIONS, MAX_PAGE, ALL_PERMISSIONS, scopeTypeId).getContent();
	}

	public void addAdminPermission(String scopeTypeId, String adminPermissionId) {
		Validate.notNull(scopeTypeId, "Invalid scopeTypeId!");
		Validate.notNull(adminPermissionId, "Invalid adminPermissionId!");
		// The body is null because the scope type and the permission are both named entirely by
		// the path.
		put(SCOPE_TYPE_ADMIN_PERMISSION, null, scopeTypeId, adminPermissionId);
	}

	public void removeAdminPermission(String scopeTypeId, String adminPermissionId) {
		Validate.notNull(scopeTypeId, "Invalid scopeTypeId!");
		Validate.notNull(adminPermissionId, "Invalid adminPermissionId!");
		delete(SCOPE_TYPE_ADMIN_PERMISSION, scopeTypeId, adminPermissionId);
	}

}
