package com.ibm.team.filesystem.client;

/**
 * Told of the events of copy file areas (the metadata of sandboxes).
 */
public interface ICopyFileAreaListener {

	/**
	 * @param events the events that happened, in order
	 */
	void change(ICopyFileAreaEvent[] events);
}
