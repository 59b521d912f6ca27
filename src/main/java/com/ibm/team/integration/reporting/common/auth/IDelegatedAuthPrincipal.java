/*
 * Principal contract for a delegated-authenticated user, exposing group names, user URI, name,
 * mail and an expiry time as a Long.
 */
package com.ibm.team.integration.reporting.common.auth;

import java.io.IOException;
import java.security.Principal;
import java.util.Set;

public interface IDelegatedAuthPrincipal extends Principal {
	public Set<String> getGroups();
	public String getUserUri() throws IOException;
	public String getUserName() throws IOException;
	public String getUserMail() throws IOException;
	public Long getExpires();
}
