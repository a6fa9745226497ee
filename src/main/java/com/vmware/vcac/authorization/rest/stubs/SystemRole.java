package com.vmware.vcac.authorization.rest.stubs;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A role that applies to the whole system.
 */
@XmlRootElement(name = "systemRole")
public class SystemRole extends Role {

}
