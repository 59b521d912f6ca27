/*
 * Exposes an int property reflectively: the primitive int type finds the setter, while Integer
 * objects are what getValue and setValue check and carry.
 */
package com.ibm.team.apt.internal.client;

public class IntegerAttribute extends Attribute {

	public IntegerAttribute(String name, Class<?> receiverType) {
		super(name, receiverType);
	}

	public IntegerAttribute(String name, Class<?> receiverType, GetterKind getter, SetterKind setter) {
		super(name, receiverType, getter, setter);
	}

	@Override
    protected Class<?> getAttributeType() {
		return Integer.TYPE;
	}

	@Override
    protected Class<?> getAttributeReflectionType() {
		return Integer.class;
	}

	/**
	 * The value is boxed before the reflective call, which unboxes it for the int setter.
	 */
	public void setIntValue(Object receiver, int value) {
		setValue(receiver, new Integer(value));
	}

	public int getIntValue(Object receiver) {
		return ((Integer) getValue(receiver)).intValue();
	}

}
