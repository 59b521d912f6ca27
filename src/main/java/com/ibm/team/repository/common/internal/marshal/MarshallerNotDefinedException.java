package com.ibm.team.repository.common.internal.marshal;

/**
 * <p>
 * Thrown when no marshaller is defined
 * </p>
 * 
 */
public class MarshallerNotDefinedException extends RuntimeException{
	
	/**
	 * Fixed so the serialized form does not change between builds.
	 */
	private static final long serialVersionUID = 1L;


	/**
	 * 
	 * Constructor
	 * @param message - the exception message
	 * 
	 */
	public MarshallerNotDefinedException(String message) {
		super(message);
	}
}
