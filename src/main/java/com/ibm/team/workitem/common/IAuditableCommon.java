package com.ibm.team.workitem.common;

import java.io.OutputStream;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.workitem.common.model.ItemProfile;

/**
 * Reads and saves auditable items (work item model and process items). The same calls are served on
 * the client and on the server; the peer services of the same side are reached through
 * {@link #getPeer(Class)}.
 */
public interface IAuditableCommon {

	/** The contributor who is logged in, or on whose behalf the server request runs. */
	IContributorHandle getUser();

	/** The URI of the repository that this service works on. */
	String getRepositoryURI();

	/** The repository's public URI, ending with a slash. */
	String getPublicRepositoryURI();

	/**
	 * @param serviceInterface the interface of a service of the same side, such as IWorkItemCommon
	 * @return that service
	 */
	<T> T getPeer(Class<T> serviceInterface);

	/** Creates a new, unsaved item of the given type. */
	IAuditable createAuditable(IItemType itemType);

	/** Creates a handle of the given type for the item id and, when given, the state id. */
	IAuditableHandle createAuditableHandle(IItemType itemType, UUID itemId, UUID stateId);

	/** The item with at least the properties of the profile, from the cache when it has them. */
	<T extends IItem> T resolveAuditable(IAuditableHandle handle, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The items with at least the properties of the profile, in the order of the handles. */
	<T extends IItem> List<T> resolveAuditables(List<? extends IAuditableHandle> handles, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Like {@link #resolveAuditables(List, ItemProfile, IProgressMonitor)}, with <code>null</code> for
	 * each item the user may not read in place of failing the whole call.
	 */
	<T extends IItem> List<T> resolveAuditablesPermissionAware(List<? extends IAuditableHandle> handles, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** All items of the profile's item type. */
	<T extends IItem> List<T> findAuditables(ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Runs an item query.
	 * 
	 * @param query the query
	 * @param parameters the values of the query's arguments, in the order the arguments were
	 *            created, or <code>null</code> when it has none
	 * @param profile the profile the results are fetched with, or <code>null</code> for handles
	 * @return the results, read page by page as the iterator goes on
	 */
	<T> QueryIterator<T> getItemQueryIterator(IItemQuery query, Object[] parameters, ItemProfile<?> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The development line that the team area works on. */
	IDevelopmentLine getDevelopmentLine(ITeamAreaHandle teamArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The project area's default development line. */
	IDevelopmentLine findDefaultDevelopmentLine(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * @param searchString the text that the access group names are matched against
	 * @param maxResults the most groups to return
	 * @return the matching access groups
	 */
	IAccessGroup[] getAccessGroups(String searchString, int maxResults, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The process of the project area that the process area belongs to. */
	IAuditableCommonProcess getProcess(IProcessAreaHandle processArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The process definition with the given id, or null. */
	IProcessDefinition findProcessDefinition(String processDefinitionId, ItemProfile<? extends IProcessDefinition> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Saves the process item and returns its saved state. */
	IProcessItem saveProcessItem(IProcessItem item, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Saves the process items and returns their saved states. */
	List<IProcessItem> saveProcessItems(List<? extends IProcessItem> items, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Writes the bytes of a stored content to the given stream.
	 */
	void retrieveContent(IContent content, OutputStream outputStream, IProgressMonitor monitor) throws TeamRepositoryException;
}
