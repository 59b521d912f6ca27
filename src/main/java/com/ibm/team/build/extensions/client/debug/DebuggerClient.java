package com.ibm.team.build.extensions.client.debug;

import com.ibm.team.build.extensions.common.debug.Debugger;

/**
 * The {@link Debugger} of the client library helpers: the levels are those of the class debugger
 * for this class (system properties, environment, class and group entries), so that the static
 * helpers of the client library and the classes that make one of their own share one setting.
 */
public class DebuggerClient extends Debugger {

	/**
	 * Debugger with the debug settings of the client library.
	 */
	public DebuggerClient() {
		super(DebuggerClient.class);
	}
}
