package com.ibm.team.rtc.common.scriptengine.internal.types;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.NamedFunction;
import com.ibm.team.rtc.common.scriptengine.ScriptException;
import com.ibm.team.rtc.common.scriptengine.internal.marshaller.IInvocationMarshaller;
import com.ibm.team.rtc.common.scriptengine.internal.marshaller.StandardMethodInvocationMarshaller;
import com.ibm.team.rtc.common.scriptengine.internal.util.ExceptionHelper;
import com.ibm.team.rtc.common.scriptengine.internal.util.IScriptingHelper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Script function that invokes one Java method, either static or on the receiver's unwrapped
 * object.
 */
public abstract class AbstractWrapperFunction extends BaseFunction implements NamedFunction {

	protected final Method fMethod;
	private final IInvocationMarshaller fMarshaller;
	
	public AbstractWrapperFunction(Method method, IScriptEnvironment scriptEnvironment) {
		fMethod= method;
		fMarshaller= new StandardMethodInvocationMarshaller(fMethod, scriptEnvironment);
		scriptEnvironment.adapt(IScriptingHelper.class).initPrototypeAndScope(this);
	}

	// Function methods

	@Override
	public int getArity() {
		return fMarshaller.getArity();
	}
	
	@Override
	public int getLength() {
		return fMarshaller.getArity();
	}
	
	public String getFunctionName() {
		return fMethod.getName();
	}
	
	@Override
	public Object call(Context cx, Scriptable scope, Scriptable scriptThisObj, Object[] args) {
		Object thisObject= null;
		// Static methods get a null target. Instance methods need a receiver of the declaring
		// class, which is checked before invoking.
		if (!Modifier.isStatic(fMethod.getModifiers())) {
			thisObject= getThisObject(scriptThisObj);
			if (!fMethod.getDeclaringClass().isInstance(thisObject)) {
				throw new IllegalInvocationTargetException(thisObject, this);
			}
		}
		try {
			return fMarshaller.convertResult(cx, scope, 
					fMethod.invoke(thisObject, fMarshaller.convertArguments(cx, scope, args)));
		}
		catch (IllegalAccessException iae) {
			// A public method can still fail access checks when reached on an anonymous class
			// instance. Access is then enabled on the shared fMethod, which stays in effect for
			// later calls, and the call is retried once.
			if (thisObject != null && thisObject.getClass().isAnonymousClass() && Modifier.isPublic(fMethod.getModifiers())) {
				fMethod.setAccessible(true);
				try {
					return fMarshaller.convertResult(cx, scope, 
							fMethod.invoke(thisObject, fMarshaller.convertArguments(cx, scope, args)));
				}
				catch (Exception e) { // try to convert to a runtime exception. this method may not throw a checked exception
					throw ExceptionHelper.handle(e);
				}
			}
			throw ExceptionHelper.handle(iae);
		}
		catch (Exception e) { // try to convert to a runtime exception. this method may not throw a checked exception
			throw ExceptionHelper.handle(e);
		}
	}
	
	@Override
	public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
		throw new ScriptException(String.format("Function '%s' cannot be used as a constructor", getFunctionName())); //$NON-NLS-1$
	}
	
	/**
	 * Finds the target instance that the function will be invoked on.
	 * @param scriptThisObj The object from script land.
	 * @return The object to be used from java land.
	 */
	protected abstract Object getThisObject(Object scriptThisObj);

}
