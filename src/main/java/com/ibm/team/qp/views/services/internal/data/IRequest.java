/*
 * Abstracts a request's named parameters, read singly or as arrays, plus its servlet request.
 */
package com.ibm.team.qp.views.services.internal.data;

import javax.servlet.http.HttpServletRequest;

/**
 * This class abstracts an HTTP request.
 *
 */
public interface IRequest {

	/**
	 * Renderers check this before reading optional parameters, falling back to defaults.
	 */
	public boolean isParameterSet(String parameter);

	public String getParameter(String parameter);

	public String[] getParameterValues(String parameter);
	
	public HttpServletRequest getServletRequest();

}
