package com.ibm.team.rtc.foundation.api.common.process.model;

/**
 * Local representation of a JFS projectarea. 
 */
public interface IProjectArea extends IProcessArea {

	/**
	 * The configuration state Id of the project area.
	 * @see IProjectArea#getStateId
	 */
	String getConfigurationStateId();

}
