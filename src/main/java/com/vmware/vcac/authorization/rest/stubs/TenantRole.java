package com.vmware.vcac.authorization.rest.stubs;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A role that applies within a tenant.
 */
@XmlRootElement(name = "tenantRole")
public class TenantRole extends Role {

}
