/*
 * Stand-in for authentication's authorities provider interface, written for this project.
 */
package com.vmware.vcac.authentication.http.context;

import com.vmware.vcac.authentication.context.AuthoritiesContext;
import com.vmware.vcac.platform.rest.data.PrincipalId;

import java.util.Collection;

public interface CafeAuthoritiesProvider {

	enum AuthoritiesType {
		PERMISSION, ROLE
	}

	AuthoritiesContext findUserAuthorites(String tenant, Collection<PrincipalId> principals);
}
