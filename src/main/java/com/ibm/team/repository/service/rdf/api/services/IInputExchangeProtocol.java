package com.ibm.team.repository.service.rdf.api.services;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

public interface IInputExchangeProtocol {
	
	void processInput(HttpServletRequest request) throws IOException;
	
	/**
	 * When processInput is false, the body is left unread and is reached through getInputStream
	 * instead of getBody.
	 */
	void processInput(HttpServletRequest request, boolean processInput) throws IOException;
	
	/**
	 * @return the params
	 */
	Map<String, String[]> getParamters();
	
	/**
	 * @return the values of the param
	 */
	String[] getParamters(String key);
	
	/**
	 * @return the first value of the param
	 */
	String getParamter(String key);

	
	/**
	 * @return the inputStream
	 */
	ServletInputStream getInputStream();
	
	/**
	 * @return the body
	 */
	public byte[] getBody();


	/**
	 * Clears per-request state so the same instance can take the next request.
	 */
	void cleanup();

}
