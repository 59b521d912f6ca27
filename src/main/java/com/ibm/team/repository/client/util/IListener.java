package com.ibm.team.repository.client.util;

import java.util.List;

/**
 * Receives the events of an {@link IEventSource}, several at a time.
 */
public interface IListener {
	public void handleEvents(List events);
}
