package com.ibm.team.social.common.contentlibrary.social;

/**
 * Provides methods that map to the operations needed to manage activities. <br>
 */
public interface IActivityManager {
	/**
	 * Creates a new activity. Requires values for needed properties as well as confirms input.
	 * Throws error indicating what is wrong. 
	 */
	public IListEntry createActivity(String activityTitle, String activityContent, String recipientId, String[] tags) throws Exception;
	
	/**
	 * Toggles the completion state of the provided todo id.
	 */
	public void toggleTodo(String activityId) throws Exception;
}
