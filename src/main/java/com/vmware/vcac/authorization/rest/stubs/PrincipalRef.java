package com.vmware.vcac.authorization.rest.stubs;

/**
 * Reference to a principal by domain and name.
 */
public class PrincipalRef {

	private String domain;

	private String name;

	public String getDomain() {
		return this.domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
