/*
 * Script exception reporting that the named value is not a function.
 */
package com.ibm.team.rtc.common.scriptengine;

public class UnknownFunctionException extends ScriptException {
	public UnknownFunctionException(String functionName) {
		super(String.format("'%s' is not a function", functionName));
	}
}
