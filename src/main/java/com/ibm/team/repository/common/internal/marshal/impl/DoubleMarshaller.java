/*
 * Converts double values to and from string-valued primitive data arguments tagged as double
 * literals. Strings are parsed with Double.valueOf, and attribute values pass through unchanged.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;
import com.ibm.team.repository.common.transport.internal.services.PrimitiveDataArg;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Double Marshaller</b></em>'.
 * <!-- end-user-doc -->
 *
 * @extends PrimitiveTypeMarshallerImpl
 */
public class DoubleMarshaller extends PrimitiveTypeMarshallerImpl {

	/**
	 * The constructor.
	 */
	public DoubleMarshaller(){
		super();
		setMarshallerType(MarshallerType.DOUBLE_LITERAL);
		// The supported type is the primitive double class, not the boxed Double class.
		setSupportedType(double.class);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.internal.marshal.impl.MarshallerImpl#getSupportedDataArgType()
	 */
	@Override
	public DataArgType getSupportedDataArgType() {
		return DataArgType.DOUBLE_LITERAL;
	}

	@Override
	public Object marshalAttributeValue(Object propVal) throws MarshallingException {
    	// Attribute values are returned as given, with no conversion.
    	return propVal;
    }

	@Override
	public Object demarshalDataArgToObject(DataArg dataArg, Class parmType) {
		String doubleStr = ((PrimitiveDataArg) dataArg).getValue();
		if (doubleStr == null){
			return null;
		} else {
			// For example, "3.5" becomes a boxed 3.5; a malformed string throws
			// NumberFormatException.
			return Double.valueOf(doubleStr);
		}
	}

	@Override
	public Object demarshalObjectFromString(String string) {
		// Unlike demarshalDataArgToObject, a null string is not mapped to null here;
		// Double.valueOf throws on it.
		return Double.valueOf(string);
	}

} // DoubleMarshaller
