/*
 * Serves cross-project view descriptors over REST: GET lists the current user's views, POST
 * creates one, PUT updates one and DELETE removes one by the id in the context URL. POST and PUT
 * read the body into a fresh descriptor through getViewDescriptor, pass it to the views service
 * through saveViewDescriptor, then set a URL on the returned descriptor before serializing it
 * back. GET and DELETE call the service directly. Each path turns TeamRepositoryException into an
 * HttpException with RequestUtil.toHttpException. The handler has no fields, and services are
 * looked up on every call.
 */
package com.ibm.team.qp.crossproject.views.services.internal.rest;

import com.ibm.team.qp.crossproject.views.services.internal.ICrossProjectViewsService;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.RequestHandler;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.server.util.ResponseUtil;
import com.ibm.team.qp.views.services.model.ModelFactory;
import com.ibm.team.qp.views.services.model.ViewDescriptor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.serialize.IDeserializer2;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.workitem.service.IAuditableServer;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.emf.ecore.EObject;

public class CrossProjectViewsRestService extends RequestHandler {

    public void handleGet(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext)
        throws HttpException, IOException {
        // The auditable server comes from the session's service provider and is used only to name
        // the current user. The views service comes from the handler's own getService.
        IAuditableServer server = (IAuditableServer) sessionContext.getServiceProvider().getService(IAuditableServer.class);
        ICrossProjectViewsService viewsService = (ICrossProjectViewsService) getService(ICrossProjectViewsService.class);
        try {
            List<ViewDescriptor> viewDescriptors = viewsService.fetchAllViews(server.getUser(), sessionContext);
            // Each listed view gets an item URL built from the collection request URL. For
            // example, a request to .../views with id v1 gives .../views/v1.
            for (ViewDescriptor viewDescriptor: viewDescriptors) {
                setUrlFromCollectionRequest(viewDescriptor, request, sessionContext);
            }
            ResponseUtil.serialize(viewDescriptors, request, response);
        } catch (TeamRepositoryException e) {
            throw RequestUtil.toHttpException(e);
        }
    }
    
    public void handlePost(String contextUrl, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException {
        ViewDescriptor viewDescriptor = getViewDescriptor(request, sessionContext);
        // POST only creates views, so a body that already carries an id is rejected with 405.
        // Updates go through PUT.
        if (viewDescriptor.getId() != null) {
            throw new HttpException(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
        }
        // The descriptor returned by the service replaces the deserialized one, so the URL and the
        // response are built from the saved object.
        viewDescriptor = saveViewDescriptor(viewDescriptor, request, response, sessionContext);
        setUrlFromCollectionRequest(viewDescriptor, request, sessionContext);
        ResponseUtil.serialize(viewDescriptor, request, response);
    }
    
    public void handlePut(String contextUrl, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException {
        // PUT must address an item. A missing or empty context URL, or a body with a missing or
        // empty id, each give 405.
        if (contextUrl == null || contextUrl.isEmpty()) {
            throw new HttpException(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
        }
        ViewDescriptor viewDescriptor = getViewDescriptor(request, sessionContext);
        if (viewDescriptor.getId() == null || viewDescriptor.getId().isEmpty()) {
            throw new HttpException(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
        }
        viewDescriptor = saveViewDescriptor(viewDescriptor, request, response, sessionContext);
        // The request URL already names the item here, so it is used unchanged rather than having
        // the id appended.
        setUrlFromUpdateRequest(viewDescriptor, request, sessionContext);
        ResponseUtil.serialize(viewDescriptor, request, response);
    }
    
    public void handleDelete(String contextUrl, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException {
        if (contextUrl == null || contextUrl.isEmpty()) {
            throw new HttpException(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
        }
        // DELETE reads no body. A descriptor holding only the id from the context URL is passed to
        // the service, and that same minimal descriptor is echoed in the response.
        ViewDescriptor viewDescriptor = ModelFactory.eINSTANCE.createViewDescriptor();
        viewDescriptor.setId(contextUrl);
        try {
            ICrossProjectViewsService viewsService = (ICrossProjectViewsService) getService(ICrossProjectViewsService.class);
            viewsService.deleteView(viewDescriptor, sessionContext);
            ResponseUtil.serialize(viewDescriptor, request, response);
        } catch (TeamRepositoryException e) {
            throw RequestUtil.toHttpException(e);
        }
    }

    private ViewDescriptor getViewDescriptor(HttpServletRequest request, ISessionContext sessionContext) throws HttpException, IOException {
        // The representation is checked before the body is read, so an unsupported media type
        // fails with 406 without consuming input.
        HttpUtil.MediaType mediaType = ServerHttpUtil.getRequestedRepresentation(request);
        if (!IDeserializer2.FACTORY.isSupportedMediaType(mediaType)) {
            throw new HttpException(HttpServletResponse.SC_NOT_ACCEPTABLE);
        }
        ViewDescriptor viewDescriptor = ModelFactory.eINSTANCE.createViewDescriptor();
        try {
            IDeserializer2 deserializer = IDeserializer2.FACTORY.newInstance(mediaType, null);
            // The deserializer fills the freshly created descriptor from the request reader. A
            // parse failure becomes 400 and carries the serializer's message.
            deserializer.deserialize((EObject) viewDescriptor, request.getReader());
        } catch (SerializeException e) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, e.getMessage(), e);
        }
        return viewDescriptor;
    }
    
    private ViewDescriptor saveViewDescriptor(ViewDescriptor viewDescriptor, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws IOException, HttpException {
        try {
        ICrossProjectViewsService viewsService = (ICrossProjectViewsService) getService(ICrossProjectViewsService.class);
        return viewsService.saveView(viewDescriptor, sessionContext);
        } catch (TeamRepositoryException e) {
            throw RequestUtil.toHttpException(e);
        }
    }
    
    private void setUrlFromCollectionRequest(ViewDescriptor viewDescriptor, HttpServletRequest request, ISessionContext sessionContext) throws HttpException {
        // getRequestURL excludes the query string, so the resulting item URL carries no query
        // parameters.
        StringBuffer sb = request.getRequestURL();
        sb.append(new StringBuilder("/").append(viewDescriptor.getId()).toString());
        viewDescriptor.setUrl(sb.toString());
    }

    private void setUrlFromUpdateRequest(ViewDescriptor viewDescriptor, HttpServletRequest request, ISessionContext sessionContext) throws HttpException {
        viewDescriptor.setUrl(request.getRequestURL().toString());
    }
}
