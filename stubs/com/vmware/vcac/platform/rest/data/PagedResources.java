/*
 * Stand-in for the platform's paged resource collection, written for this project: one page of
 * items.
 */
package com.vmware.vcac.platform.rest.data;

import java.util.Collection;

public class PagedResources<T> extends Resources<T> {

	public PagedResources() {
	}

	public PagedResources(Collection<T> content) {
		super(content);
	}
}
