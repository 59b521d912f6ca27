/*
 * Declares the operations on stored links: single and batch delete, archive and save, find methods
 * that narrow links by link type ids, by a reference at either end or at a named end, or by the
 * item type at an end, link following across items, and a switch for automatic archiving. Every
 * method but getServiceLibrary is declared to throw TeamRepositoryException. The Object[] results
 * fit LinkQueryPage, which casts each element to ILink and reads a null array as no links.
 */
package com.ibm.team.links.common.service;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The service that saves, deletes, archives and finds auditable links. The find methods answer the
 * links found, as an array of {@link ILink}.
 */
public interface ILinkService {

	/**
	 * Delete of one link takes the full link, while the batch delete and both archive methods take
	 * only handles.
	 */
	void deleteAuditableLink(ILink link) throws TeamRepositoryException;

	void deleteAuditableLinks(ILinkHandle[] links) throws TeamRepositoryException;

	void archiveAuditableLinks(ILinkHandle[] links) throws TeamRepositoryException;

	void archiveAuditableLink(ILinkHandle link) throws TeamRepositoryException;

	void saveAuditableLink(ILink link) throws TeamRepositoryException;

	/**
	 * Saves the link in the transaction already running.
	 */
	void saveAuditableLinkInTxn(ILink link) throws TeamRepositoryException;

	/**
	 * Batch form of saveAuditableLink, taking an array of full links.
	 */
	void saveAuditableLinks(ILink[] links) throws TeamRepositoryException;

	/**
	 * The only finder typed ILink[] that takes both ends at once: each end has its references, its
	 * item type and its own flag for ignoring URI query params, with requireSourceAndTarget passed
	 * alongside.
	 */
	ILink[] findAuditableLinks(String[] linkTypeIds, boolean requireSourceAndTarget, IReference[] sourceReferences, IItemType sourceItemType, boolean ignoreSourceUriQueryParams, IReference[] targetReferences, IItemType targetItemType, boolean ignoreTargetUriQueryParams) throws TeamRepositoryException;

	/**
	 * The ByEndpoint forms take one reference without saying which end it stands at, unlike the
	 * BySource and ByTarget forms.
	 */
	Object[] findAuditableLinksByEndpoint(IReference endpoint) throws TeamRepositoryException;

	Object[] findAuditableLinksByNameByEndpoint(String linkTypeId, IReference endpoint) throws TeamRepositoryException;

	Object[] findAuditableLinksByNames(String[] linkTypeIds) throws TeamRepositoryException;

	Object[] findAuditableLinksByNamesByEndpoint(String[] linkTypeIds, IReference endpoint) throws TeamRepositoryException;

	Object[] findAuditableLinksByNamesByItemType(String[] linkTypeIds, IItemType targetItemType) throws TeamRepositoryException;

	Object[] findAuditableLinksByNamesBySource(String[] linkTypeIds, IReference source) throws TeamRepositoryException;

	Object[] findAuditableLinksByNamesBySourceItemType(String[] linkTypeIds, IItemType sourceItemType) throws TeamRepositoryException;

	Object[] findAuditableLinksByNamesByTarget(String[] linkTypeIds, IReference target) throws TeamRepositoryException;

	Object[] findAuditableLinksByNamesByTargetItemType(String[] linkTypeIds, IItemType targetItemType) throws TeamRepositoryException;

	/**
	 * Takes item references only, where the other finders take any IReference.
	 */
	Object[] findAuditableLinksByReferences(IItemReference[] endpoints) throws TeamRepositoryException;

	Object[] findAuditableLinksBySource(IReference source) throws TeamRepositoryException;

	/**
	 * Takes the argument of findAuditableLinksBySource plus a flag like the per-end ignore flags
	 * of findAuditableLinks.
	 */
	Object[] findAuditableLinksBySourceByUriQryPrm(IReference source, boolean ignoreUriQueryParams) throws TeamRepositoryException;

	Object[] findAuditableLinksByTarget(IReference target) throws TeamRepositoryException;

	/**
	 * Follows links of the given types from the given items, up (to sources), down (to targets) or both.
	 */
	ILink[] followLinks(boolean up, boolean down, String[] linkTypeIds, IItemHandle[] initialHandles) throws TeamRepositoryException;

	/**
	 * @param interfaceClass the interface of a library of this service
	 * @return the service's implementation of that library
	 */
	<T> T getServiceLibrary(Class<T> interfaceClass);

	/**
	 * Takes one link type id and returns ILink[], the array type that LinkCollection's constructor
	 * pairs with its unregisteredLinks flag.
	 */
	ILink[] findUnregisteredLinks(String unregisteredLinkTypeId) throws TeamRepositoryException;

	ILink[] fetchAllLinkStates(IReference source) throws TeamRepositoryException;

	/**
	 * Paired with isAutoLinkArchivingEnabled; both calls are declared to throw.
	 */
	void setAutoLinkArchivingEnabled(boolean enabled) throws TeamRepositoryException;

	boolean isAutoLinkArchivingEnabled() throws TeamRepositoryException;
}
