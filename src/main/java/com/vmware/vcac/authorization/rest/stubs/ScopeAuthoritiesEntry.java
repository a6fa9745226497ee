/*
 * Pairs one scope's id with the authority names a principal holds only inside that scope. Both
 * fields are null until set.
 */
package com.vmware.vcac.authorization.rest.stubs;

import java.util.Collection;

/**
 * The authorities within one scope.
 */
public class ScopeAuthoritiesEntry {

	private String scope;

	private Collection<String> authorities;

	public String getScope() {
		return this.scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public Collection<String> getAuthorities() {
		return this.authorities;
	}

	public void setAuthorities(Collection<String> authorities) {
		this.authorities = authorities;
	}
}
