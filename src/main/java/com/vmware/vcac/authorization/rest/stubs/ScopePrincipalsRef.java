/*
 * A scope id with the principals found in it. ScopeServiceTest expects these entries in the order
 * of the scope ids it asked for, for example sales and then finance.
 */
package com.vmware.vcac.authorization.rest.stubs;

import java.util.List;

/**
 * The principals of one scope.
 */
public class ScopePrincipalsRef {

	private String scopeId;

	private List<PrincipalRef> principals;

	public String getScopeId() {
		return this.scopeId;
	}

	public void setScopeId(String scopeId) {
		this.scopeId = scopeId;
	}

	public List<PrincipalRef> getPrincipals() {
		return this.principals;
	}

	public void setPrincipals(List<PrincipalRef> principals) {
		this.principals = principals;
	}
}
