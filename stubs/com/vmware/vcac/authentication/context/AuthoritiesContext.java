/*
 * Stand-in for authentication's authorities context, written for this project: a user's global
 * authorities and the authorities per scope id.
 */
package com.vmware.vcac.authentication.context;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class AuthoritiesContext {

	public static final AuthoritiesContext EMPTY_CONTEXT = new AuthoritiesContext(
			Collections.<String> emptySet(), Collections.<String, Set<String>> emptyMap());

	private final Set<String> globalAuthorities;
	private final Map<String, Set<String>> scopeAuthorities;

	public AuthoritiesContext(Set<String> globalAuthorities, Map<String, Set<String>> scopeAuthorities) {
		this.globalAuthorities = globalAuthorities;
		this.scopeAuthorities = scopeAuthorities;
	}

	public Set<String> getGlobalAuthorities() {
		return this.globalAuthorities;
	}

	public Map<String, Set<String>> getScopeAuthorities() {
		return this.scopeAuthorities;
	}
}
