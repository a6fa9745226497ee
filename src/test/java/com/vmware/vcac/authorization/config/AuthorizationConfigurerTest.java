/*
 * Checks that both configurers push a configuration into the running service, and that each
 * failure surfaces as an IllegalArgumentException with an exact message. Imports are verified by
 * reading items back through the RestClient's RestTemplate. Inline XML goes through a
 * ByteArrayResource named inline.xml that counts open streams, so the rejection test can assert
 * that every stream was closed. Two retry tests drive RetriableAuthorizationConfigurer: one races
 * a second import that creates the missing role, and the other lets the retries run out.
 */
package com.vmware.vcac.authorization.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.vmware.vcac.authorization.StandInTestSupport;
import com.vmware.vcac.authorization.rest.stubs.PrincipalExtension;
import com.vmware.vcac.authorization.rest.stubs.Role;
import com.vmware.vcac.authorization.rest.stubs.RoleExtension;
import com.vmware.vcac.platform.rest.client.RestClient;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.web.client.RestTemplate;

public class AuthorizationConfigurerTest extends StandInTestSupport {

	/**
	 * Incremented on every getInputStream and decremented on close. It returns to 0 only if each
	 * opened stream was closed, even when parsing failed. JUnit creates a new test instance per
	 * method, so the count starts at 0 in each test.
	 */
	private final AtomicInteger openStreams = new AtomicInteger();

	@Test
	public void importsFilesThroughTheService() throws Exception {
		AuthorizationConfigurer configurer = new AuthorizationConfigurer();
		// The file comes from the test classpath. If the file is missing, getResource returns null
		// and this line throws NullPointerException.
		configurer.setAuthorizationConfigsFiles(Arrays.asList(new File(getClass().getResource("/authorization-test.xml").toURI())));
		configurer.importAuthorizationConfig(this.restClient);
		assertImported();
	}

	@Test
	public void retriableImportsResourceThroughTheService() {
		RetriableAuthorizationConfigurer configurer = new RetriableAuthorizationConfigurer();
		configurer.setAuthorizationConfig(new ClassPathResource("authorization-test.xml"));
		configurer.importAuthorizationConfig(this.restClient);
		assertImported();
	}

	/**
	 * The path doubles as the assertion message. With RestTemplate's default error handling, a 4xx
	 * or 5xx throws from getForEntity before assertTrue runs.
	 */
	private void assertImported() {
		RestTemplate template = this.restClient.getRestTemplate();
		for (String path : Arrays.asList("permissions/CATALOG_READ", "permissions/CATALOG_WRITE", "permissions/REPORT_READ",
				"scopes/types/PROJECT", "scopes/types/GROUP", "roles/SYSTEM_VIEWER", "roles/TENANT_ADMIN", "roles/PROJECT_MANAGER",
				"roles/PROJECT_MEMBER", "roles/TENANT_USER/extensions/REPORTS", "tenants/acme/principals/bob@example.com")) {
			assertTrue(path, template.getForEntity(this.restClient.appendToRoot(path), String.class).getStatusCode().is2xxSuccessful());
		}
		// The list comparison includes order, so the import must keep the permissions in document
		// order.
		assertEquals(Arrays.asList("CATALOG_READ", "CATALOG_WRITE"), template.getForObject(this.restClient.appendToRoot("roles/SYSTEM_ADMIN"), Role.class).getPermissions());
		assertEquals(Arrays.asList("REPORT_READ"), template.getForObject(this.restClient.appendToRoot("roles/SYSTEM_VIEWER/extensions/VIEW_REPORTS"), RoleExtension.class).getPermissions());
		// alice's roles are read back through the tenant path. bob's principal only has to exist,
		// as checked above.
		assertEquals(Arrays.asList("TENANT_ADMIN", "TENANT_USER"), template.getForObject(this.restClient.appendToRoot("tenants/acme/principals/alice@example.com"), PrincipalExtension.class).getRoles());
	}

