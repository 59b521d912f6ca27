/*
 * Base type for pluggable GET and POST handlers, each given the routed path, the servlet request
 * and response, and the service context, plus a helper that picks a gzip or plain output stream
 * for the response body.
 */
package com.ibm.team.qp.transport;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class RequestHandler {
	
	public abstract void handleGet(String uri, HttpServletRequest httpReq, HttpServletResponse httpResp, IQPContext ctx) throws IOException;
	
	public abstract void handlePost(String uri, HttpServletRequest httpReq, HttpServletResponse httpResp, IQPContext ctx) throws IOException;

	/**
	 * Returns a gzip wrapper around the response stream, or the raw stream when the header is
	 * missing or lacks gzip; with gzip the caller must finish or close the returned stream,
	 * because the gzip trailer is only written then.
	 */
	protected OutputStream negotiateOutputStream(HttpServletRequest httpReq, HttpServletResponse httpResp) throws IOException {
		// Check whether the client can accept gzipped response or not
		String acceptEncoding = httpReq.getHeader("Accept-Encoding"); //$NON-NLS-1$
		boolean compress = acceptEncoding != null && acceptEncoding.contains("gzip"); //$NON-NLS-1$
		if ( compress ) {
			httpResp.setHeader("Content-Encoding", "gzip"); //$NON-NLS-1$ //$NON-NLS-2$
			return new GZIPOutputStream(httpResp.getOutputStream());
		}
		else {
			return httpResp.getOutputStream();
		}
	}
}
