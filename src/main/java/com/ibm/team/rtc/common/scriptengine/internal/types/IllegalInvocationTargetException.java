/*
 * Script error raised when a function is invoked on an object that is not of the type declaring
 * it. The message names the function and the target's runtime class, or 'null' when there is no
 * target.
 */
package com.ibm.team.rtc.common.scriptengine.internal.types;

import com.ibm.team.rtc.common.scriptengine.NamedFunction;
import com.ibm.team.rtc.common.scriptengine.ScriptException;

public class IllegalInvocationTargetException extends ScriptException {

	public IllegalInvocationTargetException(Object targetObject, NamedFunction function) {
		super(String.format("Illegal invocation target: cannot invoke function '%s' on object of type '%s'",  //$NON-NLS-1$
				function.getFunctionName(), objectTypeName(targetObject)));
	}

	private static String objectTypeName(Object object) {
		if (object == null) {
			return "null"; //$NON-NLS-1$
		}
		return object.getClass().getName();
	}
	
}