	@Test
	public void rejectsWhatCannotBeImported() {
		AuthorizationConfigurer configurer = new AuthorizationConfigurer();
		RetriableAuthorizationConfigurer retriable = new RetriableAuthorizationConfigurer();
		assertFails("No authorization configuration to import!", () -> configurer.importAuthorizationConfig(this.restClient));
		assertFails("No authorization configuration to import!", () -> retriable.importAuthorizationConfig(this.restClient));
		configurer.setAuthorizationConfigsFiles(Arrays.asList(new File("missing.xml")));
		assertFails("The RestClient must not be null!", () -> configurer.importAuthorizationConfig(null));
		assertFails("Configuration file 'missing.xml' does NOT exist!", () -> configurer.importAuthorizationConfig(this.restClient));
		// The unclosed <permission> makes the XML malformed, so parsing fails after the stream has
		// been opened. Both configurers get the same list.
		List<Resource> wrong = Collections.<Resource> singletonList(xml("<content><permission></content>"));
		configurer.setAuthorizationConfigs(wrong);
		retriable.setAuthorizationConfigs(wrong);
		assertFails("Configuration file 'inline.xml' has wrong content!", () -> configurer.importAuthorizationConfig(this.restClient));
		assertFails("Configuration file 'inline.xml' has wrong content!", () -> retriable.importAuthorizationConfig(this.restClient));
		// Proves that each failed parse closed its stream.
		assertEquals(0, this.openStreams.get());
	}

	@Test
	public void retriesAnItemUntilItsRoleIsImported() throws Exception {
		RetriableAuthorizationConfigurer configurer = new RetriableAuthorizationConfigurer();
		// A one-second wait between attempts gives the second import, which starts half a second
		// later, time to create role LATE before a retry.
		configurer.setTimeToWaitInSeconds(1);
		configurer.setAuthorizationConfig(xml("<content><permission><id>LATE_READ</id></permission>"
				+ "<roleExtension><id>LATE_EXTENSION</id><roleId>LATE</roleId><permission>LATE_READ</permission></roleExtension></content>"));
		// The first import runs on its own thread because it keeps retrying the extension whose
		// role LATE does not exist yet.
		Thread firstImport = new Thread(() -> configurer.importAuthorizationConfig(this.restClient));
		firstImport.start();
		// The sleep only makes it likely that the first attempt has already failed, so the outcome
		// depends on timing.
		Thread.sleep(500);
		AuthorizationConfigurer secondImport = new AuthorizationConfigurer();
		secondImport.setAuthorizationConfig(xml("<content><tenantRole><id>LATE</id></tenantRole></content>"));
		// A separate RestClient on the same root URL, so the two imports share no client.
		secondImport.importAuthorizationConfig(new RestClient(this.service.getRootUrl()));
		// join waits for the retrying import to end. An exception in that thread does not
		// propagate here, so only the final read reveals a failed import.
		firstImport.join();
		assertEquals("LATE", this.restClient.getRestTemplate().getForObject(this.restClient.appendToRoot("roles/LATE/extensions/LATE_EXTENSION"), RoleExtension.class).getRoleId());
	}

	@Test
	public void failsAfterTheLastRetry() {
		// A zero wait and two retries keep the test fast. Role MISSING is never created, so every
		// attempt gets a 404. The last attempt ends in a RuntimeException whose message names the
		// extension id and the status.
		RetriableAuthorizationConfigurer configurer = new RetriableAuthorizationConfigurer();
		configurer.setTimeToWaitInSeconds(0);
		configurer.setRetryForMaxNumberOfTimes(2);
		configurer.setAuthorizationConfig(xml("<content><roleExtension><id>NEVER</id><roleId>MISSING</roleId></roleExtension></content>"));
		RuntimeException e = assertThrows(RuntimeException.class, () -> configurer.importAuthorizationConfig(this.restClient));
		assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to update role extension, NEVER - 404 "));
	}

	private Resource xml(String content) {
		// Overriding getFilename makes the error messages name inline.xml.
		return new ByteArrayResource(content.getBytes(StandardCharsets.UTF_8)) {
			@Override
			public String getFilename() {
				return "inline.xml";
			}

			@Override
			public InputStream getInputStream() throws IOException {
				openStreams.incrementAndGet();
				// Wrapping the stream lets the test observe close without changing the bytes that
				// are read.
				return new FilterInputStream(super.getInputStream()) {
					@Override
					public void close() throws IOException {
						openStreams.decrementAndGet();
						super.close();
					}
				};
			}
		};
	}

	/**
	 * Expects an IllegalArgumentException with exactly this message; any other exception type
	 * fails assertThrows.
	 */
	private static void assertFails(String message, Runnable importing) {
		assertEquals(message, assertThrows(IllegalArgumentException.class, importing::run).getMessage());
	}
}
