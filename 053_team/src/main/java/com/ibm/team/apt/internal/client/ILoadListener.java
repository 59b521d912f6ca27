package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.internal.client.teamload.LoadItem;

/**
 * Listener class to listen for LoadItem events.
 */
public interface ILoadListener {
	/**
	 * Receives the LoadItem whose state changed.
	 */
	void loadItemChanged(LoadItem loadItem);
}
