package com.ibm.team.jfs.app;

import com.ibm.team.jfs.app.http.client.handlers.ClientRequestHandler;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet, request and response that the current thread is serving, so that code far from
 * the servlet can reach them. Each thread has its own.
 */
public class ServletThreadContext {

	private static final ThreadLocal<ServletThreadContext> CURRENT = new ThreadLocal<ServletThreadContext>() {
		@Override
		protected ServletThreadContext initialValue() {
			return new ServletThreadContext();
		}
	};

	private HttpServlet servlet;
	private HttpServletRequest servletRequest;
	private HttpServletResponse servletResponse;
	private ClientRequestHandler servletDispatchingHandler;

	/** @return the context of the current thread (never null; its parts are null until set) */
	public static ServletThreadContext getCurrent() {
		return CURRENT.get();
	}

	public HttpServlet getServlet() {
		return servlet;
	}

	public void setServlet(HttpServlet servlet) {
		this.servlet = servlet;
	}

	public HttpServletRequest getServletRequest() {
		return servletRequest;
	}

	public void setServletRequest(HttpServletRequest servletRequest) {
		this.servletRequest = servletRequest;
	}

	public HttpServletResponse getServletResponse() {
		return servletResponse;
	}

	public void setServletResponse(HttpServletResponse servletResponse) {
		this.servletResponse = servletResponse;
	}

	/** @return the handler that dispatches this thread's outgoing requests inside the servlet container, or null */
	public ClientRequestHandler getServletDispatchingHandler() {
		return servletDispatchingHandler;
	}

	public void setServletDispatchingHandler(ClientRequestHandler servletDispatchingHandler) {
		this.servletDispatchingHandler = servletDispatchingHandler;
	}
}
