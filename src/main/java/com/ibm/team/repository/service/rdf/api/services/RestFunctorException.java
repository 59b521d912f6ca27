/*
 * Checked failure type for serving a request. It extends Throwable directly, so it is neither an
 * Exception nor an Error, and callers must catch it by this type or by Throwable.
 */
package com.ibm.team.repository.service.rdf.api.services;

@SuppressWarnings("serial")
public class RestFunctorException extends Throwable {
	
	public RestFunctorException(){
		
	}

	/**
	 * @param detailMessage
	 * @param throwable
	 */
	public RestFunctorException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	
	}

	/**
	 * @param detailMessage
	 */
	public RestFunctorException(String detailMessage) {
		super(detailMessage);
	
	}

	/**
	 * @param throwable
	 */
	public RestFunctorException(Throwable throwable) {
		super(throwable);
	
	}



}
