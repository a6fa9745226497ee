/*
 * A scope type carried by its id and bound to a scopeType XML element. The configurer tests expect
 * imported types such as PROJECT and GROUP to be readable at scopes/types/{id}.
 */
package com.vmware.vcac.authorization.rest.stubs;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A type of scope, known by its id.
 */
@XmlRootElement(name = "scopeType")
@XmlAccessorType(XmlAccessType.FIELD)
public class ScopeType {

	private String id;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
