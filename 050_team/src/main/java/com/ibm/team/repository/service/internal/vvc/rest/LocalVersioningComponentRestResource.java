/*
 * Answers GET on the exact path "components" with one component, chosen by the componentUri query
 * parameter and serialized as JSON. The lookup goes through the base class; a repository failure
 * becomes 500 and an unknown component 404, each sent as an HTTP error rather than thrown.
 */
package com.ibm.team.repository.service.internal.vvc.rest;

import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.server.RestException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.vvc.AbstractLocalVersioningRestResource;
import com.ibm.team.repository.service.vvc.ILocalVersioningRestService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LocalVersioningComponentRestResource extends AbstractLocalVersioningRestResource
		implements ILocalVersioningRestResource {

	public static final String COMPONENT_ROOT_PATH = "components";

	private static final String PARAM_COMPONENT_URI = "componentUri";

	public LocalVersioningComponentRestResource(ILocalVersioningRestService serviceContext) {
		super(serviceContext);
	}

	/**
	 * Exact match only, so "components/x" is not handled here.
	 */
	public static boolean canHandleResource(String resourceUri) {
		return COMPONENT_ROOT_PATH.equals(resourceUri);
	}

	@Override
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {

		String componentUri = request.getParameter(PARAM_COMPONENT_URI);
		if (componentUri == null) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST,
					"componentUri cannot be null");
		}

		try {
			LocalVersioningRestResourceBeans.ComponentDataBean responseBean = getComponent(componentUri);

			serializeComponentData(response, responseBean, null);

		} catch (RestException e) {
			ServerHttpUtil.sendError(response, e.getStatus(), e.getMessage());
		} catch (SerializeException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					e.getMessage());
		}
	}

	/**
	 * Wraps any TeamRepositoryException as 500 and turns a null bean into a 404 that names the
	 * URI, so perform_GET sees only success or a RestException.
	 */
	private LocalVersioningRestResourceBeans.ComponentDataBean getComponent(String componentUri)
			throws RestException {

		LocalVersioningRestResourceBeans.ComponentDataBean response = null;
		try {
			response = getComponentDataBean(componentUri);
		} catch (TeamRepositoryException e) {
			throw new RestException(500, e);
		}
		if (response == null) {
			throw new RestException(404, "Component not found: " + componentUri, new Object[0]);
		}
		return response;
	}

}
