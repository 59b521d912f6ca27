/*
 * Exposes a boolean property through the reflective attribute code, converting between primitive
 * boolean values and the Boolean objects that reflection passes.
 */
package com.ibm.team.apt.internal.client;

public class BooleanAttribute extends Attribute {

	public BooleanAttribute(String name, Class<?> receiverType) {
		super(name, receiverType);
	}

	public BooleanAttribute(String name, Class<?> receiverType, GetterKind getter, SetterKind setter) {
		super(name, receiverType, getter, setter);
	}

	@Override
    protected Class<?> getAttributeType() {
		// The primitive type makes the setter lookup match a method that takes boolean.
		return Boolean.TYPE;
	}

	@Override
    protected Class<?> getAttributeReflectionType() {
		return Boolean.class;
	}

	public void setBooleanValue(Object receiver, boolean value) {
		setValue(receiver, new Boolean(value));
	}

	public boolean getBooleanValue(Object receiver) {
		return ((Boolean) getValue(receiver)).booleanValue();
	}

}
