/*
 * Stand-in for the authorization service, written for this project: a small in-memory HTTP server
 * on the JDK's HttpServer that serves the paths the library's services call under one root URL.
 * It reads request bodies as XML (JAXB) or JSON (Jackson) by their Content-Type and answers JSON.
 * Start it with the port as the only argument; it prints its root URL.
 */
package com.vmware.vcac.authorization.standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vmware.vcac.authorization.rest.stubs.AuthoritiesContext;
import com.vmware.vcac.authorization.rest.stubs.Permission;
import com.vmware.vcac.authorization.rest.stubs.PrincipalExtension;
import com.vmware.vcac.authorization.rest.stubs.PrincipalRef;
import com.vmware.vcac.authorization.rest.stubs.ResourceRef;
import com.vmware.vcac.authorization.rest.stubs.Role;
import com.vmware.vcac.authorization.rest.stubs.RoleExtension;
import com.vmware.vcac.authorization.rest.stubs.Scope;
import com.vmware.vcac.authorization.rest.stubs.ScopeAuthoritiesEntry;
import com.vmware.vcac.authorization.rest.stubs.ScopePrincipalsRef;
import com.vmware.vcac.authorization.rest.stubs.ScopeRole;
import com.vmware.vcac.authorization.rest.stubs.ScopeType;
import com.vmware.vcac.authorization.rest.stubs.SystemRole;
import com.vmware.vcac.authorization.rest.stubs.TenantRole;
import com.vmware.vcac.platform.rest.data.PagedResources;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Consumer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

public class AuthorizationServiceStandIn {

	private final HttpServer server;
	private final ObjectMapper json = new ObjectMapper();
	private final JAXBContext xml;

	private final Map<String, Permission> permissions = new LinkedHashMap<String, Permission>();
	private final Map<String, Role> roles = new LinkedHashMap<String, Role>();
	/** Keyed by roleId/extensionId. */
	private final Map<String, RoleExtension> roleExtensions = new LinkedHashMap<String, RoleExtension>();
	private final Map<String, ScopeType> scopeTypes = new LinkedHashMap<String, ScopeType>();
	private final Map<String, Set<String>> adminPermissions = new HashMap<String, Set<String>>();
	/** Keyed by tenant/principalId. */
	private final Map<String, PrincipalExtension> principals = new LinkedHashMap<String, PrincipalExtension>();
	/** tenant -> scopeId -> scope. */
	private final Map<String, Map<String, Scope>> scopes = new HashMap<String, Map<String, Scope>>();
	/** Keyed by tenant/scopeId, then by resource id. */
	private final Map<String, Map<String, ResourceRef>> resources = new HashMap<String, Map<String, ResourceRef>>();

	public AuthorizationServiceStandIn(int port) throws IOException, JAXBException {
		this.xml = JAXBContext.newInstance(Permission.class, SystemRole.class, TenantRole.class, ScopeRole.class,
				ScopeType.class, RoleExtension.class, PrincipalExtension.class);
		this.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		this.server.createContext("/", this::handle);
		this.server.start();
	}

	public static void main(String[] args) throws Exception {
		System.out.println("Authorization service stand-in at " + new AuthorizationServiceStandIn(Integer.parseInt(args[0])).getRootUrl());
	}

	public String getRootUrl() {
		return "http://localhost:" + this.server.getAddress().getPort() + "/";
	}

