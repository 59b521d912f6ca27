/*
 * Backs Java dynamic proxies that stand in for a JavaScript object, routing each proxied call
 * either to a built-in answer or to the function property of the same name on that object. invoke
 * singles out cast, equals, getProxySubject, getScriptEnvironment, hashCode and toString. Every
 * other method goes through invokeGeneric, which builds a marshalling handler once per Method and
 * runs the script call inside the script environment. Subclasses change behaviour by overriding
 * the protected invokeXxx hooks, each of which receives the proxy, the subject and the
 * environment.
 */
package com.ibm.team.rtc.common.scriptengine.internal.bridge.proxy;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverterFactory;
import com.ibm.team.rtc.common.scriptengine.IScriptableProxy;
import com.ibm.team.rtc.common.scriptengine.UnknownFunctionException;
import com.ibm.team.rtc.common.scriptengine.internal.marshaller.StandardFunctionInvocationMarshaller;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

abstract public class AbstractInvocationHandler implements InvocationHandler {
	private static final String EQUALS = "equals";
	private static final String HASHCODE = "hashCode";
	private static final String TOSTRING = "toString";

	/**
	 * Resolved once in the static block; if lookup fails, class initialization fails with a
	 * RuntimeException.
	 */
	private static final Method GET_PROXY_SUBJECT;
	private static final Method GET_SCRIPT_ENVIRONMENT;
	private static final Method CAST;

