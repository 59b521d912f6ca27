package com.ibm.rqm.history.common;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

/**
 * An event of an item's audit history: a description of what happened to a state of the item.
 */
public interface IAuditEvent extends IAuditable {

	/**
	 * Sets the item the event is about.
	 */
	public void setEventItem(IItemHandle item);

	/**
	 * Sets the state of the item the event is about.
	 */
	public void setEventStateId(UUID stateId);

	public void setDescription(String description);
}
