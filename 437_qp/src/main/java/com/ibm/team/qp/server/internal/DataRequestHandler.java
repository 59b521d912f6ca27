/*
 * Serves GET data requests by finding the renderer registered for the resource name, running it on
 * a Request wrapper around the servlet request, copying its headers onto the servlet response and
 * writing its body to the stream from negotiateOutputStream. POST is always answered with 501.
 */
package com.ibm.team.qp.server.internal;

import com.ibm.team.qp.server.IResponse;
import com.ibm.team.qp.server.Renderer;
import com.ibm.team.qp.server.internal.data.renderers.Messages;
import com.ibm.team.qp.server.internal.registry.DataRenderersRegistry;
import com.ibm.team.qp.transport.IQPContext;
import com.ibm.team.qp.transport.RequestHandler;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A server-side request handler for data requests
 *
 */
public class DataRequestHandler extends RequestHandler {

	@Override
	public void handleGet(String resourceName, HttpServletRequest request, HttpServletResponse response, IQPContext context)
			throws IOException {
		final Renderer renderer;
		// Registry and render failures are wrapped in IOException because handleGet may only throw
		// IOException.
		try {
			renderer = DataRenderersRegistry.getInstance().getRenderer(resourceName);
		} catch (TeamRepositoryException e) {
			throw new IOException(e);
		}

		// An unknown resource name gives 404 with the name bound into the message, and nothing is
		// rendered.
		if (renderer == null) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_FOUND, 
					NLS.bind(Messages.getString("DataRequestHandler.RENDERER_NOT_FOUND"), resourceName)); //$NON-NLS-1$
			return;
		}

		final IResponse rendererResponse;
		try {
			rendererResponse = renderer.render(new Request(request), context);
		} catch (TeamRepositoryException e) {
			throw new IOException(e);
		}
		
		// Headers are copied before the body is written, since servlet headers set after the
		// response is committed have no effect; a null map adds none.
		Map<String, String> headers = rendererResponse.getResponseHeaders();
		if (headers != null){
			for (Map.Entry<String, String> header : headers.entrySet()) {
				response.addHeader(header.getKey(), header.getValue());	
			}
		}
		
		rendererResponse.write(negotiateOutputStream(request, response));
	}

	@Override
	public void handlePost(String resourceName, HttpServletRequest request, HttpServletResponse response, IQPContext context)
			throws IOException {
		ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_IMPLEMENTED);
	}
}
