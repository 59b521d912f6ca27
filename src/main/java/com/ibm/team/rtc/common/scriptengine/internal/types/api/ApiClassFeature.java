/*
 * Exposes a Java class that is not an interface to the script scope as a constructor function,
 * together with constructors for the types nested in it. The define method must run before
 * initialize. The define method builds an ApiTypeConstructorFunction, registers its script type
 * name through dojoProvide and binds the function under that name. It then has ApiInnerTypeHelper
 * do the same for nested types. The initialize method asserts that the constructor exists, then
 * initializes it and the nested constructors. Both methods are synchronized because they share
 * fTypeConstructor, and any exception is wrapped in ScriptEnvironmentSetupException.
 */
package com.ibm.team.rtc.common.scriptengine.internal.types.api;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.ScriptEnvironmentSetupException;
import com.ibm.team.rtc.common.scriptengine.environment.IScriptTypeFeature;
import com.ibm.team.rtc.common.scriptengine.internal.util.IScriptingHelper;

import org.eclipse.core.runtime.Assert;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class ApiClassFeature implements IScriptTypeFeature {
	
	private final Class<?> fTypeClass;
	/**
	 * Null until define runs; initialize fails its assertion if define was never called.
	 */
	private ApiTypeConstructorFunction fTypeConstructor;
	private ApiInnerTypeHelper fInnerTypeHelper;
	
	public ApiClassFeature(Class<?> typeClass) {
		// Rejects interfaces, which go through ApiInterfaceFeature instead; a null class throws a
		// NullPointerException here.
		Assert.isLegal(!typeClass.isInterface());
		fTypeClass = typeClass;
		fInnerTypeHelper = new ApiInnerTypeHelper(typeClass);
	}

	@Override
	public String getProvidedTypeName() {
		return fTypeClass.getName();
	}

	@Override
	public synchronized void define(Context cx, Scriptable scope, IScriptEnvironment scriptEnvironment) throws ScriptEnvironmentSetupException {
		try {
			fTypeConstructor = new ApiTypeConstructorFunction(fTypeClass, scriptEnvironment);
			String typeName = fTypeConstructor.getScriptTypeName();
			
			IScriptingHelper scriptingHelper = scriptEnvironment.adapt(IScriptingHelper.class);
			
			scriptingHelper.dojoProvide(typeName);
			scriptingHelper.setObject(typeName, fTypeConstructor);
			
			fInnerTypeHelper.define(cx, scope, scriptEnvironment);
		} catch (Exception e) {
			throw new ScriptEnvironmentSetupException(e);
		}
	}

	@Override
	public synchronized void initialize(Context cx, Scriptable scope, IScriptEnvironment scriptEnvironment) throws ScriptEnvironmentSetupException {
		try {
			Assert.isNotNull(fTypeConstructor);
			fTypeConstructor.initialize(cx, scope, scriptEnvironment);
			
			fInnerTypeHelper.initialize(cx, scope, scriptEnvironment);
		} catch (Exception e) {
			throw new ScriptEnvironmentSetupException(e);
		}
	}

	/**
	 * Always null, so this feature offers no adapters.
	 */
	public <T> T getAdapter(Class<T> type) {
		return null;
	}
	
	@Override
	public String toString() {
		// Kept when FrameworkUtil.getBundle returns null, which happens when the class was not
		// loaded by an OSGi bundle.
		String bundleName = "<unknown bundle>";
		Bundle bundle = FrameworkUtil.getBundle(fTypeClass);
		if (bundle != null) {
			bundleName = bundle.getSymbolicName();
		}
		return String.format("API Class Feature '%s' (loaded from bundle '%s')", getProvidedTypeName(), bundleName);
	}

}
