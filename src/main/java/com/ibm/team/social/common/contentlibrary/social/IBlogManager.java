package com.ibm.team.social.common.contentlibrary.social;

/**
 * Provides methods for managing (and get/set) <code>Blog</code> related information. <br>
 */
public interface IBlogManager {
	/**
	 * Gets the current feed URL for the specified blog ID.
	 * @param blogId the specific blog's ID to get the feed URL for.
	 * @return Returns the blog's current blog entries feed URL.
	 */
	String getBlogEntriesFeedUrl(String blogId);
	
	/**
	 * Creates a new blog entry for the current blog of this socialSite instance.
	 * 
	 * @param subject The subject of the blog entry;
	 * @param body The content of the blog entry.
	 * @param tags A comma separated set of the tags for the new blog entry.
	 */
	public IListEntry createBlogEntry(String subject, String body, String tags) throws Exception;
}
