/*
 * Stand-in for the component registry's REST client manager, written for this project: gives the
 * RestClient of an endpoint type, whose root URL is a setting handed to the constructor.
 */
package com.vmware.vcac.core.componentregistry.rest.client;

import com.vmware.vcac.platform.rest.client.RestClient;

import java.util.Map;

import org.apache.commons.lang.Validate;

public class SolutionRestClientManager {

	private final Map<String, String> rootUrls;

	/**
	 * @param rootUrls
	 *            endpoint type id -> root URL of the service of that type
	 */
	public SolutionRestClientManager(Map<String, String> rootUrls) {
		this.rootUrls = rootUrls;
	}

	public RestClient getRestClient(String endPointTypeId) {
		String rootUrl = this.rootUrls.get(endPointTypeId);
		Validate.notNull(rootUrl, "No root URL for endpoint type '" + endPointTypeId + "'!");
		return new RestClient(rootUrl);
	}
}
