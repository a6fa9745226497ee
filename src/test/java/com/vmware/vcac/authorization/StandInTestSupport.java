package com.vmware.vcac.authorization;

import com.vmware.vcac.authorization.standin.AuthorizationServiceStandIn;
import com.vmware.vcac.platform.rest.client.RestClient;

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
		this.service = new AuthorizationServiceStandIn(0);
		this.restClient = new RestClient(this.service.getRootUrl());
	}

	@After
	public void stopService() {
		this.service.stop();
	}

	protected static <T> List<String> ids(Collection<T> items, Function<T, String> id) {
		return items.stream().map(id).collect(Collectors.toList());
	}
}
