/*
 * Dispatches a request to a request handler found from its path. The whole path is tried first as
 * a service key, then the part before the first slash, with the rest passed on as an extended
 * path. Each dispatch gets a fresh session context, which is cleared when the handler returns or
 * throws. Handlers are looked up under a "context" access key property added to those of the base
 * service.
 */
package com.ibm.team.qp.server.internal.routing;

import com.ibm.team.qp.server.IRequestHandler;
import com.ibm.team.qp.server.SessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.qp.transport.IQPRouter;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  QP Router implementation
 */
public class QPRouter extends AbstractService implements IQPRouter {
	
	private static final String FORWARD_SLASH = "/"; //$NON-NLS-1$
		
	@Override
	protected Map<Class<?>, String> getServiceAccessKeyProperties() {
		Map<Class<?>, String> serviceAccessKeyProperties = new HashMap<Class<?>, String>(super.getServiceAccessKeyProperties());
		serviceAccessKeyProperties.put(IRequestHandler.class, "context"); //$NON-NLS-1$
		return serviceAccessKeyProperties;
	}

	public void route(String method, String path, HttpServletRequest request, HttpServletResponse response, IServiceProvider serviceProvider) throws IOException {
		String extendedPath = ""; //$NON-NLS-1$
		// An exact match on the whole path leaves the extended path empty.
		IRequestHandler handler = getService(path, IRequestHandler.class);
		if (handler == null) {
			String requestHandlerId = getRequestHandlerId(path);
			handler = getService(requestHandlerId, IRequestHandler.class);
			if (handler == null) {
				// When neither the full path nor its first segment names a handler, a 404 is sent
				// and no session is created.
				ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_FOUND, NLS.bind(Messages.getString("QPRouter.HANDLER_NOT_FOUND"), path)); //$NON-NLS-1$
				return;
			}
			extendedPath = getExtendedPath(path, requestHandlerId);
		}
		SessionContext sessionContext = newSession(request, serviceProvider);
		try {
			handler.handle(method, extendedPath, request, response, sessionContext);
		} finally {
			// Done in finally so the session is cleared even when the handler throws.
			sessionContext.clear();
		}
	}

	/**
	 * @return a new instance of a server session context
	 */
	private SessionContext newSession(HttpServletRequest request, IServiceProvider serviceProvider) {
		return new SessionContext(serviceProvider, request);
	}
				
	/**
	 * Path "tasks/42" gives "tasks", and a path with no slash is returned whole; a leading slash
	 * would give an empty id.
	 */
	private String getRequestHandlerId(String path) {
		/* request id is a service name, so we should find it */
		String requestType = path;
		int index = path.indexOf(FORWARD_SLASH);
		if (index != -1) {
			requestType = path.substring(0, index);
		}
		return requestType;
	}
	
	/**
	 * For path "tasks/42/edit" and id "tasks" this returns "42/edit", and for "tasks/" it returns
	 * the empty string. Without the equality checks, "tasks" would fail, because substring index 6
	 * exceeds its length of 5.
	 */
	private String getExtendedPath(String path, String handledPath) {
		if (path.equals(handledPath) || path.equals(handledPath + FORWARD_SLASH)) {
			return ""; //$NON-NLS-1$
		}
		return path.substring(handledPath.length() + 1);
	}

}
