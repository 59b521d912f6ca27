package com.ibm.team.filesystem.client;

/**
 * An event of a copy file area (the metadata of a sandbox): why it is sent, the root of the area
 * and the path in it that it concerns.
 */
public interface ICopyFileAreaEvent {

	/**
	 * @return the reason for the event
	 */
	int getReason();

	/**
	 * @return the root of the copy file area
	 */
	ILocation getCopyFileAreaRoot();

	/**
	 * @return the path in the area that the event concerns
	 */
	IRelativeLocation getPath();
}
