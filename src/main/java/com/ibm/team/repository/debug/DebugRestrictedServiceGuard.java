package com.ibm.team.repository.debug;

import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestGuard;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.RestResponse;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Guards that can enable/disable based on system properties.
 *
 * The following properties are used for authorizing access to non-admin users:
 *
 * <ul>
 * 	<li><code>com.ibm.team.repository.debug.restricted.*.authorizedUsers
 * 		<ul>
 * 			<li><code>"*"</code> - any users.
 * 			<li>{user1},{user2},...
 * 		</ul>
 * </ul>
 *
 * Only those will be allowed to access the resource.  Users in the <code>JazzDebug</code> role are always authorized, regardless of the value specified.
 */
public abstract class DebugRestrictedServiceGuard extends RestGuard {

	private static final String NLS_accessDeniedNotAuthorized = "DebugRestrictedServiceGuard.accessDeniedNotAuthorized";

	private String generalAuthorizedUserProperty = "com.ibm.team.repository.debug.restricted.authorizedUsers";
	private boolean allAuthorized;
	private Set<String> authorizedUsers;

	/**
	 * Constructor.
	 *
	 * <p>
	 * Property in which the list of users are stored in the system properties.
	 */
	public DebugRestrictedServiceGuard(String specificAuthorizedUsersProperty) {
		// Settings are read once, when the guard is built. The specific property wins, and the
		// general property is used only when the specific one is blank after trimming.
		String authUsers = System.getProperty(specificAuthorizedUsersProperty, "").trim();
		if (authUsers.isEmpty())
			authUsers = System.getProperty(generalAuthorizedUserProperty, "").trim();
		// Only an exact "*" admits everyone. Any other value is split on commas with the spaces
		// around them dropped, so " u1 , u2 " gives {"u1","u2"}.
		if (authUsers.equals("*"))
			allAuthorized = true;
		else
			authorizedUsers = new HashSet<>(Arrays.asList(authUsers.split("\\s*\\,\\s*")));
	}

	@Override
	public boolean guard(RestRequest req, RestResponse res) throws RestException {
		// A denial throws a 403 with a localized message instead of returning false.
		if (! isRequestAllowed(req))
			throw new RestException(403, req.getMessage(NLS_accessDeniedNotAuthorized));
		return true;
	}

	/**
	 * Returns <jk>true</jk> if this user is allowed to access this resource.
	 */
	public boolean isRequestAllowed(RestRequest req) {
		// When allAuthorized is set, authorizedUsers stays null. The short-circuit order keeps
		// contains() from being reached in that case.
		if (allAuthorized || req.isUserInRole("JazzDebug") || authorizedUsers.contains(req.getUserPrincipal().getName()))
			return true;
		return false;
	}
}
