package com.ibm.team.foundation.rcp.core.readstate;

import com.ibm.team.foundation.rcp.core.internal.readstate.ReadStateManager;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;

import java.util.Date;

/**
 * Manages the list of read state of items.
 * 
 * 
 */

public interface IReadStateManager {

	/**
	 * Shared instance created once, when this interface is first initialized; every caller of
	 * DEFAULT gets the same manager.
	 */
	static final IReadStateManager DEFAULT = new ReadStateManager();
	
	/**
	 * Adds the listener to the list of listeners that are notified about changes in the list of read states.
	 * 
	 * @param listener
	 */
	public void addListener(IReadStateListener listener);
	
	/**
	 * Removes the listener from the list of listeners that is notified about changes in the list of read states.
	 * 
	 * @param listener
	 */
	public void removeListener(IReadStateListener listener);

	/**
	 * Mark the item's latest state version as read and any future versions as unread.
	 * 
	 * @param item
	 */
	public void markRead(IItem item);

	public void markRead(IItemHandle itemHandle, Date time);
	
	/**
	 * Mark the itemHandle as unread.
	 * 
	 * @param itemHandle
	 */
	public void markUnread(IItemHandle itemHandle);
		
	public boolean isMarkedRead(IItem item);	

	public boolean isMarkedRead(IItemHandle itemHandle, Date latestCreationDate);	
	
	public Date getStoredTime(IItemHandle itemHandle);

	void dispose();

}
