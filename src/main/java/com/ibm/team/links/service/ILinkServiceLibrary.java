package com.ibm.team.links.service;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;

/**
 * The Link Service Library provides methods for creating, retrieving, and deleting links between
 * items managed by the Jazz Team Repository.
 * 
 * findLinks*BySource, findLinks*ByTarget, and their variations are used by clients for retrieving
 * all links from/to a particular endpoint.
 * 
 */
public interface ILinkServiceLibrary {

	/**
	 * Returns a reference factory object which generate source or target URI.
	 * 
	 * @return a reference factory object which generate source or target URI.
	 */
	public IReferenceFactory referenceFactory();
		
	/**
	 * Creates a new link with specified parameters in the collection.
	 * @param linkTypeId the registered ID of the type of the link to create.
	 * @param source the source of the link.
	 * @param target the target of the link.
	 * @return a new link with specified parameters in the collection.
	 * @throws TeamRepositoryException
	 */
	public ILink createLink(String linkTypeId, IReference source, IReference target) throws TeamRepositoryException;
	
	/**
	 * Creates a new link between an end point and a complement end point.
	 * @param linkTypeId, the link typeId of the link
	 * @param endPoint1, a reference to an ITeamRepository item.
	 * @param endPoint2Id, a string that represents the meta item id of the complement end point, if it is known to be a Jazz item. Otherwise, it is null.
	 * @param endPoint2, a reference to the complement end point
	 * @return a new link with specified parameters in the collection.
	 * @throws TeamRepositoryException
	 */
    public ILink createLink(String linkTypeId, IReference endPoint1, String endPoint2Id, IReference endPoint2) throws TeamRepositoryException;
    
	/**
	 * Saves a link (create or modify).
	 * @param link the link to save.
	 * @throws TeamRepositoryException
	 */
	public void saveLink(ILink link) throws TeamRepositoryException;
	
	/**
	 * Saves links (create or modify).
	 * @param links a collection of the links to save.
	 * @throws TeamRepositoryException
	 */
	public void saveLinks(Collection links) throws TeamRepositoryException;
	
	/**
	 * Deletes a link from the collection.
	 * @param link the link to delete.
	 * @throws TeamRepositoryException
	 */
	public void deleteLink(ILink link) throws TeamRepositoryException;	
		
	
	/**
	 * Deletes links from the collection.
	 * @param links the collection of the links to delete.
	 * @throws TeamRepositoryException
	 */
	public void deleteLinks(Collection links) throws TeamRepositoryException;
	
	/**
	 * Archives a single link from the collection.
	 * @param link the link to archive.
	 * @throws TeamRepositoryException
	 */
	public void archiveLink(ILink link) throws TeamRepositoryException;	
		
	
	/**
	 * Archive links from the collection.
	 * @param links the collection of the links to archive.
	 * @throws TeamRepositoryException
	 */
	public void archiveLinks(Collection links) throws TeamRepositoryException;	
	
	/**
	 * Find all the links of the specified linkTypeIds.
	 * @param linkTypeIds the set of the link typeIds to find
	 * @return the set of links that match the specified linkTypeIds
	 * @throws TeamRepositoryException
	 */
	public ILinkQueryPage findLinks(String[] linkTypeIds) throws TeamRepositoryException;

	/**
	 * Find all links of any type having the source that matches the source Reference provided as the parameter.
	 * @param source parameter controlling the preselection of links
	 * @return the set of links that have <code>source</code> as the source Reference
	 * @throws TeamRepositoryException
	 */
	public ILinkQueryPage findLinksBySource(IReference source) throws TeamRepositoryException;
	
	/**
	 * Find all the links of the specified source reference.
	 * Allows ignoring query parameters when comparing the source references
	 * 
	 * @param source			[in] the source reference to find
	 * @param ignoreUriQueryParams [in] 
     * 	true:	ignore URI query parameters when comparing URIs
     *  false:  don't ignore UIR query parameters (i.e. treat them as significant)
     * 
	 * @return the set of links that match the specified source reference
	 * @throws TeamRepositoryException
	 */
	public ILinkQueryPage findLinksBySource(IReference source, boolean ignoreUriQueryParams) throws TeamRepositoryException;
	