	public void stop() {
		this.server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		Object result;
		try {
			result = route(ex, ex.getRequestURI().getPath().substring(1).split("/"));
		} catch (NoSuchElementException e) {
			status = 404;
			result = e.getMessage();
		} catch (Exception e) {
			status = 400;
			result = e.toString();
		}
		if (result == null) {
			ex.sendResponseHeaders(204, -1);
		} else {
			byte[] body = status == 200 ? this.json.writeValueAsBytes(result) : result.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
			ex.sendResponseHeaders(status, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	private Object route(HttpExchange ex, String[] path) throws Exception {
		String method = ex.getRequestMethod();
		Map<String, String> query = query(ex);
		if (matches(path, "permissions/*")) {
			return item(ex, this.permissions, path[1], Permission.class, p -> {});
		}
		if (matches(path, "roles/*")) {
			return item(ex, this.roles, path[1], Role.class, r -> require(this.permissions, r.getPermissions()));
		}
		if (matches(path, "roles/*/extensions/*")) {
			return item(ex, this.roleExtensions, path[1] + "/" + path[3], RoleExtension.class, e -> {
				found(this.roles, path[1]);
				require(this.permissions, e.getPermissions());
			});
		}
		if (matches(path, "tenants/*/principals/*")) {
			return item(ex, this.principals, path[1] + "/" + path[3], PrincipalExtension.class, p -> require(this.roles, p.getRoles()));
		}
		if (matches(path, "scopes/types") && method.equals("GET")) {
			return page(query, this.scopeTypes.values());
		}
		if (matches(path, "scopes/types/assignable") && method.equals("GET")) {
			List<ScopeType> assignable = new ArrayList<ScopeType>();
			for (ScopeType type : this.scopeTypes.values()) {
				if (!adminPermissions(type.getId()).isEmpty()) {
					assignable.add(type);
				}
			}
			return page(query, assignable);
		}
		if (matches(path, "scopes/types/*")) {
			return item(ex, this.scopeTypes, path[2], ScopeType.class, t -> {});
		}
		if (matches(path, "scopes/types/*/permissions/admin") && method.equals("GET")) {
			found(this.scopeTypes, path[2]);
			List<Permission> admin = new ArrayList<Permission>();
			for (String permissionId : adminPermissions(path[2])) {
				admin.add(this.permissions.get(permissionId));
			}
			return page(query, admin);
		}
		if (matches(path, "scopes/types/*/permissions/admin/*")) {
			found(this.scopeTypes, path[2]);
			if (method.equals("PUT")) {
				found(this.permissions, path[5]);
				adminPermissions(path[2]).add(path[5]);
			} else if (method.equals("DELETE")) {
				adminPermissions(path[2]).remove(path[5]);
			}
			return null;
		}
		if (matches(path, "tenants/*/scopes")) {
			return collection(ex, query, scopes(path[1]));
		}
		if (matches(path, "tenants/*/scopes/*")) {
			if (method.equals("DELETE")) {
				this.resources.remove(path[1] + "/" + path[3]);
			}
			return item(ex, scopes(path[1]), path[3], Scope.class, s -> {});
		}
		if (matches(path, "tenants/*/scopes/*/principals") && method.equals("GET")) {
			return page(query, scopePrincipals(found(scopes(path[1]), path[3]), query));
		}
		if (matches(path, "tenants/*/scopes-principals") && method.equals("PUT")) {
			List<ScopePrincipalsRef> refs = new ArrayList<ScopePrincipalsRef>();
			for (String scopeId : readList(ex, String.class)) {
				ScopePrincipalsRef ref = new ScopePrincipalsRef();
				ref.setScopeId(scopeId);
				ref.setPrincipals(scopePrincipals(found(scopes(path[1]), scopeId), query));
				refs.add(ref);
			}
			return new PagedResources<ScopePrincipalsRef>(refs);
		}
		if (matches(path, "tenants/*/scopes/*/resources")) {
			Map<String, ResourceRef> scopeResources = resources(path[1], path[3]);
			if (method.equals("PUT")) {
				scopeResources.clear();
			}
			if (method.equals("PUT") || method.equals("POST")) {
				for (ResourceRef resource : readList(ex, ResourceRef.class)) {
					scopeResources.put(resource.getId(), resource);
				}
				return null;
			}
			return collection(ex, query, scopeResources);
		}
		if (matches(path, "tenants/*/scopes/*/resources/*") && method.equals("DELETE")) {
			return item(ex, resources(path[1], path[3]), path[5], ResourceRef.class, r -> {});
		}
		if (matches(path, "tenants/*/authorities/*") && method.equals("PUT")) {
			return authorities(path[1], readList(ex, PrincipalRef.class), path[3].equals("permissions"));
		}
		throw new NoSuchElementException("No such path: " + method + " " + String.join("/", path));
	}

	private static boolean matches(String[] path, String pattern) {
		String[] parts = pattern.split("/");
		if (parts.length != path.length) {
			return false;
		}
		for (int i = 0; i < parts.length; i++) {
			if (!parts[i].equals("*") && !parts[i].equals(path[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * PUT creates or replaces the item after the check of its references, GET returns it, DELETE
	 * removes it.
	 */
	private <T> Object item(HttpExchange ex, Map<String, T> items, String key, Class<T> type, Consumer<T> check) throws Exception {
		switch (ex.getRequestMethod()) {
		case "PUT":
			T item = read(ex, type);
			check.accept(item);
			items.put(key, item);
			return null;
		case "DELETE":
			found(items, key);
			items.remove(key);
			return null;
		default:
			return found(items, key);
		}
	}

	/**
	 * GET returns the requested page of the items, DELETE removes the items of that page.
	 */
	private <T> Object collection(HttpExchange ex, Map<String, String> query, Map<String, T> items) {
		PagedResources<T> page = page(query, items.values());
		if (ex.getRequestMethod().equals("DELETE")) {
			items.values().removeAll(page.getContent());
			return null;
		}
		return page;
	}

	private static <T> PagedResources<T> page(Map<String, String> query, Collection<T> items) {
		List<T> list = new ArrayList<T>(items);
		if (query.containsKey("size")) {
			long size = Long.parseLong(query.get("size"));
			int from = (int) Math.min(Long.parseLong(query.getOrDefault("page", "0")) * size, list.size());
			list = list.subList(from, (int) Math.min(from + size, list.size()));
		}
		return new PagedResources<T>(new ArrayList<T>(list));
	}

	private static <T> T found(Map<String, T> items, String key) {
		T item = items.get(key);
		if (item == null) {
			throw new NoSuchElementException("Not found: " + key);
		}
		return item;
	}

	private static void require(Map<String, ?> items, List<String> keys) {
		for (String key : list(keys)) {
			found(items, key);
		}
	}

	private static <T> List<T> list(List<T> items) {
		return items == null ? Collections.<T> emptyList() : items;
	}

	private Set<String> adminPermissions(String scopeTypeId) {
		return this.adminPermissions.computeIfAbsent(scopeTypeId, k -> new LinkedHashSet<String>());
	}

	private Map<String, Scope> scopes(String tenant) {
		return this.scopes.computeIfAbsent(tenant, k -> new LinkedHashMap<String, Scope>());
	}

	/**
	 * The resources of a scope of the tenant; an unknown scope answers 404.
	 */
	private Map<String, ResourceRef> resources(String tenant, String scopeId) {
		found(scopes(tenant), scopeId);
		return this.resources.computeIfAbsent(tenant + "/" + scopeId, k -> new LinkedHashMap<String, ResourceRef>());
	}

	/**
	 * The permission ids that the roles grant: each role's own and those of its extensions.
	 */
	private Set<String> granted(List<String> roleIds) {
		Set<String> granted = new LinkedHashSet<String>();
		for (String roleId : list(roleIds)) {
			Role role = this.roles.get(roleId);
			if (role != null) {
				granted.addAll(list(role.getPermissions()));
			}
			for (RoleExtension extension : this.roleExtensions.values()) {
				if (roleId.equals(extension.getRoleId())) {
					granted.addAll(list(extension.getPermissions()));
				}
			}
		}
		return granted;
	}

	/**
	 * The principals of the scope; with roleId, those holding that role in it; with permissionId,
	 * those whose roles in it grant that permission.
	 */
	private List<PrincipalRef> scopePrincipals(Scope scope, Map<String, String> query) {
		String roleId = query.get("roleId");
		String permissionId = query.get("permissionId");
		List<PrincipalRef> refs = new ArrayList<PrincipalRef>();
		for (PrincipalExtension principal : list(scope.getPrincipals())) {
			if ((roleId == null || list(principal.getRoles()).contains(roleId))
					&& (permissionId == null || granted(principal.getRoles()).contains(permissionId))) {
				int at = principal.getId().lastIndexOf('@');
				PrincipalRef ref = new PrincipalRef();
				ref.setName(principal.getId().substring(0, at));
				ref.setDomain(principal.getId().substring(at + 1));
				refs.add(ref);
			}
		}
		return refs;
	}

	/**
	 * Global authorities from the principals' extensions in the tenant, and per scope of the tenant
	 * from their roles there; scopes that give nothing are left out.
	 */
	private AuthoritiesContext authorities(String tenant, List<PrincipalRef> refs, boolean asPermissions) {
		Set<String> ids = new LinkedHashSet<String>();
		Set<String> global = new LinkedHashSet<String>();
		for (PrincipalRef ref : refs) {
			ids.add(ref.getName() + "@" + ref.getDomain());
			PrincipalExtension principal = this.principals.get(tenant + "/" + ref.getName() + "@" + ref.getDomain());
			if (principal != null) {
				global.addAll(asPermissions ? granted(principal.getRoles()) : list(principal.getRoles()));
			}
		}
		List<ScopeAuthoritiesEntry> entries = new ArrayList<ScopeAuthoritiesEntry>();
		for (Scope scope : scopes(tenant).values()) {
			Set<String> authorities = new LinkedHashSet<String>();
			for (PrincipalExtension principal : list(scope.getPrincipals())) {
				if (ids.contains(principal.getId())) {
					authorities.addAll(asPermissions ? granted(principal.getRoles()) : list(principal.getRoles()));
				}
			}
			if (!authorities.isEmpty()) {
				ScopeAuthoritiesEntry entry = new ScopeAuthoritiesEntry();
				entry.setScope(scope.getId());
				entry.setAuthorities(authorities);
				entries.add(entry);
			}
		}
		AuthoritiesContext context = new AuthoritiesContext();
		context.setAuthorities(global);
		context.setScopeAuthorities(entries);
		return context;
	}

	private <T> T read(HttpExchange ex, Class<T> type) throws Exception {
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.contains("xml")) {
			return type.cast(this.xml.createUnmarshaller().unmarshal(ex.getRequestBody()));
		}
		return this.json.readValue(ex.getRequestBody(), type);
	}

	private <T> List<T> readList(HttpExchange ex, Class<T> type) throws IOException {
		return this.json.readValue(ex.getRequestBody(), this.json.getTypeFactory().constructCollectionType(List.class, type));
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> query = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] keyValue = pair.split("=", 2);
				query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
						keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}
}
