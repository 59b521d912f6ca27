/*
 * Unchecked exception that IScriptEnvironment.execute declares for setup failures, carrying either
 * a wrapped cause or a message.
 */
package com.ibm.team.rtc.common.scriptengine;

public class ScriptEnvironmentSetupException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ScriptEnvironmentSetupException(Throwable cause) {
		super(cause);
	}

	public ScriptEnvironmentSetupException(String message) {
		super(message);
	}
}
