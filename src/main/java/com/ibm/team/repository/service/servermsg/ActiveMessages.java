/*
 * Bundles a group of change events with a creation time and an expiry time, copying the given list
 * into an array when built. The no-argument form gives an empty group with both times zero.
 */
package com.ibm.team.repository.service.servermsg;

import com.ibm.team.repository.common.IChangeEvent;

import java.util.Collections;
import java.util.List;

/**
 * Class suitable for transporting cached copies of the active messages
 */
public class ActiveMessages {
	private final IChangeEvent[] items;
	private final long createTime;
	private final long exireTime;

	public ActiveMessages() {
		this(Collections.EMPTY_LIST,0,0);
	}

	public ActiveMessages(List<IChangeEvent> items, long createTime, long expireTime) {
		this.items = items.toArray(new IChangeEvent[items.size()]);
		this.createTime = createTime;
		this.exireTime = expireTime;
	}

	public IChangeEvent[] getItems() {
		return items;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getExpireTime() {
		return exireTime;
	}

}
