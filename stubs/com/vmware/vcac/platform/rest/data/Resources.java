/*
 * Stand-in for the platform's resource collection, written for this project: a collection of items
 * that Jackson reads and writes as {"content": [...]}.
 */
package com.vmware.vcac.platform.rest.data;

import java.util.ArrayList;
import java.util.Collection;

public class Resources<T> {

	private Collection<T> content = new ArrayList<T>();

	public Resources() {
	}

	public Resources(Collection<T> content) {
		this.content = content;
	}

	public Collection<T> getContent() {
		return this.content;
	}

	public void setContent(Collection<T> content) {
		this.content = content;
	}
}
