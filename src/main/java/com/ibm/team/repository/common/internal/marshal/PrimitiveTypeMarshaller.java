package com.ibm.team.repository.common.internal.marshal;

/**
 * Adds demarshalling from a String on top of the Marshaller contract.
 */
public interface PrimitiveTypeMarshaller extends Marshaller {


	/**
	 * Convert from a String object to one of the primitive types
	 * @param objectString
	 * @return the demarshalled object
	 */
	public Object demarshalObjectFromString(String objectString);
}
