package com.ibm.team.repository.service.internal.identity;

import java.util.Set;

/**
 * User identity.
 */
public class UserIdentity {

	private final static int EXPIRATION_PERIOD = 5000;
	
	private String userId;
	private Set<String> roles;
	private long expirationMs;
	private String sessionId;


	/**
	 * Create a new user identity.
	 * @param userId The ID associated with this identity.
	 * @param roles The deduped role set this identity satisfies.
	 */
	public UserIdentity(String userId, Set<String> roles) {
		if (roles == null) {
			throw new IllegalArgumentException("The roles must not be null");
		}
		
		this.userId = userId;
		this.roles = roles;
		this.expirationMs = System.currentTimeMillis()+EXPIRATION_PERIOD;
	}
	
	/**
	 * Get the user ID.
	 * @return The user ID.
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * Query the user in relation to a given repository role
	 * @param roleId The ID of the role to query.
	 * @return True if this user is in the requested role.
	 */
	public boolean isUserInRole(String roleId) {
		return roles.contains(roleId);
	}

	/**
	 * Whether this user identity has expired.
	 * @return True if the expiration time has passed.
	 */
	public boolean hasExpired() {
		if (System.currentTimeMillis() > expirationMs) {
			return true;
		} else {
			return false;
		}
	}


	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}


	public boolean matchesSession(String requestSessionId) {
		if (sessionId == null) {
			if (requestSessionId == null) {
				return true;
			} else {
				return false;
			}
		} else {
			if (requestSessionId == null) {
				return false;
			} else {
				return sessionId.equals(requestSessionId);
			}
		}
	}
}
