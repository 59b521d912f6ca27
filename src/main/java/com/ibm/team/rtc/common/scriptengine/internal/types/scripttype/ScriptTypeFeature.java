/*
 * Registers a single AbstractScriptType facade class in a script environment, in two phases.
 * define creates the ScriptTypeConstructorFunction and publishes it under its script type name
 * through the scripting helper. initialize then initializes that same constructor function. Any
 * failure in either phase is rethrown as ScriptEnvironmentSetupException.
 */
package com.ibm.team.rtc.common.scriptengine.internal.types.scripttype;

import com.ibm.team.rtc.common.scriptengine.AbstractScriptType;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.ScriptEnvironmentSetupException;
import com.ibm.team.rtc.common.scriptengine.environment.IScriptTypeFeature;
import com.ibm.team.rtc.common.scriptengine.internal.util.IScriptingHelper;
import com.ibm.team.rtc.common.scriptengine.internal.util.jdojo.JDojoTypeUtils;

import org.eclipse.core.runtime.Assert;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class ScriptTypeFeature implements IScriptTypeFeature {

	private final Class<? extends AbstractScriptType> fFacadeClass;
	/**
	 * Set by define and read by initialize, so define must run first on the same instance.
	 */
	private ScriptTypeConstructorFunction fTypeConstructor;
	
	public ScriptTypeFeature(Class<? extends AbstractScriptType> facadeClass) {
		fFacadeClass = facadeClass;
	}
	
	public void define(Context cx, Scriptable scope, IScriptEnvironment scriptEnvironment) throws ScriptEnvironmentSetupException {
		try {
			fTypeConstructor = new ScriptTypeConstructorFunction(fFacadeClass, scriptEnvironment);
			String scriptTypeName = fTypeConstructor.getScriptTypeName();
			
			IScriptingHelper scriptingHelper = scriptEnvironment.adapt(IScriptingHelper.class);

			// The name is declared with dojoProvide before the constructor function is stored
			// under that same name.
			scriptingHelper.dojoProvide(scriptTypeName);
			scriptingHelper.setObject(scriptTypeName, fTypeConstructor);

		} catch (Exception ex) {
			throw new ScriptEnvironmentSetupException(ex);
		}
	}
	
	/**
	 * Calling this before define fails the Assert.isNotNull check, which is wrapped like any other
	 * exception.
	 */
	public void initialize(Context cx, Scriptable scope, IScriptEnvironment scriptEnvironment) throws ScriptEnvironmentSetupException {
		try {
			Assert.isNotNull(fTypeConstructor);
			fTypeConstructor.initialize(cx, scope, scriptEnvironment);
		} catch (Exception ex) {
			throw new ScriptEnvironmentSetupException(ex);
		}
	}
	
	public Class<?> getFacadeClass() {
		return fFacadeClass;
	}
	
	/**
	 * Computed from the facade class alone, so it works before define has run.
	 */
	public String getProvidedTypeName() {
		return JDojoTypeUtils.getScriptTypeName(fFacadeClass);
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	@Override
	public String toString() {
		String bundleSymbolicName = "<unknown bundle>";
		// FrameworkUtil returns null for a class not loaded by a bundle, and the placeholder text
		// is kept in that case.
		Bundle bundle = FrameworkUtil.getBundle(fFacadeClass);
		if (bundle != null) {
			bundleSymbolicName = bundle.getSymbolicName();
		}

		return String.format("(Wrapper) Script Type (provides '%s', facade class '%s', loaded from bundle '%s')", getProvidedTypeName(), fFacadeClass.getName(), bundleSymbolicName);
	}
	
}
