/*
 * Exposes one Java method annotated with Function as a script function. Its name comes from the
 * annotation or, failing that, the method, and ArgumentProvider converts its arguments. Its return
 * value is converted by the JavaScriptTypes entry for the declared return type. Static methods
 * ignore the script's this, while instance methods need this to be an instance of the declaring
 * class.
 */
package com.ibm.team.rtc.common.scriptengine.internal.impl;

import com.ibm.team.rtc.common.scriptengine.ScriptEnginePlugin;
import com.ibm.team.rtc.common.scriptengine.ScriptException;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

public class ScriptTypeFunction extends BaseFunction {
	private final String fName;
	private final Method fMethod;
	private final ArgumentProvider fArgumentProvider;
	private JavaScriptTypes fReturnType;

	public ScriptTypeFunction(Scriptable scope, Method method) {
		fMethod = method;
		// An empty annotation value means the Java method name is used as the script name.
		fName = "".equals(method.getAnnotation(Function.class)
				.value()) ? method.getName() : method
				.getAnnotation(Function.class).value();
		fArgumentProvider = ArgumentProvider.create(method.getParameterTypes());
		fReturnType = JavaScriptTypes.getType(fMethod.getReturnType());
	}

	public int getArity() {
		return fArgumentProvider.getArity();
	}

	public int getLength() {
		return fArgumentProvider.getArity();
	}

	public String getFunctionName() {
		return fName;
	}

	public Object call(Context cx, Scriptable scope, Scriptable thisObj,
			Object[] args) {
		if (Modifier.isStatic(fMethod.getModifiers())) {
			thisObj = null;
		} else if (!fMethod.getDeclaringClass().isInstance(thisObj)) {
			// Raises a script TypeError when the function is detached and called on an object of
			// another type.
			throw ScriptRuntime.typeError1("msg.incompat.call", fName);
		}
		try {
			return fReturnType.convertToScript(cx, scope, fMethod.invoke(
					thisObj, fArgumentProvider.getArguments(cx, scope, args)),
					fMethod.getReturnType());
		} catch (InvocationTargetException e) {
			// Exceptions thrown by the method itself are unwrapped and passed on without logging;
			// reflection failures are logged first.
			throw new ScriptException(e.getTargetException());
		} catch (Exception e) {
			ScriptEnginePlugin.log("Failed to call method", e);
			throw new ScriptException(e);
		}
	}

	public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
		// Always throws, so new on such a function fails with a message naming it.
		throw new ScriptException(String.format(
				"Function '%s' cannot be used as a constructor", fName));
	}
}
