/*
 * Script exception reporting that the named type is not a constructor.
 */
package com.ibm.team.rtc.common.scriptengine;

public class UnknownTypeException extends ScriptException {
	public UnknownTypeException(String typeName) {
		super(String.format("'%s' is not a constructor", typeName));
	}
}
