/*
 * Imports permissions and roles from an XML file and puts two principals into two scopes of tenant
 * acme. It then builds the authorities service through its factory bean and checks what the
 * provider returns for each user. The first check uses the default authorities type and gives
 * permissions; the second, after the type is switched, gives roles. It also expects the shared
 * empty context for a blank tenant or for no principals.
 */
package com.vmware.vcac.authorization.security.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.vmware.vcac.authentication.context.AuthoritiesContext;
import com.vmware.vcac.authentication.http.context.CafeAuthoritiesProvider;
import com.vmware.vcac.authorization.StandInTestSupport;
import com.vmware.vcac.authorization.config.AuthorizationConfigurer;
import com.vmware.vcac.authorization.rest.client.service.ScopeService;
import com.vmware.vcac.core.componentregistry.rest.client.SolutionRestClientManager;
import com.vmware.vcac.platform.data.services.RegistryCatalog;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.data.PrincipalId;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.springframework.core.io.ClassPathResource;

public class DefaultAuthoritiesProviderImplTest extends StandInTestSupport {

	@Test
	public void findsUserAuthoritiesAsPermissionsOrRoles() throws Exception {
		AuthorizationConfigurer configurer = new AuthorizationConfigurer();
		// The expected permission and role ids asserted below come from this file's definitions,
		// so editing it changes which sets the test must expect.
		configurer.setAuthorizationConfig(new ClassPathResource("authorization-test.xml"));
		// the import sets XML on the client it is given, so it gets one of its own
		configurer.importAuthorizationConfig(new RestClient(this.service.getRootUrl()));
		ScopeService scopes = new ScopeService(this.restClient);
		// scope takes the scope id, then principal and role in pairs; alice holds a different role
		// in each scope so the per-scope results can be told apart.
		scopes.createOrUpdateScope("acme", scope("finance", "alice@example.com", "PROJECT_MANAGER"));
		scopes.createOrUpdateScope("acme", scope("sales", "alice@example.com", "PROJECT_MEMBER", "bob@example.com", "PROJECT_MEMBER"));

		// The manager maps the authorization service's default endpoint type to the service's root
		// URL, so the factory's client reaches the same service the data was written to.
		AuthoritiesServiceFactoryBean factory = new AuthoritiesServiceFactoryBean(new SolutionRestClientManager(
				Collections.singletonMap(RegistryCatalog.AUTHORIZATION_SERVICE.getDefaultEndPointTypeId(), this.service.getRootUrl())));
		// No Spring container runs here, so the test calls afterPropertiesSet itself before asking
		// for the object.
		factory.afterPropertiesSet();
		DefaultAuthoritiesProviderImpl provider = new DefaultAuthoritiesProviderImpl(factory.getObject());

		AuthoritiesContext alice = provider.findUserAuthorites("acme", Arrays.asList(new PrincipalId("alice", "example.com")));
		assertEquals(set("CATALOG_READ", "CATALOG_WRITE", "REPORT_READ"), alice.getGlobalAuthorities());
		// finance should hold only what her PROJECT_MANAGER role there grants and sales only what
		// PROJECT_MEMBER grants, not the union of both.
		Map<String, Set<String>> aliceScopes = new HashMap<String, Set<String>>();
		aliceScopes.put("finance", set("CATALOG_WRITE"));
		aliceScopes.put("sales", set("CATALOG_READ"));
		assertEquals(aliceScopes, alice.getScopeAuthorities());

		// The provider keeps this setting, so every later call returns role ids instead of the
		// permissions those roles grant.
		provider.setAuthoritiesType(CafeAuthoritiesProvider.AuthoritiesType.ROLE);
		AuthoritiesContext bob = provider.findUserAuthorites("acme", Arrays.asList(new PrincipalId("bob", "example.com")));
		assertEquals(set("TENANT_USER"), bob.getGlobalAuthorities());
		// bob has no role in finance, so that scope is expected to be absent from the map rather
		// than mapped to an empty set.
		assertEquals(Collections.singletonMap("sales", set("PROJECT_MEMBER")), bob.getScopeAuthorities());

		// assertSame checks for the one shared empty instance, not just a context with empty
		// contents.
		assertSame(AuthoritiesContext.EMPTY_CONTEXT, provider.findUserAuthorites(" ", Arrays.asList(new PrincipalId("bob", "example.com"))));
		assertSame(AuthoritiesContext.EMPTY_CONTEXT, provider.findUserAuthorites("acme", Collections.<PrincipalId> emptyList()));
	}

	/**
	 * A HashSet makes the comparisons ignore the order in which authorities are returned and any
	 * duplicates.
	 */
	private static Set<String> set(String... authorities) {
		return new HashSet<String>(Arrays.asList(authorities));
	}
}
