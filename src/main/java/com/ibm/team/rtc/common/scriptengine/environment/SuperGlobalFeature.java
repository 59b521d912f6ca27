/*
 * Sets up the global scope with Rhino's standard objects and then removes the top-level org, com,
 * edu and net properties, so that those names are not bound in the scope.
 */
package com.ibm.team.rtc.common.scriptengine.environment;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class SuperGlobalFeature implements IScriptEnvironmentFeature {

	@Override
	public void define(Context cx, Scriptable scope,	IScriptEnvironment scriptEnvironment)
	{
		// The true argument asks Rhino to seal the standard objects, so scripts cannot modify
		// them.
		cx.initStandardObjects((ScriptableObject) scope, true);
		/* remove reserved top level packages */
		for (String topName : new String[]{ "org", "com", "edu", "net" }) {
			Object topProperty = ScriptableObject.getProperty(scope, topName);
			// Only names that are actually present are deleted.
			if (topProperty != Scriptable.NOT_FOUND) {
				ScriptableObject.deleteProperty(scope, topName);
			}
		}
	}
}
