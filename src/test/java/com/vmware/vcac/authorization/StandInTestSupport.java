/*
 * Gives each test a fresh AuthorizationServiceStandIn and a RestClient aimed at its root URL. The
 * service starts before every test and stops after it, so no data carries over between tests. The
 * class also builds Scope fixtures from flat argument lists and maps collections to id lists for
 * ordered comparison.
 */
package com.vmware.vcac.authorization;

import com.vmware.vcac.authorization.rest.stubs.PrincipalExtension;
import com.vmware.vcac.authorization.rest.stubs.Scope;
import com.vmware.vcac.authorization.standin.AuthorizationServiceStandIn;
import com.vmware.vcac.platform.rest.client.RestClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;

/**
 * Starts a new stand-in of the authorization service on a free port for each test.
 */
public abstract class StandInTestSupport {

	protected AuthorizationServiceStandIn service;
	protected RestClient restClient;

	@Before
	public void startService() throws Exception {
		// Port 0 asks for any free port. The actual URL is read back through getRootUrl.
		this.service = new AuthorizationServiceStandIn(0);
		this.restClient = new RestClient(this.service.getRootUrl());
	}

	@After
	public void stopService() {
		this.service.stop();
	}

	/**
	 * A scope whose principals are given as pairs of principal id and role id.
	 */
	protected static Scope scope(String id, String... principalRoles) {
		Scope scope = new Scope();
		scope.setId(id);
		scope.setPrincipals(new ArrayList<PrincipalExtension>());
		for (int i = 0; i < principalRoles.length; i += 2) {
			PrincipalExtension principal = new PrincipalExtension();
			principal.setId(principalRoles[i]);
			principal.setRoles(Arrays.asList(principalRoles[i + 1]));
			scope.getPrincipals().add(principal);
		}
		return scope;
	}

	/**
	 * Keeps the collection's iteration order, so assertions can compare against ordered lists.
	 */
	protected static <T> List<String> ids(Collection<T> items, Function<T, String> id) {
		return items.stream().map(id).collect(Collectors.toList());
	}
}
