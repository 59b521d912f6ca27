package com.ibm.team.jis.lqe;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * HttpServlet's doX methods should be thread safe. Do not make this class @ThreadSafe.
 *
 */
public abstract class AbstractServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}
	
	/*
	 * All unimplemented methods should return 405 (plus an allow header containing 
	 * the implemented request methods)
	 */
	
	@Override
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		setAllowHeader(resp);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		setAllowHeader(resp);
	}

	@Override
	protected void doHead(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		setAllowHeader(resp);
	}

	@Override
	protected void doOptions(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		setAllowHeader(resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		setAllowHeader(resp);
	}

	@Override
	protected void doPut(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		setAllowHeader(resp);
	}

	@Override
	protected void doTrace(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		setAllowHeader(resp);
	}

	/**
	 * Returns an array of HTTP methods that this servlet supports. These are candidates for having an allow header in the response.
	 * @return an array of HTTP methods that this servlet supports (e.g. GET, POST, etc.)
	 */
	protected abstract String[] getAllowedMethods();
		
	/**
	 * Adds an allow header to the response that contains the provided methods.
	 */	
	protected void setAllowHeader(HttpServletResponse response) {
		response.setHeader("Allow", StringUtils.join(getAllowedMethods(), ","));
	}

}