	static {
		try {
			GET_PROXY_SUBJECT = IScriptableProxy.class.getMethod("getProxySubject");
			GET_SCRIPT_ENVIRONMENT = IScriptableProxy.class.getMethod("getScriptEnvironment");
			CAST = IScriptableProxy.class.getMethod("cast", new Class<?>[] { Class.class });
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Concurrent map shared by all calls through this handler; if two threads miss at once, each
	 * builds a handler and the later put replaces the earlier.
	 */
	private final Map<Method, MethodHandler> fMethodHandlerCache = new ConcurrentHashMap<Method, MethodHandler>();
	private final IScriptEnvironment fScriptEnvironment;
	/**
	 * Package-visible; the function handler reads it directly as the this-object of its calls.
	 */
	final Scriptable fSubject;

	protected AbstractInvocationHandler(IScriptEnvironment environment, Scriptable subject) {
		fScriptEnvironment = environment;
		fSubject = subject;
	}

	@Override
	public Object invoke(Object thisObj, Method method, Object[] args) throws Throwable {
		String methodName = method.getName();
		// Switching on the first character narrows which comparisons run. For example, a call to
		// getName enters case 'g', matches neither stored Method, breaks, and falls through to
		// invokeGeneric.
		switch (methodName.charAt(0)) {
			case 'c':
				// cast and the two getters are matched as whole Method objects, while equals,
				// hashCode and toString are matched by name only.
				if (CAST.equals(method)) {
					return invokeCast(thisObj, fSubject, (Class<?>) args[0], fScriptEnvironment);
				}
				break;
			case 'e':
				if (EQUALS.equals(methodName)) {
					return invokeEquals(thisObj, fSubject, args[0], fScriptEnvironment);
				}
				break;
			case 'g':
				if (GET_PROXY_SUBJECT.equals(method)) {
					return invokeGetProxySubject(thisObj, fSubject, fScriptEnvironment);
				} else if (GET_SCRIPT_ENVIRONMENT.equals(method)) {
					return invokeGetScriptEnvironment(thisObj, fSubject, fScriptEnvironment);
				}
				break;
			case 'h':
				if (HASHCODE.equals(methodName)) {
					return invokeHashCode(thisObj, fSubject, fScriptEnvironment);
				}
				break;
			case 't':
				if (TOSTRING.equals(methodName)) {
					return invokeToString(thisObj, fSubject, fScriptEnvironment);
				}
				break;
		}
		return invokeGeneric(thisObj, fSubject, method, args, fScriptEnvironment);
	}

	protected Scriptable invokeGetProxySubject(Object thisObj, Scriptable subject, IScriptEnvironment scriptEnvironment) {
		return subject;
	}

	protected IScriptEnvironment invokeGetScriptEnvironment(Object thisObj, Scriptable subject,
			IScriptEnvironment scriptEnvironment) {
		return scriptEnvironment;
	}

	protected <T> T invokeCast(Object thisObj, final Scriptable subject, final Class<T> castType,
			final IScriptEnvironment scriptEnvironment) {

		/*
		 * The proxy itself may already implement the requested type
		 */
		if (castType.isInstance(thisObj)) {
			return castType.cast(thisObj);
		}

		// Otherwise the subject is converted by the environment's converter for castType, inside
		// execute so that a context and scope are available.
		return scriptEnvironment.execute(new IScriptRunnable<T, RuntimeException>() {
			@Override
			public T run(Context cx, Scriptable scope) throws RuntimeException {

				IScriptTypeConverterFactory typeConverterFactory = scriptEnvironment
						.adapt(IScriptTypeConverterFactory.class);

				return castType.cast(typeConverterFactory.getConverter(castType).toJava(cx, scope, subject));
			}
		});
	}

	protected boolean invokeEquals(Object thisObj, Scriptable subject, Object other,
			IScriptEnvironment scriptEnvironment) {
		if (other instanceof IScriptableProxy) {
			// Unwraps another proxy so that two proxies over the same subject compare equal; the
			// comparison is by identity.
			other = ((IScriptableProxy) other).getProxySubject();
		}

		if (subject == other) {
			return true;
		} else {
			return false;
		}
	}

	protected int invokeHashCode(Object thisObj, Scriptable subject, IScriptEnvironment scriptEnvironment) {
		return subject.hashCode();
	}

	protected String invokeToString(Object thisObj, Scriptable subject, IScriptEnvironment scriptEnvironment) {
		return subject.toString();
	}

	protected Object invokeGeneric(Object thisObj, Scriptable subject, Method method, Object[] args,
			IScriptEnvironment scriptEnvironment) {

		// The first call to a given Method creates its handler; later calls reuse it.
		MethodHandler methodHandler = fMethodHandlerCache.get(method);
		if (methodHandler == null) {
			methodHandler = new MethodHandler(scriptEnvironment, method);
			fMethodHandlerCache.put(method, methodHandler);

		}

		return methodHandler.invoke(scriptEnvironment, fSubject, args);

	}

	/**
	 * Caches the marshalling logic used to call a particular function on the subject.
	 * 
	 *
	 */
	private static class MethodHandler {

		final Method fMethod;
		/**
		 * Converts Java arguments to script values before the call and converts the script result
		 * back afterwards.
		 */
		final StandardFunctionInvocationMarshaller fInvocationMarshaller;

		public MethodHandler(IScriptEnvironment scriptEnvironment, Method method) {
			fMethod = method;
			fInvocationMarshaller = new StandardFunctionInvocationMarshaller(fMethod, scriptEnvironment);
		}

		public Object invoke(IScriptEnvironment scriptEnvironment, final Scriptable subject, final Object[] args) {
			return scriptEnvironment.execute(new IScriptRunnable<Object, RuntimeException>() {
				@Override
				public Object run(Context cx, Scriptable scope) throws RuntimeException {

					// The function is looked up by the Java method's name on every call. A missing
					// or non-callable property raises UnknownFunctionException.
					Object functionProperty = ScriptableObject.getProperty(subject, fMethod.getName());
					if (functionProperty instanceof Callable) {
						return fInvocationMarshaller.convertResult(cx, scope, ((Callable) functionProperty).call(cx, scope, subject,
								fInvocationMarshaller.convertArguments(cx, scope, args)));
					} else {
						throw new UnknownFunctionException(fMethod.getName());
					}

				}
			});
		}
	}

}
