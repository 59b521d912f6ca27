/*
 * Exposes one annotated Java method as a script function named by @Function, and invokes it on the
 * script's this object.
 */
package com.ibm.team.rtc.common.scriptengine.internal.types.scripttype;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.internal.types.AbstractWrapperFunction;

import java.lang.reflect.Method;

public class ScriptTypeMethodWrapperFunction extends AbstractWrapperFunction {

	public ScriptTypeMethodWrapperFunction(Method method, IScriptEnvironment scriptEnvironment) {
		super(method, scriptEnvironment);
	}

	public String getFunctionName() {
		Function anno = fMethod.getAnnotation(Function.class);
		if (anno != null && anno.value().length() != 0) {
			return anno.value();
		}
		
		return fMethod.getName();
	}

	/**
	 * The script this object is passed through unchanged as the receiver.
	 */
	@Override
	protected Object getThisObject(Object scriptThisObj) {
		return scriptThisObj;
	}
}
