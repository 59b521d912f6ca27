/*
 * REST handler for view descriptors scoped to a project area named by the "projectArea" query
 * parameter. GET lists the current user's views through IViewsService and stamps each with its
 * URL; POST creates a view from a deserialized body that carries no id; PUT saves a body that
 * carries an id; DELETE removes the view whose id is the URI. Repository exceptions become
 * HttpExceptions through RequestUtil.toHttpException, and results are written with
 * ResponseUtil.serialize.
 */
package com.ibm.team.qp.views.services.internal.rest;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.RequestHandler;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.server.util.ResponseUtil;
import com.ibm.team.qp.views.services.IViewsService;
import com.ibm.team.qp.views.services.model.ModelFactory;
import com.ibm.team.qp.views.services.model.ViewDescriptor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.serialize.IDeserializer2;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.service.IAuditableServer;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.emf.ecore.EObject;

public class ViewsRestService extends RequestHandler {
	/**
	 * Read by getProjectArea and appended back onto every view URL this class builds.
	 */
	private final String PARAM_PROJECT_AREA = "projectArea"; //$NON-NLS-1$

	public void handleGet(String uri, HttpServletRequest request,
			HttpServletResponse response, ISessionContext sessionContext)
			throws HttpException, IOException {
		
		IAuditableServer auditableServer = (IAuditableServer) sessionContext.getServiceProvider().getService(IAuditableServer.class);
		IViewsService viewsService = (IViewsService) getService(IViewsService.class);
		
		try {
			// getProjectArea throws a 400 before any fetch when the project area parameter is
			// absent.
			List<ViewDescriptor> views = viewsService.fetchAllViews(auditableServer.getUser(), getProjectArea(request), sessionContext);
			for (ViewDescriptor view : views) {
				setUrlFromCollectionRequest(view, request, sessionContext);
			}
			ResponseUtil.serialize(views, request, response);
		} catch (TeamRepositoryException e) {
			throw RequestUtil.toHttpException(e);
		}
		
	}

