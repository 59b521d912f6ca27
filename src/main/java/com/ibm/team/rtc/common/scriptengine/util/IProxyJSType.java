package com.ibm.team.rtc.common.scriptengine.util;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;

/**
 * Proxy of a javascript type 
 *
 */
public interface IProxyJSType {
	/**
	 * Must equal the name of getScriptEnvironment(); the Factory handler compares method names
	 * against this string.
	 */
	public static final String GET_SCRIPT_ENV = "getScriptEnvironment";
	
	/**
	 * Obtain the runtime
	 * @return the runtime environment
	 */
	public IScriptEnvironment getScriptEnvironment();
}
