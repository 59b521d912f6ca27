package com.ibm.team.social.common.contentlibrary;

import java.util.HashMap;

/**
 * Creates a Social Site instance to be used as a data source for a specific social site.
 * This class resides on the client side.
 * Static methods are used to create specific social site instances.
 * Social site instances are used to query, view and manipulate 
 * social information.
 * <br>Typical use of the class for the ContentSiteConnection.createSocialSite() is:
 * <pre>
 * <code>
 * ISocialSite socialSite = (ISocialSite)
 * 					ContentSiteConnection.createSocialSite(ContentSiteConnection.LotusConnections, restURL, new SiteCredentials() {
 * 																	public SiteNetworkCredential getCredential(String socialSiteType, String authPairs) {
 * 																			return new SiteNetworkCredential(username,password,"");
 * 																	}}, webProxyData);
 * </code>
 * </pre>
 * <br>The method returns an instance of a socialSite
 * <br>Note that some content libraries differentiate between different social site
 * types...
 * 
 */
public class ContentSiteConnection {
	// -- LC Specific -- //
	public static final String LotusConnections = "LotusConnections";
	
	// --- Hashtable to register service factories --- //
    private static final HashMap<String,ContentSiteFactory> _factories =new HashMap<String,ContentSiteFactory>();
 
    /**
     * A later registration for the same serverType replaces the earlier factory. The map is a
     * plain HashMap with no synchronization, so registrations and lookups from different threads
     * need outside coordination.
     */
    public static void registerFactory(String serverType, ContentSiteFactory factory) {
    	if (_factories.containsKey(serverType))
    		_factories.remove(serverType);
    	_factories.put(serverType,factory);
    }
    
    
    // -- Context -- //
    private static ContentSiteConnectionContext _context;
    /**
     * A single static context shared by all callers. It stays null until set.
     */
    public static void setContext(ContentSiteConnectionContext context) {
    	_context =context;
    }
    public static ContentSiteConnectionContext getContext() {
    	return _context;
    }
    
    //** .. CacheDuration .. **//
   
 	// setting default to 100 days unless changed by caller
 	private static final int MINUTES_IN_100_DAYS = 24 * 60 * 100;
 	/**
 	 * Value is in minutes: 24 * 60 * 100 = 144000, i.e. 100 days. The field is public and mutable,
 	 * so callers can change it directly or through setContentCacheDuration, and no range check is
 	 * applied.
 	 */
 	public static int s_ContentCacheDuration = MINUTES_IN_100_DAYS;
 	public static void setContentCacheDuration(int minutes) {
 		s_ContentCacheDuration = minutes;
 	}
    
    
    // --- Public Statics --- //
    /**
     * Refresh the underline connection provider so it can re-initialize internal data that may have changed.
     * @throws Exception
     */
    public static void refresh() throws Exception
    {
   
    	// Refreshes every registered factory in map order. The first factory that throws ends the
    	// loop, so the remaining factories are not refreshed.
    	for (ContentSiteFactory factory : _factories.values()) {
    		factory.refresh();
    	}

    }
    
    /** Creates a new socialSite given it's given service Url, user credentials and server (web) proxy.
     * This method paves the way for various types of socialSite types such as Lotus connections or Sharepoint.
     * The actual socialSite type is determined and created using the appropriate provider based on passed parameters.
     * Since this might cause an async network conversation this method may be performed on background thread.
     * Notice the generic <code>Object</code> is returned, its actual type is ISocialSite but it needs to
     * reside in application space to be able to access internal APIs of various provider Jars, so
     * can only be accessed via the instance interface implemented.
     * 
     */
    	// -- The steps are as follows -- //
    	// A.) determine the kind of socialSite according to url - > match against service-doc type template-list of repositories
    	// B.) return the relevant type of socialSite
    public static Object createSocialSite(String serverType, String socialSiteUrl, SiteCredentials credentials, SiteWebProxyData webProxyData) throws Exception {
    	// An unregistered serverType throws IllegalArgumentException before any connection work
    	// starts.
    	return getFactory(serverType).createSocialSite(socialSiteUrl, credentials, webProxyData);
    }
    

    /** Creates a network credential according to the provided credential information.
     * By default, an ISocialSite should query the SiteCredentials provider to obtain a requested username
     * and password. However - sometimes, the caller can already obtain typical SiteNetworkCredential information
     * This method provides a valid SiteNetworkCredential for a communication protocol that expects a typical
     * asking for credential information.
     */
    public static SiteNetworkCredential createNetworkCredential(String serverType, String srcUsername, String password, String domain) {
    	return getFactory(serverType).createNetworkCredential(srcUsername, password, domain);
    }
    
    /**
     * Gets the Content site factory implementation associated with the provided serverType
     * @param serverType
     * @return an implementation of ContentSiteFactory
     */
    public static ContentSiteFactory getFactory(String serverType) {
        // containsKey is checked rather than testing get for null. A factory registered as null is
        // therefore returned as null, not rejected.
        if (_factories.containsKey(serverType)) {
            return _factories.get(serverType);
        }
		else {
            throw new IllegalArgumentException("Unknown server type: " + serverType);
        }
    }
    
 

}
