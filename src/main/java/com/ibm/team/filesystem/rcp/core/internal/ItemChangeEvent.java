/*
 * Copies the shared item and its before and after states out of a repository
 * ISharedItemChangeEvent into a holder that offers only getters.
 */
package com.ibm.team.filesystem.rcp.core.internal;

import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.common.IItem;

public final class ItemChangeEvent {
	private IItem sharedItem;
	private IItem beforeState;
	private IItem afterState;

	private ItemChangeEvent(IItem sharedItem, IItem beforeState, IItem afterState) {
		this.sharedItem = sharedItem;
		this.beforeState = beforeState;
		this.afterState = afterState;
	}
	
	/**
	 * The only way to build an event; each getter returns exactly what the source event returned
	 * at creation.
	 */
	public static ItemChangeEvent create(ISharedItemChangeEvent toConvert) {
		return new ItemChangeEvent(toConvert.getSharedItem(), toConvert.getBeforeState(), toConvert.getAfterState());
	}

	public IItem getSharedItem() {
		return sharedItem;
	}

	public IItem getBeforeState() {
		return beforeState;
	}

	public IItem getAfterState() {
		return afterState;
	}
}
