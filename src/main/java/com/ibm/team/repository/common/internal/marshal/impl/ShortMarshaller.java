/*
 * Marshals short values as SHORT_LITERAL data args. Their text is parsed back with Short.valueOf.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;
import com.ibm.team.repository.common.transport.internal.services.PrimitiveDataArg;

public class ShortMarshaller extends PrimitiveTypeMarshallerImpl {

	public ShortMarshaller() {
		super();
		setMarshallerType(MarshallerType.SHORT_LITERAL);		
		// Short.TYPE is the primitive short class, so the registration name is "short".
		setSupportedType(Short.TYPE);
	}
	
	@Override
	public DataArgType getSupportedDataArgType() {
		return DataArgType.SHORT_LITERAL;
	}

	public DataArgType getDataArgType() {
		return DataArgType.SHORT_LITERAL;
	}

	public Object demarshalDataArgToObject(DataArg dataArg, Class type) {
		String argType = ((PrimitiveDataArg) dataArg).getValue();
		// A missing value text yields null instead of a NumberFormatException.
		if (argType == null) {
			return null;
		}
		return Short.valueOf(argType);
	} 

	public Object demarshalObjectFromString(String string) {
		// Text that is not a number or is out of range, such as "40000", throws
		// NumberFormatException.
		return Short.valueOf(string);
	}
	
}
