/*
 * Stand-in for the component registry's service factory bean, written for this project: a Spring
 * factory bean whose services talk to the RestClient of one endpoint type.
 */
package com.vmware.vcac.core.componentregistry.rest.client;

import com.vmware.vcac.platform.rest.client.RestClient;

import org.springframework.beans.factory.config.AbstractFactoryBean;

public abstract class AbstractServiceFactoryBean<T> extends AbstractFactoryBean<T> {

	private final SolutionRestClientManager restClientManager;
	private final String endPointTypeId;

	protected AbstractServiceFactoryBean(SolutionRestClientManager restClientManager, String endPointTypeId) {
		this.restClientManager = restClientManager;
		this.endPointTypeId = endPointTypeId;
	}

	protected RestClient getRestClient() {
		return this.restClientManager.getRestClient(this.endPointTypeId);
	}
}
