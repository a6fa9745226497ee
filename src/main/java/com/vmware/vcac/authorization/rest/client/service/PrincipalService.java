/*
 * Stores a principal extension, which lists the role ids a principal holds, under a tenant. It
 * PUTs the extension to a path built from the tenant and the principal's id.
 */
package com.vmware.vcac.authorization.rest.client.service;

import com.vmware.vcac.authorization.rest.stubs.PrincipalExtension;
import com.vmware.vcac.platform.rest.client.RestClient;

import org.apache.commons.lang.Validate;

/**
 * Client for principal extension endpoints of a tenant.
 */
public class PrincipalService extends AuthorizationAbstractService {

	private static final String PRINCIPAL = "tenants/{tenantId}/principals/{principalId}";

	public PrincipalService(RestClient restClient){
		super(restClient);
	}

	public void createOrUpdatePrincipalExtension(String tenant, PrincipalExtension principal) {
		Validate.notNull(tenant, "Invalid tenant!");
		Validate.notNull(principal, "Invalid principal!");
		Validate.notNull(principal.getId(), "Invalid principal.id!");
		put(PRINCIPAL, principal, tenant, principal.getId());
	}

}
