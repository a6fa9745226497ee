/*
 * Imports authorization XML files into a remote service, retrying each remote write while the
 * target keeps answering HTTP 404. importAuthorizationConfig creates the REST services from the
 * given client and then calls processConfig, which unmarshals each resource into an
 * AuthorizationContent and passes it to processContent. processContent sends the items in a fixed
 * order: permissions, scope types, the three role kinds, role extensions, then principals. Each
 * write is wrapped in a RetriableOperation through callRetriable, using the wait and retry
 * settings read at call time. Any failure is turned into a RuntimeException, which stops the whole
 * import.
 */
package com.vmware.vcac.authorization.config;

import com.vmware.vcac.authorization.rest.client.service.PermissionService;
import com.vmware.vcac.authorization.rest.client.service.PrincipalService;
import com.vmware.vcac.authorization.rest.client.service.RoleExtensionService;
import com.vmware.vcac.authorization.rest.client.service.RoleService;
import com.vmware.vcac.authorization.rest.client.service.ScopeTypeService;
import com.vmware.vcac.authorization.rest.stubs.Permission;
import com.vmware.vcac.authorization.rest.stubs.PrincipalExtension;
import com.vmware.vcac.authorization.rest.stubs.Role;
import com.vmware.vcac.authorization.rest.stubs.RoleExtension;
import com.vmware.vcac.authorization.rest.stubs.ScopeRole;
import com.vmware.vcac.authorization.rest.stubs.ScopeType;
import com.vmware.vcac.authorization.rest.stubs.SystemRole;
import com.vmware.vcac.authorization.rest.stubs.TenantRole;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.support.RetriableOperation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.client.HttpClientErrorException;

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
public class RetriableAuthorizationConfigurer {

    private static final Logger logger = LoggerFactory.getLogger(RetriableAuthorizationConfigurer.class);

    /**
     * These defaults of 5 retries and 60 seconds apply unless the setters change them before the
     * import.
     */
    private static final int DEFAULT_MAX_RETRIES = 5;
    private static final int DEFAULT_WAIT_TIME = 60;

    /**
     * Both fields are read anew in callRetriable for every item, so a change takes effect on the
     * next remote write.
     */
    private int timeToWaitInSeconds = DEFAULT_WAIT_TIME;
    private int retryForMaxNumberOfTimes = DEFAULT_MAX_RETRIES;

    /**
     * Starts empty, so importAuthorizationConfig is rejected by Validate.notEmpty until a setter
     * supplies at least one resource.
     */
    private List<Resource> authorizationConfigs = Collections.<Resource> emptyList();

    /**
     * These services stay null until importAuthorizationConfig creates them; the ...WhenAvailable
     * methods dereference them, so processConfig only works after that step.
     */
    private PermissionService permissionService;
    private RoleService roleService;
    private RoleExtensionService roleExtensionService;
    private ScopeTypeService scopeTypeService;
    private PrincipalService principalService;

    /**
     * Built once and reused for every file; a JAXB Unmarshaller is not thread-safe, so one
     * instance should not run imports on several threads at once.
     */
    private final Unmarshaller unmarshaller;

    public RetriableAuthorizationConfigurer() {
        logger.info("Initializing RetriableAuthorizationConfigurer...");
        try {
            // The context lists the root class together with every stub type it contains; if the
            // context cannot be built, the constructor throws and no configurer exists.
            final JAXBContext jaxbContext = JAXBContext.newInstance(AuthorizationContent.class,
                    Permission.class, SystemRole.class, TenantRole.class,
                    ScopeRole.class, ScopeType.class, RoleExtension.class,
                    PrincipalExtension.class);
            this.unmarshaller = jaxbContext.createUnmarshaller();
        } catch (JAXBException e) {
            throw new RuntimeException(e.getMessage());
        }
        logger.info("RetriableAuthorizationConfigurer successfully initialized.");
    }

    /**
     * Sets the configuration as a list with one element - the provided configuration.
     *
     * @param authorizationConfig
     *            the configuration to import
     */
    public void setAuthorizationConfig(final Resource authorizationConfig) {
        // Replaces any earlier list with a fixed-size list holding exactly this one resource.
        this.authorizationConfigs = Arrays.asList(authorizationConfig);
    }

    /**
     * Sets list of resources to be imported.
     *
     * @param authorizationConfigs
     *            List of configuration resources.
     */
    public void setAuthorizationConfigs(final List<Resource> authorizationConfigs) {
        // The list is stored as given; a null or empty list is rejected later by
        // importAuthorizationConfig.
        this.authorizationConfigs = authorizationConfigs;
    }

    /**
     * Gets the configurations list.
     *
     * @return List of configuration resources.
     */
    public List<Resource> getAuthorizationConfigs() {
        return this.authorizationConfigs;
    }

