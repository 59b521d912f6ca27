package com.ibm.team.repository.service.discovery;

import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 *
 * Handles friend configuration changes
 * 
 */
public interface IFriendsConfigObserver {

	/**
	 * Called during processing of an event when a 
     * friend has been created.
	 * 
	 * @param friendConfig the created friend configuration
	 */
	public abstract void notifyFriendCreated(IFriend friendConfig) throws TeamRepositoryException;

	/**
	 * Called during processing of an event when a 
	 * friend has been updated.
	 * 
	 * @param friendConfig the updated friend configuration
	 */
	public abstract void notifyFriendUpdated(IFriend friendConfig) throws TeamRepositoryException;

	/**
	 * Called during processing of an event when a 
     * friend has been removed.
	 * 
	 * @param friendConfig the deleted friend configuration
	 */
	public abstract void notifyFriendRemoved(IFriend friendConfig) throws TeamRepositoryException;
	
	/**
	 * Called during processing of an event when a 
	 * pending friend has been added to the friend configuration.
	 * 
	 * @param friendConfig the pending friend configuration
	 */
	public void notifyPendingFriendAdded(IFriend friendConfig) throws TeamRepositoryException;
	
	/**
	 * Called during processing of an event when a 
	 * pending friend has been removed from the friend configuration.
	 * 
	 * @param friendConfig the removed pending friend configuration
	 */
	public void notifyPendingFriendRemoved(IFriend friendConfig) throws TeamRepositoryException;

	/**
	 * Called during processing of an event when a 
	 * pending friend has been updated in the friend configuration.
	 * 
	 * @param friendConfig the updated friend configuration
	 */
	public void notifyPendingFriendUpdated(IFriend friendConfig) throws TeamRepositoryException;

}
