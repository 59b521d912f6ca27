package com.ibm.team.calm.foundation.common.linking;

import com.ibm.team.process.common.IProjectAreaHandle;

/**
 * Link to a local project area together with the base URL of its services.
 */
public interface ILocalProjectLink {
	
	/**
	 * @return the local project area this link points to
	 */
	public IProjectAreaHandle getLocalProjectArea();
	
	/**
	 * @return The base URL
	 */
	public String getTargetServicesUrl();
	
	public String getLabel();
}
