/*
 * Script function that calls a reflected Java method, with invocation handled by
 * AbstractWrapperFunction. Before the call, an ObjectWrapper receiver is unwrapped to the Java
 * object it holds, and any other receiver is passed through unchanged.
 */
package com.ibm.team.rtc.common.scriptengine.internal.types.api;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.internal.bridge.wrapper.ObjectWrapper;
import com.ibm.team.rtc.common.scriptengine.internal.types.AbstractWrapperFunction;

import java.lang.reflect.Method;

public class ApiMethodWrapperFunction extends AbstractWrapperFunction {

	public ApiMethodWrapperFunction(Method method, IScriptEnvironment scriptEnvironment) {
		super(method, scriptEnvironment);
	}

	@Override
	protected Object getThisObject(Object scriptThisObj) {
		Object result = scriptThisObj;
		if (result instanceof ObjectWrapper) {
			result = ((ObjectWrapper) result).unwrap();
		}
		return result;
	}
	
}
