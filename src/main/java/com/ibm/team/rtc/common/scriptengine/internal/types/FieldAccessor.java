/*
 * Exposes a single Java field as a script property. GETTER and SETTER are reflective handles on
 * getValue and setValue, passed to the getter/setter form of defineProperty. Both methods resolve
 * the target object first. They then run the read or write inside the script environment, where
 * the converter for the field's type translates between Java and script values.
 */
package com.ibm.team.rtc.common.scriptengine.internal.types;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverter;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverterFactory;
import com.ibm.team.rtc.common.scriptengine.NamedProperty;
import com.ibm.team.rtc.common.scriptengine.ScriptException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.eclipse.core.runtime.Assert;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Wrapper;

/**
 * NamedProperty for accessing a field.
 */
public class FieldAccessor implements NamedProperty {

	public static final Method GETTER;
	public static final Method SETTER;
	
	static {
		try {
			// Looked up by name and parameter types, so changing the signature of getValue or
			// setValue makes class initialisation fail.
			GETTER= FieldAccessor.class.getMethod("getValue", new Class<?>[] {Scriptable.class}); //$NON-NLS-1$
			SETTER= FieldAccessor.class.getMethod("setValue", new Class<?>[] {Scriptable.class, Object.class}); //$NON-NLS-1$
		}
		catch (Exception e) {
			// should never happen
			throw new RuntimeException(e);
		}
	}

	private final Field fField;
	private final IScriptTypeConverter fConverter;
	private final IScriptEnvironment fScriptEnvironment;

	public FieldAccessor(Field field, IScriptEnvironment scriptEnvironment) {
		fField= field;
		// The converter is chosen once, from the field's declared type.
		fConverter= scriptEnvironment.adapt(IScriptTypeConverterFactory.class).getConverter(field.getType());
		fScriptEnvironment= scriptEnvironment;
	}

	public String getPropertyName() {
		return fField.getName();
	}
	
	public boolean isReadonly() {
		// Final fields are reported as read-only, but setValue itself does not check this.
		return Modifier.isFinal(fField.getModifiers());
	}
	
	public Object getValue(final Scriptable start) {
		final Object subject= getSubject(start);
		return fScriptEnvironment.execute(new IScriptRunnable<Object, RuntimeException>() {
			public Object run(Context cx, Scriptable scope) throws RuntimeException {
				try {
					return fConverter.toScript(cx, scope, fField.get(subject));
				}
				catch (IllegalAccessException e) {
					// Reflective access failures are rethrown as ScriptException, which the
					// RuntimeException-typed runnable can throw.
					throw new ScriptException(e);
				}
			}
		});
	}
	
	public void setValue(final Scriptable start, final Object value) {
		final Object subject= getSubject(start);
		fScriptEnvironment.execute(new IScriptRunnable<Void, RuntimeException>() {
			public Void run(Context cx, Scriptable scope) throws RuntimeException {
				try {
					fField.set(subject, fConverter.toJava(cx, scope, value));
				}
				catch (IllegalAccessException e) {
					throw new ScriptException(e);
				}
				return null;
			}
		});
	}
	
	private Object getSubject(Scriptable start) {
		Object result= null;
		// Static fields need no target and use null. For instance fields, the script object must
		// wrap a Java object of the declaring class, otherwise Assert.isLegal throws.
		if (!Modifier.isStatic(fField.getModifiers())) {
			Assert.isLegal(start instanceof Wrapper);
			result= ((Wrapper)start).unwrap();
			Assert.isLegal(fField.getDeclaringClass().isInstance(result));
		}
		return result;
	}
	
}
