/*
 * Creates or replaces a permission on the service in a single call. It PUTs the permission to a
 * path keyed by the permission's own id and reads no response.
 */
package com.vmware.vcac.authorization.rest.client.service;

import com.vmware.vcac.authorization.rest.stubs.Permission;
import com.vmware.vcac.platform.rest.client.RestClient;

import org.apache.commons.lang.Validate;

/**
 * Client for permission endpoints.
 */
public class PermissionService extends AuthorizationAbstractService {

	private static final String PERMISSION = "permissions/{permissionId}";

	public PermissionService(RestClient restClient){
		super(restClient);
	}

	/**
	 * The id goes both in the body and in the URL. A null permission or a null id throws
	 * IllegalArgumentException before any request is sent.
	 */
	public void createOrUpdatePermission(Permission permission) {
		Validate.notNull(permission, "Invalid permission!");
		Validate.notNull(permission.getId(), "Invalid permission.id!");
		put(PERMISSION, permission, permission.getId());
	}

}