	/**
	 * Find the links of the specified linkTypeId whose source 
	 * is the sourceReference.
	 * @param linkTypeId the only linkTypeId to find
	 * @param source the source reference to find
	 * @return the set of links that match the specified parameters.
	 * @throws TeamRepositoryException
	 */
	public ILinkQueryPage findLinksBySource(String linkTypeId, IReference source) throws TeamRepositoryException;

	/**
	 * Find the links of the specified linkTypeIds having
	 * the given source reference.
	 * @param linkTypeIds The set of the link typeIds to find
	 * @param source indicates sources reference the links should have 
	 * @return A set of the links that match the specified parameters.
	 * @throws TeamRepositoryException
	 */
	public ILinkQueryPage findLinksBySource(String[] linkTypeIds, IReference source) throws TeamRepositoryException;
		
	/**
	 * Find the links of the specified linkTypeIds and having
	 * one of the source references from the sources
	 * as the source reference
	 * @param linkTypeIds The set of the link typeIds to find
	 * @param sources Set of the source IReferences, none of which should be null
	 * @return a set of the links that match the specified parameters.
	 * @throws TeamRepositoryException
	 */
	public ILinkQueryPage findLinksBySource(String[] linkTypeIds, IReference[] sources) throws TeamRepositoryException;
	
	/**
	 * Find the links of the specified linkTypeIds and having as the source
	 * a reference to ITeamRepository item with specified itemType 
	 * @param linkTypeIds the set of the link typeIds to find
	 * @param sourceItemType should have an item type of <code>sourceItemType</code>
	 * @return a set of links that match the specified parameters.
	 * @throws TeamRepositoryException
	 */
	public ILinkQueryPage findLinksBySourceItemType(String[] linkTypeIds, IItemType sourceItemType) throws TeamRepositoryException;
	
	
	/**
	 * Find all the links having the target that matches the specified target Reference. 
	 * @param target parameter controlling the preselection of links
	 * @return The set of links that have <code>target</code> as the target Reference
	 * @throws TeamRepositoryException
	 */
	public ILinkQueryPage findLinksByTarget(IReference target) throws TeamRepositoryException;
	
	/**
	 * Find all the links of the specified target reference.
	 *  Allows ignoring query parameters when comparing the target references
	 *  
	 * @param target 			[in] the target reference to find
	 * @param ignoreUriQueryParams [in] 
     * 	true:	ignore URI query parameters when comparing URIs
     *  false:  don't ignore UIR query parameters (i.e. treat them as significant)
	 * 
	 * @return the set of links that match the specified target reference
	 * @throws TeamRepositoryException
	 */
	public ILinkQueryPage findLinksByTarget(IReference target, boolean ignoreUriQueryParams) throws TeamRepositoryException;
	
	/**
	 * Find the links of the specified linkTypeId whose target is the targetReference.
	 * @param linkTypeId The only linkTypeId to find
	 * @param target The target reference to find
	 * @return A set of the links that match the specified parameters.
	 * @throws TeamRepositoryException
	 */
	public ILinkQueryPage findLinksByTarget(String linkTypeId, IReference target) throws TeamRepositoryException;

	/**
	 * Find the links of the specified linkTypeIds having
	 * the given target reference.
	 * 
	 * @param linkTypeIds The set of the link typeIds to find
	 * @param target indicates targets reference the links should have 
	 * @return A set of the links that match the specified parameters.
	 * @throws TeamRepositoryException
	 */
	public ILinkQueryPage findLinksByTarget(String[] linkTypeIds, IReference target) throws TeamRepositoryException;
	
	/**
	 * Find the links of the specified linkTypeIds and having
	 * one of the target references from the targets
	 * as the target reference
	 * @param linkTypeIds The set of the link typeIds to find
	 * @param targets Set of the target IReferences, none of which should be null
	 * @return a set of the links that match the specified parameters.
	 * @throws TeamRepositoryException
	 */
	public ILinkQueryPage findLinksByTarget(String[] linkTypeIds, IReference[] targets) throws TeamRepositoryException;	

