package com.ibm.team.jis.lqe;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Filter to set the default encoding for an incoming request.
 */
public class DefaultEncodingFilter
	implements Filter
{
	private String defaultEncoding = null;
	private Boolean override = null;
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException 
	{
		//Get the init parameter values from the filter configuration
		defaultEncoding = filterConfig.getInitParameter("defaultEncoding");
		// A missing "override" parameter parses as false.
		override = Boolean.valueOf(filterConfig.getInitParameter("override"));
	}
	
	/**
	 * Process the request.
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
	    throws IOException, ServletException
	{
		// Without override, only requests that declared no encoding get the default. The filter
		// must run before anything reads parameters or the body, or the encoding has no effect.
		if (override || request.getCharacterEncoding() == null) {
			request.setCharacterEncoding(defaultEncoding);
		}
		
		chain.doFilter(request, response);
	}
	
	/**
	 * Release the resource references.
	 */
	@Override
	public void destroy()
	{
		defaultEncoding = null;
		override = null;
	}
}
