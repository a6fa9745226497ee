package com.vmware.vcac.authorization.config;

import com.vmware.vcac.authorization.rest.client.service.PermissionService;
import com.vmware.vcac.authorization.rest.client.service.PrincipalService;
import com.vmware.vcac.authorization.rest.client.service.RoleExtensionService;
import com.vmware.vcac.authorization.rest.client.service.RoleService;
import com.vmware.vcac.authorization.rest.client.service.ScopeTypeService;
import com.vmware.vcac.authorization.rest.stubs.Permission;
import com.vmware.vcac.authorization.rest.stubs.PrincipalExtension;
import com.vmware.vcac.authorization.rest.stubs.RoleExtension;
import com.vmware.vcac.authorization.rest.stubs.ScopeRole;
import com.vmware.vcac.authorization.rest.stubs.ScopeType;
import com.vmware.vcac.authorization.rest.stubs.SystemRole;
import com.vmware.vcac.authorization.rest.stubs.TenantRole;
import com.vmware.vcac.platform.rest.client.RestClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.MediaType;

/**
 * <p>
 * The class that imports an authorization configuration into VCAC. User
 * can specify the location of the configuration to import or provide a list of localizations if at
 * some moment (or for some reason) the configuration needs to be provided in several files.
 * </p>
 * <p>
 * An authorization configuration is an XML file that contains: permissions to register, roles to
 * define, scope types to define (for scoping) and role extensions to extend existing roles with new
 * permissions.
 * </p>
 */
public class AuthorizationConfigurer {

    private static final Logger logger = LoggerFactory.getLogger(AuthorizationConfigurer.class);

    private PermissionService permissionService;
    private RoleService roleService;
    private RoleExtensionService roleExtensionService;
    private ScopeTypeService scopeTypeService;
    private PrincipalService principalService;

    /**
     * Starts empty, so importAuthorizationConfig fails its notEmpty check until one of the setters
     * has supplied at least one resource.
     */
    protected List<Resource> authorizationConfigs = Collections.<Resource> emptyList();
    private final Unmarshaller unmarshaller;

    public AuthorizationConfigurer() {
        logger.info("Initializing AuthorizationImporter...");
        try {
            // The root class and every stub type are registered so that each child element of
            // <content> can be bound. The context and unmarshaller are built once per instance and
            // reused for every file.
            final JAXBContext jaxbContext = JAXBContext.newInstance(AuthorizationContent.class,
                                                                    Permission.class,
                                                                    SystemRole.class,
                                                                    TenantRole.class,
                                                                    ScopeRole.class,
                                                                    ScopeType.class,
                                                                    RoleExtension.class,
                                                                    PrincipalExtension.class);
            unmarshaller = jaxbContext.createUnmarshaller();
        } catch (JAXBException e) {
            // Only the message of the JAXB failure is carried into the RuntimeException, so
            // construction fails at once if the context cannot be built.
            throw new RuntimeException(e.getMessage());
        }
        logger.info("AuthorizationImporter initialized!");
    }

    /**
     * Sets the configuration as a list with one element - the provided configuration.
     * 
     * @param authorizationConfig
     *            the configuration to import
     */
    public void setAuthorizationConfig(final Resource authorizationConfig) {
        // Arrays.asList returns a fixed-size list, so this list can be read and replaced but not
        // grown.
        this.authorizationConfigs = Arrays.asList(authorizationConfig);
    }

    /**
     * Sets list of resources to be imported.
     * 
     * @param authorizationConfigs
     *            List of configuration resources.
     */
    public void setAuthorizationConfigs(final List<Resource> authorizationConfigs) {
        // Stored as given, without copying. A null or empty list is accepted here and only
        // rejected when the import starts.
        this.authorizationConfigs = authorizationConfigs;
    }

    /**
     * Sets list of configurations as a list with elements as the given list of files.
     * 
     * @param authorizationConfigs
     *            List of the configuration files to import.
     */
    public void setAuthorizationConfigsFiles(final List<File> authorizationConfigs) {
        // A null list leaves the previously set configurations in place instead of clearing them.
        if (authorizationConfigs == null) {
            return;
        }
        // The order of the files is kept, and files are imported in that order.
        final List<Resource> list = new ArrayList<Resource>(authorizationConfigs.size());
        for (final File file : authorizationConfigs) {
            list.add(new FileSystemResource(file));
        }
        this.authorizationConfigs = list;
    }

    /**
     * Gets the configurations list.
     * 
     * @return List of configuration resources.
     */
    public List<Resource> getAuthorizationConfigs() {
        // Returns the stored list itself, not a copy.
        return this.authorizationConfigs;
    }

