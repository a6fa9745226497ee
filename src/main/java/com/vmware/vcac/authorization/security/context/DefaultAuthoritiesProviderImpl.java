/*
 * Turns a tenant's principals into the authentication layer's AuthoritiesContext. Principal ids
 * are converted to PrincipalRef stubs and sent to AuthoritiesService, asking for permission-based
 * or role-based authorities. The returned stub context is copied into a set of global authorities
 * and a map from scope to its authority set. The authorities type is optionally injected and falls
 * back to PERMISSION. The remote call is wrapped so that it is retried on NoHttpResponseException.
 */
package com.vmware.vcac.authorization.security.context;

import com.vmware.vcac.authentication.context.AuthoritiesContext;
import com.vmware.vcac.authentication.http.context.CafeAuthoritiesProvider;
import com.vmware.vcac.authorization.rest.client.service.AuthoritiesService;
import com.vmware.vcac.authorization.rest.stubs.PrincipalRef;
import com.vmware.vcac.authorization.rest.stubs.ScopeAuthoritiesEntry;
import com.vmware.vcac.platform.rest.client.support.RetriableOperation;
import com.vmware.vcac.platform.rest.data.PrincipalId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NoHttpResponseException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

public class DefaultAuthoritiesProviderImpl implements CafeAuthoritiesProvider {
	
	private final AuthoritiesService authoritiesService;

    /**
     * Optional injection, so the bean still wires up when no AuthoritiesType is available.
     * getAuthoritiesType covers the null case, and the setter allows the type to be set
     * explicitly.
     */
    @Autowired(required=false)
    private CafeAuthoritiesProvider.AuthoritiesType authoritiesType;

	public DefaultAuthoritiesProviderImpl(AuthoritiesService authoritiesService) {
		this.authoritiesService = authoritiesService;
	}

    public void setAuthoritiesType(CafeAuthoritiesProvider.AuthoritiesType authoritiesType) {
        this.authoritiesType = authoritiesType;
    }

	/**
	 * Never returns null, so the switch in getAuthoritiesContext always receives a value.
	 */
	private CafeAuthoritiesProvider.AuthoritiesType getAuthoritiesType() {
        if (authoritiesType == null) {
            return CafeAuthoritiesProvider.AuthoritiesType.PERMISSION;
        }
	    return authoritiesType;
    }

	@Override
	public AuthoritiesContext findUserAuthorites(String tenant,
			Collection<PrincipalId> principals) {

		// Null arguments fail fast, while a blank tenant or an empty principal collection returns
		// the shared empty context without any remote call.
		Assert.notNull(tenant, "The tenant shouldn't be null!");
		Assert.notNull(principals, "The collections of principals shouldn't be null!");

		if (StringUtils.isBlank(tenant) || principals.isEmpty()) {
			return AuthoritiesContext.EMPTY_CONTEXT;
		}

		final com.vmware.vcac.authorization.rest.stubs.AuthoritiesContext
				authoritiesContext = getAuthoritiesContext(
				tenant, toPrincipalRefs(principals), getAuthoritiesType());

		// Also covers the default branch of the switch, which yields null.
		if (authoritiesContext == null) {
			return AuthoritiesContext.EMPTY_CONTEXT;
		}

		// Copying into a HashSet drops duplicate authority strings.
		Set<String> globalAuthorities =
				new HashSet<String>(authoritiesContext.getAuthorities());

		Map<String, Set<String>> scopeAuthorities =
				new HashMap<String, Set<String>>();

		for (ScopeAuthoritiesEntry entry : authoritiesContext.getScopeAuthorities()) {
			// If two entries name the same scope, the later put replaces the earlier one, so only
			// the last entry's authorities survive.
			scopeAuthorities.put(entry.getScope(), new HashSet<String>(entry.getAuthorities()));
		}

		return new AuthoritiesContext(globalAuthorities, scopeAuthorities);

	}

	/**
	 * Copies only domain and name, keeping the input order; the list is presized to the number of
	 * principals.
	 */
	private Collection<PrincipalRef> toPrincipalRefs(Collection<PrincipalId> principals) {
		
		final List<PrincipalRef> principalRefs =
				new ArrayList<PrincipalRef>(principals.size());
		
		for (PrincipalId principalId : principals) {
			PrincipalRef principalRef = new PrincipalRef();
			principalRef.setDomain(principalId.getDomain());
			principalRef.setName(principalId.getName());
			principalRefs.add(principalRef);
		}
		
		return principalRefs;
	}
	
	private com.vmware.vcac.authorization.rest.stubs.AuthoritiesContext getAuthoritiesContext(
			final String tenant, final Collection<PrincipalRef> principals,
            final CafeAuthoritiesProvider.AuthoritiesType type) {

		final RetriableOperation<com.vmware.vcac.authorization.rest.stubs.AuthoritiesContext> retriableOperation =
				new RetriableOperation<com.vmware.vcac.authorization.rest.stubs.AuthoritiesContext>(
						new Callable<com.vmware.vcac.authorization.rest.stubs.AuthoritiesContext>() {

							@Override
							public com.vmware.vcac.authorization.rest.stubs.AuthoritiesContext call() {
                                switch (type) {
                                    case PERMISSION:
                                        return authoritiesService.getPrincipalsPermissionAuthorities(tenant, principals);
                                    case ROLE:
                                        return authoritiesService.getPrincipalsRoleAuthorities(tenant, principals);
                                    default:
                                        return null;
                                }
							}
				});

		// NoHttpResponseException is registered as the expected exception to retry on, and call()
		// runs the Callable under that policy.
		return retriableOperation
				.retryOnExpectedException(NoHttpResponseException.class)
				.call();
	}

}
