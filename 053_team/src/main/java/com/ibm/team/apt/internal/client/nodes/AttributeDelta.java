/*
 * Immutable record of one attribute's change, holding the attribute, its value before the change
 * and its value after.
 */
package com.ibm.team.apt.internal.client.nodes;

import com.ibm.team.apt.internal.client.Attribute;
import com.ibm.team.apt.internal.client.IAttributeDelta;

public class AttributeDelta implements IAttributeDelta {

	private Attribute fAttribute;
	private Object fOldValue;
	private Object fNewValue;

	/**
	 * Values are stored as given, and null is allowed for any of them.
	 */
	public AttributeDelta(Attribute attribute, Object oldValue, Object newValue) {
		fAttribute= attribute;
		fOldValue= oldValue;
		fNewValue= newValue;
	}
	
	@Override
	public Attribute getAttribute() {
		return fAttribute;
	}

	@Override
	public Object getOldValue() {
		return fOldValue;
	}

	@Override
	public Object getNewValue() {
		return fNewValue;
	}
}
