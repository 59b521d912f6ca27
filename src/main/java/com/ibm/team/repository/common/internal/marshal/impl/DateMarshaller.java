/*
 * Converts java.util.Date values to and from string-valued primitive data arguments tagged as date
 * literals. Marshalling formats with the first entry of SafeSimpleDataFormat.DATE_FORMATS.
 * Demarshalling hands the string to SafeSimpleDataFormat.convertStringToDate, so the data-argument
 * path and the plain string path parse in the same way. On the data-argument path, a null date
 * maps to a null value in both directions.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.util.SafeSimpleDataFormat;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;
import com.ibm.team.repository.common.transport.internal.services.PrimitiveDataArg;
import com.ibm.team.repository.common.transport.internal.services.ServicesFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Date Marshaller</b></em>'.
 * <!-- end-user-doc -->
 *
 * @extends PrimitiveTypeMarshallerImpl
 *
 */
public class DateMarshaller extends PrimitiveTypeMarshallerImpl {

	/**
	 * The constructor.
	 */
	public DateMarshaller(){
		super();
		setSupportedType(Date.class);
		// The marshaller type is a timestamp literal, while the data argument tag below is a date
		// literal; the two come from separate enumerations.
		setMarshallerType(MarshallerType.TIMESTAMP_LITERAL);
	}

	@Override
	public DataArgType getSupportedDataArgType() {
		return DataArgType.DATE_LITERAL;
	}

	@Override
	public DataArg marshalObjectToDataArg(Object anInstance) {
		PrimitiveDataArg primitiveDataArg = ServicesFactory.eINSTANCE.createPrimitiveDataArg();
		primitiveDataArg.setType(getSupportedDataArgType());
		// Null is kept as a null string rather than formatted, and demarshalDataArgToObject maps
		// it back to null.
		if (anInstance == null){
			primitiveDataArg.setValue(null);
		} else {
			// Only the first pattern in the list is used for output, so the string layout depends
			// on that list's order.
			SimpleDateFormat formatter = (SimpleDateFormat) SafeSimpleDataFormat.DATE_FORMATS.get(0);
			primitiveDataArg.setValue(formatter.format(anInstance));
		}

		return primitiveDataArg;
	}


	@Override
	public String marshalObjectToString(Object value) throws MarshallingException {
		SimpleDateFormat formatter = (SimpleDateFormat) SafeSimpleDataFormat.DATE_FORMATS.get(0);
		// The value goes to the formatter without the null check used in marshalObjectToDataArg.
		return formatter.format(value);
	}

	@Override
	public Object demarshalDataArgToObject(DataArg dataArg, Class parmType) {
		// The cast requires a PrimitiveDataArg.
		String dateString = ((PrimitiveDataArg) dataArg).getValue();
		if (dateString == null){
			return null;
		}
		return demarshalObjectFromString(dateString);
	}

	@Override
	public Object demarshalObjectFromString(String stringRep) {
		return SafeSimpleDataFormat.convertStringToDate(stringRep);
	}


} // DateMarshaller
