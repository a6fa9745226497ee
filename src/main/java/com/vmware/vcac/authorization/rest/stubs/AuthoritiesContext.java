/*
 * Holds the answer to an authorities request: the authority names that apply everywhere, plus one
 * entry per scope. It is a plain bean with no defaults, so both fields stay null until they are
 * set, for example during deserialization.
 */
package com.vmware.vcac.authorization.rest.stubs;

import java.util.Collection;
import java.util.List;

/**
 * A principal's global authorities and its authorities in each scope.
 */
public class AuthoritiesContext {

	private Collection<String> authorities;

	private List<ScopeAuthoritiesEntry> scopeAuthorities;

	public Collection<String> getAuthorities() {
		return this.authorities;
	}

	public void setAuthorities(Collection<String> authorities) {
		this.authorities = authorities;
	}

	public List<ScopeAuthoritiesEntry> getScopeAuthorities() {
		return this.scopeAuthorities;
	}

	public void setScopeAuthorities(List<ScopeAuthoritiesEntry> scopeAuthorities) {
		this.scopeAuthorities = scopeAuthorities;
	}
}
