/*
 * Presents a getter and setter pair of Java methods as one named script property. It converts
 * values between script and Java form with the environment's IScriptingHelper.
 */
package com.ibm.team.rtc.common.scriptengine.internal.types.scripttype;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.NamedProperty;
import com.ibm.team.rtc.common.scriptengine.internal.util.ExceptionHelper;
import com.ibm.team.rtc.common.scriptengine.internal.util.IScriptingHelper;

import java.lang.reflect.Method;

import org.eclipse.core.runtime.Assert;
import org.mozilla.javascript.Scriptable;

public class ScriptTypePropertyAccessor implements NamedProperty {

	private final String fName;
	private final Method fGetter;
	private final Method fSetter;
	private final IScriptingHelper fScriptingHelper;

	public ScriptTypePropertyAccessor(String name, Method getter, Method setter, IScriptEnvironment scriptEnvironment) {
		fName = name;
		fGetter = getter;
		fSetter = setter;
		fScriptingHelper = scriptEnvironment.adapt(IScriptingHelper.class);
	}

	public String getPropertyName() {
		return fName;
	}

	/**
	 * Either method may be null. A missing setter makes the property read-only.
	 */
	public boolean isReadonly() {
		return fSetter == null;
	}

	/**
	 * The receiver must be an instance of the getter's declaring class, and Assert.isLegal rejects
	 * any other object. The getter is called with no arguments, and its result is converted
	 * according to the declared return type.
	 */
	@SuppressWarnings("boxing")
	public Object getValue(Scriptable start) {
		Assert.isLegal(fGetter.getDeclaringClass().isInstance(start));
		try {
			return fScriptingHelper.convertToScript(fGetter.invoke(start), fGetter.getReturnType());
		} catch (Exception ex) {
			throw ExceptionHelper.handle(ex);
		}
	}

	/**
	 * The script value is converted to the setter's first parameter type before the call.
	 * Reflection and conversion failures are passed through ExceptionHelper.handle and rethrown.
	 */
	@SuppressWarnings("boxing")
	public void setValue(Scriptable start, Object value) {
		Assert.isLegal(fSetter.getDeclaringClass().isInstance(start));
		try {
			fSetter.invoke(start, fScriptingHelper.convertToJava(value, fSetter.getParameterTypes()[0]));
		} catch (Exception ex) {
			throw ExceptionHelper.handle(ex);
		}
	}
	
	
}
