package com.ibm.team.rtc.common.scriptengine;

/**
 * Manages availability of {@link IScriptTypeConverter}s.
 *
 */
public interface IScriptTypeConverterFactory {
	/**
	 * ScriptUtilities uses this with Object.class for arguments and with the requested target type
	 * for results.
	 */
	IScriptTypeConverter getConverter(Class<?> typeClass);

	public IScriptTypeConverter getConverter(final Class<?> primaryClass, Class<?> fallbackClass);

	/**
	 * Cleans up the current factory so that no unwanted object references are retained.
	 */
	void cleanup();
}
