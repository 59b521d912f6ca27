package com.ibm.team.integration.auth.sdk;

import java.util.Date;

/**
 * Keeps the state of the signed-in sessions by session token, so that the nodes of a cluster can
 * share it. The state is the JSON text of the session's identity.
 */
public interface ISessionStateProvider {

	/**
	 * @return the state of the session, or null when there is none or it has expired
	 */
	String getSessionState(String sessionToken);

	/**
	 * Keeps the state of the session until the expiry time.
	 */
	void setSessionState(String sessionToken, String sessionState, Date expiryTime);

	/**
	 * Forgets the state of the session.
	 */
	void removeSessionState(String sessionToken);
}
