package com.ibm.team.rtc.common.scriptengine.util;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptObjectProxy;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.internal.impl.JavaScriptTypes;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.Assert;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Proxy of a java script object
 *
 */
public class JavaScriptObjectProxy {
	/**
	 * Unlike the Factory handler, there is no special case: every method, including equals,
	 * hashCode and toString, is called on the script object by name.
	 */
	static class ScriptInvocationHandler implements InvocationHandler, IScriptObjectProxy {
		Scriptable fTarget;
		private IScriptEnvironment fScriptEnvironment;
		
		private ScriptInvocationHandler(final IScriptEnvironment scriptEnvironment, final Scriptable target) {
			fScriptEnvironment = scriptEnvironment;
			fTarget = target;
		}
		
		public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
			return fScriptEnvironment.execute(new IScriptRunnable<Object, RuntimeException>() {
				public Object run(Context cx, Scriptable scope) throws RuntimeException {
					 final Class<?>[] parameterTypes = method.getParameterTypes();
					 // Converts the arguments in place in the proxy's array. For a method with no
					 // parameters the loop does not run, so a null args is never indexed.
					 for (int i = 0; i < parameterTypes.length; i++) {
						 args[i] = JavaScriptTypes.getType(parameterTypes[i]).convertToScript(cx, scope, args[i], parameterTypes[i]);
					 }
					// A null args, which the proxy passes for methods with no parameters, becomes
					// an empty argument list.
					final Object result = ScriptableObject.callMethod(fTarget, method.getName(), args !=null ? args : ScriptRuntime.emptyArgs);
					return JavaScriptTypes.getType(method.getReturnType()).convertToJava(cx, scope, result, method.getReturnType());
				}
			});
		}
		
		public Scriptable getScriptable() {
			return fTarget;
		}
	};
		
	/**
	 * Create a new instance of java object proxy
	 * @param <T>
	 * @param environment js environment
	 * @param type proxy type (must be an interface)
	 * @param jsObject java script object
	 * @return the instance
	 */
	public static <T> T newInstance(IScriptEnvironment environment, final Class<T> type, final Scriptable jsObject) {
		// Wraps an existing script object without calling any constructor. A non-interface type
		// makes Proxy.newProxyInstance throw IllegalArgumentException.
		final ScriptInvocationHandler invocationHandler = new ScriptInvocationHandler(environment, jsObject);
		final T result = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, invocationHandler);
		return result;
	}
	
	/**
	 * Create a new instance of java object proxy
	 * @param <T>
	 * @param environment js environment
	 * @param type proxy type (must be an interface)
	 * @param className constructor of the java script object
	 * @param arguments constructor arguments
	 * @return the instance
	 */
	public static <T> T newInstance(IScriptEnvironment environment, final Class<T> type, final String className, final Object... arguments) {
		// Checked before entering the environment, so a wrong type fails before the script
		// constructor runs.
		Assert.isLegal(type.isInterface());
		return environment.execute(new IScriptRunnable<T, RuntimeException>() {

			@Override
			public T run(Context cx, Scriptable scope) throws RuntimeException {
				// Created with "new" semantics through JSUtils.create. The arguments array is
				// converted in place.
				final Scriptable target = JSUtils.create(cx, scope, className, arguments);
				final ScriptInvocationHandler invocationHandler = new ScriptInvocationHandler(environment, target);
				final T result = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, invocationHandler);
				return result;
			}
		});
	}
	
}
