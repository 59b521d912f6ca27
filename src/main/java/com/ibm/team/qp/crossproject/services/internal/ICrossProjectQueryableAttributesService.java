/*
 * Declares lookup of queryable attributes for several project areas at once.
 */
package com.ibm.team.qp.crossproject.services.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.List;
import java.util.Map;

public interface ICrossProjectQueryableAttributesService {

	/**
	 * The result maps each project area handle to that project's attributes keyed by a String.
	 */
	Map<IProjectAreaHandle, Map<String, IQueryableAttribute>> getAttributes(List<IProjectAreaHandle> projectAreaHandles, ISessionContext context) throws TeamRepositoryException;

}
