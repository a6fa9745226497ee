/*
 * Stand-in for the platform's registry catalog, written for this project: the services this
 * library talks to, each with its default endpoint type id.
 */
package com.vmware.vcac.platform.data.services;

public enum RegistryCatalog {

	AUTHORIZATION_SERVICE("authorization");

	private final String defaultEndPointTypeId;

	RegistryCatalog(String defaultEndPointTypeId) {
		this.defaultEndPointTypeId = defaultEndPointTypeId;
	}

	public String getDefaultEndPointTypeId() {
		return this.defaultEndPointTypeId;
	}
}
