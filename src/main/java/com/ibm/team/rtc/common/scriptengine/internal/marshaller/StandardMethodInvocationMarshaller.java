package com.ibm.team.rtc.common.scriptengine.internal.marshaller;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverter;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverterFactory;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.Assert;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Bridging the same java->script and script->java conversion issues as
 * StandardFunctionInvocationMarshaller
 * 
 * <p>However, in this one we handle a (Context,Scriptable,Object[]) by giving back the Context, the Scriptable and the actual script
 * arguments as supplied. It also supports the (IScriptEnvironment, ...) case, providing the IScriptEnvironment instance on the call.
 */
public class StandardMethodInvocationMarshaller implements IInvocationMarshaller {

	/**
	 * Supplies a leading Java parameter whose value does not come from the script arguments.
	 */
	private interface IExtraParameter {
		Object getValue(Context cx, Scriptable scope, Object[] args);
	}

	/** Extra argument that just returns the context */
	private static final IExtraParameter fgContextArgument = new IExtraParameter() {
		public Object getValue(Context cx, Scriptable scope, Object[] args) {
			return cx;
		}
	};

	/** Extra argument that just returns the scope */
	private static final IExtraParameter fgScopeArgument = new IExtraParameter() {
		public Object getValue(Context cx, Scriptable scope, Object[] args) {
			return scope;
		}
	};

	/** Extra argument that just returns the array of raw arguments */
	private static final IExtraParameter fgRawArguments = new IExtraParameter() {
		public Object getValue(Context cx, Scriptable scope, Object[] args) {
			return args;
		}
	};

	/** Extra argument that returns the current script environment */
	private static final IExtraParameter fgScriptEnvironmentArgument = new IExtraParameter() {
		public Object getValue(Context cx, Scriptable scope, Object[] args) {
			return IScriptEnvironment.CURRENT.getScriptEnvironment();
		}
	};

	/** No extra arguments (normal case) */
	private static final IExtraParameter[] fgNoExtraArguments = new IExtraParameter[0];

	/** Support for the (Context,Scope,Object[]) signature */
	private static final IExtraParameter[] fgScriptRawArguments = new IExtraParameter[] {
			fgContextArgument, fgScopeArgument, fgRawArguments
	};

	/** Support for the (Context,Scope, ...) signature */
	private static final IExtraParameter[] fgScriptContextExtraArguments = new IExtraParameter[] {
			fgContextArgument, fgScopeArgument,
	};

	/** Support for the (IScriptEnvironment, ...) signature */
	private static final IExtraParameter[] fgScriptEnvironmentArguments = new IExtraParameter[] {
		fgScriptEnvironmentArgument,
	};

	private final IExtraParameter[] fExtraArguments;
	private final IScriptTypeConverter[] fParameterConverters;
	private final IScriptTypeConverter fResultConverter;
	private final Class<?> fVarArgType;

	public StandardMethodInvocationMarshaller(Method method, IScriptEnvironment scriptEnvironment) {
		this(method.getParameterTypes(), method.isVarArgs(), method.getReturnType(), scriptEnvironment);
	}

	public StandardMethodInvocationMarshaller(Constructor<?> constructor, IScriptEnvironment scriptEnvironment) {
		// For a constructor, the declaring class serves as the result type.
		this(constructor.getParameterTypes(), constructor.isVarArgs(), constructor.getDeclaringClass(), scriptEnvironment);
	}

	private StandardMethodInvocationMarshaller(Class<?>[] parameterTypes, boolean isVarArgs, Class<?> returnType, IScriptEnvironment scriptEnvironment) {
		IScriptTypeConverterFactory converterFactory = scriptEnvironment.adapt(IScriptTypeConverterFactory.class);

		// Detect leading parameters that are supplied by the marshaller itself
		Class<?> varArgType = null;
		int skipParameters = 0;
		// Parameter types must match these classes exactly; a subclass in either position is not
		// detected.
		if (parameterTypes.length >= 2 && Context.class.equals(parameterTypes[0]) && Scriptable.class.equals(parameterTypes[1])) {
			if (parameterTypes.length == 3 && Object[].class.equals(parameterTypes[2])) {
				// (Context, Scriptable, Object[]) receives the raw script arguments unconverted.
				// With MAX_VALUE the converter count is Math.max(0, 3 - MAX_VALUE) = 0, so the
				// loop below converts nothing.
				skipParameters = Integer.MAX_VALUE;
				fExtraArguments = fgScriptRawArguments;
			} else {
				skipParameters = 2;
				fExtraArguments = fgScriptContextExtraArguments;
			}
		} else if(parameterTypes.length >= 1 && IScriptEnvironment.class.equals(parameterTypes[0])) {
			skipParameters = 1;
			fExtraArguments = fgScriptEnvironmentArguments;
		} else {
			fExtraArguments = fgNoExtraArguments;
		}
		fParameterConverters = new IScriptTypeConverter[Math.max(0, parameterTypes.length - skipParameters)];
		for (int i = skipParameters; i < parameterTypes.length; i++) {
			Class<?> parameterType = parameterTypes[i];

			// If the last argument is a java var arg, the java method is
			// declared with an array, the arguments we get are not. We need to
			// avoid that there is an object expected at the end if that is the
			// case. Also, there might be zero or many arguments at the end.
			if (isVarArgs && i == parameterTypes.length - 1) {
				Assert.isLegal(parameterTypes[i].isArray()); // sanity
				parameterType = parameterTypes[i].getComponentType();
				varArgType = parameterType;
			}

			// Converter slots start after the skipped leading parameters.
			fParameterConverters[i - skipParameters] = converterFactory.getConverter(parameterType);
		}
		// A varargs signature must end in an array parameter, and only then is fVarArgType set.
		Assert.isTrue(isVarArgs == (varArgType != null));

		fVarArgType = varArgType;
		fResultConverter = converterFactory.getConverter(returnType);
	}

	public Object[] convertArguments(Context cx, Scriptable scope, Object[] arguments) {
		int extraArgumentsCount = fExtraArguments.length;
		// The Java argument count is the extras plus the converted parameters. For example,
		// (Context, Scriptable, String, int...) gives 2 + 2 = 4.
		Object[] result = new Object[extraArgumentsCount + fParameterConverters.length];

		// Store extra arguments
		for (int i = 0; i < extraArgumentsCount; i++) {
			result[i] = fExtraArguments[i].getValue(cx, scope, arguments);
		}

		// Convert the passed arguments in the normal case
		for (int i = 0; i < fParameterConverters.length; i++) {
			// The last converter collects every remaining script argument into one array of the
			// component type.
			if (fVarArgType != null && i >= fParameterConverters.length - 1) {
				// We have a varargs call, from here on, we use real arguments.
				// This can be one or more (or zero).
				Object varargs = Array.newInstance(fVarArgType, Math.max(0, arguments.length - i));
				for (int j = i; j < arguments.length; j++) {
					Array.set(varargs, j - i, fParameterConverters[i].toJava(cx, scope, arguments[j]));
				}
				result[extraArgumentsCount + i] = varargs;
			} else {
				// Standard case of matching arguments.
				Object argument = i < arguments.length ? arguments[i] : Undefined.instance;
				result[extraArgumentsCount + i] = fParameterConverters[i].toJava(cx, scope, argument);
			}
		}

		return result;
	}

	public Object convertResult(Context cx, Scriptable scope, Object result) {
		return fResultConverter.toScript(cx, scope, result);
	}

	/**
	 * Counts only script-supplied parameters. The extras are left out, and a varargs array counts
	 * as one.
	 */
	public int getArity() {
		return fParameterConverters.length;
	}
}
