package com.ibm.team.rtc.common.scriptengine.environment;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.ScriptEnvironmentSetupException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * A {@link IScriptEnvironmentFeature} extends the functionality of a {@link IScriptEnvironment
 * script environment} by providing new functions, objects and classes.
 */
public interface IScriptEnvironmentFeature {
	/**
	 * Called by a {@link IScriptEnvironment} when this feature is added
	 * 
	 * @param cx the java script context
	 * @param scope the javascript scope.
	 * @param scriptEnvironment the environment.
	 * @throws ScriptEnvironmentSetupException  if something goes wrong.
	 */

	void define(final Context cx, final Scriptable scope, final IScriptEnvironment scriptEnvironment) throws ScriptEnvironmentSetupException;
}
