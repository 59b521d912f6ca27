/*
 * Dispatches HTTP data requests to renderers registered under a string id. addRenderer keys a
 * renderer by the "id" entry of its parameters, and handleGet looks the request URI up in that
 * map, renders, copies any response headers and then writes the body to a stream negotiated from
 * the request. POST is handled exactly like GET. removeRenderer takes out one entry mapped to the
 * given renderer.
 */
package com.ibm.team.qp.views.services.internal.rest;

import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.RequestHandler;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.views.services.data.IRenderer;
import com.ibm.team.qp.views.services.data.IResponse;
import com.ibm.team.qp.views.services.internal.data.Request;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DataRequestHandler extends RequestHandler {

	private Map<String, IRenderer> fRenderes = new HashMap<String, IRenderer>();

	public void handleGet(String uri, HttpServletRequest request,
			HttpServletResponse response, ISessionContext sessionContext) throws IOException,
			HttpException {
		try {
			IRenderer renderer = fRenderes.get(uri);
			// A URI with no registered renderer gets a 404 with a localized message, and nothing
			// is rendered.
			if (renderer == null) {
				ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_FOUND, NLS.bind(Messages.getString("DataRequestHandler.RENDERER_NOT_FOUND"), uri)); //$NON-NLS-1$
				return;
			}
			
			IResponse renderingResponse = renderer.render(new Request(request), sessionContext);
			
			// Headers are added before the output stream is obtained and written, because a
			// servlet response cannot take new headers once it is committed.
			Map<String, String> headers = renderingResponse.getResponseHeaders();
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					response.addHeader(header.getKey(), header.getValue());
				}

			}

			OutputStream responseStream = RequestUtil.negotiateOutputStream(request, response);
			renderingResponse.write(responseStream);
		} catch (TeamRepositoryException e) {
			// Repository failures during rendering surface to the caller as IOException.
			throw new IOException(e);
		}

	}

	public void handlePost(String uri, HttpServletRequest request,
			HttpServletResponse response, ISessionContext sessionContext) throws HttpException,
			IOException {
		handleGet(uri, request, response, sessionContext);
	}

	

	public void addRenderer(IRenderer renderer, Map<String, Object> parameters) {
		Object id = parameters.get("id"); //$NON-NLS-1$
		// A missing or non-String id leaves the renderer unregistered; a repeated id replaces the
		// renderer stored earlier.
		if (id instanceof String) {
			fRenderes.put((String) id, renderer);
		}

	}

	public void removeRenderer(IRenderer renderer) {
		// Collection.remove on the values view drops only one entry whose value equals the
		// renderer, if any.
		fRenderes.values().remove(renderer);
	}

}
