/*
 * Backs proxies that wrap one JavaScript function, optionally exposed as the single method of a
 * Java interface. Identity (getProxySubject, equals, hashCode) is based on the function, while the
 * subject serves as the this-object of each call. invokeGeneric routes the interface's method and
 * IInvokeableProxy.invoke to a direct call of the function, routes createScopedFunction to a new
 * proxy with a different this-object, and sends anything else to the base class lookup by name.
 */
package com.ibm.team.rtc.common.scriptengine.internal.bridge.proxy;

import com.ibm.team.rtc.common.scriptengine.IInvokeableProxy;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.internal.marshaller.StandardFunctionInvocationMarshaller;
import com.ibm.team.rtc.common.scriptengine.internal.util.jdojo.JDojoTypeUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class FunctionInvocationHandler extends AbstractInvocationHandler {

	/**
	 * Resolved once in the static block; if lookup fails, class initialization fails with a
	 * RuntimeException.
	 */
	private static final Method INVOKE;
	private static final Method CREATE_SCOPED_FUNCTION;

	static {
		try {
			INVOKE = IInvokeableProxy.class.getMethod("invoke", new Class<?>[] { Object[].class });
			CREATE_SCOPED_FUNCTION = IInvokeableProxy.class.getMethod("createScopedFunction",
					new Class<?>[] { Scriptable.class });
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private final Function fFunction;
	/**
	 * Null when no interface was given; then only invoke, createScopedFunction and the base lookup
	 * apply.
	 */
	private final Method fMethod;
	private final StandardFunctionInvocationMarshaller fInvocationMarshaller;

	public FunctionInvocationHandler(IScriptEnvironment scriptEnvironment, Scriptable subject,
			Class<?> singleMethodInterface, Function targetFunction) {
		super(scriptEnvironment, subject);

		fFunction = targetFunction;

		fMethod = singleMethodInterface != null ? JDojoTypeUtils.findSingleMethod(singleMethodInterface) : null;

		// Built once here because this method is fixed for the handler's lifetime.
		fInvocationMarshaller = fMethod != null ? new StandardFunctionInvocationMarshaller(fMethod, scriptEnvironment)
				: null;

	}

	@Override
	protected Scriptable invokeGetProxySubject(Object thisObj, Scriptable subject, IScriptEnvironment scriptEnvironment) {
		// Reports the function rather than the scope subject, so equality and unwrapping are keyed
		// on the function.
		return fFunction;
	}

	@Override
	protected boolean invokeEquals(Object thisObj, Scriptable subject, Object other,
			IScriptEnvironment scriptEnvironment) {
		return super.invokeEquals(thisObj, fFunction, other, scriptEnvironment);
	}

	@Override
	protected int invokeHashCode(Object thisObj, Scriptable subject, IScriptEnvironment scriptEnvironment) {
		return super.invokeHashCode(thisObj, fFunction, scriptEnvironment);
	}

	@Override
	protected Object invokeGeneric(Object thisObj, Scriptable subject, Method method, final Object[] args,
			IScriptEnvironment scriptEnvironment) {
		// The interface's own method calls the function directly with its cached marshaller.
		if (fMethod != null && fMethod.equals(method)) {

			return scriptEnvironment.execute(new IScriptRunnable<Object, RuntimeException>() {
				@Override
				public Object run(Context cx, Scriptable scope) throws RuntimeException {
					return fInvocationMarshaller.convertResult(cx, scope, fFunction.call(cx, scope, fSubject,
							fInvocationMarshaller.convertArguments(cx, scope, args)));
				}
			});

		} else if (INVOKE.equals(method)) {
			// Built on each call, unlike the cached marshaller for the interface method.
			final StandardFunctionInvocationMarshaller invocationMarshaller = new StandardFunctionInvocationMarshaller(
					INVOKE, scriptEnvironment);

			return scriptEnvironment.execute(new IScriptRunnable<Object, RuntimeException>() {
				@Override
				public Object run(Context cx, Scriptable scope) throws RuntimeException {
					return invocationMarshaller.convertResult(cx, scope, fFunction.call(cx, scope, fSubject,
							invocationMarshaller.convertArguments(cx, scope, args)));
				}
			});
		} else if (CREATE_SCOPED_FUNCTION.equals(method)) {
			// The new proxy reuses this proxy's class loader and interfaces, and the same function
			// and interface, but takes args[0] as its subject. Because equality goes by the
			// function, the new proxy and this one compare equal.
			Class<?> proxyClass = thisObj.getClass();

			FunctionInvocationHandler invocationHandler = new FunctionInvocationHandler(scriptEnvironment,
					(Scriptable) args[0], fMethod != null ? fMethod.getDeclaringClass() : null, fFunction);

			return Proxy.newProxyInstance(proxyClass.getClassLoader(), proxyClass.getInterfaces(), invocationHandler);
		} else {
			// Falls back to the by-name property lookup on the subject.
			return super.invokeGeneric(thisObj, subject, method, args, scriptEnvironment);
		}
	}
}
