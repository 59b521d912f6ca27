/*
 * Declares a source of extra work item attributes: the names it offers, a type string for each
 * name, and a value for each work item and name.
 */
package com.ibm.team.reports.workitem.service.rest;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

public interface IWorkItemExternalAttributesContributor {

	String[] getAttributeNames() throws TeamRepositoryException;

	String getAttributeType(String name) throws TeamRepositoryException;

	Object getAttributeValue(IWorkItemHandle workItem, String name)
			throws TeamRepositoryException;
}
