package com.ibm.team.foundation.rcp.core;

/**
 * Tracks whether the user has read an element; elements hand one out as an adapter.
 */
public interface IReadStateTracker {

	public void markRead();

	public void markUnread();

	public boolean isMarkedRead();
}
