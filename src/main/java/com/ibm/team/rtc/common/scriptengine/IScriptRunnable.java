package com.ibm.team.rtc.common.scriptengine;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Runnable type used to execute arbitrary code in the context of a given script environment/context. Callback invoked by
 * {@link IScriptEnvironment#execute(IScriptRunnable)}.
 */
public interface IScriptRunnable<V, E extends Exception> {
	/**
	 * Executes this runnable.
	 */
	V run(Context cx, Scriptable scope) throws E;
}
