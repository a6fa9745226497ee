package com.vmware.vcac.authorization.rest.client.service;

import com.vmware.vcac.authorization.rest.stubs.Role;
import com.vmware.vcac.platform.rest.client.RestClient;

import org.apache.commons.lang.Validate;

/**
 * Client for role endpoints. System, tenant and scope roles share the same path.
 */
public class RoleService extends AuthorizationAbstractService {

	private static final String ROLE = "roles/{roleId}";

	public RoleService(RestClient restClient){
		super(restClient);
	}

	public void createOrUpdateRole(Role role) {
		Validate.notNull(role, "Invalid role!");
		Validate.notNull(role.getId(), "Invalid role.id!");
		put(ROLE, role, role.getId());
	}

}
