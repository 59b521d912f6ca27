/*
 * Builds Java interface proxies backed by newly constructed JavaScript objects. newInstance takes
 * the JavaScript constructor name from the type's ScriptType annotation and builds a
 * ScriptInvocationHandler, which creates the script object inside the environment. It then wraps
 * that handler in a dynamic proxy and links the script object back to the proxy. Each later
 * interface call runs inside the same environment, converting arguments to script values and the
 * result back to Java.
 */
package com.ibm.team.rtc.common.scriptengine.util;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptObjectProxy;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.annotation.ScriptType;
import com.ibm.team.rtc.common.scriptengine.internal.impl.JavaScriptTypes;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Factory for java object proxies of JavaScript objects
 * @param <T>
 */
public class Factory<T extends IProxyJSType> {
	/**
	 * Create a new factory for a type
	 * @param type
	 * @return the factory
	 */
	public static <T extends IProxyJSType> Factory<T> create(Class<T> type) {
		return new Factory<T>(type);
	}

	/**
	 * @category InvocationHandler
	 */
	public class ScriptInvocationHandler implements InvocationHandler, IScriptObjectProxy {
		private WrappableScriptableObject fTarget;
		private IScriptEnvironment fScriptEnvironment;
		
		/**
		 * The dojo module is required before createWrappable, so the constructor it looks up can
		 * already be loaded.
		 */
		private ScriptInvocationHandler(IScriptEnvironment scriptEnvironment, final String ctor, final Object... args) {
			fScriptEnvironment = scriptEnvironment;
			fTarget = fScriptEnvironment.execute(new IScriptRunnable<WrappableScriptableObject,RuntimeException> () {
				public WrappableScriptableObject run(Context cx, Scriptable scope)
				throws RuntimeException {
					JSUtils.dojoRequire(cx, scope, ctor);
					return JSUtils.createWrappable(cx, scope, ctor, args);
				}
			});
		}
		
		public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
			// Matching is by method name only, and this call never reaches the script object.
			if (IProxyJSType.GET_SCRIPT_ENV.equals(method.getName()))
				return fScriptEnvironment;
			return fScriptEnvironment.execute(new IScriptRunnable<Object, RuntimeException>() {
				public Object run(Context cx, Scriptable scope) throws RuntimeException {
					 final Class<?>[] parameterTypes = method.getParameterTypes();
					 for (int i = 0; i < parameterTypes.length; i++) {
						 // Arguments are converted in place, overwriting the caller's array; a
						 // no-argument method passes null args, but the loop then runs zero times.
						 args[i] = JavaScriptTypes.getType(parameterTypes[i]).convertToScript(cx, scope, args[i], parameterTypes[i]);
					 }
					 
					// A null args array, from a no-argument method, is replaced by the empty
					// argument array.
					final Object result = ScriptableObject.callMethod(fTarget, method.getName(), args !=null ? args : ScriptRuntime.emptyArgs);
					return JavaScriptTypes.getType(method.getReturnType()).convertToJava(cx, scope, result, method.getReturnType());
				}
			});
		}
		
		public Scriptable getScriptable() {
			return fTarget;
		}

		public WrappableScriptableObject getTarget() {
			return fTarget;
		}
	};
	
	private final Class<T> fType;


	private Factory(final Class<T> type) {
		fType = type;
	}
	
	/**
	 * Create a new instance located in dojo global object
	 * @param environment script environment
	 * @param args constructor arguments
	 * @return the new instance
	 */
	public T newInstance(IScriptEnvironment environment, final Object... args) {
		// fType must carry a ScriptType annotation, whose value names the JavaScript constructor.
		final ScriptInvocationHandler invocationHandler = new ScriptInvocationHandler(environment, fType.getAnnotation(ScriptType.class).value(), args);
		final T result = (T)Proxy.newProxyInstance(fType.getClassLoader(), new Class[] { fType }, invocationHandler);
		// Until this call the script object unwraps to itself; afterwards unwrapping it yields
		// this proxy.
		invocationHandler.getTarget().setWrapped(result);
		return result;
	}
	
}
