package com.ibm.team.rtc.common.scriptengine.environment;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.ScriptEnvironmentSetupException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * A <code>IScriptTypeFeature</code> provides functionality to introduce
 * more context aware features into the script environment.
 */
public interface IScriptTypeFeature {
	
	/**
	 * Initialize the new feature in the scope.
	 * 
	 * @param cx the java script context
	 * @param scope the javascript scope.
	 * @param scriptEnvironment the environment.
	 * @throws ScriptEnvironmentSetupException  if something goes wrong.
	 */
	void initialize(final Context cx, final Scriptable scope, final IScriptEnvironment scriptEnvironment) throws ScriptEnvironmentSetupException;
	
	/**
	 * Define the new feature in the scope.
	 * 
	 * @param cx the java script context
	 * @param scope the javascript scope.
	 * @param scriptEnvironment the environment.
	 * @throws ScriptEnvironmentSetupException  if something goes wrong.
	 */
	void define(final Context cx, final Scriptable scope, final IScriptEnvironment scriptEnvironment) throws ScriptEnvironmentSetupException;
	
	/**
	 * Return the name of the type whose adapter is
	 * provided by this implementation. If not <b>null</b>
	 * this type must be registered with the 
	 * type converter factory when the associated
	 * script environment factory is created.
	 * @return The name or <b>null</b> if no such
	 * type converter needs to be associated.
	 */
	String getProvidedTypeName();
}
