/*
 * Routes GET requests by their first path segment to the IRequestHandler registered with that
 * context id, passing on the rest of the path. A POST carrying _method=GET is handled as a GET,
 * and other POSTs go to the inherited handling.
 */
package com.ibm.team.qp.transport.internal;

import com.ibm.team.qp.transport.IQPServlet;
import com.ibm.team.qp.transport.IRequestHandler;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class QPServlet extends TeamRawService implements IQPServlet {

    public void perform_GET(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // For "foo/bar/baz" the id is "foo" and the handler receives "bar/baz"; for "foo" alone it
        // receives "".
        String requestHandlerId = getRequestHandlerId(uri);
        String extendedUri = getExtendedUri(uri, requestHandlerId);
        IRequestHandler requestHandler = Activator.INSTANCE.getRequestHandlerTracker().get(requestHandlerId);
        if (requestHandler == null) {
        	// No handler is registered under that id, so the client gets a 404 naming it.
        	ServerHttpUtil.sendError(resp, 404, NLS.bind(Messages.getString("QPServlet.HANDLER_NOT_FOUND"), requestHandlerId)); //$NON-NLS-1$
        	return;
        }
        requestHandler.handleGet(extendedUri, req, resp, getServiceProvider());
    }

    @Override
	public void perform_POST(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
    	if (handleMethodOverload(uri, req, resp)) {
    		return;
    	}
    	super.perform_POST(uri, req, resp);
    }

	private boolean handleMethodOverload(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// The override is read from the request parameters, and "GET" matches case-insensitively.
		String method = req.getParameter("_method"); //$NON-NLS-1$
		if (method == null) {
			return false;
		}
		if ("GET".equalsIgnoreCase(method)) { //$NON-NLS-1$
			perform_GET(uri, req, resp);
			return true;
		}
		// Other _method values are not treated as overrides and fall through to the normal POST.
		return false;
	}

	private String getRequestHandlerId(String uri) {
		String requestType = uri;
        // Only the first slash counts, so a uri starting with "/" gives an empty id.
        int index = uri.indexOf("/"); //$NON-NLS-1$
        if (index != -1) {
            requestType = uri.substring(0, index);
        }
		return requestType;
	}

	/**
	 * by convention, the request handler has not yet parsed the requestType so pass the uri
	 * without the request type */
	private String getExtendedUri(String uri, String requestType) {
		// Both "foo" and "foo/" leave nothing for the handler.
		if ((uri.equals(requestType)) || (uri.equals(requestType + "/"))) { //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		} else {
			// Skips the id and its slash: "foo/bar" with id "foo" gives "bar".
			uri = uri.substring(requestType.length() + 1);
		}
		return uri;
	}

	private IServiceProvider getServiceProvider() {
		return (IServiceProvider) getService(IServiceProvider.class);
	}
	
}
