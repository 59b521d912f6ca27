package com.ibm.team.repository.common.internal.marshal;

import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;

/**
 *        <p>
 *        Marshal an Object into an OutputStream and recreate an Object of the same type from an InputStream.
 *        </p>
 */
public interface Marshaller extends EObject {

	/**
	 * A compile-time constant, so classes that use it get the value copied in when they are
	 * compiled. After changing it, recompile every class that reads it, or the old and new values
	 * will both be in use at run time. Every implementation sees it through this interface.
	 */
	public static final String MarshallingVersion = "0.2";
	
	/**
	 * @return The Type of the Marshaller from the enum MarshallerType
	 */
	public MarshallerType getMarshallerType();

	/**
	 * Set the type of the marshaller.
	 * 
	 * @param marshallerType marshaller type to set
	 */
	public void setMarshallerType(MarshallerType marshallerType);
	
	/** 
	 * @return The Type of Object the Marshaller supports. 
	 * */
	public Class getSupportedType();
	
	/** 
	 * The class we can marshal into
	 * */
	public void setSupportedType(Class type);

	/**
	 * The DataArgType counterpart of getSupportedType, for the DataArg path. MarshalFactory can
	 * also be asked for a marshaller by DataArgType, and marshalObjectToDataArg and
	 * demarshalDataArgToObject exchange DataArg instances.
	 */
	public DataArgType getSupportedDataArgType();
	
	/**
	 * @return The registration name of this marshaller
	 */
	public String getRegistrationName();

	/**
	 * @param object the object that may be marshalled
	 * @return true if marshalling is supported on the object
	 */
	public boolean canMarshal(Object object);
	
	
	/**
	 * @param type
	 * @return true if the marshaling is supported on the 
	 * Class type.
	 */
	public boolean canMarshal(Class type);
	
	/**
	 * @param object
	 * @param stream
	 * @throws MarshallingException
	 */
	public void marshalObjectToOutputStream(Object object, OutputStream stream) throws MarshallingException;
	
	/**
	 * @param object
	 * @param stream
	 * @param encoding @see java.nio.charset.Charset#defaultCharset()
	 * @throws MarshallingException
	 */
	public void marshalObjectToOutputStream(Object object, OutputStream stream, Charset encoding) throws MarshallingException;
	
	/**
	 * @param object
	 * @param stream
	 * @param encoding @see java.nio.charset.Charset#defaultCharset()
	 * @param attributes
	 * @throws MarshallingException
	 */
	public void marshalObjectToOutputStream(Object object, OutputStream stream, Charset encoding, Map<String,String> attributes) throws MarshallingException;
	
	/**
	 * @param object
	 * @throws MarshallingException
	 */
	public String marshalObjectToString(Object object) throws MarshallingException;
	
	
	/**
	 * Marshals supported attribute values (defined here as any value which is not
	 * directly allowed as a value in an {@link EObject}.
	 * 
	 * @param value value to marshal
	 * @return marshalled form of the value
	 * @throws MarshallingException when marshalling is unsuccessful
	 */
	public Object marshalAttributeValue(Object value) throws MarshallingException;
	
	/**
	 * 
	 * @param obj Object to Marshall and put in a dataArg
	 * @return the dataArg holding the marshalled object
	 */
	public DataArg marshalObjectToDataArg(Object obj);
	
	/**
	 * @param stream
	 * @throws MarshallingException
	 */
	public Object demarshalInputStreamToObject(InputStream stream) throws MarshallingException;
	
	/**
	 * @param stream
	 * @param encoding @see java.nio.charset.Charset#defaultCharset()
	 * @throws MarshallingException
	 */
	public Object demarshalInputStreamToObject(InputStream stream, Charset encoding) throws MarshallingException;
	
	
	/**
	 * @param data the dataArg to demarshal
	 * @param objectClazz
	 */
	public Object demarshalDataArgToObject(DataArg data, Class objectClazz);
	
	

}
