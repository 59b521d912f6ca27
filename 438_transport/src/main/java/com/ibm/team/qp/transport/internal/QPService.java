/*
 * REST entry point that routes each GET to a pluggable handler chosen by the first path segment of
 * the request uri, passing the rest of the path on. When no handler matches, the default handler
 * gets the full uri, and if there is none either, the client gets 404. A registry lookup failure
 * becomes a 500. A POST carrying the parameter _method=GET is served as a GET; other POSTs go to
 * the base service.
 */
package com.ibm.team.qp.transport.internal;

import com.ibm.team.qp.transport.IQPContext;
import com.ibm.team.qp.transport.RequestHandler;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class QPService extends TeamRawService implements IQPService {
	
	public void perform_GET(String uri, HttpServletRequest httpReq, HttpServletResponse httpResp) throws IOException {
		try {
			// For "reports/summary/1" the id is "reports" and the extended uri "summary/1"; for
			// "reports" or "reports/" the extended uri is empty.
			String requestHandlerId = getRequestHandlerId(uri);
			String extendedUri = getExtendedUri(uri, requestHandlerId);
			RequestHandler requestHandler = RequestHandlersRegistry.getInstance().getRequestHandler(requestHandlerId);
			if ( requestHandler==null ) {
				// fall back to the default request handler
				requestHandler = RequestHandlersRegistry.getInstance().getDefaultRequestHandler();
				extendedUri = uri; // pass full uri to default request handler
			}
			if ( requestHandler==null ) {
				ServerHttpUtil.sendError(httpResp, HttpServletResponse.SC_NOT_FOUND, NLS.bind(Messages.getString("QPService.HANDLER_NOT_FOUND"), requestHandlerId));
				return;
			}
			requestHandler.handleGet(extendedUri, httpReq, httpResp, getQPContext());
		}
		catch (TeamRepositoryException e) {
			ServerHttpUtil.sendError(httpResp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
		}
	}	

	@Override
	public void perform_POST(String uri, HttpServletRequest httpReq, HttpServletResponse httpResp) throws IOException {
		if ( handleMethodOverload(uri, httpReq, httpResp) ) {
			return;
		}
		super.perform_POST(uri, httpReq, httpResp);
	}
	
	/**
	 * Returns true only when the request was answered as a GET; any other _method value, or none,
	 * leaves the POST to the base class.
	 */
	private boolean handleMethodOverload(String uri, HttpServletRequest httpReq, HttpServletResponse httpResp) throws IOException {
		String method = httpReq.getParameter("_method"); //$NON-NLS-1$
		if ( method == null ) {
			return false;
		}
		if ( "GET".equalsIgnoreCase(method)) { //$NON-NLS-1$
			perform_GET(uri, httpReq, httpResp);
			return true;
		}
		return false;
	}
	
	private String getRequestHandlerId(String uri) {
		String requestType = uri;
		int index = uri.indexOf("/"); //$NON-NLS-1$
		if ( index != -1 ) {
			requestType = uri.substring(0, index);
		}
		return requestType;
	}
	
	private String getExtendedUri(String uri, String requestType) {
		if ( uri.equals(requestType) || uri.equals(requestType + "/")) { //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		}
		// Skips the id plus the slash after it; the check above stops this from reading past the
		// end when the uri is the bare id.
		return uri.substring(requestType.length()+1);
	}
	
	private IQPContext getQPContext() {
		return getService(IQPContext.class);
	}
}
