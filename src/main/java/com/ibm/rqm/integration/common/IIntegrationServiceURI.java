package com.ibm.rqm.integration.common;

import java.net.URI;
import java.net.URL;
import java.util.Map;

import com.ibm.rqm.integration.service.ArtifactLink;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

/**
 * A request URI of the integration service, parsed into its parts: the kind of request, the
 * project area (by alias), the resource type, the resource id, and the request parameters. Handlers
 * read the request from it and resolve the links of the resources they read or write against it.
 */
public interface IIntegrationServiceURI {

	/**
	 * The kinds of request the integration service answers.
	 */
	public enum RequestType {
		RESOURCES, PROJECTS, PROJECT, SCHEMA, HISTORY, ATTACHMENT, UUID, PROCESS_INFO
	}

	/**
	 * Parses the path of a request (relative to the service) into this URI.
	 */
	void parse(String path) throws IntegrationServiceURIException;

	RequestType getRequestType();

	/**
	 * @return the path of the request, relative to the service
	 */
	String getPath();

	String getProjectAlias();

	IProjectArea getProjectArea() throws IntegrationServiceURIException;

	IProjectAreaHandle getProjectAreaHandle() throws IntegrationServiceURIException;

	void setProjectAreaHandle(IProjectAreaHandle projectAreaHandle);

	/**
	 * @return whether the given URI names the same project area as this one
	 */
	boolean sameProjectArea(IIntegrationServiceURI other) throws IntegrationServiceURIException;

	String getResourceType();

	boolean hasId();

	/**
	 * @return the resource id as given in the URI (an external id or an urn with the internal id)
	 */
	String getId();

	void setId(String id);

	/**
	 * @return whether the id names the resource by its internal (numeric) id
	 */
	boolean hasInternalId();

	/**
	 * @return the internal id of the resource, as text
	 */
	String getInternalId();

	/**
	 * @return the metadata asked for, e.g. "UUID" or "schema"
	 */
	String getMetadata();

	/**
	 * @return the revision (snapshot) asked for, or null for the current state
	 */
	String getRevision();

	void setRevision(String revision);

	/**
	 * @return the value of the request parameter of that name, or null
	 */
	String getParameter(String name);

	/**
	 * @return the global configuration that the request runs in, or null
	 */
	String getGlobalConfigurationContext();

	boolean isDraft();

	boolean isIncludeArchived();

	boolean isEtlMode();

	boolean isPdfMode();

	boolean isRichText();

	boolean isStripRichTextTags();

	boolean isNoSteps();

	boolean isOslcLinksRequest();

	boolean isCalmLinksRequest();

	boolean isDefectLinkedSteps();

	boolean isRequirementLinkedSteps();

	/**
	 * @return the items fetched ahead for this request, by item type and item id
	 */
	Map<IItemType, Map<UUID, ItemInfo>> getPrefetchCache();

	/**
	 * @return what the prefetch cache holds for that item, or null
	 */
	<T> T getCachedItem(IItemHandle handle);

	/**
	 * @return a URI of the resource of that type and id, in this URI's project area
	 */
	IIntegrationServiceURI resolve(String resourceType, String id) throws IntegrationServiceURIException;

	IIntegrationServiceURI resolve(URI uri) throws IntegrationServiceURIException;

	IIntegrationServiceURI resolve(URL url) throws IntegrationServiceURIException;

	IIntegrationServiceURI resolve(ArtifactLink link) throws IntegrationServiceURIException;

	/**
	 * @return the URI that a link (an absolute or a relative href) names
	 */
	IIntegrationServiceURI resolveHref(String href) throws IntegrationServiceURIException;

	/**
	 * @return the URI that a link names, read as a resource of the given type
	 */
	IIntegrationServiceURI resolveHrefWithPath(String href, String resourceType) throws IntegrationServiceURIException;

	IIntegrationServiceURI clone();

	/**
	 * @return the URI as text; callers use toString(true) for the links and the Content-Location
	 *         they send, toString(false) in log messages and for the links of steps
	 */
	String toString(boolean flag);
}
