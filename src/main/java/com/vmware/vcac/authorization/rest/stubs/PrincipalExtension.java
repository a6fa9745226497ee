package com.vmware.vcac.authorization.rest.stubs;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The role ids of a principal, whose id is name@domain, in a tenant or, within a scope, in that scope.
 */
@XmlRootElement(name = "principal")
@XmlAccessorType(XmlAccessType.FIELD)
public class PrincipalExtension {

	private String id;

	private String tenant;

	@XmlElement(name = "role")
	private List<String> roles;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTenant() {
		return this.tenant;
	}

	public void setTenant(String tenant) {
		this.tenant = tenant;
	}

	public List<String> getRoles() {
		return this.roles;
	}

	public void setRoles(List<String> roles) {
		this.roles = roles;
	}
}