	public void handlePost(String uri, HttpServletRequest request,
			HttpServletResponse response, ISessionContext sessionContext)
			throws HttpException, IOException {
		ViewDescriptor view = getViewDescriptor(request, sessionContext);
		// Only a null id counts as a new view here; an empty-string id does not take this branch.
		if (view.getId() != null) {
			// If the posted view already has an ID, then 405 (Method Not Allowed)
			throw new HttpException(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		}
		ViewDescriptor createdView = saveViewDescriptor(view, request,
				response, sessionContext);
		// Set the URL on the object to be able to send as response.
		setUrlFromCollectionRequest(createdView, request, sessionContext);
		ResponseUtil.serialize(createdView, request, response);
	}

	public void handlePut(String uri, HttpServletRequest request,
			HttpServletResponse response, ISessionContext sessionContext)
			throws HttpException, IOException {
		if (uri == null) {
			// URI is required for updating view
			throw new HttpException(HttpServletResponse.SC_METHOD_NOT_ALLOWED);

		}
		ViewDescriptor view = getViewDescriptor(request, sessionContext);
		// Both a null and an empty id are rejected, so PUT only updates views that already have an
		// id.
		if (view.getId() == null || view.getId().isEmpty()) {
			// ID is required for updating an existing view
			// This implementation doesn't support creating view with given ID
			throw new HttpException(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		}

		ViewDescriptor createdView = saveViewDescriptor(view, request,
				response, sessionContext);
		// The update request URL already addresses the view itself, so only the project area
		// parameter is appended.
		setUrlFromUpdateRequest(createdView, request, sessionContext);
		ResponseUtil.serialize(createdView, request, response);
	}

	public void handleDelete(String uri, HttpServletRequest request,
			HttpServletResponse response, ISessionContext sessionContext)
			throws HttpException, IOException {
		if (uri == null || uri.isEmpty()) {
			throw new HttpException(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		}
		// The descriptor carries only the id taken from the URI, and this same stub is serialized
		// back as the response.
		ViewDescriptor view = ModelFactory.eINSTANCE.createViewDescriptor();
		view.setId(uri);
		IViewsService viewsService = (IViewsService) getService(IViewsService.class);
		try {
			viewsService.deleteView(view, getProjectArea(request), sessionContext);
			ResponseUtil.serialize(view, request, response);
		} catch (TeamRepositoryException e) {
			throw RequestUtil.toHttpException(e);
		}
	}

	private ViewDescriptor getViewDescriptor(HttpServletRequest request,
			ISessionContext sessionContext) throws HttpException, IOException {
		HttpUtil.MediaType requestedRepresentation = ServerHttpUtil
				.getRequestedRepresentation(request);
		// A representation the deserializer factory cannot read is refused with 406 before the
		// body is touched.
		if (!IDeserializer2.FACTORY.isSupportedMediaType(requestedRepresentation)) {
			throw new HttpException(HttpServletResponse.SC_NOT_ACCEPTABLE);
		}

		ViewDescriptor view = ModelFactory.eINSTANCE.createViewDescriptor();
		try {
			IDeserializer2 deserializer = IDeserializer2.FACTORY
					.newInstance(requestedRepresentation, null);
			// The body is read from the request reader into a fresh descriptor; a
			// SerializeException becomes a 400 carrying the parser's message.
			deserializer.deserialize((EObject) view, request.getReader());
		} catch (SerializeException e) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST,
					e.getMessage(), e);
		}
		return view;
	}

	private ViewDescriptor saveViewDescriptor(ViewDescriptor view,
			HttpServletRequest request, HttpServletResponse response,
			ISessionContext sessionContext) throws IOException, HttpException {
		try {

			IViewsService viewsService = (IViewsService) getService(IViewsService.class);
			IProjectAreaHandle projectArea = getProjectArea(request);

			return viewsService.saveView(view, projectArea, sessionContext);
		} catch (TeamRepositoryException e) {
			throw RequestUtil.toHttpException(e);
		}

	}

	
	private void setUrlFromCollectionRequest(ViewDescriptor view,
			HttpServletRequest request,
			ISessionContext sessionContext) throws HttpException {
		
		// getRequestURL returns the URL without its query string, so appending "?projectArea="
		// below yields a single query; for example ".../views" becomes
		// ".../views/abc?projectArea=" followed by the UUID.
		StringBuffer requestURL = request.getRequestURL();
		requestURL.append("/"+view.getId()); //$NON-NLS-1$
		addProjectAreaParam(requestURL, getProjectArea(request));
		view.setUrl(requestURL.toString());

	}
	
	private void setUrlFromUpdateRequest(ViewDescriptor view,
			HttpServletRequest request,
			ISessionContext sessionContext) throws HttpException {
		
		StringBuffer requestURL = request.getRequestURL();
		addProjectAreaParam(requestURL, getProjectArea(request));
		view.setUrl(requestURL.toString());
		
	}

	private void addProjectAreaParam(StringBuffer requestURL,
			IProjectAreaHandle projectArea) {
		requestURL.append("?" + PARAM_PROJECT_AREA + "=" //$NON-NLS-1$ //$NON-NLS-2$
				+ projectArea.getItemId().getUuidValue());
	}
	
	

	private IProjectAreaHandle getProjectArea(HttpServletRequest request)
			throws HttpException {
		// This check runs before UUID parsing, so a missing parameter yields a 400 with a
		// localized message naming it.
		if (!RequestUtil.isParameterSet(PARAM_PROJECT_AREA, request)) {
			String message = NLS
					.bind(com.ibm.team.qp.views.services.data.renderers.Messages
							.getString("RequestParameters.MISSING_PARAM"), //$NON-NLS-1$
							PARAM_PROJECT_AREA);
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, message);
		}
		
		return (IProjectAreaHandle) IProjectArea.ITEM_TYPE
		.createItemHandle(UUID.valueOf(request
				.getParameter(PARAM_PROJECT_AREA)), null);
	}

}
