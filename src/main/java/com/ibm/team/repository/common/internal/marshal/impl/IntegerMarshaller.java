/*
 * Converts primitive int values to and from the decimal string of a primitive data arg. Attribute
 * values pass through unchanged, and demarshalling parses with Integer.valueOf.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;
import com.ibm.team.repository.common.transport.internal.services.PrimitiveDataArg;

/**
 * Marshaller for Integer
 */
public class IntegerMarshaller extends PrimitiveTypeMarshallerImpl {
	
	/**
	 * Serialization version of this class; changing it makes instances serialized before
	 * incompatible.
	 */
	private static final long serialVersionUID = -5052815844177044726L;

	public IntegerMarshaller(){
		setSupportedType(Integer.TYPE);
		setMarshallerType(MarshallerType.INTEGER_LITERAL);
	}

	/**
	 * Delegates to the superclass check against the supported type
	 * @param objectClass
	 */
	public boolean canMarshal(Class objectClass) {
		// Overridden only to delegate, so the superclass check against the primitive int type
		// decides the answer.
		return super.canMarshal(objectClass);
	}

	/**
	 * @see com.ibm.team.repository.common.internal.marshal.impl.PrimitiveTypeMarshallerImpl#getSupportedDataArgType()
	 */
	public DataArgType getSupportedDataArgType() {
		return DataArgType.INTEGER_LITERAL;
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
		// A data arg with no value demarshals to null instead of throwing. A caller that unboxes
		// the result, as the int array marshaller does, gets a NullPointerException.
		if (stringValue == null) return null;
		// Example: "42" gives 42; "4.2", or a value beyond Integer.MAX_VALUE, throws
		// NumberFormatException.
		return Integer.valueOf(stringValue);
	}	

	/**
	 * @see com.ibm.team.repository.common.internal.marshal.impl.PrimitiveTypeMarshallerImpl#demarshalObjectFromString(java.lang.String)
	 */
	public Object demarshalObjectFromString(String stringValue){
		// There is no null guard here, so a null string throws NumberFormatException.
		return Integer.valueOf(stringValue);
	}

}
