package com.ibm.team.apt.internal.common;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverter;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverterFactory;
import com.ibm.team.rtc.common.scriptengine.internal.util.IScriptingHelper;

/**
 * Calls into the scripts of planning (plan checks, view modes, group providers, progress computers)
 * through a script environment: arguments and results pass through the environment's type
 * converters, so Java objects reach the script as their script types and come back as Java objects.
 */
public final class JSUtils {

	private JSUtils() {
	}

	/**
	 * Calls a method of a script object. Must run inside the environment (in one of its runnables).
	 *
	 * @return the result, converted to its Java form
	 */
	public static Object callMethod(IScriptEnvironment environment, Context cx, Scriptable target, String methodName, Object[] args) {
		return callMethod(environment, cx, target, Object.class, methodName, args);
	}

	/**
	 * Calls a method of a script object and converts its result to the given Java type. Must run
	 * inside the environment (in one of its runnables).
	 *
	 * @return the result as an instance of {@code type}, or {@code null}
	 */
	public static <T> T callMethod(IScriptEnvironment environment, Context cx, Scriptable target, Class<T> type, String methodName, Object[] args) {
		Scriptable scope = ScriptableObject.getTopLevelScope(target);
		IScriptTypeConverterFactory converterFactory = environment.adapt(IScriptTypeConverterFactory.class);
		Object result = ScriptableObject.callMethod(cx, target, methodName, toScript(converterFactory, cx, scope, args));
		return type.cast(converterFactory.getConverter(type).toJava(cx, scope, result));
	}

	/**
	 * Creates a script object with the constructor registered in the environment under the given
	 * name (such as the implementation name of a plan configuration element).
	 *
	 * @return the new script object
	 */
	public static Scriptable create(final IScriptEnvironment environment, final String constructorName, final Object[] args) {
		return environment.execute(new IScriptRunnable<Scriptable, RuntimeException>() {

			@Override
			public Scriptable run(Context cx, Scriptable scope) {
				Function constructor = environment.adapt(IScriptingHelper.class).getConstructor(constructorName);
				IScriptTypeConverterFactory converterFactory = environment.adapt(IScriptTypeConverterFactory.class);
				return constructor.construct(cx, scope, toScript(converterFactory, cx, scope, args));
			}
		});
	}

	private static Object[] toScript(IScriptTypeConverterFactory converterFactory, Context cx, Scriptable scope, Object[] args) {
		IScriptTypeConverter converter = converterFactory.getConverter(Object.class);
		Object[] scriptArgs = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			scriptArgs[i] = converter.toScript(cx, scope, args[i]);
		}
		return scriptArgs;
	}
}
