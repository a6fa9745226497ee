/*
 * Stand-in for the platform's principal id, written for this project: a principal's name and
 * domain.
 */
package com.vmware.vcac.platform.rest.data;

public class PrincipalId {

	private final String name;
	private final String domain;

	public PrincipalId(String name, String domain) {
		this.name = name;
		this.domain = domain;
	}

	public String getName() {
		return this.name;
	}

	public String getDomain() {
		return this.domain;
	}
}
