package com.ibm.rdm.fronting.server.common.discovery;

/**
 * A project area of the team server, as the requirements server knows it.
 */
public interface IJAFProjectArea {

	/**
	 * @return the id of the project area
	 */
	String getId();

	/**
	 * @return the URL of the project area
	 */
	String getUrl();

	/**
	 * @return the name of the project area
	 */
	String getName();

	/**
	 * @return the description of the project area
	 */
	String getDescription();

	/**
	 * @return whether the project area is archived
	 */
	boolean isArchived();
}
