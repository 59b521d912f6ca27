package com.ibm.team.build.extensions.common;

/*
 * Interface used to provide generic reference to I[DP][ZD]BuildConfigTypeXXX Configuration Property Types
 */
public interface IBuildEngineConfigType {

	/**
     * @return the elementId
     */
	public abstract String getElementId();

}
