/*
 * Marshals EMF Enumerator values as their name and rebuilds them from a data arg by reflectively
 * calling the target class's static get(String) method. Writing to a stream writes nothing.
 * Reading from a stream or from a plain string returns null. The data arg path is therefore the
 * only way back to an enumerator, because only it receives the target class needed for the lookup.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;
import com.ibm.team.repository.common.transport.internal.services.PrimitiveDataArg;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Enumerator Marshaller
 */
public class EnumeratorMarshaller extends PrimitiveTypeMarshallerImpl {
	

	/**
	 * Name of the lookup method that getEnumerator asks for. It must take one String parameter and
	 * be declared by the target class itself, because getDeclaredMethod does not search
	 * superclasses.
	 */
	public static final String GETTER_METHOD_NAME = "get";

	/**
	 * Constructor
	 */
	public EnumeratorMarshaller(){
		// The supported type is the Enumerator interface, and canMarshal widens the match to every
		// class that implements it.
		setSupportedType(Enumerator.class);
		setMarshallerType(MarshallerType.ENUMERATOR_LITERAL);		
	}

	/**
	 * @see com.ibm.team.repository.common.internal.marshal.impl.MarshallerImpl#canMarshal(java.lang.Class)
	 */
	public boolean canMarshal(Class objectClass) {
		// Example: a generated enum class implementing Enumerator is accepted, and Enumerator
		// itself is accepted too, since isAssignableFrom is reflexive.
		return Enumerator.class.isAssignableFrom(objectClass);
	}
		
	/**
	 * @see com.ibm.team.repository.common.internal.marshal.impl.PrimitiveTypeMarshallerImpl#getSupportedDataArgType()
	 */
	public DataArgType getSupportedDataArgType() {
		return DataArgType.ENUMERATOR_LITERAL;
	}

	/**
	 * Writes nothing.
	 * 
	 * @see com.ibm.team.repository.common.internal.marshal.impl.MarshallerImpl#marshalObjectToOutputStream(java.lang.Object, java.io.OutputStream)
	 */
	public void marshalObjectToOutputStream(Object anObject,
			OutputStream anOutputStream) throws MarshallingException {
	}

	/**
	 * @see com.ibm.team.repository.common.internal.marshal.impl.PrimitiveTypeMarshallerImpl#marshalObjectToString(java.lang.Object)
	 */
	public String marshalObjectToString(Object object)
			throws MarshallingException {
		// The cast is unchecked, so a non-Enumerator argument throws ClassCastException; the name
		// is returned, not the literal.
		return ((Enumerator)object).getName();
	}

	/**
	 * @see com.ibm.team.repository.common.internal.marshal.impl.MarshallerImpl#demarshalInputStreamToObject(java.io.InputStream)
	 */
	public Object demarshalInputStreamToObject(InputStream anInputStream)
			throws MarshallingException {
		// nothing to do
		return null;
	}

	/**
	 * @see com.ibm.team.repository.common.internal.marshal.impl.MarshallerImpl#demarshalInputStreamToObject(java.io.InputStream, java.nio.charset.Charset)
	 */
	public Object demarshalInputStreamToObject(InputStream inputStream, Charset charset) throws MarshallingException{
		// nothing to do
		return null;
	}	

	/**
	 * @see com.ibm.team.repository.common.internal.marshal.impl.PrimitiveTypeMarshallerImpl#demarshalDataArgToObject(com.ibm.team.repository.common.transport.internal.services.DataArg, java.lang.Class)
	 */
	public Object demarshalDataArgToObject(DataArg dataArg, Class targetClass){
		// The cast to PrimitiveDataArg throws ClassCastException for any other kind of data arg.
		// The raw string is passed on unchanged, so a null value reaches the get method as null.
		String stringValue = ((PrimitiveDataArg) dataArg).getValue();
		return getEnumerator(stringValue, targetClass);
	}
	
	protected List getTopLevelEObjects(DataArg dataArg) {
		// No top-level EObjects are reported for an enumerator data arg; callers receive null, not
		// an empty list.
		return null;
	}


	/**
	 * @see com.ibm.team.repository.common.internal.marshal.impl.PrimitiveTypeMarshallerImpl#demarshalObjectFromString(java.lang.String)
	 */
	public Object demarshalObjectFromString(String stringValue){
		// Returns null for every input, because a bare string carries no target class to resolve
		// the enumerator against.
		return null;
	}

	/**
	 * Internal method to invoke the proper static get method of the Enumerator class
	 * @param enumeratorValue
	 * @param targetClass
	 * @return the enumerator literal for the given value
	 */
	private Enumerator getEnumerator(String enumeratorValue,	Class targetClass) {
		Enumerator enumerator=null;
		try {
			// The method is invoked with a null receiver, so it must be static; for an instance
			// method, invoke throws NullPointerException, which is wrapped below.
			Method enumeratorGetterMethod = targetClass.getDeclaredMethod(GETTER_METHOD_NAME, String.class);
			// Whatever get returns is cast to Enumerator, and a null return passes through as
			// null.
			enumerator = (Enumerator) enumeratorGetterMethod.invoke(null, enumeratorValue);
		} catch (Exception e) {
			// Every reflective failure is rethrown unchecked, so callers see a RuntimeException
			// rather than a MarshallingException. This covers a missing method, denied access, or
			// an exception thrown inside get.
			throw new RuntimeException(e);
		}
		return enumerator;
	}
}
