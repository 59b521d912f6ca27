package com.ibm.team.build.extensions.common;

import com.ibm.team.build.extensions.common.debug.IDebugger;

/**
 * The debugger is set after construction rather than passed to each call.
 */
public interface IBuildEngineConfigurationProperty {

	/**
	 * Configure the debugging support
	 * @param debugger
	 */
	public abstract void setDebugger(IDebugger debugger);

}
