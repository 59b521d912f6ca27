package com.ibm.team.enterprise.systemdefinition.common.mapping;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The server's store of system definition mappings, one XML document (as
 * {@link SystemDefinitionMappingParser} writes it) for each system definition type.
 */
public interface ISystemDefinitionMappingService {

	/**
	 * Stores the mapping of a type, replacing the stored one. Reserved to Jazz administrators.
	 * 
	 * @param xmlContent the mapping document.
	 * @param type the name of the item type of the mapped system definitions.
	 * @throws TeamRepositoryException if the user may not save mappings or the store fails.
	 */
	void saveMapping(String xmlContent, String type) throws TeamRepositoryException;

	/**
	 * @param type the name of the item type of the mapped system definitions.
	 * @return the stored mapping document of the type, or null where none is stored.
	 * @throws TeamRepositoryException if the store can't be read.
	 */
	String getMapping(String type) throws TeamRepositoryException;

	/**
	 * @return true when the user may change the mappings (a Jazz administrator).
	 */
	boolean hasPermission();
}
