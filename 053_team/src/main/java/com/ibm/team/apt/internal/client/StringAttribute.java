/*
 * Reads and writes a String property reflectively; unlike the HTML text variant it also accepts
 * explicit getter and setter kinds.
 */
package com.ibm.team.apt.internal.client;

public class StringAttribute extends Attribute {

	public StringAttribute(String name, Class<?> receiverType) {
		super(name, receiverType);
	}

	public StringAttribute(String name, Class<?> receiverType, GetterKind getter, SetterKind setter) {
		super(name, receiverType, getter, setter);
	}

	@Override
    protected Class<?> getAttributeType() {
		return String.class;
	}

	public void setStringValue(Object receiver, String value) {
		setValue(receiver, value);
	}

	public String getStringValue(Object receiver) {
		return (String) getValue(receiver);
	}

}
