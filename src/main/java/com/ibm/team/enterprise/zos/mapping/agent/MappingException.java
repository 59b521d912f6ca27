package com.ibm.team.enterprise.zos.mapping.agent;

/**
 * MappingException is a checked exception to indicate that mapping process
 * was unsuccessful. It could be validation of the given dataset
 * allocation data is not successful.
 * 
 */

public class MappingException extends Exception {
	
	/**
	 * Keep this value fixed so that serialized instances stay readable across builds.
	 */
	private static final long serialVersionUID = -8892519231065585226L;
	/**
	 * Null unless set through the two-argument constructor. AgentMapping throws with a message
	 * only, so its exceptions carry no attribute ID.
	 */
	private String attributeId;
	
	/**
	 * Instantiates new exception with default values of message and cause.
	 */
	public MappingException() {
		super();
	}
	
	/**
	 * Instantiates new exception with the given message.
	 * 
	 * @param s exception message
	 */
	public MappingException(String s) {
		super(s);
	}
	
	/**
	 * Instantiates new exception with the given message and attribute ID.
	 * 
	 * @param message exception message
	 * @param attributeId attribute ID responsible for validation problem
	 */
	public MappingException(String message, String attributeId) {
		super(message);
		this.attributeId = attributeId;
	}
	
	/**
	 * Returns attribute ID responsible for this exception.
	 *
	 * @return attribute ID responsible for this exception
	 */
	public String getAttributeId() {
		return attributeId;
	}
}
