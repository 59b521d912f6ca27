package com.ibm.team.repository.common.tests.utils;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamServer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

/**
 * This class extends the base rest service client object for accessing rest services on a second server.
 * 
 * The class keeps the URL of the target server, the server being targeted by the client, such that it can be used directly to register a target root service url while the client is
 * initially set up.
 */
public class CrossTeamServerClient extends BaseRepositoryClient {
	
	private String targetUri = null;
	
	/**
     * Create a CrossTeamServerClient object.
     * 
     * @param sourceUrl The repository root services URL of the source server.
     * @param targetRootSvcsUri The repository root services URI of the targeted server.
     *                  A null or blank value will throw an IllegalArgumentException.
     * @param userID The name of the user to use to connect to the source server.
     *                  
     * @param password The password to use to connect to the source server.
     */ 
	public CrossTeamServerClient(String sourceUrl, String targetRootSvcsUri, String userID, String password) {
		super(sourceUrl, userID, password);
		validateTargetRootServicesUrl(targetRootSvcsUri);
		targetUri = noTrailingSlash(targetRootSvcsUri);
	}

	/**
     * Create a CrossTeamServerClient object.
     * The server object can be configured before it is passed in, for example to update connection settings.
     * 
     * @param server The source server.
     *                  
     * @param targetRootSvcsUri The repository root services URI of the targeted server.
     *                  A null or blank value will throw an IllegalArgumentException.
     */ 
	public CrossTeamServerClient(ITeamServer server, String targetRootSvcsUri) {
		super(server);
		validateTargetRootServicesUrl(targetRootSvcsUri);
		targetUri = noTrailingSlash(targetRootSvcsUri);
	}
	
	private void validateTargetRootServicesUrl(String targetRootSvcsUrl) {
		if (targetRootSvcsUrl == null || "".equals(targetRootSvcsUrl)) {
			throw new IllegalArgumentException("The target root services url cannot be null or blank");
		}
	}
	
	/**
     * Get the current target server's root services URL.
     * 
     */ 
	protected String getTargetRootServicesUrl() {
		// targetUri has no trailing slash, so this gives <uri>/rootservices
		return targetUri + "/rootservices";
	}
	
	/**
	 * Same as {@link #configureFriend(String, String, String, boolean)} with the user "ADMIN".
	 */
	public String configureFriend(String title, String consumerSecret, boolean allowOAuthPreemptiveUserAut) throws URISyntaxException, TeamRepositoryException, UnsupportedEncodingException, IOException {
		return configureFriend(title, consumerSecret, "ADMIN", allowOAuthPreemptiveUserAut);
	}
	
	/**
	 * Will clear the current trusted relationships with the target server, then
	 * configure and register all the values needed to successfully trust the given target server.
	 * 
	 * @param title The name of the friend relationship
	 * 
	 * @param consumerSecret the secret for the relationship. Will be used to identify the OAuth consumer registered for this relationship. Must match for both sides.
	 * 
	 * @param userId The user associated with the relationship
	 * 
	 * @param allowOAuthPreemptiveUserAut Sent as the trusted flag of the consumer.
	 * 
	 * @return The provisional consumer key
	 */
	public String configureFriend(String title, String consumerSecret, String userId, boolean allowOAuthPreemptiveUserAut) throws URISyntaxException, TeamRepositoryException, UnsupportedEncodingException, IOException {
		String targetRootServicesUrl = getTargetRootServicesUrl();
		return configureFriend(title, consumerSecret, userId, allowOAuthPreemptiveUserAut, targetRootServicesUrl);
	}
	
	/**
	 * @return True if this server has a friend relationship with the target server. False otherwise.
	 */
	public boolean isFriendConfigured() throws URISyntaxException, TeamRepositoryException, UnsupportedEncodingException, IOException {
		String targetRootServicesUrl = getTargetRootServicesUrl();
		return isFriendConfigured(targetRootServicesUrl);
	}
    
	/**
	 * Removes this server's friend relationships with the target server.
	 */
	public void clearFriendsConfiguration() throws URISyntaxException, TeamRepositoryException, UnsupportedEncodingException, IOException {
		String targetRootServicesUrl = getTargetRootServicesUrl();
		clearFriendsConfiguration(targetRootServicesUrl);
	}

}
