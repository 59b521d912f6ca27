package com.ibm.team.workitem.client;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.ItemProfile;

/**
 * Client library (obtained through ITeamRepository.getClientLibrary) that reads, caches,
 * creates and saves auditable items of a repository.
 */
public interface IAuditableClient {

	/** The repository this client library belongs to. */
	ITeamRepository getTeamRepository();

	/** The contributor that is logged in to the repository. */
	IContributorHandle getUser();

	/** Creates a new, unsaved item of the given type. */
	IAuditable createAuditable(IItemType itemType);

	/** Creates a handle of the given type for the item id and, when given, the state id. */
	IAuditableHandle createAuditableHandle(IItemType itemType, UUID itemId, UUID stateId);

	/** The item with at least the properties of the profile, from the cache when it has them. */
	<T extends IItem> T resolveAuditable(IAuditableHandle handle, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The items with at least the properties of the profile, in the order of the handles. */
	<T extends IItem> List<T> resolveAuditables(List<? extends IAuditableHandle> handles, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Like resolveAuditables, with null for each item the user may not read. */
	<T extends IItem> List<T> resolveAuditablesPermissionAware(List<? extends IAuditableHandle> handles, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The current state of the item, fetched from the repository. */
	<T extends IItem> T fetchCurrentAuditable(IAuditableHandle handle, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The current states of the items, fetched from the repository. */
	<T extends IItem> List<T> fetchCurrentAuditables(List<? extends IAuditableHandle> handles, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The cached item with the properties of the profile, or null. */
	<T extends IItem> T findCachedAuditable(IAuditableHandle handle, ItemProfile<T> profile);

	/** All cached items of the profile's type that have its properties. */
	<T extends IItem> List<T> findAllCachedAuditables(ItemProfile<T> profile);

	/** All items of the profile's item type. */
	<T extends IItem> List<T> findAuditables(ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The development line that the team area works on. */
	IDevelopmentLine getDevelopmentLine(ITeamAreaHandle teamArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The project area's default development line. */
	IDevelopmentLine findDefaultDevelopmentLine(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The access group whose group context id is given. */
	IAccessGroup getAccessGroupForGroupContextId(UUID groupContextId, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Saves the process item and returns its saved state. */
	IProcessItem saveProcessItem(IProcessItem item, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Saves the process items and returns their saved states. */
	List<IProcessItem> saveProcessItems(List<? extends IProcessItem> items, IProgressMonitor monitor) throws TeamRepositoryException;
}
