/*
 * Script exception for a script type method that has no implementation; the type prefix comes from
 * ScriptException.
 */
package com.ibm.team.rtc.common.scriptengine;

public class NotImplementedException extends ScriptException {

	private static final long serialVersionUID = 1L;

	public NotImplementedException(Class<? extends AbstractScriptType> scriptType, String methodName) {
		super(scriptType, String.format("Method '%s' is not implemented", methodName));
	}
}
