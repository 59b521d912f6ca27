package com.ibm.team.links.client;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Client library (obtained through ITeamRepository.getClientLibrary) that creates, saves, deletes,
 * archives and finds links. Saving links fires events of the category
 * "com.ibm.team.links.LinkSaveEvent" (see ILinkEvent).
 */
public interface ILinkManager extends IEventSource {

	/**
	 * @return the factory of the references at the ends of links
	 */
	IReferenceFactory referenceFactory();

	/**
	 * Creates a link (not saved) of the type from the source to the target.
	 */
	ILink createLink(String linkTypeId, IReference source, IReference target);

	/**
	 * Creates a link (not saved) of the type between the two references; the second end is named by its
	 * end point id, which tells whether it is the link's source or target.
	 */
	ILink createLink(String linkTypeId, IReference endPoint1, String endPoint2Id, IReference endPoint2);

	void saveLink(ILink link, IProgressMonitor monitor) throws TeamRepositoryException;

	void saveLinks(List<ILink> links, IProgressMonitor monitor) throws TeamRepositoryException;

	void deleteLink(ILink link, IProgressMonitor monitor) throws TeamRepositoryException;

	void deleteLinks(Collection<ILink> links, IProgressMonitor monitor) throws TeamRepositoryException;

	void archiveLink(ILink link, IProgressMonitor monitor) throws TeamRepositoryException;

	void archiveLinks(Collection<ILink> links, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * @return whether links whose end items are archived are archived with them
	 */
	boolean isAutoLinkArchivingEnabled() throws TeamRepositoryException;

	void setAutoLinkArchivingEnabled(boolean enabled) throws TeamRepositoryException;

	/**
	 * @return the links at the end point, archived ones included
	 */
	ILinkQueryPage findAllLinkStates(IReference endpoint, IProgressMonitor monitor) throws TeamRepositoryException;

	ILinkQueryPage findLinks(IReference endpoint, IProgressMonitor monitor) throws TeamRepositoryException;

	ILinkQueryPage findLinks(String linkTypeId, IReference endpoint, IProgressMonitor monitor) throws TeamRepositoryException;

	ILinkQueryPage findLinks(String[] linkTypeIds, IReference endpoint, IProgressMonitor monitor) throws TeamRepositoryException;

	ILinkQueryPage findLinks(String[] linkTypeIds, IReference[] endpoints, IProgressMonitor monitor) throws TeamRepositoryException;

	ILinkQueryPage findLinks(String[] linkTypeIds, IProgressMonitor monitor) throws TeamRepositoryException;

	ILinkQueryPage findLinks(IItemReference[] endpoints, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Finds the links of the types whose sources and targets match the given references or item types
	 * (either of them when requireSourceAndTarget is false).
	 */
	ILinkQueryPage findLinks(String[] linkTypeIds, boolean requireSourceAndTarget, IReference[] sourceReferences, IItemType sourceItemType, boolean ignoreSourceUriQueryParams, IReference[] targetReferences, IItemType targetItemType, boolean ignoreTargetUriQueryParams, IProgressMonitor monitor) throws TeamRepositoryException;

	ILinkQueryPage findLinksByItemType(String[] linkTypeIds, IItemType itemType, IProgressMonitor monitor) throws TeamRepositoryException;

	ILinkQueryPage findLinksBySourceItemType(String[] linkTypeIds, IItemType sourceItemType, IProgressMonitor monitor) throws TeamRepositoryException;

	ILinkQueryPage findLinksByTargetItemType(String[] linkTypeIds, IItemType targetItemType, IProgressMonitor monitor) throws TeamRepositoryException;

	ILinkQueryPage findLinksBySource(IReference source, IProgressMonitor monitor) throws TeamRepositoryException;

	ILinkQueryPage findLinksBySource(IReference source, boolean ignoreUriQueryParams, IProgressMonitor monitor) throws TeamRepositoryException;

	ILinkQueryPage findLinksBySource(String linkTypeId, IReference source, IProgressMonitor monitor) throws TeamRepositoryException;

	ILinkQueryPage findLinksBySource(String[] linkTypeIds, IReference source, IProgressMonitor monitor) throws TeamRepositoryException;

	ILinkQueryPage findLinksBySource(String[] linkTypeIds, IReference[] sources, IProgressMonitor monitor) throws TeamRepositoryException;

	ILinkQueryPage findLinksByTarget(IReference target, IProgressMonitor monitor) throws TeamRepositoryException;

	ILinkQueryPage findLinksByTarget(IReference target, boolean ignoreUriQueryParams, IProgressMonitor monitor) throws TeamRepositoryException;

	ILinkQueryPage findLinksByTarget(String linkTypeId, IReference target, IProgressMonitor monitor) throws TeamRepositoryException;

	ILinkQueryPage findLinksByTarget(String[] linkTypeIds, IReference target, IProgressMonitor monitor) throws TeamRepositoryException;

	ILinkQueryPage findLinksByTarget(String[] linkTypeIds, IReference[] targets, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Follows the links of the types from the items, up (to their sources) and/or down (to their
	 * targets), as far as they go.
	 */
	ILinkQueryPage followLinks(boolean up, boolean down, String[] linkTypeIds, IItemHandle[] initialHandles, IProgressMonitor monitor) throws TeamRepositoryException;
}
