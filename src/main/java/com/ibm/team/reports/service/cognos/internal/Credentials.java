package com.ibm.team.reports.service.cognos.internal;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The identity a contributor logs into the report server with: user name, password, the
 * namespace of the report server and the repository groups the contributor holds. It is kept in
 * the HTTP session between requests, so it is serializable.
 */
public class Credentials implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String username;
	private final String password;
	private final String namespace;
	private final Set<String> userGroups;

	public Credentials(String username, String password, String namespace, Set<String> userGroups) {
		this.username = username;
		this.password = password;
		this.namespace = namespace;
		this.userGroups = userGroups == null ? Collections.<String>emptySet() : Collections.unmodifiableSet(new HashSet<String>(userGroups));
	}

	public String getUsername() {
		return username;
	}

	public String getNamespace() {
		return namespace;
	}

	/**
	 * The groups, as an unmodifiable copy of those given.
	 */
	public Set<String> getUserGroups() {
		return userGroups;
	}
}
