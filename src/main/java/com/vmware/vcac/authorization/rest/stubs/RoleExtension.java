/*
 * Binds a roleExtension XML element to its own id, the target roleId and repeated permission
 * elements. For example:
 * <roleExtension><id>LATE_EXTENSION</id><roleId>LATE</roleId><permission>LATE_READ</permission></roleExtension>.
 */
package com.vmware.vcac.authorization.rest.stubs;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Permission ids added to an existing role.
 */
@XmlRootElement(name = "roleExtension")
@XmlAccessorType(XmlAccessType.FIELD)
public class RoleExtension {

	private String id;

	/**
	 * The role with this id must already exist when the extension is stored.
	 */
	private String roleId;

	/**
	 * Each permission id is its own repeated <permission> element, with no wrapping list element.
	 */
	@XmlElement(name = "permission")
	private List<String> permissions;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRoleId() {
		return this.roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public List<String> getPermissions() {
		return this.permissions;
	}

	public void setPermissions(List<String> permissions) {
		this.permissions = permissions;
	}
}
