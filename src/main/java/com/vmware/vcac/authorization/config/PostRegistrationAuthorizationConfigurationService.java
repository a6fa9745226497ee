package com.vmware.vcac.authorization.config;

/**
 * Service that processes an authorization configuration.
 */
public interface PostRegistrationAuthorizationConfigurationService {

    /**
     * Implementations may throw any exception, checked or not.
     */
    void processAuthorizationConfiguration() throws Exception;
}
