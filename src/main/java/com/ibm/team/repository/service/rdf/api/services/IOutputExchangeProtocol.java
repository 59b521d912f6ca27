/*
 * Contract for collecting response header values, a status and an error code, then applying them
 * to an HttpServletResponse through processOutput.
 */
package com.ibm.team.repository.service.rdf.api.services;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public interface IOutputExchangeProtocol {

	public void processOutput(HttpServletResponse response) throws IOException;

	public abstract void setParamters(
			Map<String, String[]> params);

	public abstract void setParamter(String key, String[] values);

	/**
	 * Stores a single value for the key.
	 */
	public abstract void setParamter(String key, String values);

	public abstract void setStatus(int status);

	public abstract void setError(int error);

	void cleanup();

}
