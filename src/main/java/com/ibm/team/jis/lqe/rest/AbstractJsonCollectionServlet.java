/*
 * Base servlet for JSON collections. GET asks the subclass for the member resources and serves
 * them as a JSON array. The collection ETag is an MD5 over the sorted members and Last-Modified is
 * the newest member time; it answers 304 when If-None-Match contains that ETag. POST hands
 * creation to the subclass and answers 201 with a Location built from the request URL and the new
 * member's id. An HttpResponseException becomes a plain-text response with its status code, any
 * other throwable goes to HttpErrorWriter as an internal error, and either is only logged once the
 * response is committed.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.utils.DateUtil;
import com.ibm.team.jis.lqe.AbstractServlet;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONArray;

public abstract class AbstractJsonCollectionServlet extends AbstractServlet {

    private static final long serialVersionUID = 1L;
    private static final Log _logger = LogFactory.getLog(AbstractJsonCollectionServlet.class);

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		try {
			// The Accept header is checked before any subclass work is done.
			if (!RestUtils.verifyAcceptsJson(req)) {
				HttpErrorWriter.notAcceptable(req, resp, Messages.getClientString("AbstractJsonServlet.NotAcceptable", req));
				return;
			}
			List<Resource> members = getResources(req);
			// Only null means 404. An empty list is served as [] with no Last-Modified header.
			if (members == null) {
				HttpErrorWriter.notFound(req, resp, Messages.getClientString("AbstractJsonServlet.NotFound", req), false);
				return;
			}
			// computeCollectionEtag sorts the list in place, so the array written below comes out
			// in that same sorted order.
			String entityTag = computeCollectionEtag(members);
			Timestamp lastModified = getCollectionLastModified(members);
			
			if(req.getHeader("If-None-Match") != null && entityTag != null) {
                String etagInRequest = req.getHeader("If-None-Match");
                // This is a substring test, so a header listing several quoted tags still matches
                // when any one of them equals this ETag.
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
			JSONArray collection = getCollectionAsJsonArray(members);
			collection.write(resp.getWriter());
			resp.flushBuffer();
		} catch (HttpResponseException e) {
			// A committed response can no longer change its status, so the error can only be
			// logged.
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
				_logger.error(Messages.getServerString("AbstractJsonServlet.responseAlreadyConsumed"), t);
			} else {
				HttpErrorWriter.internalError(req, resp, t, false);
			}
		}
	}
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		try {
			if (!RestUtils.verifyContentType(req)) {
				HttpErrorWriter.unsupportedMediaType(req, resp, Messages.getClientString("AbstractJsonServlet.UnsupportedMediaType", req));
				return;
			}
			// On success only the status, Location and ETag are sent; no body is written.
			Resource resource = createResource(req);
			resp.setStatus(HttpServletResponse.SC_CREATED);
			// For example, a request URL ending in /items and a resource id of 7 give a Location
			// ending in /items/7.
			resp.setHeader("Location", String.format("%s/%s", req.getRequestURL(), resource.getId()));
			resp.setHeader("ETag", resource.getETag());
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
				_logger.error(Messages.getServerString("AbstractJsonServlet.responseAlreadyConsumed"), t);
			} else {
				HttpErrorWriter.internalError(req, resp, t, false);
			}
		}
	}
	
	/**
	 * Return null to produce 404. The list must be mutable, because computeCollectionEtag sorts it
	 * and an unmodifiable list would end as a 500.
	 */
	protected abstract List<Resource> getResources(HttpServletRequest req) throws HttpResponseException;

	/**
	 * Must return the created resource with its id and ETag set, or throw an HttpResponseException
	 * carrying the status to send.
	 */
	protected abstract Resource createResource(HttpServletRequest req) throws HttpResponseException;
	
    private JSONArray getCollectionAsJsonArray(List<Resource> members) {
        JSONArray collection = new JSONArray();
        for(Resource member : members){
        	collection.add(member.getEntity());
        }
        return collection;
    }
    
    /**
     * Sorting with Resource's natural order first makes the ETag independent of the order the
     * subclass returned. Each entity's string form is written through Java serialization and the
     * bytes are MD5-hashed to hex, so any change in any member's JSON text changes the tag.
     */
    public static String computeCollectionEtag(List<Resource> members) throws IOException {
    	Collections.sort(members);
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	ObjectOutputStream out = new ObjectOutputStream(baos);
    	for(Resource member : members){
    		out.writeObject(member.getEntity().toString());
    	}
    	byte[] bytes = baos.toByteArray();
        return DigestUtils.md5Hex(bytes);
    }
    
    /**
     * Keeps the latest member timestamp and returns null for an empty list. For example, members
     * at 10:00, 12:00 and 11:00 give 12:00.
     */
    protected Timestamp getCollectionLastModified(List<Resource> members) {
        Timestamp lastTime = null;
        for(Resource member : members){
            if (lastTime == null) {
                //Initialize
                lastTime = member.getLastModified();
            } else {
                if (lastTime.compareTo(member.getLastModified()) < 0 ) {
                    lastTime = member.getLastModified();
                }
            }
        }
        return lastTime;
    }
}
