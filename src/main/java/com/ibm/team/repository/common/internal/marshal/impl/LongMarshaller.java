/*
 * Converts primitive long values to and from the decimal string carried by a primitive data arg,
 * and passes attribute values through unchanged.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;
import com.ibm.team.repository.common.transport.internal.services.PrimitiveDataArg;

public class LongMarshaller extends PrimitiveTypeMarshallerImpl {
	
	/**
	 * Serialization version of this class; changing it makes instances serialized before
	 * incompatible.
	 */
	private static final long serialVersionUID = -1677335951664447699L;

	public LongMarshaller(){
		// The primitive long type is registered, not the Long wrapper class.
		setSupportedType(Long.TYPE);
		setMarshallerType(MarshallerType.LONG_LITERAL);
	}
	
	/**
	 * @see com.ibm.team.repository.common.internal.marshal.impl.PrimitiveTypeMarshallerImpl#getSupportedDataArgType()
	 */
	public DataArgType getSupportedDataArgType() {
		return DataArgType.LONG_LITERAL;
	}

	/**
	 * @see com.ibm.team.repository.common.internal.marshal.impl.EObjectPrimitiveAttributeMarshallerImpl#marshalAttributeValue(java.lang.Object)
	 */
	public Object marshalAttributeValue(Object value)
			throws MarshallingException {
		return value;
	}

	/**
	 * @see com.ibm.team.repository.common.internal.marshal.impl.PrimitiveTypeMarshallerImpl#demarshalDataArgToObject(com.ibm.team.repository.common.transport.internal.services.DataArg, java.lang.Class)
	 */
	public Object demarshalDataArgToObject(DataArg dataArg, Class targetClass) {
		String stringValue = ((PrimitiveDataArg) dataArg).getValue();
		// A data arg with no value yields null rather than an exception.
		if (stringValue == null) return null;
		// Example: "-9000000000" gives that long value, which would not fit in an int; non-numeric
		// text throws NumberFormatException.
		return Long.valueOf(stringValue);
	}
	
	/**
	 * @see com.ibm.team.repository.common.internal.marshal.impl.PrimitiveTypeMarshallerImpl#demarshalObjectFromString(java.lang.String)
	 */
	public Object demarshalObjectFromString(String stringValue){
		// The constructor allocates a new Long on every call, while the data arg path may return
		// cached instances; a null string throws NumberFormatException.
		return new Long(stringValue);
	}
}
