package com.ibm.team.jfs.app.servlet.util;

import java.util.Enumeration;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

/**
 * A servlet request as text for a debug log: the servlet, the request line, the remote address
 * and the headers. The text is made only when {@link #toString()} is called, so that a logger that
 * drops the message costs nothing.
 */
public final class RequestStringAdapter {

	private final HttpServletRequest request;
	private final HttpServlet servlet;

	private RequestStringAdapter(HttpServletRequest request, HttpServlet servlet) {
		this.request = request;
		this.servlet = servlet;
	}

	/**
	 * @param request the request to describe
	 * @param servlet the servlet that serves it, or null
	 * @return an object whose toString describes the request
	 */
	public static RequestStringAdapter getInstance(HttpServletRequest request, HttpServlet servlet) {
		return new RequestStringAdapter(request, servlet);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (servlet != null) {
			sb.append("Servlet: ").append(servlet.getServletName()).append('\n'); //$NON-NLS-1$
		}
		sb.append(request.getMethod()).append(' ').append(request.getRequestURL());
		String query = request.getQueryString();
		if (query != null) {
			sb.append('?').append(query);
		}
		sb.append(' ').append(request.getProtocol()).append('\n');
		sb.append("Remote address: ").append(request.getRemoteAddr()).append('\n'); //$NON-NLS-1$
		Enumeration<?> names = request.getHeaderNames();
		while (names != null && names.hasMoreElements()) {
			String name = (String) names.nextElement();
			Enumeration<?> values = request.getHeaders(name);
			while (values != null && values.hasMoreElements()) {
				sb.append(name).append(": ").append(values.nextElement()).append('\n'); //$NON-NLS-1$
			}
		}
		return sb.toString();
	}
}
