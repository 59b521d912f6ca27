/*
 * Adapts an HttpServletRequest to IRequest, passing parameter and header lookups straight to the
 * servlet request.
 */
package com.ibm.team.qp.server.internal;

import com.ibm.team.qp.server.IRequest;

import javax.servlet.http.HttpServletRequest;

/**
 * Request backed by an HttpServletRequest, giving renderers
 * direct access to the request parameters
 * 
 */
public class Request implements IRequest {

	private final HttpServletRequest fRequest;
	
	public Request(HttpServletRequest request){
		super();
		fRequest = request;
	}
	
	public String getParameter(String key){
		return fRequest.getParameter(key);
	}
	
	public String[] getParameterValues(String key) {
		return fRequest.getParameterValues(key);
	}
	
	public String getAcceptType(){
		return fRequest.getHeader("Accept"); //$NON-NLS-1$
	}

	/**
	 * A key counts as set with a non-empty first value or any values at all, so "?x=" is set
	 * through the second check, as the servlet returns a one-element array holding an empty
	 * string.
	 */
	@Override
	public boolean isParameterSet(String key) {
		String value = getParameter(key);
		if (value != null && !value.isEmpty()) {
			return true;
		}
		String[] values = getParameterValues(key);
		if (values != null && values.length > 0) {
			return true;
		}
		return false;
	}
}
