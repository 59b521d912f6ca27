package com.ibm.team.workitem.client;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.model.ItemProfile;

/**
 * Client library (obtained through ITeamRepository.getClientLibrary) that reads, caches,
 * creates and saves auditable items of a repository.
 */
public interface IAuditableClient extends IAuditableCommon {

	/** The repository this client library belongs to. */
	ITeamRepository getTeamRepository();

	/** The current state of the item, fetched from the repository. */
	<T extends IItem> T fetchCurrentAuditable(IAuditableHandle handle, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The current states of the items, fetched from the repository. */
	<T extends IItem> List<T> fetchCurrentAuditables(List<? extends IAuditableHandle> handles, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The cached item with the properties of the profile, or null. */
	<T extends IItem> T findCachedAuditable(IAuditableHandle handle, ItemProfile<T> profile);

	/** All cached items of the profile's type that have its properties. */
	<T extends IItem> List<T> findAllCachedAuditables(ItemProfile<T> profile);

	/** The access group whose group context id is given. */
	IAccessGroup getAccessGroupForGroupContextId(UUID groupContextId, IProgressMonitor monitor) throws TeamRepositoryException;
}
