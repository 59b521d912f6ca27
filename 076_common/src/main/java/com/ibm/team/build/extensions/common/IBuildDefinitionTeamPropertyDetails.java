package com.ibm.team.build.extensions.common;

import com.ibm.team.build.extensions.common.debug.IDebugger;

/**
 * Failures are reported through the data collector, not thrown; the boolean only signals pass or
 * fail.
 */
public interface IBuildDefinitionTeamPropertyDetails {
	/**
	 * validate property value - returns true if valid, if false add message using callback to data collector
	 */
	public abstract boolean validate(String propertyName, String propertyValue, String allPropValues, IBuildDefinitionDataCollector<?> dataCollector, IDebugger dbg);
}
