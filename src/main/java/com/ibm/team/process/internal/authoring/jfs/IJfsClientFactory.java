package com.ibm.team.process.internal.authoring.jfs;

import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Builds a process-authoring JFS client bound to one HTTP exchange. What the context argument
 * means is left to each factory.
 */
public interface IJfsClientFactory {

	/**
	 * Create a JFS client which will have the specified HTTP request and response set on it.
	 * @param httpRequest the HTTP request to be set on the JFS client
	 * @param httpResponse the HTTP response to be set on the JFS client
	 * @param context A factory-specific context, if any.
	 */
	public AbstractProcessAuthoringJfsClient createJfsClient(HttpServletRequest httpRequest, HttpServletResponse httpResponse, Object context) throws ProcessAuthoringException;
}
