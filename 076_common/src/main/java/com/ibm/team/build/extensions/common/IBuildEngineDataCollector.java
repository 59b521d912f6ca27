/*
 * Holds a task and its specified property values, keyed by string.
 */
package com.ibm.team.build.extensions.common;

import java.util.Map;

public interface IBuildEngineDataCollector<T> {
	
	public Map<String, T> getPropertySpecified();

	public IBuildEngineTask getTask();
}
