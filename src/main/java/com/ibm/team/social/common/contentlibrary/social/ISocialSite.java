package com.ibm.team.social.common.contentlibrary.social;

import com.ibm.team.social.common.contentlibrary.ConnectionInfo2;
import com.ibm.team.social.common.contentlibrary.utils.IHostCache;
import com.ibm.team.social.common.contentlibrary.utils.ITaskManager;

/**
 * Enables GetListEntry based operation on a SocialSite source.
 * Provides customized services to GetngListEntry data on SoicalSite by overlaying db and Service Document support
 * over an instance of a SocialSite. ISocialSite has an Id and a generic interface to GetList-Entry parsing operations.
 */
public interface ISocialSite {
	/** Socialsite connection information object. Gets an object that contains information and credentials about the restUrl of the SocialSite.
	 * Other non-socialSites clients can use the referenced information to create, own and use alternative connection mechanisms to the sites rest URL.
	 * Typical information provided can be used by apps that serve callers in differnet platform and impersonate webclients that can establish connections via
	 * urls or apps that query about richness of url object without referring to platform specific getters.
	 */
	ConnectionInfo2 getConnectionInfo2();

	/** Called when a connection is being created to a known url to obtain
	 * 		relevant output from various services or databases.
	 * 
	 * The socialSite initialize method can be asynchronous in nature (or can be synchronous) thus can either do
	 * an asynchronous data store fetch or a delay socialSite connect logic that occurs in a background thread somewhere
	 * else, etc.
	 * 
	 *  Potential failure can be a result of dashboard-URL format change, missing site-id or invalid creds for the given site URL
	 *  If this method throws an exception, the caller should pass the error up the stack so the client app can provide info
	 *  to stdErr or a trace listner so the bug can be easily spotted by devs.
	 */
	Object[] initialize(Object[] args, IHostCache hostCache, ITaskManager taskManager, int contentExpirationTimeInMins, boolean isExactUrl) throws Exception;
	
	/**
	 * Retrieves a list of lists that are available to the end user
	 */
	IListDescriptor[] getLists();
	
	/**
	 * Retrieves a list object by the given List ID
	 * @param listId the list ID 
	 * @return an object defining the list.
	 */
	IListDescriptor getList(String listId);

	/**
	 * Queries for the list entries that meet the given qualifications
	 * @param queryArgs
	 * @param pageArgs
	 * @return
	 * @throws Exception
	 */
	IListEntry[] getListEntries(QueryArguments queryArgs, PageArguments pageArgs) throws Exception;

	/**
	 * Looks up one entry by its ID rather than through a list query. Per IListEntry, an entry with
	 * no explicit ID uses its URL as the ID. The value passed here is whatever getId returned,
	 * which may therefore be a URL.
	 */
	IListEntry getListEntry(String entryId) throws Exception;
	
	/**
	 * Queries for the tags that meet the given qualifications
	 * @param queryArgs
	 * @return
	 * @throws Exception
	 */
	Tag[] getTags(QueryArguments queryArgs) throws Exception;

	/**
	 * Creates a list entry using the args to describe the list to use along with the provided content
	 * @param args The arguments describing the list and path of the entry to create
	 * @param content The content from which to create the entry
	 * @throws Exception
	 */
	void createListEntry(OperationArguments args, String content) throws Exception; 
	
	/**
	 * Removes the entry described by args. listId names the list, entryId names the entry, and
	 * path is optional. Unlike createListEntry, this returns a String to the caller. What that
	 * string holds is left to each site implementation, so callers should not assume a fixed
	 * format.
	 */
	String deleteListEntry(OperationArguments args) throws Exception;
	
	/** Returns true if the socialSite, defined by it's provider, supports the given feature */
	boolean isSupportedFeature(java.lang.String featureExtension) throws Exception;
	


	/** Requests that the Socialsite clears any cache information currently held for the site and re-query for
	 * service information. Immediate refresh is only after the site is created.
	 */
	void clearCache() throws Exception;

	/**
	 * Gets a SocialSite interface using its interface Class
	 * @param interfaceClass the interface type to get.
	 * @return An object capable of casting to the passed interfaceType
	 */
	Object getInterface(@SuppressWarnings("rawtypes") Class interfaceClass);

}
