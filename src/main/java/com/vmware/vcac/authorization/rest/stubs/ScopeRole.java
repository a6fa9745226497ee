package com.vmware.vcac.authorization.rest.stubs;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A role that applies within a scope.
 */
@XmlRootElement(name = "scopeRole")
public class ScopeRole extends Role {

}