	/**
	 *  Find the links of the specified linkTypeIds and having as the target
	 * a reference to an item with specified itemType.
	 * @param linkTypeIds the set of the link typeIds to find
	 * @param targetItemType should have an item type of <code>targetItemType</code>
	 * @return a set of the links that match the specified parameters.
	 * @throws TeamRepositoryException
	 */
	public ILinkQueryPage findLinksByTargetItemType(String[] linkTypeIds, IItemType targetItemType) throws TeamRepositoryException;

	/**
	 * Find all links of any type that have at least one end point that matches the specified item Reference. 
	 * @param endpoint Reference whose source or target end point will be that explicitly specified item.
	 * @return A set of the links that have <code>endPoint</code> as the source or target Reference.
	 * @throws TeamRepositoryException
	 */
	public ILinkQueryPage findLinks(IReference endpoint) throws TeamRepositoryException;
	
	/**
	 * Find all the links of the specified linkTypeId that have at least one end point that matches the specified item Reference. 
	 * @param linkTypeId The only linkTypeId to find
	 * @param endpoint The item Reference whose source or target end point will be matched
	 * @return A set of the links that match the specified parameters.
	 * @throws TeamRepositoryException
	 */
	public ILinkQueryPage findLinks(String linkTypeId, IReference endpoint) throws TeamRepositoryException;
	
	/**
	 * Find the links of the specified linkTypeIds and having the 
	 * item specified by <code>endpoint</code> as either the source or target parameter
	 * @param linkTypeIds The set of the link typeIds to find
	 * @param endpoint The item Refernce whose source or target end point will be matched
	 * @return A set of the links that match the specified parameters.
	 * @throws TeamRepositoryException
	 */
	public ILinkQueryPage findLinks(String[] linkTypeIds, IReference endpoint) throws TeamRepositoryException;
	
	/**
	 * Find the links of the specified linkTypeIds and having either the 
	 * source or target of links references an ITeamRepository item with specified itemType.
	 * @param linkTypeIds The set of the link typeIds to find
	 * @param itemType the item type that the source or target item should have
	 * @return a set of the links that match the specified parameters.
	 * @throws TeamRepositoryException
	 */
	public ILinkQueryPage findLinksByItemType(String[] linkTypeIds, IItemType itemType) throws TeamRepositoryException;
	

	/**
	 * Find all links of any type whose either source or target endpoint is the same as one of the reference in <code>endpoints</code>.
	 * @param endpoints The array of the source and target item references of the links to find
	 * @return A set of the links that have at least one source or target endpoint from the endpoints set.
	 * @throws TeamRepositoryException
	 */
	public ILinkQueryPage findLinks(IItemReference[] endpoints) throws TeamRepositoryException;
	
	/**
	 *  Find all unregistered links having the specified unregisteredLinkTypeId
	 * @param unregisteredLinkTypeId The link typeId used to identify the unregistered links desired by the query
     * @throws TeamRepositoryException
	 */
	public ILinkCollection findUnregisteredLinks(String unregisteredLinkTypeId) throws TeamRepositoryException;
	
