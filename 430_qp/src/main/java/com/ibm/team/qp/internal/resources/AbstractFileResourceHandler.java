/*
 * Streams a static file to the response. handle normalizes the URI and asks the subclass whether
 * it owns it. For caching URIs it lets CachedResourceHandler answer from the ETag. Otherwise
 * render sets headers and write copies the file found by getFileUrl into the negotiated output
 * stream. Subclasses supply only handlesUri and getFileUrl.
 */
package com.ibm.team.qp.internal.resources;

import com.ibm.team.qp.CacheSupport;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.util.RequestUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public abstract class AbstractFileResourceHandler extends AbstractResourceHandler {
	
	@Override
	public boolean handle(String uri, HttpServletRequest request,
	        HttpServletResponse response, ISessionContext sessionContext)
	        throws HttpException {
		try {
	        // Normalization resolves "." and ".." segments, for example "public/a/../b.js" becomes
	        // "public/b.js", before the ownership check.
	        uri = new URI(uri).normalize().toString();
        } catch (URISyntaxException e) {
        	throw new HttpException(HttpServletResponse.SC_BAD_REQUEST);
        }
		if (!handlesUri(uri)) {
			// Returning false lets the caller try another handler.
			return false;
		}

        if (CacheSupport.isCachingUrl(uri)) {
            // CachedResourceHandler returns true only on a 304 or 412 ETag outcome. Otherwise it
            // has already set a one-year Cache-Control header, and the file is sent below under
            // the URI with the caching id removed.
            if (new CachedResourceHandler().handle(uri, request, response, sessionContext)) {
                return true;
            }

            uri = CacheSupport.fromCachingUri(uri);
        }

        render(uri, request, response);
        return true;
	}
	
	protected void render(String uri, HttpServletRequest request, HttpServletResponse response) throws HttpException {
		try {
			updateResponseHeaders(uri, request, response);
	        OutputStream outputStream = RequestUtil.negotiateOutputStream(request, response);
	        write(uri, request,outputStream);
		} catch (IOException e) {
			throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	protected void write(String uri, HttpServletRequest request, OutputStream outputStream) throws HttpException {
    	try {
    		URL fileUrl = getFileUrl(uri);
    		if (fileUrl == null) {
    			// This HttpException is not an IOException, so it passes the catch below and the
    			// 404 survives.
    			throw new HttpException(HttpServletResponse.SC_NOT_FOUND);
    		}

    		InputStream inputStream = fileUrl.openStream();
    		try {
    			IOUtils.copy(inputStream, outputStream);
    		} finally {
    			// Both streams are closed here, so callers must not write to the output stream
    			// after write returns.
    			IOUtils.closeQuietly(inputStream);
    			IOUtils.closeQuietly(outputStream);
    		}
    	} catch (IOException e) {
    		throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    	}
    }
	
	protected abstract boolean handlesUri(String uri);
	
	protected abstract URL getFileUrl(String uri);
}
