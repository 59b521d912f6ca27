/*
 * Marshals a Java call into a script function call: arguments go from Java to script, and the
 * function's result goes from script to Java, the reverse of StandardMethodInvocationMarshaller.
 * One converter is built for each declared parameter from the method's signature, and a varargs
 * parameter uses its element type.
 */
package com.ibm.team.rtc.common.scriptengine.internal.marshaller;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverter;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverterFactory;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.Assert;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class StandardFunctionInvocationMarshaller implements IInvocationMarshaller {

	private final IScriptTypeConverter[] fParameterConverters;
	private final IScriptTypeConverter fResultConverter;
	private boolean fIsVarArgs;

	public StandardFunctionInvocationMarshaller(Method method, IScriptEnvironment scriptEnvironment) {
		IScriptTypeConverterFactory converterFactory = scriptEnvironment.adapt(IScriptTypeConverterFactory.class);

		fIsVarArgs = method.isVarArgs();
		Class<?>[] parameterTypes = method.getParameterTypes();

		// No magic arguments in function calls
		fParameterConverters = new IScriptTypeConverter[parameterTypes.length];
		for (int i = 0; i < parameterTypes.length; i++) {
			Class<?> parameterType = parameterTypes[i];

			// If the last argument is a java var arg, the java method is
			// declared with an array, the arguments we get are not.
			if (fIsVarArgs && i == parameterTypes.length - 1) {
				Assert.isLegal(parameterTypes[i].isArray()); // sanity
				parameterType = parameterTypes[i].getComponentType();
			}

			fParameterConverters[i] = converterFactory.getConverter(parameterType);
		}

		// This converter turns the script function's result into the Java return type.
		fResultConverter = converterFactory.getConverter(method.getReturnType());
	}

	public Object[] convertArguments(Context cx, Scriptable scope, Object[] arguments) {
		// A null argument array becomes an empty one instead of failing.
		if (arguments == null)
			return Context.emptyArgs;

		// A trailing var arg array is flattened into separate arguments
		int argSize = arguments.length;
		// Example: for (String, Object...) called with ["a", [1, 2]], argSize drops to 1 and
		// varArgSize is 2, so the script receives three values: "a", 1 and 2.
		int varArgSize = 0;
		if (fIsVarArgs) {
			varArgSize = Array.getLength(arguments[arguments.length - 1]);
			argSize--;
		}

		// Use the parameter converters for conversion
		Object[] result = new Object[argSize + varArgSize];
		for (int i = 0; i < argSize; i++) {
			result[i] = fParameterConverters[i].toScript(cx, scope, arguments[i]);
		}
		for (int i = 0; i < varArgSize; i++) {
			// Every flattened element uses the last converter, the one built for the varargs
			// component type.
			result[argSize + i] = fParameterConverters[argSize].toScript(cx, scope, Array.get(arguments[argSize], i));
		}

		return result;
	}

	public Object convertResult(Context cx, Scriptable scope, Object result) {
		return fResultConverter.toJava(cx, scope, result);
	}

	/**
	 * Counts declared parameters, so a varargs parameter counts as one whatever its length.
	 */
	@Override
	public int getArity() {
		return fParameterConverters.length;
	}
}
