package com.ibm.team.workitem.service;


import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.workitem.common.IAuditableCommon;

/**
 * Server service that reads and creates auditable items for the request being served.
 */
public interface IAuditableServer extends IAuditableCommon {

	/** Another server library of this repository, by its interface. */
	Object getServerLibrary(Class<?> serviceInterface);

	/** A further page of the query result that the token names. */
	IQueryPage fetchPage(UUID token, int startIndex, int pageSize, IProgressMonitor monitor) throws TeamRepositoryException;
}
