package com.ibm.team.qp.server;

/**
 * Request interface so that we can easily provide a different
 * direct request access mechanism for renderers
 */
public interface IRequest {
	boolean isParameterSet(String name);

	String getParameter(String key);

	String[] getParameterValues(String key);
}
