/*
 * Streams a file from the com.ibm.team.qp OSGi bundle to the response. handle maps the path under
 * public/ via getResourceUrl, render sets UTF-8, status 200 and a content type from the extension,
 * then negotiates the output stream, and write copies the bundle entry into it. handle returns
 * true for any path that reaches render, so a missing file ends as a 404 HttpException rather than
 * false.
 */
package com.ibm.team.qp.internal.resources;

import com.ibm.team.qp.internal.HttpException;
import com.ibm.team.qp.server.internal.RequestUtil;
import com.ibm.team.qp.transport.IServiceProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.Platform;

public class StaticFileResourceHandler extends AbstractResourceHandler implements IResourceHandler {

	@Override
	public boolean handle(String path, HttpServletRequest req, HttpServletResponse resp, IServiceProvider clientServiceProvider) throws HttpException {
		// canonicalize the target URI
		path = getResourceUrl(path);
		render(path, req, resp);
		return true;
	}

	protected void render(final String path, HttpServletRequest req, HttpServletResponse resp) throws HttpException {
		try {
			updateResponseHeaders(path, req, resp);
			final OutputStream out = RequestUtil.negotiateOutputStream(req, resp);
			write(path, req, out);
		} catch (IOException e) {
			throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		
	}

	protected void write(final String path, HttpServletRequest req, final OutputStream out) throws HttpException {
		try {
			final URL fileUrl = getFileUrl(path, req);
			final InputStream in = fileUrl.openStream();
			try {
				IOUtils.copy(in, out);
			} finally {
				IOUtils.closeQuietly(in);
				// The response stream is closed too, so nothing can be written to it after the
				// copy.
				IOUtils.closeQuietly(out);
			}
		} catch (IOException e) {
			throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	private URL getFileUrl(final String path, final HttpServletRequest req) throws HttpException {
		final URL result = Platform.getBundle("com.ibm.team.qp").getEntry(path);
		// Bundle.getEntry gives null when the bundle has no such entry, e.g. no public/app.js.
		if (result == null) throw new HttpException(HttpServletResponse.SC_NOT_FOUND); 
		return result;
	}
}
