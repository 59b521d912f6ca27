package com.ibm.team.containers.common;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Operations that change membership take general flags, while getChildren and findContainers read
 * query flags from their params.
 */
public interface IItemContainerService {
	
	/*
	 * General flags
	 */
	public static final int MAX_CHILDREN = 1024; // Max number of total folder children allowed.
	/**
	 * General flags are bit masks in distinct bits, so combine them with |; for example FLAG_DEEP
	 * | FLAG_IGNORE_DUPLICATES is 0x1 | 0x10 = 0x11.
	 */
	public static final int FLAG_NONE = 0x0;
	public static final int FLAG_DEEP = 0x1;
	public static final int FLAG_IGNORE_DUPLICATES = 0x10;
	public static final int FLAG_DO_NOT_CREATE = 0x100;

	
	/*
	 * Query flags
	 */
	public static final int QUERY_INCLUDE_ALL = 0x0; // the default to include all items
	/**
	 * Shares the value 0x1 with FLAG_DEEP; the two sets are separate, so test query flags only
	 * against query constants.
	 */
	public static final int QUERY_CHECK_ACCESSIBLE = 0x1; // set to check children's accessibilty during query
	
	/**
	* Get the children from a container.
	* The results may be paginated, supply the next page token in the query.
	* Returns the children of the container and the token for the next request if appropriate.
	*/
	IItemContainerQueryResult getChildren(IItemContainerQueryParams params) throws TeamRepositoryException;
	
	/**
	* Find the container filtered by a name and/or owner.
	*/
	IItemContainerQueryResult findContainers(IFilteredItemContainerQueryParams params) throws TeamRepositoryException;

	/**
	 * Create the containers associated to hierarchical names below the given parent container.
	 */
	IItemContainerCreateResponse createContainers(IItemContainerHandle parentContainer, IItemHandle declareOwner, String[] relativePathNames, int flags) throws TeamRepositoryException;

	/**
	 * Add items to the IItemContainer.
	 */
	IItemContainerResponse addChildren(IItemContainerHandle container, IItemHandle[] items, int flags) throws TeamRepositoryException; 

	/**
	 * Remove items from the IItemContainer.
	 */
	IItemContainerResponse removeChildren(IItemContainerHandle container, IItemHandle[] items, int flags) throws TeamRepositoryException;
	
	/**
	 * Move items from one container to another.
	 */
	IItemContainerResponse moveChildren(IItemContainerHandle oldParent, IItemContainerHandle newParent, IItemHandle[] items, int flags) throws TeamRepositoryException;
	
	/** 
	 * Called when items are deleted, to remove references to them.
	 */
	void itemsDeleted(IItemHandle[] element) throws TeamRepositoryException;
	
	/**
	 * Rename a container.
	 */
	IItemContainerResponse renameContainer(IItemContainerHandle container, String newName, int flags) throws TeamRepositoryException;

	/**
	 * Get the root container for the given context.
	 */
	IItemContainer getRootContainer(String contextId, IItemHandle declareOwner, int flags) throws TeamRepositoryException;
	
	
}
