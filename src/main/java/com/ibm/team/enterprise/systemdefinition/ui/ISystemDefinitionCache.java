package com.ibm.team.enterprise.systemdefinition.ui;

import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface providing access to a cache for system definition model objects (the primary goal being to prevent
 * repeated server accesses more than to build an actual resident domain model.)
 * 
 *
 */
public interface ISystemDefinitionCache {

	/**
	 * Gets the requested ISystemDefinition from the cache, loading
	 * and caching it if it isn't already cached.
	 * @param handle The ISystemDefinitionHandle for the system definition to obtain. Cannot be null.
	 * @param monitor An IProgressMonitor to use. If null, a NullProgressMonitor will be used.
	 * @return The ISystemDefinition.
	 * @throws TeamRepositoryException If loading the ISystemDefinition fails.
	 * @see com.ibm.team.repository.common.TeamRepositoryException
	 * @see com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle
	 * @see com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition
	 * @see org.eclipse.core.runtime.IProgressMonitor
	 */
	ISystemDefinition getSystemDefinition(final ISystemDefinitionHandle handle, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Gets all requested ISystemDefinition's from the cache, fetching them if necessary.
	 * @param handles The list of ISystemDefinitionHandle's; must not be null.
	 * @param monitor An IProgressMonitor to use. If null, a NullProgressMonitor will be used.
	 * @return The list of ISystemDefinition's. Order of list corresponds to the list of ISystemDefinitionHandle's.
	 * @throws TeamRepositoryException If fetching the missing ISystemDefinition's fails.
	 * @see com.ibm.team.repository.common.TeamRepositoryException
	 * @see com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle
	 * @see com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition
	 * @see org.eclipse.core.runtime.IProgressMonitor
	 */
	List<ISystemDefinition> getSystemDefinitions(final List<ISystemDefinitionHandle> handles, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Clear the cache.
	 */
	void clear();
}
