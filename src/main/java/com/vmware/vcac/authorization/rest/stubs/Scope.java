package com.vmware.vcac.authorization.rest.stubs;

import java.util.List;

/**
 * A scope of a tenant with its principals and the roles each of them holds in it.
 */
public class Scope {

	private String id;

	private List<PrincipalExtension> principals;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<PrincipalExtension> getPrincipals() {
		return this.principals;
	}

	public void setPrincipals(List<PrincipalExtension> principals) {
		this.principals = principals;
	}
}
