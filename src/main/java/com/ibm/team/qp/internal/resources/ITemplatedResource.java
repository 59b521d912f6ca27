package com.ibm.team.qp.internal.resources;

import com.ibm.team.qp.internal.HttpException;
import com.ibm.team.qp.transport.IServiceProvider;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * TemplatedResourceHandler calls handlesUri first and calls getETag and write only for accepted
 * paths. getETag must change whenever the output for a path changes; otherwise clients keep
 * receiving 304 for stale content.
 */
public interface ITemplatedResource {

	/**
	 * Prepares the data model and evaluates the template.
	 * 
	 * @param uri
	 *            The target resource URI. The interpretation is as follows: the
	 *            file context is considered the domain root and services
	 *            provided at the context-path are be the service root.
	 * @param req
	 *            The associated HTTP request
	 * @param out
	 *            The output stream to write to
	 * @param clientServiceProvider
	 *            The service provider of the client
	 * @throws HttpException
	 */
	void write(String uri, HttpServletRequest req, OutputStream out, IServiceProvider clientServiceProvider) throws HttpException;

	/**
	 * Whether this object handle the specified <code>path</code>.
	 * Prerequisite: <code>path</code> must be normalized (wrt current
	 * platform) and must NOT have a leading slash '/'.
	 * 
	 * @param path A URI path
	 * @return <code>true</code> if this handler can support this path; <code>false</code> otherwise.
	 */
	boolean handlesUri(String path);

	/** Retrieves the template content unique-id */
	String getETag(String uri, HttpServletRequest req);

}