    /**
     * The interval between a failed call and the next one.
     * Default value is 60 seconds.
     *
     * @param timeToWaitInSeconds
     *            is the number of seconds to wait between a failed call and the next one.
     */
    public void setTimeToWaitInSeconds(int timeToWaitInSeconds) {
        // No range check is made here; the value is handed unchanged to waitInSecondsFor on each
        // call.
        this.timeToWaitInSeconds = timeToWaitInSeconds;
    }

    /**
     * The interval between a failed call and the next one.
     *
     * @return the time to wait in seconds.
     */
    public int getTimeToWaitInSeconds() {
        return this.timeToWaitInSeconds;
    }

    /**
     * Number of retries to call an operation until successful or give up. Default value is 5.
     *
     * @param retryForMaxNumberOfTimes
     *            is the number of possible retries of an operation.
     */
    public void setRetryForMaxNumberOfTimes(int retryForMaxNumberOfTimes) {
        // No range check is made here; the value is handed unchanged to retryForMaxNumberOfTimes
        // on each call.
        this.retryForMaxNumberOfTimes = retryForMaxNumberOfTimes;
    }

    /**
     * Number of retries to call an operation until successful or give up.
     *
     * @return the number of retries.
     */
    public int getRetryForMaxNumberOfTimes() {
        return this.retryForMaxNumberOfTimes;
    }

    /**
     * It imports the authorization configuration into VCAC. Also the RestClient must be initialized
     *
     * @param restClient
     *            the RestClient into which import the config
     */
    public void importAuthorizationConfig(final RestClient restClient) {
        Validate.notNull(restClient, "The RestClient must not be null!");
        // Both checks throw IllegalArgumentException before anything is sent.
        Validate.notEmpty(this.authorizationConfigs, "No authorization configuration to import!");

        logger.info("Importing authorization configuration into '{}'...",
                restClient.appendToRootAsString(""));

        // The media type is set on the client before the services are built from it, so that every
        // service shares the XML setting.
        restClient.setMediaType(MediaType.APPLICATION_XML);
        // The services are recreated on each import, so a later call can target a different
        // client.
        this.permissionService = new PermissionService(restClient);
        this.roleService = new RoleService(restClient);
        this.roleExtensionService = new RoleExtensionService(restClient);
        this.scopeTypeService = new ScopeTypeService(restClient);
        this.principalService = new PrincipalService(restClient);
        processConfig();
        logger.info("Authorization configuration successfullly imported.");
    }

    /**
     * Files are handled in list order, and each file is fully sent before the next one is read. A
     * failure stops the loop, and writes from earlier files stay in place.
     */
    private void processConfig() {
        for (final Resource config : this.authorizationConfigs) {
            final String filename = config.getFilename();
            Validate.isTrue(config.exists(), "Configuration file '" + filename + "' does NOT exist!");
            logger.info("Processing configuration file '{}'...", filename);

            AuthorizationContent content = null;
            // try-with-resources closes the stream. The StAX reader is closed separately in the
            // inner finally block, because closing an XMLStreamReader does not close its input.
            try (InputStream input = config.getInputStream()) {
                // external entities are not resolved while reading the configuration
                final XMLInputFactory inputFactory = XMLInputFactory.newFactory();
                // With external entity support turned off, entity references in the document
                // cannot load outside files or URLs while it is parsed.
                inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
                final XMLStreamReader reader = inputFactory.createXMLStreamReader(input);
                try {
                    // The reader built by the configured factory is unmarshalled instead of the
                    // raw stream, so the entity setting above applies.
                    content = (AuthorizationContent) this.unmarshaller.unmarshal(reader);
                } finally {
                    reader.close();
                }
            } catch (JAXBException | IOException | XMLStreamException e) {
                // Parse and I/O errors become IllegalArgumentException with the file name and the
                // original cause.
                throw new IllegalArgumentException("Configuration file '" + filename
                        + "' has wrong content!", e);
            }
            // This is reached only after a successful unmarshal, so content is non-null here.
            processContent(content);
            logger.info("Successfully processed configuration file '{}'.", filename);
        }
    }

