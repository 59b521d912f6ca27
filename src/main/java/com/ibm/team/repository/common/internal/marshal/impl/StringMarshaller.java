/*
 * Marshals strings as STRING_LITERAL data args. The value text is the string itself, so both
 * directions pass it through unchanged.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;
import com.ibm.team.repository.common.transport.internal.services.PrimitiveDataArg;

public class StringMarshaller extends PrimitiveTypeMarshallerImpl {

	private static final long serialVersionUID = -5557287960156964174L;

	public StringMarshaller() {
		super();
		setSupportedType(String.class);
		setMarshallerType(MarshallerType.STRING_LITERAL);
	}

	@Override
	public DataArgType getSupportedDataArgType() {
		return DataArgType.STRING_LITERAL;
	}

	public Object demarshalDataArgToObject(DataArg dataArg, Class type) {
		String argType = ((PrimitiveDataArg) dataArg).getValue();
		// Nothing is parsed, so a null value text simply comes back as null without a separate
		// check.
		return argType;
	}
	
	public Object demarshalObjectFromString(String string) {
		// The string is returned as given: the same text that marshalObjectToString produced from
		// it.
		return string;
	}

}
