package com.vmware.vcac.authorization.rest.stubs;

/**
 * Reference to a resource of a scope.
 */
public class ResourceRef {

	private String id;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
