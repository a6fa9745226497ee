package com.vmware.vcac.authorization.rest.stubs;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A role and the ids of the permissions it grants. Base of the system, tenant and scope roles.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Role {

	private String id;

	@XmlElement(name = "permission")
	private List<String> permissions;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<String> getPermissions() {
		return this.permissions;
	}

	public void setPermissions(List<String> permissions) {
		this.permissions = permissions;
	}
}
