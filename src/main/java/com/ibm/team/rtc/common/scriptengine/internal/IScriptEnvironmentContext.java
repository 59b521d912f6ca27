package com.ibm.team.rtc.common.scriptengine.internal;

/**
 * Represents the context of the execution of a script function.
 *
 */
public interface IScriptEnvironmentContext {
	
	/**
	 * Return the execution context adapted to the specified type.
	 */
	public <T> T get(Class<T> contextType);
}
