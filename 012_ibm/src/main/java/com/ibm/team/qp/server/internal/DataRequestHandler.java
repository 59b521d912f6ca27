/*
 * Answers GET requests in the "data" context. It finds the renderer whose id property equals the
 * URI, renders the wrapped request, copies the response headers and streams the body, gzipped when
 * the client accepts it. All other HTTP methods fall through to the base class, which answers 501.
 */
package com.ibm.team.qp.server.internal;

import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Given an ID, invokes the renderer and writes the response.
 */
public class DataRequestHandler extends RequestHandler {

    
    /**
     * {@inheritDoc}
     */
    public void handleGet(String uri, HttpServletRequest request, HttpServletResponse response, IServiceProvider provider) throws IOException {
        try {
            // This throws IllegalAccessError if the bundle has stopped, because the renderers
            // tracker is then null.
            IRenderer renderer = Activator.INSTANCE.getRenderersTracker().get(uri);
            if(renderer == null) {
                ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_FOUND, NLS.bind(Messages.getString("DataRequestHandler.RENDERER_NOT_FOUND"), uri)); //$NON-NLS-1$
                return;
            }
            // The raw servlet request is wrapped so the renderer sees only the IRequest view.
            IResponse result = renderer.render(new Request(request), provider);
            Map<String, String> headers = result.getResponseHeaders();
            if (headers != null) {
                for(Map.Entry<String, String> header : headers.entrySet()) {
                    // Headers go out before the body is written. Once the output stream has
                    // committed the response, headers added later would have no effect.
                    response.addHeader(header.getKey(), header.getValue());
                }
            }
            // negotiateOutputStream may itself add a Content-Encoding: gzip header before handing
            // back the stream.
            result.write(RequestUtil.negotiateOutputStream(request, response));
        } catch (TeamRepositoryException e) {
            // Rewraps the exception because handleGet may only throw IOException.
            throw new IOException(e);
        }
    }
    
}
