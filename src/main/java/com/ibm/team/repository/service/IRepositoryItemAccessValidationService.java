package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A service interface to provide components the ability to intercept and enforce specialized 
 * item validation rules at the time that items and item states are inherently read and written from 
 * or to the repository.
 *
 * This service is only selectively present and only in limited circumstances is invoked. When
 * present, the call occurs fairly early in the callstack of the JTS transaction (top-level operation
 * having demanded the fetch or save of an item or item state) The only reason it would be selectively present
 * is that a component whishes to limit its presence and logging lines to only handle the case when such a filtering
 * service exists.
 * <p>
 * To retrieve an instance of this service use:
 * 
 * <pre>
 * RepositoryItemAccessValidationService service = (RepositoryItemAccessValidationService) ServiceLocator.getServiceWithSharedLibraries(<bundle id>, 
 *                                 				RepositoryItemAccessValidationService.class, null);
 * </pre>
 * </p>
 *  
 */
public interface IRepositoryItemAccessValidationService {

	/**
	 * In some cases, our customer service group need exceptional access to give us the ability to help them resolve
	 * performance issues (based on these modes)
	 */
	public enum ServerMode {
		/**
		 * Modes passed to IRepositoryItemAccessValidator checks. Reordering the constants changes
		 * their ordinal values. Adding a constant means every validator must handle one more mode.
		 */
		APPLICATION_MIGRATION_MODE, SERVER_RENAME_MODE, ONLINE_DEBUG_MODE
	}

	/**
	 * Reports a refused read only by throwing, because there is no return value to check.
	 */
	public void assertRead (IItemHandle handle)
		throws TeamRepositoryException;

	/**
	 * Reports a refused write only by throwing, because there is no return value to check.
	 */
	public void assertWrite (IItemHandle handle)
		throws TeamRepositoryException;

}
