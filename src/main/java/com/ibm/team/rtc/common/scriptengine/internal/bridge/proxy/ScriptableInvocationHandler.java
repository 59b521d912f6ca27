/*
 * Plain proxy handler for a script object that keeps every default behaviour of the base handler
 * and overrides no hook.
 */
package com.ibm.team.rtc.common.scriptengine.internal.bridge.proxy;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;

import org.mozilla.javascript.Scriptable;

public class ScriptableInvocationHandler extends AbstractInvocationHandler {

	public ScriptableInvocationHandler(IScriptEnvironment environment, Scriptable subject) {
		super(environment, subject);
	}

}
