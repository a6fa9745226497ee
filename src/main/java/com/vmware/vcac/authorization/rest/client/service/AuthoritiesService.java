/*
 * Asks the authorization service for the authorities that a set of principals hold in one tenant,
 * as permissions or as roles. Both public methods share one private request. It sends the
 * principals as a PUT body to a tenant path and returns the AuthoritiesContext read from the
 * response body. All HTTP work goes through the RestClient held by the base class.
 */
package com.vmware.vcac.authorization.rest.client.service;

import com.vmware.vcac.authorization.rest.stubs.AuthoritiesContext;
import com.vmware.vcac.authorization.rest.stubs.PrincipalRef;
import com.vmware.vcac.platform.rest.client.RestClient;

import java.util.Collection;

import org.apache.commons.lang.Validate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

/**
 * Client for the authorities of principals in a tenant. The principals go in the PUT body.
 */
public class AuthoritiesService extends AuthorizationAbstractService {

	/**
	 * The {tenantId} placeholder is filled from the tenant argument through exchange's URI
	 * variables.
	 */
	private static final String PERMISSION_AUTHORITIES = "tenants/{tenantId}/authorities/permissions";
	private static final String ROLE_AUTHORITIES = "tenants/{tenantId}/authorities/roles";

	public AuthoritiesService(RestClient restClient){
		super(restClient);
	}

	public AuthoritiesContext getPrincipalsPermissionAuthorities(String tenant, Collection<PrincipalRef> principals) {
		return getAuthorities(PERMISSION_AUTHORITIES, tenant, principals);
	}

	public AuthoritiesContext getPrincipalsRoleAuthorities(String tenant, Collection<PrincipalRef> principals) {
		return getAuthorities(ROLE_AUTHORITIES, tenant, principals);
	}

	/**
	 * Both arguments are checked before any request is made. A null tenant or a null principals
	 * collection throws IllegalArgumentException with the given message. An empty collection
	 * passes and is sent as it is.
	 */
	private AuthoritiesContext getAuthorities(String path, String tenant, Collection<PrincipalRef> principals) {
		Validate.notNull(tenant, "Invalid tenant!");
		Validate.notNull(principals, "Invalid principals!");
		// The URL is passed as a string, so exchange expands {tenantId} from the trailing
		// argument. The principal list travels as the PUT body. getBody returns null when the
		// response has no content.
		return getRestTemplate().exchange(getRestClient().appendToRootAsString(path), HttpMethod.PUT,
				new HttpEntity<Collection<PrincipalRef>>(principals), AuthoritiesContext.class, tenant).getBody();
	}

}
