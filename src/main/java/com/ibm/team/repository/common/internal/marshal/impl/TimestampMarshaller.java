/*
 * Marshals java.sql.Timestamp values as TIMESTAMP_LITERAL data args whose text is formatted as RFC
 * 3339 by DateUtils. Reading back goes through the repository EMF factory's timestamp data type.
 * Unlike the base class, null is sent as a timestamp-typed PrimitiveDataArg with a null value
 * rather than a NullDataArg. demarshalDataArgToObject turns that null value back into null.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;
import com.ibm.team.repository.common.transport.internal.services.PrimitiveDataArg;
import com.ibm.team.repository.common.transport.internal.services.ServicesFactory;
import com.ibm.team.repository.common.utils.DateUtils;

import java.sql.Timestamp;

public class TimestampMarshaller extends PrimitiveTypeMarshallerImpl {

	private static final long serialVersionUID = -4781859756326455632L;

	public TimestampMarshaller() {
		super();
		setSupportedType(Timestamp.class);
		setMarshallerType(MarshallerType.TIMESTAMP_LITERAL);
	}

	@Override
	public DataArgType getSupportedDataArgType() {
		return DataArgType.TIMESTAMP_LITERAL;
	}

	public Object demarshalDataArgToObject(DataArg dataArg, Class type) {
		String argType = ((PrimitiveDataArg) dataArg).getValue();
		// This matches marshalObjectToDataArg, which sends null as a null value text. The check
		// keeps such args from reaching the factory parser.
		if (argType == null) {
			return null;
		}
		return demarshalObjectFromString(argType);
	}
	
	public Object demarshalObjectFromString(String string) {
		// Parsing is handed to the factory's string conversion for the Timestamp EDataType, so it
		// must accept the text that convertTimestampToString produces.
		return RepositoryFactory.eINSTANCE.createFromString(RepositoryPackage.eINSTANCE.getTimestamp(), string);
	}

	@Override
	public DataArg marshalObjectToDataArg(Object object) {
		PrimitiveDataArg argument = ServicesFactory.eINSTANCE.createPrimitiveDataArg();
		argument.setType(getSupportedDataArgType());
		// The arg stays typed TIMESTAMP_LITERAL even for null, so the receiver still picks this
		// marshaller and its null check restores the null.
		if(object == null) {
			argument.setValue(null);
		} else {
			argument.setValue(convertTimestampToString((Timestamp)object));
		}
		return argument;
	}

	@Override 
	public String marshalObjectToString(Object object) {
		// The cast throws ClassCastException for anything that is not a Timestamp. Because the
		// base marshalAttributeValue calls this method, attributes get the same RFC 3339 text.
		return convertTimestampToString((Timestamp)object);
	}
	
	private String convertTimestampToString(Timestamp timestamp) {
		return DateUtils.formatTimeRFC3339(timestamp);
	}

}
