/*
 * A checked exception that adds no behaviour of its own. Each of its four constructors passes the
 * message key, the optional cause and the optional substitutions straight to SGGeneralException.
 */
package com.ibm.team.integration.reporting.common.exceptions;

public class ModelHandleException extends SGGeneralException {

	private static final long serialVersionUID = 1L;

	public ModelHandleException(String exceptionCode_msgKey){
		super(exceptionCode_msgKey);
	}
	
	public ModelHandleException(String exceptionCode_msgKey, String... substitutions){
		super(exceptionCode_msgKey, substitutions);
	}
	
	public ModelHandleException(String exceptionCode_msgKey, Throwable cause){
		super(exceptionCode_msgKey, cause);
	}
	
	public ModelHandleException(String exceptionCode_msgKey, Throwable cause, String... substitutions){
		super(exceptionCode_msgKey, cause, substitutions);
	}

}
