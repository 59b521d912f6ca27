package com.ibm.team.workitem.service;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.workitem.common.model.ItemProfile;

/**
 * Server service that reads and creates auditable items for the request being served.
 */
public interface IAuditableServer {

	/** The contributor on whose behalf the request runs. */
	IContributorHandle getUser();

	/** The repository's public URI, ending with a slash. */
	String getPublicRepositoryURI();

	/** Another server library of this repository, by its interface. */
	<T> T getPeer(Class<T> serviceInterface);

	/** Another server library of this repository, by its interface. */
	Object getServerLibrary(Class<?> serviceInterface);

	/** Creates a handle of the given type for the item id and, when given, the state id. */
	IAuditableHandle createAuditableHandle(IItemType itemType, UUID itemId, UUID stateId);

	/** The item with at least the properties of the profile. */
	<T extends IItem> T resolveAuditable(IAuditableHandle handle, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The items with at least the properties of the profile, in the order of the handles. */
	<T extends IItem> List<T> resolveAuditables(List<? extends IAuditableHandle> handles, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** A further page of the query result that the token names. */
	IQueryPage fetchPage(UUID token, int startIndex, int pageSize, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The development line that the team area works on. */
	IDevelopmentLine getDevelopmentLine(ITeamAreaHandle teamArea, IProgressMonitor monitor) throws TeamRepositoryException;
}
