package com.ibm.team.qp.server.util;

import com.ibm.team.json.IJSONSerializable;
import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.serialize.ISerializer2;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.emf.ecore.EObject;

/**
 * ResponseUtil
 */
public class ResponseUtil {
	
	/**
	 * Return true if we know how to serialize the object
	 * @param object The object to serialize
	 * @return true if we know how to serialize
	 */
	public static boolean canSerialize(Object object) {
		// These are the only kinds serialize accepts. The elements of a List are not checked here.
		if (object instanceof IJSONSerializable) {
			return true;
		} else if (object instanceof EObject) {
			return true;
		} else if (object instanceof List<?>) {
			return true;
		}
		return false;
	}
	
    /**
     * Serializes the given objects, and adds the appropriate response encoding and content type headers
     * IJSONSerializable objects will be serialized in JSON. EObject objects or list of EObjects will be
     * serialized using the content type found in the Accept header. 
     * @param object Obejct to serialize
     * @param request HttpServletRequest	
     * @param response HttpServletResponse
     */
    @SuppressWarnings("unchecked")
    public static final void serialize(Object object, HttpServletRequest request, HttpServletResponse response) throws HttpException, IOException {
    	
    	if(!canSerialize(object)) {
    		throw new IllegalArgumentException(object.getClass().getName());
    	}
    	
    	// Headers are set before anything is written, because they cannot change once the response
    	// is committed.
    	OutputStream outputStream = RequestUtil.negotiateOutputStream(request, response);
    	BufferedOutputStream bufStream = new BufferedOutputStream(outputStream);
    	// The output is always UTF-8, matching the charset declared in Content-Type.
    	OutputStreamWriter writer = new OutputStreamWriter(bufStream, HttpUtil.CharsetEncoding.UTF8.toCharset());
    	try {
	    	if (object instanceof IJSONSerializable) {
				ServerHttpUtil.setContentType(HttpUtil.MediaType.JSON, HttpUtil.CharsetEncoding.UTF8, response);
	    		((IJSONSerializable) object).serialize(writer, RequestUtil.inDebugMode(request));
	    	} else {
	    		// Anything that is not IJSONSerializable uses the representation the request asks
	    		// for.
	    		HttpUtil.MediaType mimeType = ServerHttpUtil.getRequestedRepresentation(request);
	    		ServerHttpUtil.setContentType(mimeType,	HttpUtil.CharsetEncoding.UTF8, response);
	    		ISerializer2 serializer = ISerializer2.FACTORY.newInstance(mimeType, RequestUtil.inDebugMode(request), null);
		    	if (object instanceof EObject) { 
		    		serializer.serialize((EObject)object, writer);
	    		} else if (object instanceof List<?>) {
		    		serializer.serialize((List<EObject>)object, writer);
	    		}
	    	}
    	} catch(TeamRepositoryException e) {
			throw RequestUtil.toHttpException(e);
		} finally {
			// Closing the writer flushes the buffer and closes the gzip or servlet stream. This
			// also happens when serialization fails.
			writer.close();
		}
    }

    /**
     * Send an error response to the client
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @param e	the error whose message is sent to the client
     * @param httpErrorCode The http error code
     * @throws HttpException
     * @throws IOException
     */
    public static final void sendError(HttpServletRequest request, HttpServletResponse response, Throwable e, int httpErrorCode) throws HttpException, IOException {
		// Once the response is committed, status and headers can no longer be changed, so the
		// error is not sent.
		if (response.isCommitted()) {
			return;
		}
		String message = e.getMessage();
		// JSON clients get a body with "message" and "code" along with the status. Everyone else
		// gets the container's error response.
		if (HttpUtil.MediaType.JSON.equals(ServerHttpUtil.getRequestedRepresentation(request))) {
			response.setStatus(httpErrorCode);
			JSONObject json = new JSONObject();
			json.put("message", message); //$NON-NLS-1$
			json.put("code", httpErrorCode); //$NON-NLS-1$
			serialize(json, request, response);
		} else {
			ServerHttpUtil.sendError(response, httpErrorCode, message);
		}
    }
  
}
