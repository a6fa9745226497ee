/*
 * Adds permissions to an existing role. It PUTs a role extension under that role's path, keyed
 * first by the role id and then by the extension's own id.
 */
package com.vmware.vcac.authorization.rest.client.service;

import com.vmware.vcac.authorization.rest.stubs.RoleExtension;
import com.vmware.vcac.platform.rest.client.RestClient;

import org.apache.commons.lang.Validate;

/**
 * Client for role extension endpoints. An extension lives under the role it extends.
 */
public class RoleExtensionService extends AuthorizationAbstractService {

	private static final String ROLE_EXTENSION = "roles/{roleId}/extensions/{extensionId}";

	public RoleExtensionService(RestClient restClient){
		super(restClient);
	}

	/**
	 * Both ids are required because both fill the path, roleId first. If the role does not exist,
	 * the service answers with an error status that RestTemplate raises as an exception; the
	 * configurer tests expect a 404 in that case.
	 */
	public void createOrUpdateRoleExtension(RoleExtension extension) {
		Validate.notNull(extension, "Invalid extension!");
		Validate.notNull(extension.getRoleId(), "Invalid extension.roleId!");
		Validate.notNull(extension.getId(), "Invalid extension.id!");
		put(ROLE_EXTENSION, extension, extension.getRoleId(), extension.getId());
	}

}
