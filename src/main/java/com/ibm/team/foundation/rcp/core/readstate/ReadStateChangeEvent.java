package com.ibm.team.foundation.rcp.core.readstate;

import com.ibm.team.repository.common.IItemHandle;

/**
 * Nothing changes after construction: both fields are set only in the constructor and there are no
 * setters.
 */
public class ReadStateChangeEvent {
	/**
	 * @param itemHandle the itemHandle whose state has changed
	 * @param flag this flag indicates whether the state has been put to read as opposed to unread.
	 */
	public ReadStateChangeEvent(IItemHandle itemHandle, boolean flag) {
		super();
		this.fItemHandle = itemHandle;
		this.fRead = flag;
	}
	/**
	 * @return the flag
	 */
	public boolean isRead() {
		return fRead;
	}
	/**
	 * @return the itemHandle
	 */
	public IItemHandle getItemHandle() {
		return fItemHandle;
	}
	private IItemHandle fItemHandle;
	private boolean fRead;
}
