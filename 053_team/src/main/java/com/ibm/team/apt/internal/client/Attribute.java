/*
 * Reads and writes one named property on objects of a given receiver class through reflection, and
 * caches each accessor method after its first lookup. The getter and setter kinds given to the
 * constructor decide how accessor names are derived from the attribute name. A NONE kind makes the
 * matching getValue or setValue call throw UnsupportedOperationException. Subclasses supply the
 * declared property type, which is used to find the setter, and may supply a boxed type for
 * checking the values that reflection passes in and out.
 */
package com.ibm.team.apt.internal.client;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.Assert;

public abstract class Attribute {

	private String fName;
	private Class<?> fReceiverType;
	private GetterKind fGetterKind;
	/**
	 * Null until the first successful lookup, then reused by every later call.
	 */
	private Method fGetter;
	private SetterKind fSetterKind;
	private Method fSetter;

	public Attribute(String name, Class<?> receiverType) {
		this(name, receiverType, GetterKind.GET, SetterKind.SET);
	}

	public Attribute(String name, Class<?> receiverType, GetterKind getter, SetterKind setter) {
		fName= name;
		fReceiverType= receiverType;
		fGetterKind= getter;
		fSetterKind= setter;
	}

	public String getName() {
		return fName;
	}

	/**
	 * Declared property type, used as the parameter type when the setter is looked up, so a
	 * primitive type here matches a setter that takes a primitive.
	 */
	protected abstract Class<?> getAttributeType();

	/**
	 * The type used during reflection (boxed types replace primitive types).
	 * 
	 * @return type used during reflection
	 */
	protected Class<?> getAttributeReflectionType() {
		return getAttributeType();
	}

	public Object getValue(Object receiver) {
		Method getter= getGetter();
		if (getter == null) {
			throw new UnsupportedOperationException();
		}

		Assert.isTrue(fReceiverType.isInstance(receiver));

		try {
			Object result= getter.invoke(receiver);
			// Reflection returns primitive results boxed, so the result is checked against the
			// reflection type rather than the declared type; a null result passes.
			Assert.isTrue(result == null || getAttributeReflectionType().isInstance(result));
			return result;
		} catch (IllegalArgumentException e) {
			PlanningClientPlugin.log(e);
		} catch (IllegalAccessException e) {
			PlanningClientPlugin.log(e);
		} catch (InvocationTargetException e) {
			PlanningClientPlugin.log(e);
		}

		// Reached only after a reflective failure has been logged; the failed assertion throws, so
		// callers never receive the null below.
		Assert.isTrue(false, "Should never happen"); //$NON-NLS-1$
		return null;
	}

	public void setValue(Object receiver, Object value) {
		Method setter= getSetter();
		if (setter == null) {
			throw new UnsupportedOperationException();
		}

		Assert.isTrue(fReceiverType.isInstance(receiver));
		// isInstance is false for null, so a null value fails this check even for reference-typed
		// attributes.
		Assert.isTrue(getAttributeReflectionType().isInstance(value));

		try {
			setter.invoke(receiver, value);
			return;
		} catch (IllegalArgumentException e) {
			PlanningClientPlugin.log(e);
		} catch (IllegalAccessException e) {
			PlanningClientPlugin.log(e);
		} catch (InvocationTargetException e) {
			PlanningClientPlugin.log(e);
		}

		Assert.isTrue(false, "Should never happen"); //$NON-NLS-1$
		return;
	}

	@Override
    public String toString() {
		return fName;
	}

	private Method getGetter() {
		if (fGetter != null) {
			return fGetter;
		}
		if (fGetterKind == GetterKind.NONE) {
			return null;
		}
		fGetter= resolveGetter(fReceiverType, fName);
		return fGetter;
	}

	private Method getSetter() {
		if (fSetter != null) {
			return fSetter;
		}
		if (fSetterKind == SetterKind.NONE) {
			return null;
		}
		fSetter= resolveSetter(fReceiverType, fName, getAttributeType());
		return fSetter;
	}

	@SuppressWarnings("unchecked")
	protected Method resolveGetter(Class type, String name) {
		try {
			return type.getMethod(fGetterKind.getMethodName(name));
		} catch (SecurityException e) {
			PlanningClientPlugin.log(e);
		} catch (NoSuchMethodException e) {
			PlanningClientPlugin.log(e);
		}

		Assert.isTrue(false, "Should never happen"); //$NON-NLS-1$
		return null;
	}

	@SuppressWarnings("unchecked")
	protected Method resolveSetter(Class type, String name, Class paramType) {
		try {
			return type.getMethod(fSetterKind.getMethodName(name), paramType);
		} catch (SecurityException e) {
			PlanningClientPlugin.log(e);
		} catch (NoSuchMethodException e) {
			PlanningClientPlugin.log(e);
		}

		Assert.isTrue(false, "Should never happen"); //$NON-NLS-1$
		return null;
	}

}
