package com.ibm.team.social.common.contentlibrary.social;

/**
 * Provides the operations of a community resource.
 */
public interface ICommunityManager {

	/**
	 * Returns the feed URL for the given community ID. Like the other methods in this interface it
	 * declares Exception, so callers must handle failure.
	 */
	public String getCommunityFeedUrl(String communityId) throws Exception;
	
	/**
	 * Creates a Community with the given parameters
	 * @param title The title of the community
	 * @param content The community description
	 * @param communityType The type of the community
	 * @param tags The tags to associate
	 * @throws Exception
	 */
	public IListEntry createCommunity(String title, String content, String communityType,
			String[] tags) throws Exception;

	/**
	 * Adds a discussion forum topic to a specified community
	 * @param entryUri The entry URI for the community to which we want to add a topic
	 * @param subject The forum topic subject
	 * @param message The forum topic content
	 * @throws Exception
	 */
	public IListEntry createDiscussionForumTopic(String entryUri, String subject, String message)
			throws Exception ;
}
