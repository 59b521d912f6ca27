/*
 * Exposes a long property reflectively, using the primitive long type to find the setter and Long
 * objects for the values passed through reflection.
 */
package com.ibm.team.apt.internal.client;

public class LongAttribute extends Attribute {

	public LongAttribute(String name, Class<?> receiverType) {
		super(name, receiverType);
	}

	@Override
    protected Class<?> getAttributeType() {
		return Long.TYPE;
	}

	@Override
    protected Class<?> getAttributeReflectionType() {
		return Long.class;
	}

	public void setLongValue(Object receiver, long value) {
		setValue(receiver, new Long(value));
	}

	public long getLongValue(Object receiver) {
		return ((Long) getValue(receiver)).longValue();
	}

}
