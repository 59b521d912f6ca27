package com.ibm.team.social.common.contentlibrary;

/**
 * Retrieves information about the restURL and credentials used to make a socialSite query. That is so other
 * non-socialSites clients can make additional rest queries outside to the socialSite connection mechanism.
 * The information provided can be used to establish an alternate connection to the sites rest URL.
 */
public interface ConnectionInfo2 {
	/**
	 * Retrieves the sites service document root URL.
	 * @return the sites servicedocument url
	 */
	String getUrl();
	
	/**
	 * Gets the server type of the site.
	 */
	String getServerType();
	
	/**
	 * Gets the credentials used to access the site.
	 */
	SiteCredentials getCredentials();
	
	/**
	 * Gets the id of the user logged in to the site.
	 */
	String getLoggedInUserId() throws Exception;
}
