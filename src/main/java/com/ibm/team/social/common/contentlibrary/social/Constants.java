package com.ibm.team.social.common.contentlibrary.social;

/**
 * Constants that is used by the Task ContentLibrary to access a specific list of entries (a filter, a table)
 */
public final class Constants {
	//-- Public (On-Page) Consts..--//
	public static final String BLOGS_LIST_ID = "com.ibm.social.list.blogs";
	// person
	public final static String PROFILES_LIST_ID = "com.ibm.social.list.profiles";
	// community
	public final static String COMMUNITY_LIST_ID = "com.ibm.social.list.communities";
	// activity
	public final static String ACTIVITIES_LIST_ID = "com.ibm.social.list.activities";
	// Bookmarks
	public final static String BOOKMARKS_LIST_ID = "com.ibm.social.list.dogear";
	// Files
	public final static String FILES_LIST_ID = "com.ibm.social.list.files";
	/**
	 * Search variants add a ".search" suffix to the base list ID, so they are distinct IDs from
	 * the plain lists.
	 */
	public final static String FILES_SEARCH_LIST_ID = "com.ibm.social.list.files.search";
	// Wikis
	public final static String WIKIS_LIST_ID = "com.ibm.social.list.wikis";
	public final static String WIKIS_SEARCH_LIST_ID = "com.ibm.social.list.wikis.search";
	// News (not made up of pages)
	public final static String NEWS_LIST_ID = "com.ibm.social.list.news";
	// All Social Objects
	public final static String ALL_LIST_ID = "com.ibm.social.list.all";
	
	public final static String DEFAULT_LIST_ID = "com.ibm.social.list.default"; //$NON-NLS-1$
	public final static String DEFAULT_VIEW_ID = "com.ibm.social.view.default"; //$NON-NLS-1$
	
	/**
	 * SEARCH_BY_USERID, SEARCH_BY_EMAIL and ARG_GETUSERPROFILE are search term values, not list
	 * IDs. SEARCH_BY_TITLES is a search method ID.
	 */
	public final static String SEARCH_BY_USERID = "userid"; // argumenrs.SearchTerm
	public final static String SEARCH_BY_EMAIL = "email"; // argumenrs.SearchTerm
	public final static String ARG_GETUSERPROFILE = "getuserprofile"; // argumenrs.SearchTerm
	public final static String SEARCH_BY_TITLES = "com.ibm.social.searchmethod.titlesonly"; // argumenrs.SearchType
	public final static String UPDATE_STATUS_VIEW_ID = "com.ibm.social.view.update-status"; //$NON-NLS-1$
	
	/**
	 * PROFILE_LIST_ID differs from PROFILES_LIST_ID by one letter and uses a different prefix. The
	 * two values are not interchangeable.
	 */
	public final static String PROFILE_LIST_ID = "com.ibm.sharepoint.profiles"; 
}
