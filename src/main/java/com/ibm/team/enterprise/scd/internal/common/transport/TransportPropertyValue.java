/*
 * Stores one property value as a plain Object and works out its kind from the runtime type.
 * getValueType tests for null, then String, Boolean, Number and List, in that order. Each typed
 * getter returns null when the value has a different type. The IScdPropertyValue constructor
 * converts a property list recursively, because each TransportProperty it creates builds its own
 * TransportPropertyValue. equals compares two values according to the type of this one.
 */
package com.ibm.team.enterprise.scd.internal.common.transport;

import com.ibm.team.enterprise.scd.common.api.IScdProperty;
import com.ibm.team.enterprise.scd.common.api.IScdPropertyValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class used to hold the value of a property that can be used as a parameter in a service.
 * This class is essentially a tagged value that allows the receiver of the value object to determine the type.
 *
 */
public class TransportPropertyValue {

	/**
	 * Also returned for a value that is none of the four supported types.
	 */
	public static final int VALUE_TYPE_NOT_SET = -1;
	public static final int VALUE_TYPE_STRING = 0;
	public static final int VALUE_TYPE_BOOLEAN = 1;
	public static final int VALUE_TYPE_NUMBER = 2;
	public static final int VALUE_TYPE_PROPERTY_LIST = 3;

	private Object value;

	public TransportPropertyValue(String value) {
		this.value = value;
	}

	public TransportPropertyValue(Boolean value) {
		this.value = value;
	}

	public TransportPropertyValue(Number value) {
		this.value = value;
	}

	public TransportPropertyValue(List<TransportProperty> value) {
		this.value = value;
	}

	public TransportPropertyValue(IScdPropertyValue scdValue) {
		if (scdValue.getType() == IScdPropertyValue.Type.PROPERTY_LIST) {
			value = convertScdPropertyList(scdValue.getPropertyList());
		} else {
			// Any non-list value is stored as returned, so its type decides what getValueType
			// reports.
			value = scdValue.getValue();
		}
	}

	public Boolean getBooleanValue() {
		if (value instanceof Boolean) {
			return (Boolean)value;
		}
		return null;
	}

	public Number getNumberValue() {
		if (value instanceof Number) {
			return (Number)value;
		}
		return null;
	}

	public List<TransportProperty> getPropertyList() {
		// Only the List itself is checked; its elements are cast to TransportProperty without
		// inspection.
		if (value instanceof List<?>) {
			return (List<TransportProperty>)value;
		}
		return null;
	}

	public String getStringValue() {
		if (value instanceof String) {
			return (String)value;
		}
		return null;
	}

	public Object getValue() {
		return value;
	}

	public int getValueType() {
		if (value == null) {
			return VALUE_TYPE_NOT_SET;
		}
		if (value instanceof String) {
			return VALUE_TYPE_STRING;
		}
		if (value instanceof Boolean) {
			return VALUE_TYPE_BOOLEAN;
		}
		if (value instanceof Number) {
			return VALUE_TYPE_NUMBER;
		}
		if (value instanceof List<?>) {
			return VALUE_TYPE_PROPERTY_LIST;
		}
		return VALUE_TYPE_NOT_SET;
	}

	/**
	 * This overloads rather than overrides Object.equals, so collections never call it. A null
	 * value on either side gives false, so two unset values are not equal. A String on this side
	 * against a non-String gives false, because getStringValue returns null.
	 */
	public boolean equals(TransportPropertyValue value2) {
		if (getValue() == null || value2.getValue() == null) {
			return false;
		}
		switch (getValueType()) {
			case VALUE_TYPE_STRING:
				return getStringValue().equals(value2.getStringValue());
			case VALUE_TYPE_BOOLEAN:
				if (getBooleanValue().booleanValue() == value2.getBooleanValue().booleanValue()) {
					return true;
				} else {
					return false;
				}
			case VALUE_TYPE_NUMBER:
				Number number1 = getNumberValue();
				Number number2 = value2.getNumberValue();
				// Numbers are compared at the width of this side's type, so Integer 5 equals Long
				// 5L, because 5L.intValue() is 5.
				if (number1 instanceof Integer) {
					if (number1.intValue() == number2.intValue()) {
						return true;
					} else {
						return false;
					}
				} else if (number1 instanceof Short) {
					if (number1.shortValue() == number2.shortValue()) {
						return true;
					} else {
						return false;
					}
				} else if (number1 instanceof Long) {
					if (number1.longValue() == number2.longValue()) {
						return true;
					} else {
						return false;
					}
				} else if (number1 instanceof Float) {
					// Bit patterns are compared, as in Float.equals, so NaN equals NaN while 0.0f
					// and -0.0f differ.
					if (Float.floatToIntBits(number1.floatValue()) == Float.floatToIntBits(number2.floatValue())) {
						return true;
					} else {
						return false;
					}
				} else if (number1 instanceof Double) {
					if (Double.doubleToLongBits(number1.doubleValue()) == Double.doubleToLongBits(number2.doubleValue())) {
						return true;
					} else {
						return false;
					}
				} else {
					//This should never happen, but just in case i missed a number type.
					return false;
				}
			// Sizes must match, and each element of this list must have an element in value2 with
			// the same qualified name and an equal value. For example, [a=1, b=2] equals [b=2,
			// a=1].
			case VALUE_TYPE_PROPERTY_LIST:
				//Lists are compared without regard to the order of their elements.
				List<TransportProperty> valueList1 = getPropertyList();
				List<TransportProperty> valueList2 = value2.getPropertyList();
				if (valueList1 != null && valueList2 != null && valueList1.size() == valueList2.size()) {
					boolean foundIt = false;
					for (TransportProperty prop1 : valueList1) {
						for (int i=0; i < valueList2.size() && !foundIt; i++) {
							if (prop1.equals(valueList2.get(i))) {
								foundIt = true;
							}
						}
						if (!foundIt) {
							return false;
						}
						// Reset so that the next element of valueList1 starts a new search.
						foundIt = false;
					}
					return true;
				} else {
					return false;
				}
			default:
				return false;
		}
	}

	/**
	 * Replacing the value also changes the type that getValueType reports.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public void setValue(Boolean value) {
		this.value = value;
	}

	public void setValue(Number value) {
		this.value = value;
	}

	public void setValue(List<TransportProperty> value) {
		this.value = value;
	}

	/**
	 * Each IScdProperty becomes a TransportProperty, which marks it user-added when it is not a
	 * scan property and converts its value in turn.
	 */
	private List<TransportProperty> convertScdPropertyList(List<IScdProperty> scdList) {
		List<TransportProperty> transList = new ArrayList<TransportProperty>();
		Iterator<IScdProperty> iter = scdList.iterator();
		IScdProperty scdProp;
		while (iter.hasNext()) {
			scdProp = iter.next();
			transList.add(new TransportProperty(scdProp));
		}
		return transList;
	}
}
