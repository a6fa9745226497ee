/*
 * Stand-in for the platform's REST client, written for this project: a client for one service
 * root URL over Spring's RestTemplate and Apache httpclient 4.
 */
package com.vmware.vcac.platform.rest.client;

import java.lang.reflect.Type;
import java.net.URI;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.RestTemplate;

public class RestClient {

	private final String rootUrl;
	private MediaType mediaType = MediaType.APPLICATION_JSON;

	/**
	 * Every body the template sends goes in the client's current media type.
	 */
	private final RestTemplate restTemplate = new RestTemplate(new HttpComponentsClientHttpRequestFactory()) {
		@Override
		public <T> RequestCallback httpEntityCallback(Object requestBody) {
			return super.httpEntityCallback(withMediaType(requestBody));
		}

		@Override
		public <T> RequestCallback httpEntityCallback(Object requestBody, Type responseType) {
			return super.httpEntityCallback(withMediaType(requestBody), responseType);
		}
	};

	public RestClient(String rootUrl) {
		this.rootUrl = rootUrl.endsWith("/") ? rootUrl : rootUrl + "/";
	}

	public URI appendToRoot(String path) {
		return URI.create(appendToRootAsString(path));
	}

	public String appendToRootAsString(String path) {
		return this.rootUrl + path;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public RestTemplate getRestTemplate() {
		return this.restTemplate;
	}

	private Object withMediaType(Object requestBody) {
		if (requestBody == null) {
			return null;
		}
		HttpHeaders headers = new HttpHeaders();
		Object body = requestBody;
		if (requestBody instanceof HttpEntity) {
			headers.putAll(((HttpEntity<?>) requestBody).getHeaders());
			body = ((HttpEntity<?>) requestBody).getBody();
		}
		if (headers.getContentType() == null) {
			headers.setContentType(this.mediaType);
		}
		return new HttpEntity<Object>(body, headers);
	}
}
