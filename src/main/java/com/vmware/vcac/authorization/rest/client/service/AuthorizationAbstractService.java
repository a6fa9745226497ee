/*
 * Gives the service clients one place to turn a path template into a request. Every helper builds
 * its URI through the private uri method. The path is appended to the RestClient's root, an
 * optional Pageable and optional extra query parameters are added, and the trailing arguments fill
 * the placeholders in order before encoding. Subclasses keep only their path constants and
 * argument checks. They use the ParameterizedTypeReference constants for generic responses such as
 * PagedResources<Scope>, which a Class literal cannot express.
 */
package com.vmware.vcac.authorization.rest.client.service;

import com.vmware.vcac.authorization.rest.stubs.Permission;
import com.vmware.vcac.authorization.rest.stubs.PrincipalRef;
import com.vmware.vcac.authorization.rest.stubs.ResourceRef;
import com.vmware.vcac.authorization.rest.stubs.Scope;
import com.vmware.vcac.authorization.rest.stubs.ScopePrincipalsRef;
import com.vmware.vcac.authorization.rest.stubs.ScopeType;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.data.PagedResources;
import com.vmware.vcac.platform.rest.data.Resources;

import java.net.URI;
import java.util.Map;

import org.apache.commons.lang.Validate;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Base of the authorization service clients. Paths are templates relative to the root of the
 * RestClient, expanded with the trailing arguments in order; a Pageable becomes the page and size
 * query parameters.
 */
public abstract class AuthorizationAbstractService {

	/**
	 * Each anonymous subclass keeps its generic argument at runtime, so RestTemplate can
	 * deserialize the page content into the right element type. One instance serves every call.
	 */
	protected static final ParameterizedTypeReference<PagedResources<Scope>> PAGED_SCOPES = new ParameterizedTypeReference<PagedResources<Scope>>() {};
	protected static final ParameterizedTypeReference<PagedResources<PrincipalRef>> PAGED_PRINCIPAL_REFS = new ParameterizedTypeReference<PagedResources<PrincipalRef>>() {};
	protected static final ParameterizedTypeReference<PagedResources<ScopePrincipalsRef>> PAGED_SCOPE_PRINCIPALS = new ParameterizedTypeReference<PagedResources<ScopePrincipalsRef>>() {};
	protected static final ParameterizedTypeReference<PagedResources<ResourceRef>> PAGED_RESOURCES = new ParameterizedTypeReference<PagedResources<ResourceRef>>() {};
	protected static final ParameterizedTypeReference<PagedResources<ScopeType>> PAGED_SCOPE_TYPES = new ParameterizedTypeReference<PagedResources<ScopeType>>() {};
	/**
	 * Typed as Resources rather than PagedResources, so no page metadata is read for permissions.
	 */
	protected static final ParameterizedTypeReference<Resources<Permission>> ALL_PERMISSIONS = new ParameterizedTypeReference<Resources<Permission>>() {};

	/**
	 * The first page, at the largest size that can be asked for at once.
	 */
	protected static final Pageable MAX_PAGE = PageRequest.of(0, Integer.MAX_VALUE);

	/**
	 * Set once in the constructor and never null afterwards, because the constructor rejects null
	 * with IllegalArgumentException.
	 */
	private final RestClient restClient;

	public AuthorizationAbstractService(RestClient restClient) {
		Validate.notNull(restClient, "Invalid restClient!");
		this.restClient = restClient;
	}

	public RestClient getRestClient() {
		return this.restClient;
	}

	/**
	 * Delegates on each call, so it always returns the template the RestClient currently holds.
	 */
	public RestTemplate getRestTemplate() {
		return this.restClient.getRestTemplate();
	}

	/**
	 * Typed by a plain Class, with no paging and no extra query parameters.
	 */
	protected <T> T get(String path, Class<T> type, Object... args) {
		return getRestTemplate().getForObject(uri(path, null, null, args), type);
	}

	/**
	 * Passes null query parameters, which uri skips.
	 */
	protected <T> T get(String path, Pageable page, ParameterizedTypeReference<T> type, Object... args) {
		return get(path, page, type, null, args);
	}

	/**
	 * exchange with a null request entity sends a GET with no body. Only the response body is
	 * returned; headers and status are dropped. HTTP error statuses surface as RestTemplate
	 * exceptions, for example HttpClientErrorException.NotFound for a 404.
	 */
	protected <T> T get(String path, Pageable page, ParameterizedTypeReference<T> type, Map<String, Object> queryParameters, Object... args) {
		return getRestTemplate().exchange(uri(path, page, queryParameters, args), HttpMethod.GET, null, type).getBody();
	}

	protected void put(String path, Object body, Object... args) {
		getRestTemplate().put(uri(path, null, null, args), body);
	}

	/**
	 * The Location that postForLocation returns is discarded.
	 */
	protected void post(String path, Object body, Object... args) {
		getRestTemplate().postForLocation(uri(path, null, null, args), body);
	}

	protected void delete(String path, Object... args) {
		delete(path, null, args);
	}

	/**
	 * A Pageable here limits which items the server deletes. For example, PageRequest.of(0, 2)
	 * appends page=0&size=2.
	 */
	protected void delete(String path, Pageable page, Object... args) {
		getRestTemplate().delete(uri(path, page, null, args));
	}

	/**
	 * Example: path "tenants/{tenantId}/scopes" with PageRequest.of(1, 2) and the argument "acme"
	 * yields the root followed by "tenants/acme/scopes?page=1&size=2". Arguments are matched to
	 * placeholders by position, so they must follow the order in which the placeholders appear in
	 * the path.
	 */
	private URI uri(String path, Pageable page, Map<String, Object> queryParameters, Object... args) {
		UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(this.restClient.appendToRootAsString(path));
		if (page != null) {
			// Pageable page numbers start at zero.
			builder.queryParam("page", page.getPageNumber()).queryParam("size", page.getPageSize());
		}
		if (queryParameters != null) {
			for (Map.Entry<String, Object> parameter : queryParameters.entrySet()) {
				builder.queryParam(parameter.getKey(), parameter.getValue());
			}
		}
		// Values are expanded first and then encoded per URI component, so characters such as
		// spaces inside an argument are percent-encoded.
		return builder.buildAndExpand(args).encode().toUri();
	}
}
