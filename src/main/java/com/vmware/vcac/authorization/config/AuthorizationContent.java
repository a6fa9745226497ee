/*
 * Maps the XML root element "content" onto seven lists of authorization items that the configurers
 * read after unmarshalling. Each field collects every child element with its given name, so one
 * file may mix permissions, roles of three kinds, scope types, role extensions and principals. The
 * getters return the bound lists directly, and callers check each for null before iterating.
 */
package com.vmware.vcac.authorization.config;

import com.vmware.vcac.authorization.rest.stubs.Permission;
import com.vmware.vcac.authorization.rest.stubs.PrincipalExtension;
import com.vmware.vcac.authorization.rest.stubs.RoleExtension;
import com.vmware.vcac.authorization.rest.stubs.ScopeRole;
import com.vmware.vcac.authorization.rest.stubs.ScopeType;
import com.vmware.vcac.authorization.rest.stubs.SystemRole;
import com.vmware.vcac.authorization.rest.stubs.TenantRole;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The document root must be named "content" for the unmarshaller to produce this type; the
 * configurers cast the unmarshalled result to it.
 */
@XmlRootElement(name = "content")
@XmlAccessorType(XmlAccessType.FIELD)
public class AuthorizationContent {

    /**
     * Element names are singular because each repeated element adds one entry, in document order,
     * to the plural list.
     */
    @XmlElement(name = "permission")
    private List<Permission> permissions;

    @XmlElement(name = "systemRole")
    private List<SystemRole> systemRoles;

    @XmlElement(name = "tenantRole")
    private List<TenantRole> tenantRoles;

    @XmlElement(name = "scopeRole")
    private List<ScopeRole> scopeRoles;

    @XmlElement(name = "scopeType")
    private List<ScopeType> scopeTypes;

    @XmlElement(name = "roleExtension")
    private List<RoleExtension> roleExtensions;

    @XmlElement(name = "principal")
    private List<PrincipalExtension> principals;

    public List<SystemRole> getSystemRoles() {
        return this.systemRoles;
    }

    public List<TenantRole> getTenantRoles() {
        return this.tenantRoles;
    }

    public List<ScopeRole> getScopeRoles() {
        return this.scopeRoles;
    }

    public List<Permission> getPermissions() {
        return this.permissions;
    }

    public List<ScopeType> getScopeTypes() {
        return this.scopeTypes;
    }

    public List<RoleExtension> getRoleExtensions() {
        return this.roleExtensions;
    }

    public List<PrincipalExtension> getPrincipals() {
        return this.principals;
    }

}
