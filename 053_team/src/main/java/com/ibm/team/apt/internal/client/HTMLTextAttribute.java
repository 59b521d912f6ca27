/*
 * Attribute for a String-valued property, reached through the default accessor kinds, with typed
 * wrappers around the reflective getValue and setValue.
 */
package com.ibm.team.apt.internal.client;

public class HTMLTextAttribute extends Attribute {

	public HTMLTextAttribute(String name, Class<?> receiverType) {
		super(name, receiverType);
	}

	@Override
    protected Class<?> getAttributeType() {
		return String.class;
	}

	public void setTextValue(Object receiver, String value) {
		setValue(receiver, value);
	}

	public String getTextValue(Object receiver) {
		return (String) getValue(receiver);
	}

}
