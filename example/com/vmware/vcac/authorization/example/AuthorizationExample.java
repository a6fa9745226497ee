package com.vmware.vcac.authorization.example;

import com.vmware.vcac.authentication.context.AuthoritiesContext;
import com.vmware.vcac.authorization.config.AuthorizationConfigurer;
import com.vmware.vcac.authorization.security.context.AuthoritiesServiceFactoryBean;
import com.vmware.vcac.authorization.security.context.DefaultAuthoritiesProviderImpl;
import com.vmware.vcac.core.componentregistry.rest.client.SolutionRestClientManager;
import com.vmware.vcac.platform.data.services.RegistryCatalog;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.data.PrincipalId;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/**
 * Example: imports an authorization configuration file into the authorization service at a root
 * URL, then reads the authorities of alice@example.com in the tenant acme and prints them.
 * Arguments: the service's root URL and the configuration file.
 */
public class AuthorizationExample {

	public static void main(String[] args) throws Exception {
		String rootUrl = args[0];
		AuthorizationConfigurer configurer = new AuthorizationConfigurer();
		configurer.setAuthorizationConfigsFiles(Arrays.asList(new File(args[1])));
		configurer.importAuthorizationConfig(new RestClient(rootUrl));

		AuthoritiesServiceFactoryBean factory = new AuthoritiesServiceFactoryBean(new SolutionRestClientManager(
				Collections.singletonMap(RegistryCatalog.AUTHORIZATION_SERVICE.getDefaultEndPointTypeId(), rootUrl)));
		factory.afterPropertiesSet();
		AuthoritiesContext authorities = new DefaultAuthoritiesProviderImpl(factory.getObject())
				.findUserAuthorites("acme", Arrays.asList(new PrincipalId("alice", "example.com")));
		System.out.println("Permissions of alice@example.com in acme: " + authorities.getGlobalAuthorities());
	}
}
