package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.util.List;

/**
 * Internal configuration operations keyed by item and configuration handles rather than by user
 * visible id strings. For getUnreferencedHandlesByModifiedSince, the range includes startTime and
 * excludes endTime, both as long Java timestamps. For example, 1000 to 2000 covers 1000 up to
 * 1999. Enabling a project area that is already enabled has no effect, so callers need not check
 * first.
 */
public interface IInternalConfigurationManagementService {
	/**
	 * Return the total number of versioned objects that are managed by the specified configuration.  Both the 
	 * versioned items explicitly mapped in the configuration and the items that are implicitly mapped by 
	 * relation to the explicitly mapped ones are included in the count.
	 * @param configuration the configuration for which we want the number of managed versioned objects.
	 * @return an integer giving the total number of versioned objects managed by the configuration.
	 * @throws TeamRepositoryException on error
	 */
	public int getTotalVersionsInConfiguration(IConfigurationHandle configuration) throws TeamRepositoryException;
	
	/**
	 * Return true if the items are in the selectedConfigurations; false otherwise
	 * @param itemsToTest the items to test
	 * @param selectedConfigurations the configurations to test
	 * @return true if the items are in the specified selectedConfigurations; false otherwise
	 * @throws TeamRepositoryException if errors occur accessing the repository
	 */
    public boolean[] isInConfigurations(IItemHandle[] itemsToTest, IConfigurationHandle[] selectedConfigurations) throws TeamRepositoryException;
	
    /**
	 * Returns true if the primordial state of the supplied items can be found in the supplied
	 * set of configurations. 
     * If the primordial state exists, returns true.  Otherwise, retrieves all the versions for each of the itemsToTest and see if
     * retrieved versions map to the same version as found in the supplied configurations. If a match is found, returns true.
     * Else it returns false.
	 * 
	 * @param itemsToTest the items to test
	 * @param selectedConfigurations the configurations to test
	 * @return true if the primordial state of the supplied items is found in the supplied set of configurations; false otherwise.
	 * @see IInternalConfigurationManagementService#isInConfigurations(IItemHandle[], IConfigurationHandle[])
	 */
	public boolean[] isPrimordialStateInConfigurations(IItemHandle[] itemsToTest, IConfigurationHandle[] selectedConfigurations) throws TeamRepositoryException;
	
	/**
	 * Enables the configuration management application data for the specified project area.
	 * Calling this method on a project that is already enabled has no effect.
	 * 
	 * @param projectArea the process area to enable (passed as an IItemHandle)
	 * @throws TeamRepositoryException 
	 */
    public void enableConfigurationManagementForProjectArea(IItemHandle projectArea) throws TeamRepositoryException;
    
    /**
	 * Returns whether the configuration management flag for a project area has been enabled
	 * 
	 * @param projectArea the process area (passed as an IItemHandle) to query 
	 * @throws TeamRepositoryException 
	 */
    public boolean isConfigurationManagementEnabledForProjectArea(IItemHandle projectArea) throws TeamRepositoryException;
	
    
    /**
	 * Provide a list of versionables which are not referenced by any configurations.
	 * 
	 * @param startTime the start time stamp(inclusive) in the format of Java timestamp(long) 
	 * @param endTime the end time stamp(exclusive) in the format of Java timestamp(long)
	 * @return the list of versionables which are not referenced by any configurations.
	 * @throws TeamRepositoryException if errors occur querying data.
	 */
	public List<IItemHandle> getUnreferencedHandlesByModifiedSince(long startTime, long endTime) throws TeamRepositoryException;
	
    
}
