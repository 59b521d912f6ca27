/*
 * Registers one script type with a script environment in two steps. define builds a constructor
 * function for the facade class and publishes it through the environment's IScriptingHelper
 * adapter under that constructor's script type name. initialize then finishes that constructor for
 * a given context and scope, so define must run first on the same instance. Any exception in
 * either step reaches the caller wrapped in ScriptEnvironmentSetupException.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

import com.ibm.team.rtc.common.scriptengine.AbstractScriptType;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.ScriptEnvironmentSetupException;
import com.ibm.team.rtc.common.scriptengine.environment.IScriptTypeFeature;
import com.ibm.team.rtc.common.scriptengine.internal.types.scripttype.ScriptTypeConstructorFunction;
import com.ibm.team.rtc.common.scriptengine.internal.util.IScriptingHelper;
import com.ibm.team.rtc.common.scriptengine.internal.util.jdojo.JDojoTypeUtils;

import org.eclipse.core.runtime.Assert;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class BrowserTypeFeature implements IScriptTypeFeature {

	private final Class<? extends AbstractScriptType> fFacadeClass;
	/**
	 * Null until define runs; initialize reads it, so define and initialize must be called on the
	 * same feature in that order.
	 */
	private ScriptTypeConstructorFunction fTypeConstructor;

	public BrowserTypeFeature(Class<? extends AbstractScriptType> facadeClass) {
		fFacadeClass = facadeClass;
	}

	public void define(Context cx, Scriptable scope,
			IScriptEnvironment scriptEnvironment)
			throws ScriptEnvironmentSetupException {
		try {
			fTypeConstructor = new ScriptTypeConstructorFunction(fFacadeClass, scriptEnvironment);
			scriptEnvironment.adapt(IScriptingHelper.class)
					.setObject(fTypeConstructor.getScriptTypeName(), fTypeConstructor);
		} catch (Exception e) {
			throw new ScriptEnvironmentSetupException(e);
		}
	}

	public Class<?> getFacadeClass() {
		return fFacadeClass;
	}

	/**
	 * No adapter type is supported; every request returns null.
	 */
	public <T> T getAdapter(Class<T> type) {
		return null;
	}

	public void initialize(Context cx, Scriptable scope,
			IScriptEnvironment scriptEnvironment)
			throws ScriptEnvironmentSetupException {
		try {
			// Without a prior define this assertion fails, and the failure is caught below and
			// rethrown as a setup exception.
			Assert.isNotNull(fTypeConstructor);
			fTypeConstructor.initialize(cx, scope, scriptEnvironment);
		} catch (Exception e) {
			throw new ScriptEnvironmentSetupException(e);
		}
		
	}

	/**
	 * Derived from the facade class alone, so this works even before define has run.
	 */
	public String getProvidedTypeName() {
		return JDojoTypeUtils.getScriptTypeName(fFacadeClass);
	}

}
