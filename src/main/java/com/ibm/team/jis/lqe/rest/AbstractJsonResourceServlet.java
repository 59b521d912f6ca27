/*
 * Base servlet for a single JSON resource. GET and HEAD share one path: after the Accept check the
 * subclass supplies the Resource, whose ETag can produce a 304 for If-None-Match. GET then writes
 * the entity, optionally cut down to the comma-separated fields parameter. PUT needs an explicit
 * If-Match containing the current ETag, fetched through the same getRequestedResource, before it
 * calls updateResource and returns 204 with the new ETag. An HttpResponseException gives its
 * status with a plain-text message, other throwables go to HttpErrorWriter, and after commit
 * errors are only logged.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.utils.DateUtil;
import com.ibm.team.jis.lqe.AbstractServlet;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Arrays;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONObject;

/**
 * Abstract servlet that supports GET, HEAD, and PUT of JSON entities, with Resource digest
 * and concurrency check.
 */
public abstract class AbstractJsonResourceServlet extends AbstractServlet {

    private static final long serialVersionUID = 1L;
	private static final Log _logger = LogFactory.getLog(AbstractJsonResourceServlet.class);

    @Override
	public void doHead(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
	    // HEAD runs the same lookup and sends the same headers but skips writing the entity.
	    handleHeadOrGet(req, resp, true);
	}
	
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
	    handleHeadOrGet(req, resp, false);
	}
	
	private void handleHeadOrGet(HttpServletRequest req, HttpServletResponse resp, boolean isHead) throws IOException {
		try {
			if (!RestUtils.verifyAcceptsJson(req)) {
				HttpErrorWriter.notAcceptable(req, resp, Messages.getClientString("AbstractJsonServlet.NotAcceptable", req));
				return;
			}
			Resource resource = getRequestedResource(req);
			// A null resource means 404 on GET and HEAD.
			if (resource == null) {
				HttpErrorWriter.notFound(req, resp, Messages.getClientString("AbstractJsonServlet.NotFound", req), false);
				return;
			}
			String entityTag = resource.getETag();
			Timestamp lastModified = resource.getLastModified();
			
			if(req.getHeader("If-None-Match") != null && entityTag != null) {
                String etagInRequest = req.getHeader("If-None-Match");
                // This is a substring match, so a list of quoted tags matches if any one of them
                // equals the current ETag.
                if(etagInRequest.contains(entityTag)) {
                    resp.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                    resp.setHeader("ETag", entityTag);
                    if (lastModified != null) {
                        resp.addHeader("Last-Modified", DateUtil.formatTimeRFC822(lastModified));
                    }
                    return;
                }
            }
			resp.setStatus(HttpServletResponse.SC_OK);
			resp.setContentType(ContentType.APPLICATION_JSON.toString());
			resp.setHeader("ETag", entityTag);
			if (lastModified != null) {
			    resp.addHeader("Last-Modified", DateUtil.formatTimeRFC822(lastModified));
			}
			if (!isHead) {
				JSONObject entity = resource.getEntity();
				// For example, fields=status,foo on {"status":"ok","a":1} gives {"status":"ok"}.
				// Unknown names are dropped and names are not trimmed, so "status, a" looks for
				// the key " a".
				String fields = req.getParameter("fields");
				if (fields != null) {
					JSONObject entitySubset = new JSONObject();
					for (String field: Arrays.asList(fields.split(","))) {
						if (entity.containsKey(field))
						    entitySubset.put(field, entity.get(field));
					}
					entity = entitySubset;
				}
				entity.write(resp.getWriter());
			}
			resp.flushBuffer();
		} catch (HttpResponseException e) {
			if (resp.isCommitted()) {
				_logger.error(Messages.getServerString("AbstractJsonServlet.responseAlreadyConsumed"), e);
			} else {
				resp.setStatus(e.getStatusCode());
				resp.setContentType(ContentType.create("text/plain", Consts.UTF_8).toString());
				// A HEAD response carries no body, so the message is logged instead of written.
				if (!isHead) {
				    resp.getWriter().write(e.getMessage());
				    resp.flushBuffer();
				} else {
					//A HEAD response has no body, so log the error on the server side instead
					_logger.error(e.getMessage());
				}
			}
		} catch (Throwable t) {
			if (resp.isCommitted()) {
				_logger.error(Messages.getServerString("AbstractJsonServlet.responseAlreadyConsumed"), t);
			} else {
				HttpErrorWriter.internalError(req, resp, t, false);
			}
		}
	}
	
	@Override
	public void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		try {
			if (!RestUtils.verifyContentType(req)) {
				HttpErrorWriter.unsupportedMediaType(req, resp, Messages.getClientString("AbstractJsonServlet.UnsupportedMediaType", req));
				return;
			}
			String ifMatch = req.getHeader("If-Match");
			// The wildcard is refused too, so a client must quote a real ETag it obtained earlier.
			if (ifMatch == null || ifMatch.equals("*")) {
				// require explicit check for concurrent modification
				HttpErrorWriter.badRequest(req, resp, Messages.getClientString("AbstractJsonServlet.MissingOrInvalidIfMatch", req));
				return;
			}
			// Subclasses must return a resource here, since it is dereferenced without the null
			// check that GET has.
			Resource entity = getRequestedResource(req);
			String entityTag = entity.getETag();
			// For example, If-Match "\"abc\"" contains the tag abc and passes; any other current
			// tag gives 412.
			if (!ifMatch.contains(entityTag)) {
				HttpErrorWriter.preconditionFailed(req, resp, Messages.getClientString("AbstractJsonServlet.OldVersion", req));
				return;
			}
			// The tag check and the update are separate calls, so a subclass that needs atomic
			// updates must check the version again itself, as AppConfigRestServlet does with its
			// versioned set.
			String eTag = updateResource(req);
			resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
			resp.setHeader("ETag", eTag);
		} catch (HttpResponseException e) {
			if (resp.isCommitted()) {
				_logger.error(Messages.getServerString("AbstractJsonServlet.responseAlreadyConsumed"), e);
			} else {
				resp.setStatus(e.getStatusCode());
				resp.setContentType(ContentType.create("text/plain", Consts.UTF_8).toString());
				resp.getWriter().write(e.getMessage());
				resp.flushBuffer();
			}
		} catch (Throwable t) {
			if (resp.isCommitted()) {
				_logger.error("Response writer already consumed, logging error: ", t);
			} else {
				HttpErrorWriter.internalError(req, resp, t, false);
			}
		}
	}

	/**
	 * Called by GET, HEAD and PUT. It supplies the entity, the ETag compared with If-None-Match
	 * and If-Match, and the Last-Modified time.
	 */
	protected abstract Resource getRequestedResource(HttpServletRequest req) throws HttpResponseException;
	
	/**
	 * Called only after If-Match has passed. It must store the request body and return the new
	 * ETag, or throw an HttpResponseException carrying the status to send.
	 */
	protected abstract String updateResource(HttpServletRequest req) throws HttpResponseException;
}
