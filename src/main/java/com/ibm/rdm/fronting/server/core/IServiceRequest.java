package com.ibm.rdm.fronting.server.core;

/**
 * A request to one of the server's services: its type, the parameters it carries, and the means
 * to run it.
 */
public interface IServiceRequest {

	/**
	 * @return the parameters of this request
	 */
	ServiceParams getParameters();

	/**
	 * @return the type of this request
	 */
	IRequestType getRequestType();

	/**
	 * Runs this request.
	 * 
	 * @return the response of the service
	 */
	IServiceResponse execute();

	/**
	 * Runs this request and keeps the request, its response and any error together.
	 * 
	 * @return the exchange
	 */
	IServiceExchange executeWithExchange();
}
