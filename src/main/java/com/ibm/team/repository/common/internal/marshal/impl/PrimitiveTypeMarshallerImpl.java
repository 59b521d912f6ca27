/*
 * Shared base for marshallers of single scalar values. It turns a value into a PrimitiveDataArg
 * that carries the value's string form, tagged with the DataArgType the subclass supplies, or into
 * a NullDataArg when the value is null. Subclasses set the supported type and parse values back.
 * The three-argument demarshal passes its work to their two-argument form. Stream marshalling is
 * not supported, and attribute values go through marshalObjectToString.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.MarshalPackage;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.PrimitiveTypeMarshaller;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;
import com.ibm.team.repository.common.transport.internal.services.NullDataArg;
import com.ibm.team.repository.common.transport.internal.services.PrimitiveDataArg;
import com.ibm.team.repository.common.transport.internal.services.ServicesFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

public abstract class PrimitiveTypeMarshallerImpl extends MarshallerImpl implements PrimitiveTypeMarshaller {

	protected PrimitiveTypeMarshallerImpl() {
		super();
	}

	@Override
	public String getRegistrationName() {
		// The name comes from the type the subclass set. For example, Short.TYPE gives "short" and
		// String.class gives "java.lang.String".
		return getSupportedType().getName();
	}

	@Override
	public DataArg marshalObjectToDataArg(Object object) {
		
		// Null becomes a NullDataArg typed NULL_LITERAL rather than a PrimitiveDataArg, so the
		// receiving side can tell an absent value from an empty one.
		if(object == null) {
			return createNullDataArg();
		}
		
		PrimitiveDataArg argument = ServicesFactory.eINSTANCE.createPrimitiveDataArg();
		
		argument.setType(getSupportedDataArgType());
		// The value travels as its toString text. For example, a Short of 42 becomes "42", which
		// ShortMarshaller reads back with Short.valueOf.
		argument.setValue(object.toString());
		
		return argument;
	}
	
	private DataArg createNullDataArg() {
		NullDataArg argument = ServicesFactory.eINSTANCE.createNullDataArg();
		argument.setType(DataArgType.NULL_LITERAL);
		return argument;
	}

	public Object demarshalDataArgToObject(DataArg dataArg) {
		// This needs a non-null dataArg with a non-null type. NULL_LITERAL maps back to null,
		// which undoes createNullDataArg.
		if (dataArg.getType().equals(DataArgType.NULL_LITERAL)) {
			return null;
		}
		String argType = ((PrimitiveDataArg) dataArg).getValue();
		return Float.valueOf(argType);
	}

	public void marshalObjectToOutputStream(Object instance, OutputStream outputStream)
			throws MarshallingException {
		// All four stream variants throw, so callers must use the DataArg or string forms instead.
		throw new UnsupportedOperationException();
	}

	public void marshalObjectToOutputStream(Object instance, OutputStream outputStream, Charset charset)
			throws MarshallingException {
		throw new UnsupportedOperationException();
	}

	public Object demarshalInputStreamToObject(InputStream inputStream) throws MarshallingException {
		throw new UnsupportedOperationException();
	}

	public Object demarshalInputStreamToObject(InputStream inputStream, Charset charset)
			throws MarshallingException {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 * <p/>
	 * The default implementation of this method derives the string value 
	 * from applying the <code>toString</code> method on the object instance.
	 * Subclasses should override this method as appropriate.
	 */
	public String marshalObjectToString(Object object) throws MarshallingException {
		// A null object throws NullPointerException here. Subclasses such as TimestampMarshaller
		// replace this text form.
		return object.toString();
	}
	
	/**
	 * @see com.ibm.team.repository.common.internal.marshal.Marshaller#marshalAttributeValue(java.lang.Object)
	 */
	@Override
	public Object marshalAttributeValue(Object object) throws MarshallingException {
		// Attribute values are the string form, so any subclass override of marshalObjectToString
		// also decides how attributes are stored.
		return marshalObjectToString(object);
	}

	public Object demarshalDataArgToObject(DataArg dataArg, Class type, List containedReferences) {
		// The type and containedReferences are ignored, because a scalar value holds no references
		// to resolve.
		return demarshalDataArgToObject(dataArg, type);
	}
	
	@Override
	protected EClass eStaticClass() {
		return MarshalPackage.Literals.PRIMITIVE_TYPE_MARSHALLER;
	}
}