	/**
	 * Finds registered or unregistered links of the specified linkTypeIds and having the source and target end points that
	 * meet the specified requirements by all of the non-null and non-empty the parameters.  Parameters and their associated semantics
	 * are:
	 * <dl>
	 * <dt><code>linkTypeIds</code></dt>
	 * <dd>controlling the linkTypeIds that should be found.  If null or empty, any linkTypeId will match this criterion</dd>
	 * <dt><code>requireSourceAndTarget</code></dt>
	 * <dd>Does nothing if both the sourceReference and targetReference are either null or empty.  If false, any links
	 * matching the remaining criteria will be included, regardless of whether their source/target pair matches any of the
	 * source/target pairs specified by  <code>sourceReference</code> and <code>targetReference</code>; 
	 * if true, will not return links that have an unspecified source or targets.</dd>
	 * <dt><code>sourceReference</code></dt>
	 * <dd>A sparse arrary (i.e. it may contain embedded nulls but not trailing nulls) of {@link IReference}. When specified,
	 * only links having one of these source references will be returned.
	 * <dt><code>sourceItemType</code></dt>
	 * <dd> An IItemType whose itemId defines the supertype of the items refernced by the source end point of the candidate link
	 * Only the links having sources with the specified item type will be returned</dd></dt>
	 *  <dt><code>ignoreSourceUriQueryParams</code></dt>
	 * <dd>If true, ignore the query parameters during the comparison when finding links with the specified source end point </dd></dt>
	 * <dt><code>targetReference</code></dt>
	 * <dd>see sourceReference</dd>
	 * <dt><code>targetItemType</code></dt>
	 * <dd>see sourceItemType</dd>
	 * <dt><code>ignoreTargetUriQueryParams</code></dt>
	 * <dd>see ignoreSourceUriQueryParams </dd></dt>
	 * </dl>
	 *  
	 * @param linkTypeIds the set of the link typeIds that can match any link being searched.  May be null, empty, or have embedded nulls.
	 * @param requireSourceAndTarget true indicates that only links with specified source and target critera should be considered.
	 * @param sourceReferences Sparse array of source criteria.
	 * @param sourceItemType criteria for the type of source item
	 * @param ignoreSourceUriQueryParams If true, ignore the query parameters during the comparison when finding links with the specified source end point
	 * @param targetReferences sparse array of target criteria.
	 * @param targetItemType ciretion for the type of target item
	 * @param ignoreTargetUriQueryParams If true, ignore the query parameters during the comparison when finding links with the specified target end point 
	 *  
	 * @return a page of the links that match all of the supplied filtering criteria
	 * 
	 * @throws TeamRepositoryException
	 */
	public ILinkQueryPage findLinks(String[] linkTypeIds, boolean requireSourceAndTarget, IReference[] sourceReferences, IItemType sourceItemType, boolean ignoreSourceUriQueryParams, IReference[] targetReferences, IItemType targetItemType, boolean ignoreTargetUriQueryParams) throws TeamRepositoryException;
	
	/**
	 * Follow Links <code>followUp</code>, <code>followDown</code> from the given source item handles.
     * 
     * @param followUp Follow the links in the up-link direction
     * (if true, linked items that correspond to the source of the external reference will be returned)
     * @param followDown Follow the links in the  dw-link direction 
     * (if true, linked items that correspond to the target of the external reference will be returned)
     * @param linkTypeIds The set of the link typeIds that can match any link being searched.  May be null, empty, or have embedded nulls.
     * @param fromHandles The handles of origin from where the links will be followed.
	 * @return A set of the links followed from the items in <code>fromHandles</code>.
     * 
	 * @throws TeamRepositoryException
     */
	public ILinkQueryPage followLinks(boolean followUp, boolean followDown, String[] linkTypeIds, IItemHandle[] fromHandles) throws TeamRepositoryException;
	
	/**
	 * Fetch all the link states defined for a link that the specified endpoint participates.
	 * @param endPoint the endPoint is either a source or target of the link that has the collection of link states
	 * @return a page of ALL link states
	 * @throws TeamRepositoryException
	 */
	public ILinkQueryPage findAllLinkStates(IReference endPoint) throws TeamRepositoryException;

	/**
	 * Sets whether link archiving is enabled.
     * 
	 * @param enabled true enables link archiving, false disables
	 * 
	 * @throws TeamRepositoryException
     */
	public void setAutoLinkArchivingEnabled(boolean enabled) throws TeamRepositoryException;
	
	/**
	 * Determines if link archiving is enabled.
     * 
	 * @return true if enabled, false if disabled
     * 
	 * @throws TeamRepositoryException
     */
	public boolean isAutoLinkArchivingEnabled() throws TeamRepositoryException;
}
