package com.ibm.rdm.fronting.server.core;

/**
 * A request that has been run, with its response, or the error it ended with.
 */
public interface IServiceExchange {

	/**
	 * @return the request that was run
	 */
	IServiceRequest getRequest();

	/**
	 * @return the response of the request
	 */
	IServiceResponse getResponse();

	/**
	 * @return the error the request ended with, or <code>null</code> when it succeeded
	 */
	Throwable getError();
}
