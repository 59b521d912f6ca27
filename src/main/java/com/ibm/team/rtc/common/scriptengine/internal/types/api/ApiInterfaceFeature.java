/*
 * Exposes a Java interface to the script scope as a constructor function, together with
 * constructors for the types nested in it. The define method builds an
 * ApiInterfaceConstructorFunction, registers the name through dojoProvide and binds the function
 * under its script type name, then defines the nested types. The initialize method must come after
 * define: it asserts that the constructor exists, then initializes it and the nested constructors
 * through ApiInnerTypeHelper. Both methods are synchronized on the shared constructor field, and
 * any exception is rethrown as ScriptEnvironmentSetupException.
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

public class ApiInterfaceFeature implements IScriptTypeFeature {
	
	private final Class<?> fInterfaceClass;
	/**
	 * Null until define runs; initialize relies on it being set.
	 */
	private ApiInterfaceConstructorFunction fInterfaceConstructor;
	private ApiInnerTypeHelper fInnerTypeHelper;
	
	public ApiInterfaceFeature(Class<?> apiInterface) {
		// Only interfaces are accepted; classes and enums go through their own features.
		Assert.isLegal(apiInterface.isInterface());
		fInterfaceClass = apiInterface;
		fInnerTypeHelper = new ApiInnerTypeHelper(apiInterface);
	}

	@Override
	public String getProvidedTypeName() {
		return fInterfaceClass.getName();
	}

	@Override
	public synchronized void define(Context cx, Scriptable scope, IScriptEnvironment scriptEnvironment) throws ScriptEnvironmentSetupException {
		try {
			fInterfaceConstructor = new ApiInterfaceConstructorFunction(fInterfaceClass, scriptEnvironment);
			String typeName = fInterfaceConstructor.getScriptTypeName();
			
			IScriptingHelper scriptingHelper = scriptEnvironment.adapt(IScriptingHelper.class);
		
			scriptingHelper.dojoProvide(typeName);
			scriptingHelper.setObject(typeName, fInterfaceConstructor);
			
			fInnerTypeHelper.define(cx, scope, scriptEnvironment);
		} catch (Exception e) {
			throw new ScriptEnvironmentSetupException(e);
		}
	}

	@Override
	public synchronized void initialize(Context cx, Scriptable scope, IScriptEnvironment scriptEnvironment) throws ScriptEnvironmentSetupException {
		try {
			// Fails with an assertion error, which is wrapped like any other exception, if
			// initialize is called before define.
			Assert.isNotNull(fInterfaceConstructor);
			fInterfaceConstructor.initialize(cx, scope, scriptEnvironment);
			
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
		// Kept when the interface was not loaded by an OSGi bundle and FrameworkUtil.getBundle
		// returns null.
		String bundleName = "<unknown bundle>";
		Bundle bundle = FrameworkUtil.getBundle(fInterfaceClass);
		if (bundle != null) {
			bundleName = bundle.getSymbolicName();
		}
		return String.format("API Interface Feature '%s' (loaded from bundle '%s')", getProvidedTypeName(), bundleName);
	}
	
}
