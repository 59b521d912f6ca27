package com.ibm.team.enterprise.systemdefinition.client.mapping;

import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMapping;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Client library of the system definition mappings stored on the server of a repository; made by
 * <code>ITeamRepository.getClientLibrary(ISystemDefinitionMappingClient.class)</code>.
 */
public interface ISystemDefinitionMappingClient {

	/**
	 * @return true when the user may change the mappings.
	 */
	boolean hasPermission();

	/**
	 * @param type the item type of the mapped system definitions.
	 * @param monitor a progress monitor, or null.
	 * @return the stored mapping of the type, or null where none is stored.
	 * @throws TeamRepositoryException if the mapping can't be read.
	 */
	ISystemDefinitionMapping getSystemDefinitionMapping(IItemType type, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * @param type the name of the item type of the mapped system definitions.
	 * @param monitor a progress monitor, or null.
	 * @return the stored mapping of the type, or null where none is stored.
	 * @throws TeamRepositoryException if the mapping can't be read.
	 */
	ISystemDefinitionMapping getSystemDefinitionMapping(String type, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Stores the mapping under its type, replacing the stored one.
	 * 
	 * @param mapping the mapping to store.
	 * @param monitor a progress monitor, or null.
	 * @throws TeamRepositoryException if the user may not save mappings or the store fails.
	 */
	void save(ISystemDefinitionMapping mapping, IProgressMonitor monitor) throws TeamRepositoryException;
}
