/*
 * Wraps one property value that may be a Boolean, String, Number or list of IScdProperty entries,
 * kept in a single untyped field. Every constructor and setter replaces null with a default for
 * its kind (false, empty string, 0, empty list), so the field is never null and getType never
 * reaches NOT_SET for these instances. The typed getters return the value only when its runtime
 * class matches and null otherwise, so callers should branch on getType first.
 */
package com.ibm.team.enterprise.scd.internal.common.api;

import com.ibm.team.enterprise.scd.common.api.IScdProperty;
import com.ibm.team.enterprise.scd.common.api.IScdPropertyValue;

import java.util.ArrayList;
import java.util.List;

public class ScdPropertyValue implements IScdPropertyValue {
	/**
	 * Holds one of the four kinds at a time; a setter of another kind changes what getType
	 * reports, e.g. setValue("") after setValue(5) turns NUMBER into STRING.
	 */
	private Object value;

	/**
	 * Constructors are protected, so instances come only from subclasses or code in this package.
	 */
	protected ScdPropertyValue(Boolean value) {
		this.value = (value != null) ? value : new Boolean(false);
	}
    
    protected ScdPropertyValue(String value) {
    	this.value = (value != null) ? value : "";
    }

    protected ScdPropertyValue(Number value) {
    	this.value = (value != null) ? value : new Integer(0);
    }

    protected ScdPropertyValue(List<IScdProperty> value){
    	this.value = (value != null) ? value : new ArrayList<IScdProperty>(); 
    }
    
	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public Type getType() {
		if (value instanceof String) {
			return Type.STRING;
		} else if (value instanceof Boolean) {
			return Type.BOOLEAN;
		} else if (value instanceof Number) {
			return Type.NUMBER;
		} else if (value instanceof List) {
			return Type.PROPERTY_LIST;
		} else {
			return Type.NOT_SET;
		}
	}

	@Override
	public Boolean getBooleanValue() {
		return (value instanceof Boolean) ? (Boolean) value : null;
	}

	@Override
	public Number getNumberValue() {
		return (value instanceof Number) ? (Number) value : null;
	}

	@Override
	public String getStringValue() {
		return (value instanceof String) ? (String) value : null;
	}

	@Override
	public List<IScdProperty> getPropertyList() {
		// The cast is unchecked: any List is handed back as a list of IScdProperty without
		// checking its elements.
		return (value instanceof List) ? (List<IScdProperty>)value : null;
	}

	@Override
	public void setValue(Boolean value) {
		this.value = value != null ? value : new Boolean(false);
	}

	@Override
	public void setValue(Number value) {
		this.value = value != null ? value : new Integer(0);
	}

	@Override
	public void setValue(String value) {
		this.value = value != null ? value : "";
	}

	@Override
	public void setValue(List<IScdProperty> value){
		this.value = (value != null) ? value : new ArrayList<IScdProperty>(); 
	}

	
}
