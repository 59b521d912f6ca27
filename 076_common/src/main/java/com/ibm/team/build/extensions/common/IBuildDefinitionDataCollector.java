package com.ibm.team.build.extensions.common;

import java.util.Map;

/**
 * Common data collector methods
 *
 * @param <T> type of the collected property values
 */
public interface IBuildDefinitionDataCollector<T> {

	/**
	 * Filter/tracking map method used for additional required validation processing
	 * 
	 * @return Map<String,T> Filtered map for this collection
	 */
	public Map<String, T> getPropertySpecified();

	/**
	 * Build task callback to the current task object
	 * 
	 * @return IBuildDefinitionTask current task object
	 */
	public IBuildDefinitionTask getTask();
}
