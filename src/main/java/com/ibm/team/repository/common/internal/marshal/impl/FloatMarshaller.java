/*
 * Converts primitive float values between their object form and the string carried in a primitive
 * data arg. Both demarshalling paths parse with Float.valueOf, and attribute values pass through
 * unmarshalled.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;
import com.ibm.team.repository.common.transport.internal.services.PrimitiveDataArg;

/**
 * FloatMarshaller
 */
public class FloatMarshaller extends PrimitiveTypeMarshallerImpl {
	
	public FloatMarshaller(){
		setMarshallerType(MarshallerType.FLOAT_LITERAL);
		// The primitive float type is registered, not the Float wrapper class.
		setSupportedType(Float.TYPE);
	}
	
	/**
	 * @see com.ibm.team.repository.common.internal.marshal.impl.PrimitiveTypeMarshallerImpl#getSupportedDataArgType()
	 */
	public DataArgType getSupportedDataArgType() {
		return DataArgType.FLOAT_LITERAL;
	}

	/**
	 * @see com.ibm.team.repository.common.internal.marshal.impl.EObjectPrimitiveAttributeMarshallerImpl#marshalAttributeValue(java.lang.Object)
	 */
	public Object marshalAttributeValue(Object value)
			throws MarshallingException {
		// The value is returned as is, with no formatting or conversion.
		return value;
	}

	/**
	 * @see com.ibm.team.repository.common.internal.marshal.impl.PrimitiveTypeMarshallerImpl#demarshalDataArgToObject(com.ibm.team.repository.common.transport.internal.services.DataArg, java.lang.Class)
	 */
	public Object demarshalDataArgToObject(DataArg dataArg, Class targetClass){
		String namedValue = ((PrimitiveDataArg) dataArg).getValue();
		// There is no null guard. A null string makes Float.valueOf throw NullPointerException,
		// and malformed text throws NumberFormatException. Example: "1.5" gives 1.5f.
		return Float.valueOf(namedValue);
	}
		
	/**
	 * @see com.ibm.team.repository.common.internal.marshal.impl.PrimitiveTypeMarshallerImpl#demarshalObjectFromString(java.lang.String)
	 */
	public Object demarshalObjectFromString(String stringValue){
		// Accepts any form Float.valueOf parses, such as "2", "2.0f" or "NaN".
		return Float.valueOf(stringValue);
	}
}
