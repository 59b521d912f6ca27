package com.ibm.team.social.common.contentlibrary;

/**
 * Used by ContentLibrary clients to divert a social site connection operations to
 * a custom specific implementation of a socialSite object.
 * Each implementation of ContentSiteFactory services the provded serverType.
 */
public interface ContentSiteFactory {
	// Methods
	/** Creates a new socialSite given its service URL, user credentials and webProxyData parameters.
	 * Caller is expected to check hasConnection to see if the socialSite is operational. Typical initialization parameters
	 * include a web proxy, host credentials and user's credentials which determines the degree of trust when communicating
	 * with the target socialSite.
	 * Credentials used on different platforms to initialize will be addressed later.
	 * Since this operation may cause an async network conversation it may be performed on background thread.
	 * Notice the generic <code>Object</code> is returned, its actual type is ISocialSite but it needs to
	 * reside in application space to be able to access internal APIs of various provider Jars, so
	 * the implemented instance interface can only be accessed via the instance interface implemented. 
	 */
	public Object createSocialSite(String socialSiteUrl, SiteCredentials credentials, SiteWebProxyData webProxyData)
		throws Exception;
	
	/**
	 * Refreshes internal mechanism of the socialSite for the specific type of socialSite it helps.
	 */
	void refresh() throws Exception;
	
	/**
	 * Creates a credential object given provided userName, password and domain for this specific producttype of socialSite.
	 */
	public SiteNetworkCredential createNetworkCredential(String userName, String password, String domain);
	
}
