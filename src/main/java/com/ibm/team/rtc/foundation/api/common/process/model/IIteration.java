/*
 * Defines an iteration item that reports its ID, its parent, and whether it is current, backlog,
 * open, unassigned or has a deliverable.
 */
package com.ibm.team.rtc.foundation.api.common.process.model;

import com.ibm.team.rtc.foundation.api.common.model.IItem;
import com.ibm.team.rtc.foundation.api.common.model.IItemHandle;

public abstract interface IIteration extends IItem {

	public abstract String getId();

	public abstract boolean isCurrent();

	public abstract boolean isBacklog();

	/**
	 * The parent comes both as an ID string and as an item handle.
	 */
	public abstract String getParentId();

	public abstract IItemHandle getParent();

	public abstract boolean isOpen();

	public abstract boolean hasDeliverable();

	public abstract boolean isUnassigned();

}