    /**
     * It imports the authorization configuration into VCAC. Also the RestClient must be initialized
     * 
     * @param restClient
     *            the RestClient into which import the config
     */
    public void importAuthorizationConfig(final RestClient restClient) {
        // Both checks run before any service is created, so a rejected call leaves the services
        // from a previous import untouched.
        Validate.notNull(restClient, "The RestClient must not be null!");
        Validate.notEmpty(this.authorizationConfigs, "No authorization configuration to import!");

        // appendToRootAsString("") is used here only to put the target root in the log message.
        logger.info("Importing authorization configuration into '{}'...",
                    restClient.appendToRootAsString(""));

        // The media type is set on the client before the services are built around it, so every
        // request they send uses XML.
        restClient.setMediaType(MediaType.APPLICATION_XML);
        // The services are rebuilt on every import, so each call talks to the client passed in
        // that call.
        this.permissionService = new PermissionService(restClient);
        this.roleService = new RoleService(restClient);
        this.roleExtensionService = new RoleExtensionService(restClient);
        this.scopeTypeService = new ScopeTypeService(restClient);
        this.principalService = new PrincipalService(restClient);
        processConfig();
    }

    /**
     * Each file is read and fully imported before the next one is opened. A missing or unreadable
     * file stops the loop, and files already processed stay imported.
     */
    private void processConfig() {
        for (final Resource config : this.authorizationConfigs) {
            final String filename = config.getFilename();
            // The existence check comes before reading, so the error names the missing file
            // instead of surfacing as an IOException.
            Validate.isTrue(config.exists(), "Configuration file '" + filename + "' does NOT exist!");
            logger.info("Processing configuration file '{}'...", filename);

            AuthorizationContent content = null;
            try (InputStream input = config.getInputStream()) {
                // external entities are not resolved while reading the configuration
                final XMLInputFactory inputFactory = XMLInputFactory.newFactory();
                // The property must be set before the reader is created, because it only affects
                // readers the factory creates afterwards.
                inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
                // A document whose root is another bound stub class unmarshals, but it fails this
                // cast with a ClassCastException, which the catch below does not cover.
                final XMLStreamReader reader = inputFactory.createXMLStreamReader(input);
                try {
                    content = (AuthorizationContent) this.unmarshaller.unmarshal(reader);
                } finally {
                    reader.close();
                }
            } catch (JAXBException | IOException | XMLStreamException e) {
                throw new IllegalArgumentException("Configuration file '" + filename
                                                   + "' has wrong content!", e);
            }

            processContent(content);
        }
    }

    /**
     * Permissions and scope types are sent first, then system, tenant and scope roles, then role
     * extensions, then principals. Role extensions add permissions to existing roles, so they come
     * after the roles and permissions. A section missing from the file is null and is skipped.
     */
    private void processContent(final AuthorizationContent content) {
        final List<Permission> permissions = content.getPermissions();
        if (permissions != null) {
            for (final Permission permission : permissions) {
                this.permissionService.createOrUpdatePermission(permission);
            }
        }

        final List<ScopeType> scopeTypes = content.getScopeTypes();
        if (scopeTypes != null) {
            for (final ScopeType type : scopeTypes) {
                this.scopeTypeService.createOrUpdateScopeType(type);
            }
        }

        final List<SystemRole> systemRoles = content.getSystemRoles();
        if (systemRoles != null) {
            for (final SystemRole role : systemRoles) {
                this.roleService.createOrUpdateRole(role);
            }
        }

        final List<TenantRole> tenantRoles = content.getTenantRoles();
        if (tenantRoles != null) {
            for (final TenantRole role : tenantRoles) {
                this.roleService.createOrUpdateRole(role);
            }
        }

        final List<ScopeRole> scopeRoles = content.getScopeRoles();
        if (scopeRoles != null) {
            for (final ScopeRole role : scopeRoles) {
                this.roleService.createOrUpdateRole(role);
            }
        }

        final List<RoleExtension> roleExtensions = content.getRoleExtensions();
        if (roleExtensions != null) {
            for (final RoleExtension extension : roleExtensions) {
                this.roleExtensionService.createOrUpdateRoleExtension(extension);
            }
        }

        final List<PrincipalExtension> principals = content.getPrincipals();
        if (principals != null) {
            for (final PrincipalExtension principal : principals) {
                // The tenant for each principal extension is read from the principal itself.
                this.principalService.createOrUpdatePrincipalExtension(principal.getTenant(),
                                                                       principal);
            }
        }
    }
}
