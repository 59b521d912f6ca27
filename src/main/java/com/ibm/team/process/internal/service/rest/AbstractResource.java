package com.ibm.team.process.internal.service.rest;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A handler of the requests on one kind of resource below a {@link AbstractProcessRestService}.
 * The service maps the request's URI to a resource and calls the method of the request's HTTP
 * verb. Each verb answers 405 (method not allowed) with no body unless a subclass overrides it.
 */
public abstract class AbstractResource {

	public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response, IRestServiceContext context) throws TeamRepositoryException {
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	public void head(String relativeUri, HttpServletRequest request, HttpServletResponse response, IServiceContext context) throws TeamRepositoryException {
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	public void post(String relativeUri, HttpServletRequest request, HttpServletResponse response, IServiceContext context) throws TeamRepositoryException {
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	public void put(String relativeUri, HttpServletRequest request, HttpServletResponse response, IServiceContext context) throws TeamRepositoryException {
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	public void delete(String relativeUri, HttpServletRequest request, HttpServletResponse response, IServiceContext context) throws TeamRepositoryException {
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	/**
	 * Sets the status of the response and, when there is a message, writes it as the plain text
	 * body.
	 */
	protected void sendError(HttpServletResponse response, int status, String message) throws TeamRepositoryException {
		response.setStatus(status);
		if (message != null) {
			writePlainTextResponse(response, message);
		}
	}

	/**
	 * Writes the text as the body of the response, as UTF-8 plain text, and closes the body. The
	 * status is left as it is.
	 */
	protected void writePlainTextResponse(HttpServletResponse response, String text) throws TeamRepositoryException {
		writeResponse(response, text, "text/plain;charset=UTF-8"); //$NON-NLS-1$
	}

	/**
	 * Writes the XML document text as the body of the response, as UTF-8 XML, and closes the
	 * body. The status is left as it is.
	 */
	protected void writeXmlResponse(HttpServletResponse response, String xml) throws TeamRepositoryException {
		writeResponse(response, xml, "application/xml;charset=UTF-8"); //$NON-NLS-1$
	}

	private void writeResponse(HttpServletResponse response, String text, String contentType) throws TeamRepositoryException {
		response.setContentType(contentType);
		try {
			ServletOutputStream out = response.getOutputStream();
			try {
				out.write(text.getBytes("UTF-8")); //$NON-NLS-1$
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}
}
