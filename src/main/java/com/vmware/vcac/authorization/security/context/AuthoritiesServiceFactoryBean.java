/*
 * Spring factory bean that produces AuthoritiesService clients. The constructor passes the rest
 * client manager and the authorization service's default endpoint type id to the base class.
 * createInstance then wraps the RestClient that the base class supplies, and getObjectType reports
 * the product type so Spring can match it before any instance is created.
 */
package com.vmware.vcac.authorization.security.context;

import com.vmware.vcac.authorization.rest.client.service.AuthoritiesService;
import com.vmware.vcac.core.componentregistry.rest.client.AbstractServiceFactoryBean;
import com.vmware.vcac.core.componentregistry.rest.client.SolutionRestClientManager;
import com.vmware.vcac.platform.data.services.RegistryCatalog;

/**
 * FactoryBean implementation that creates {@link AuthoritiesService} instances.
 */
public final class AuthoritiesServiceFactoryBean extends
        AbstractServiceFactoryBean<AuthoritiesService> {

    public AuthoritiesServiceFactoryBean(final SolutionRestClientManager restClientManager) {
        super(restClientManager, RegistryCatalog.AUTHORIZATION_SERVICE.getDefaultEndPointTypeId());
    }

    @Override
    public Class<?> getObjectType() {
        return AuthoritiesService.class;
    }

    @Override
    protected AuthoritiesService createInstance() throws Exception {
        // Each call builds a new service around the client that getRestClient returns at that
        // moment.
        return new AuthoritiesService(getRestClient());
    }
}
