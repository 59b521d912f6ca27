package com.ibm.team.enterprise.metadata.collection.common.transport;

import java.util.List;

/**
 * Holds a String, Boolean, Number or list of nested properties. Every constructor and setter takes
 * one of these, so getValueType gives NOT_SET only for a null value.
 */
public class TransportPropertyValue
{
	public static final int VALUE_TYPE_NOT_SET = -1;
	public static final int VALUE_TYPE_STRING = 0;
	public static final int VALUE_TYPE_BOOLEAN = 1;
	public static final int VALUE_TYPE_NUMBER = 2;
	public static final int VALUE_TYPE_PROPERTY_LIST = 3;
	
	private Object value;
	
	public TransportPropertyValue(String value)
	{
		this.value = value;
	}
	
	public TransportPropertyValue(Boolean value)
	{
		this.value = value;
	}
	
	public TransportPropertyValue(Number value)
	{
		this.value = value;
	}
	
	public TransportPropertyValue(List<TransportProperty> value)
	{
		this.value = value;
	}
	
	/**
	 * returns the value or null if the value is not a boolean
	 * @return
	 */
	public Boolean getBooleanValue()
	{
		if (value instanceof Boolean)
		{
			return (Boolean)value;
		} else
		{
			return null;
		}
	}
	
	/**
	 * returns the value or null if the value is not a number
	 * @return
	 */
	public Number getNumberValue()
	{
		if (value instanceof Number)
		{
			return (Number)value;
		} else
		{
			return null;
		}
	}
	
	/**
	 * return the value or null if this is not a property list
	 * @return
	 */
	public List<TransportProperty> getPropertyList()
	{
		// Any List passes this test and the cast is unchecked. The only List entry points are
		// typed List<TransportProperty>.
		if (value instanceof List<?>)
		{
			return (List<TransportProperty>)value;
		} else
		{
			return null;
		}
	}
	
	/**
	 * Return the value or null if this is not a string property
	 * @return
	 */
	public String getStringValue()
	{
		if (value instanceof String)
		{
			return (String)value;
		} else
		{
			return null;
		}
	}
	
	public Object getValue()
	{
		return value;
	}
	
	/**
	 * return the type of this value
	 * @return
	 */
	public int getValueType()
	{
		if (value == null)
		{
			return VALUE_TYPE_NOT_SET;
		} else if (value instanceof String)
		{
			return VALUE_TYPE_STRING;
		} else if (value instanceof Boolean)
		{
			return VALUE_TYPE_BOOLEAN;
		} else if (value instanceof Number)
		{
			return VALUE_TYPE_NUMBER;
		} else if (value instanceof List<?>)
		{
			return VALUE_TYPE_PROPERTY_LIST;
		} else
		{
			return VALUE_TYPE_NOT_SET;
		}
	}
	
	/**
	 * compare this value with the passed value.
	 * 
	 * @param value2
	 * @return true if the values are of the same type and are equal in contents
	 */
	public boolean equals(TransportPropertyValue value2)
	{
		// checking for null values
		if (getValue() != null && value2.getValue() != null )
		{
			// The switch follows this value's type, not value2's. If either side holds null the
			// result is false, so two unset values are never equal.
			switch(getValueType())
			{
			case VALUE_TYPE_BOOLEAN:
				if (getBooleanValue().booleanValue() == value2.getBooleanValue().booleanValue() )
				{
					return true;
				} else
				{
					return false;
				}
			// number2 is converted to number1's type before comparing, so Integer 5 equals Long 5.
			case VALUE_TYPE_NUMBER:
				Number number1 = getNumberValue();
				Number number2 = value2.getNumberValue();
				
				if (number1 instanceof Integer )
				{
					if (number1.intValue() == number2.intValue() )
					{
						return true;
					} else
					{
						return false;
					}
				} else if (number1 instanceof Short )
				{
					if (number1.shortValue() == number2.shortValue() )
					{
						return true;
					} else
					{
						return false;
					}
				} else if (number1 instanceof Long )
				{
					if (number1.longValue() == number2.longValue() )
					{
						return true;
					} else
					{
						return false;
					}
				} else if (number1 instanceof Float )
				{
					// Bits are compared as Float.equals does, so NaN equals NaN while 0.0f and
					// -0.0f differ. The Double branch behaves the same way.
					if (Float.floatToIntBits(number1.floatValue())  == Float.floatToIntBits(number2.floatValue()) )
					{
						return true;
					} else
					{
						return false;
					}
				} else if (number1 instanceof Double )
				{
					if (Double.doubleToLongBits(number1.doubleValue()) == Double.doubleToLongBits(number2.doubleValue()) )
					{
						return true;
					} else
					{
						return false;
					}
				} else
				{
					// Number classes other than the five above, e.g. BigDecimal, never compare
					// equal.
					return false;
				}
			case VALUE_TYPE_PROPERTY_LIST:
				// compare all the property values
				List<TransportProperty> valueList1 = getPropertyList();
				List<TransportProperty> valueList2 = value2.getPropertyList();
				
				if (valueList1 != null && valueList2 != null )
				{
					// check if the size is the same
					if (valueList1.size() == valueList2.size() )
					{
						// Order is ignored. Each property here must have an equal, by
						// TransportProperty.equals, somewhere in a list of the same size.
						boolean foundIt = false;
						// for each property in list 1 check to see we have it in list 2
						for (TransportProperty prop1 : valueList1 )
						{
							// for each property in list 1 check to see if we have it in list 2
							for (int j=0; j < valueList2.size() && foundIt == false ; j++)
							{
								// check for the same property
								if (prop1.equals(valueList2.get(j)) )
								{
									foundIt = true;
								}
							} // end Property 2
							// check to see the we found the property
							if (!foundIt)
							{
								return false;
							}
							// Reset so the next property searches list 2 from the start.
							foundIt = false;
						} // end for property in List 1
						// all properties found
						return true;
					}
				} // end if PropertyList check
				return false;
			case VALUE_TYPE_STRING:
				// If value2 holds no String, getStringValue gives null, and equals(null) is false.
				return getStringValue().equals(value2.getStringValue());
			default:
				return false;
			}
		}
		
		return false;
	}

	/**
	 * set the value of this object
	 * @param value
	 */
	public void setValue(String value)
	{
		this.value = value;
	}
	
	/**
	 * set the value of this object
	 * @param value
	 */
	public void setValue(Boolean value)
	{
		this.value = value;
	}
	
	/**
	 * set the value of this object
	 * @param value
	 */
	public void setValue(Number value)
	{
		this.value = value;
	}

	/**
	 * set the value of this object
	 * @param value
	 */
	public void setValue(List<TransportProperty> value)
	{
		this.value = value;
	}

}
