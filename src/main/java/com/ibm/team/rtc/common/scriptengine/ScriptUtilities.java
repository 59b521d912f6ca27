package com.ibm.team.rtc.common.scriptengine;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.rtc.common.scriptengine.internal.util.IScriptingHelper;

import org.eclipse.core.runtime.Assert;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * Utility class for generic script processing.
 */
public class ScriptUtilities {

	/**
	 * Creates an instance of the script type with the specified qualified {@code scriptTypeName}, looked up in the
	 * specified {@code environment}, after converting the {@code arguments} to their script representation. The
	 * created script object is converted to the specified Java {@code type}.
	 *
	 * @throws UnknownTypeException
	 */
	public static <T> T newInstance(final IScriptEnvironment environment, final Class<T> type, final String scriptTypeName, final Object... arguments)
			throws UnknownTypeException {

		// Lookup, conversion and construction all run inside execute, so the environment is
		// current for the converters and for script types created by the constructor.
		return environment.execute(new IScriptRunnable<T, UnknownTypeException>() {

			@Override
			public T run(Context cx, Scriptable scope) throws UnknownTypeException {
				IScriptTypeConverterFactory converterFactory = environment.adapt(IScriptTypeConverterFactory.class);
				Function ctor = environment.adapt(IScriptingHelper.class).getConstructor(scriptTypeName);

				// convert arguments if necessary
				final IScriptTypeConverter genericConverter = converterFactory.getConverter(Object.class);
				// arguments must not be null. With zero arguments the constructor is called with
				// an empty array.
				final Object[] scriptArgs = new Object[arguments.length];
				for (int i = 0; i < arguments.length; ++i) {
					scriptArgs[i] = genericConverter.toScript(cx, scope, arguments[i]);
				}

				Scriptable scriptObject = ctor.construct(cx, scope, scriptArgs);
				// The result comes from the converter for the requested type. type.cast throws
				// ClassCastException for any other class, while null passes through.
				return type.cast(converterFactory.getConverter(type).toJava(cx, scope, scriptObject));
			}
		});
	}

	/**
	 * Converts the specified {@code scriptObject} to its Java representation as defined by the specified Java {@code type}.
	 *
	 * @param environment
	 *            The script environment to use.
	 * @param type
	 *            The Java type of the expected return value.
	 * @param scriptObject
	 *            The javascript object to convert.
	 * @return An instance of the specified {@code type} or {@code null}.
	 */
	public static <T> T convertToJava(final IScriptEnvironment environment, final Class<T> type, final Scriptable scriptObject) {
		return environment.execute(new IScriptRunnable<T, UnknownTypeException>() {

			@Override
			public T run(Context cx, Scriptable scope) throws UnknownTypeException {
				IScriptTypeConverterFactory converterFactory = environment.adapt(IScriptTypeConverterFactory.class);
				// The same cast rule applies, so the result may be null but never of another
				// class.
				return type.cast(converterFactory.getConverter(type).toJava(cx, scope, scriptObject));
			}
		});
	}

	/**
	 * Creates a wrapper for the specified {@code function}, which must be an {@link IInvokeableProxy}, that is always
	 * invoked within the specified {@code context}.
	 *
	 * @return The scoped function or {@code null} if {@code function} is {@code null}.
	 */
	public static <T extends IJSFunction> T createScopedFunction(T function, Scriptable context) {
		// A null function passes through as null, so optional callbacks need no check by the
		// caller.
		if (function == null) {
			return null;
		}
		// Any function that is not an IInvokeableProxy fails here with IllegalArgumentException.
		Assert.isLegal(function instanceof IInvokeableProxy);
		return (T) ((IInvokeableProxy) function).createScopedFunction(context);
	}

	/**
	 * Creates a wrapper for the specified {@code function}, which must be an {@link IInvokeableProxy}, that is always
	 * invoked within the specified {@code context}.
	 *
	 * @return The scoped function or {@code null} if {@code function} is {@code null}.
	 * @deprecated Cast to {@link IInvokeableProxy}.
	 */
	@Deprecated
	public static <T> T createScopedFunction(T function, Scriptable context) {
		// Same behaviour as the IJSFunction overload, but it accepts any type, so the runtime
		// check is the only guard.
		if (function == null) {
			return null;
		}
		Assert.isLegal(function instanceof IInvokeableProxy);
		return (T) ((IInvokeableProxy) function).createScopedFunction(context);
	}
}
