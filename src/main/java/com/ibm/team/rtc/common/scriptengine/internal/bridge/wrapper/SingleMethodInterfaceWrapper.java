/*
 * Exposes one reflected Java method of a subject object as a callable script function. Each call
 * converts the script arguments to Java through a StandardMethodInvocationMarshaller, invokes the
 * method on the subject, and converts the return value back to a script value. unwrap hands the
 * subject back to Rhino.
 */
package com.ibm.team.rtc.common.scriptengine.internal.bridge.wrapper;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.ScriptException;
import com.ibm.team.rtc.common.scriptengine.internal.ScriptEnginePlugin;
import com.ibm.team.rtc.common.scriptengine.internal.marshaller.IInvocationMarshaller;
import com.ibm.team.rtc.common.scriptengine.internal.marshaller.StandardMethodInvocationMarshaller;
import com.ibm.team.rtc.common.scriptengine.internal.util.IScriptingHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.Assert;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Wrapper;

public class SingleMethodInterfaceWrapper extends BaseFunction implements Wrapper {

	private final Method fMethod;
	private final IInvocationMarshaller fMarshaller;
	private final Object fSubject;

	public SingleMethodInterfaceWrapper(Scriptable scope, Object subject, Method method, IScriptEnvironment scriptEnvironment) {
		fSubject = subject;
		Assert.isNotNull(subject);
		Assert.isNotNull(method);
		fMethod = method;
		fMarshaller = new StandardMethodInvocationMarshaller(fMethod, scriptEnvironment);
		scriptEnvironment.adapt(IScriptingHelper.class).initPrototypeAndScope(this);
	}

	public Object unwrap() {
		return fSubject;
	}

	/**
	 * Arity comes from the marshaller, so leading Context and Scriptable parameters, or a leading
	 * IScriptEnvironment parameter, are not counted; a (Context, Scriptable, Object[]) method
	 * reports 0.
	 */
	@Override
	public int getArity() {
		return fMarshaller.getArity();
	}

	@Override
	public int getLength() {
		return fMarshaller.getArity();
	}

	@Override
	public String getFunctionName() {
		return fMethod.getName();
	}

	@Override
	public Object call(Context cx, Scriptable scope, Scriptable scriptThisObj, Object[] args) {
		try {
			return fMarshaller.convertResult(cx, scope, fMethod.invoke(fSubject, fMarshaller.convertArguments(cx, scope, args)));
		} catch (InvocationTargetException e) {
			// Exceptions thrown by the method body arrive wrapped. A RhinoException is rethrown
			// unchanged so script errors keep their type, and anything else becomes a
			// ScriptException around the original cause.
			Throwable targetException = e.getTargetException();
			if (targetException instanceof RhinoException)
				throw (RhinoException) targetException;

			throw new ScriptException(e.getTargetException());
		} catch (Exception e) {
			// Reached for reflection or argument conversion failures rather than for errors from
			// the method body; these are logged before being wrapped.
			ScriptEnginePlugin.log("Failed to call method", e);
			throw new ScriptException(e);
		}
	}

	/**
	 * Only plain calls are supported; using this function with new always fails.
	 */
	@Override
	public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
		throw new ScriptException(String.format("Function '%s' cannot be used as a constructor", getFunctionName()));
	}
}
