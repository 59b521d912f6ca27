package com.ibm.team.repository.common.internal.marshal;

import java.util.ArrayList;
import java.util.Collection;

/**
 * <p>
 * Exception thrown when marshalling or demarshalling fails
 * </p>
 * 
 */
public class MarshallingException extends Exception {

	private static final long serialVersionUID = -7068599227032836423L;
	
	/* Holds the reason code for why the MarshallingException was thrown */
	private MarshallingExceptionReasonCode marshallingExceptionReasonCode_;
	
	/* Holds any nested exceptions */
	private Collection<Exception> nestedExceptions_ = new ArrayList<Exception>(1);

	/**
	 * 
	 * Constructor
	 * 
	 * @param marshallingExceptionReasonCode - MarshallingExceptionReasonCode for the reason of this exception
	 */
	public MarshallingException(MarshallingExceptionReasonCode marshallingExceptionReasonCode) {
		// No message is passed on, so getMessage returns null and the reason code is the only
		// detail.
		this.marshallingExceptionReasonCode_ = marshallingExceptionReasonCode;		
	}

	/**
	 * 
	 * Constructor
	 * 
	 * @param marshallingExceptionReasonCode - MarshallingExceptionReasonCode for the reason of this exception
	 * @param message - description of the failure
	 */
	public MarshallingException(MarshallingExceptionReasonCode marshallingExceptionReasonCode, String message) {
		super(message);
		this.marshallingExceptionReasonCode_ = marshallingExceptionReasonCode;		
	}	

	/**
	 * 
	 * Constructor
	 * 
	 * @param marshallingExceptionReasonCode - MarshallingExceptionReasonCode for the reason of this or nested exception
	 * @param message - description of the failure
	 * @param cause
	 */
	public MarshallingException(MarshallingExceptionReasonCode marshallingExceptionReasonCode, String message, Throwable cause) {
		super(message, cause);
		this.marshallingExceptionReasonCode_ = marshallingExceptionReasonCode;		
	}

	/**
	 * 
	 * Constructor
	 *
	 * @param cause
	 */
	public MarshallingException(Throwable cause) {
		// This leaves the reason code null, so callers of getReasonCode must handle null.
		super(cause);
	}
	
	/**
	 * Returns the backing list itself, not a copy, so items added through it skip the duplicate
	 * check.
	 */
	public Collection getNestedExceptions() {
		return this.nestedExceptions_;
	}
	
	public void addNestedExceptions(Exception nestedException) {
		// contains compares with equals, which Exception does not override, so only the same
		// instance is rejected a second time.
		if (!nestedExceptions_.contains(nestedException)) {
			this.nestedExceptions_.add(nestedException);
		}
	}

	public void removeNestedExceptions(Exception nestedException) {
		this.nestedExceptions_.remove(nestedException);
	}
	
	public void setReasonCode(MarshallingExceptionReasonCode marshallingExceptionReasonCode) {
		this.marshallingExceptionReasonCode_ = marshallingExceptionReasonCode;
	}
	
	public MarshallingExceptionReasonCode getReasonCode() {
		return this.marshallingExceptionReasonCode_;
	}
	
}
