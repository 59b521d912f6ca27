package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.UUID;

/**
 * An item of which only the current state is kept.
 */
public interface SimpleItem extends ManagedItem, SimpleItemHandle, ISimpleItem {
	UUID getPredecessor();

	void setPredecessor(UUID value);

	void unsetPredecessor();

	boolean isSetPredecessor();

	/**
	 * @return whether this is the first state of the item: saved over no other
	 */
	boolean isInitialState();

}