    /**
     * A null list, meaning no element of that name, is skipped. Items go out one at a time in
     * document order, and the first item that fails throws, so later items and lists are not sent.
     */
    private void processContent(final AuthorizationContent content) {
        final List<Permission> permissions = content.getPermissions();
        if (permissions != null) {
            for (final Permission permission : permissions) {
                createOrUpdatePermissionWhenAvailable(permission);
            }
        }

        final List<ScopeType> scopeTypes = content.getScopeTypes();
        if (scopeTypes != null) {
            for (final ScopeType type : scopeTypes) {
                createOrUpdateScopeTypeWhenAvailable(type);
            }
        }

        final List<SystemRole> systemRoles = content.getSystemRoles();
        if (systemRoles != null) {
            for (final SystemRole role : systemRoles) {
                // System, tenant and scope roles all go through the same Role-typed wrapper.
                createOrUpdateRoleWhenAvailable(role);
            }
        }

        final List<TenantRole> tenantRoles = content.getTenantRoles();
        if (tenantRoles != null) {
            for (final TenantRole role : tenantRoles) {
                createOrUpdateRoleWhenAvailable(role);
            }
        }

        final List<ScopeRole> scopeRoles = content.getScopeRoles();
        if (scopeRoles != null) {
            for (final ScopeRole role : scopeRoles) {
                createOrUpdateRoleWhenAvailable(role);
            }
        }

        final List<RoleExtension> roleExtensions = content.getRoleExtensions();
        if (roleExtensions != null) {
            for (final RoleExtension extension : roleExtensions) {
                createOrUpdateRoleExtensionWhenAvailable(extension);
            }
        }

        final List<PrincipalExtension> principals = content.getPrincipals();
        if (principals != null) {
            for (final PrincipalExtension principal : principals) {
                // The tenant is read from the principal itself and passed as a separate argument.
                createOrUpdatePrincipalExtensionWhenAvailable(principal.getTenant(), principal);
            }
        }
    }

    /**
     * Each wrapper builds a fresh RetriableOperation per item around a Callable that performs one
     * service call and returns null; the item id goes only into the error message.
     */
    private void createOrUpdatePermissionWhenAvailable(final Permission permission) {
        callRetriable("Failed to update permission, %s - %s.", permission.getId(), new RetriableOperation<>(
                new Callable<Void>() {
                    @Override
                    public Void call() {
                        permissionService.createOrUpdatePermission(permission);
                        return null;
                    }
                }));
    }

    private void createOrUpdateScopeTypeWhenAvailable(final ScopeType type) {
        callRetriable("Failed to update scope type, %s - %s.", type.getId(), new RetriableOperation<>(
                new Callable<Void>() {
                    @Override
                    public Void call() {
                        scopeTypeService.createOrUpdateScopeType(type);
                        return null;
                    }
                }));
    }

    private void createOrUpdateRoleWhenAvailable(final Role role) {
        callRetriable("Failed to update role, %s - %s.", role.getId(), new RetriableOperation<>(
                new Callable<Void>() {
                    @Override
                    public Void call() {
                        roleService.createOrUpdateRole(role);
                        return null;
                    }
                }));
    }

    private void createOrUpdateRoleExtensionWhenAvailable(final RoleExtension roleExtension) {
        callRetriable("Failed to update role extension, %s - %s.", roleExtension.getId(),
                new RetriableOperation<>(new Callable<Void>() {
                    @Override
                    public Void call() {
                        roleExtensionService.createOrUpdateRoleExtension(roleExtension);
                        return null;
                    }
                }));
    }

    private void createOrUpdatePrincipalExtensionWhenAvailable(final String tenant, final PrincipalExtension principal) {
        callRetriable("Failed to update principal extension, %s - %s.", principal.getId(),
                new RetriableOperation<>(new Callable<Void>() {
                    @Override
                    public Void call() {
                        principalService.createOrUpdatePrincipalExtension(tenant, principal);
                        return null;
                    }
                }));
    }

    /**
     * The handler, wait time and retry count are attached to the operation before call() runs. Any
     * exception that escapes is formatted with the id and message: for example, "Failed to update
     * role, %s - %s." with id r1 and message "404 Not Found" gives "Failed to update role, r1 -
     * 404 Not Found.". That message is logged, then rethrown with the cause, which ends the
     * import.
     */
    private void callRetriable(final String errorMsg, final String id, final RetriableOperation<Void> retriable) {
        try {
            retriable
            .setRetriableExceptionHandler(
                    notFoundRetriableExceptionHandler())
                    .waitInSecondsFor(this.timeToWaitInSeconds)
                    .retryForMaxNumberOfTimes(this.retryForMaxNumberOfTimes)
                    .call();
        } catch (Exception e) {
            final String msg = String.format(errorMsg, id, e.getMessage());
            logger.error(msg);
            throw new RuntimeException(msg, e);
        }
    }

    /**
     * The handler tells the operation to continue only for an HttpClientErrorException with status
     * 404. Other 4xx codes, such as 409, and all other exception types return false.
     */
    private RetriableOperation.RetriableExceptionHandler notFoundRetriableExceptionHandler() {
        return new RetriableOperation.RetriableExceptionHandler() {
            @Override
            public boolean shouldContinueOnException(final Exception e) {
                if (e instanceof HttpClientErrorException) {
                    final HttpStatus status = ((HttpClientErrorException) e).getStatusCode();
                    return HttpStatus.NOT_FOUND.equals(status);
                }
                return false;
            }
        };
    }
}
