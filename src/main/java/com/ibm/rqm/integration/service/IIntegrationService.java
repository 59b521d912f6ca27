package com.ibm.rqm.integration.service;

import java.net.URI;
import java.util.Map;

import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IURIHandler;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
import com.ibm.rqm.integration.service.IntegrationFrameworkConstants.ProcessResourceType;
import com.ibm.rqm.integration.service.IntegrationFrameworkConstants.ResourceType;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The integration service: answers requests for the resources of the project areas through the
 * URI handlers registered for each resource type, and builds the URIs of those resources.
 */
public interface IIntegrationService {

	/**
	 * @param resourceType the resource type, e.g. "testscript"
	 * @param method the HTTP method, e.g. "GET"
	 * @return the handler registered for that resource type and method, or null
	 */
	@SuppressWarnings("rawtypes")
	IURIHandler getHandler(String resourceType, String method);

	/**
	 * @return the item that the URI names, through the GET handler of its resource type
	 */
	IItemHandle resolve(IIntegrationServiceURI uri) throws TeamRepositoryException;

	/**
	 * @return the integration service URI of an absolute URI of the service
	 */
	IIntegrationServiceURI resolveHref(URI uri) throws IntegrationServiceURIException;

	/**
	 * @return the URI of the resource of that type that stands for the item
	 */
	IIntegrationServiceURI resolveHandle(IItemHandle handle, IProjectAreaHandle projectArea, ResourceType resourceType,
			Map<String, String[]> parameterMap) throws TeamRepositoryException;

	/**
	 * @return the URI of the feed of the resources of that type in the project area
	 */
	IIntegrationServiceURI createFeedURI(IProjectAreaHandle projectAreaHandle, String resourceType,
			Map<String, String[]> parameterMap) throws IntegrationServiceURIException;

	IIntegrationServiceURI createExternalIdURI(IProjectAreaHandle projectAreaHandle, String resourceType, String externalId,
			Map<String, String[]> parameterMap) throws IntegrationServiceURIException;

	IIntegrationServiceURI createInternalIdURI(IProjectAreaHandle projectAreaHandle, String resourceType, int internalId,
			Map<String, String[]> parameterMap) throws IntegrationServiceURIException;

	/**
	 * @return the URI of the stylesheet form of a resource
	 */
	IIntegrationServiceURI createStylesheetURI(IIntegrationServiceURI resourceUri, Map<String, String[]> parameterMap)
			throws IntegrationServiceURIException;

	/**
	 * @return the URI of a process resource (e.g. a workflow state) of the project area, named by its keys
	 */
	String createProcessResourceURI(IProjectAreaHandle projectAreaHandle, ProcessResourceType resourceType,
			String... processItemKeys);

	/**
	 * @return the repository's location of the item
	 */
	String createItemHandleUri(IItemHandle itemHandle) throws TeamRepositoryException;
}
