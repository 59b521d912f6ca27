package com.ibm.rqm.integration.common;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Answers the integration service's requests for one resource type and one HTTP method.
 *
 * @param <T> the XML binding of the resource
 */
public interface IURIHandler<T> {

	/**
	 * @return the type of the items that the resources stand for
	 */
	IItemType getItemType();

	/**
	 * @return the location of the XML schema of the resource
	 */
	String getSchemaLocation();

	void handle(IIntegrationServiceURI uri, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException;

	/**
	 * @return the item that the URI names
	 */
	IItemHandle getItem(IIntegrationServiceURI uri) throws TeamRepositoryException;

	/**
	 * @param getIfArchived whether an archived item still gets its id
	 * @return the external id of the resource that stands for the item
	 */
	String getExternalId(IItemHandle itemHandle, boolean getIfArchived) throws TeamRepositoryException;
}
