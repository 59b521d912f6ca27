package com.ibm.team.foundation.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Knows the artifact types that the plug-ins contribute, and which of them an element is.
 */
public interface IArtifactTypeManager {

	/**
	 * @param element an item or item handle
	 * @return the artifact type contributed for the item type of the element
	 * @throws TeamRepositoryException where no artifact type is contributed for it, or the element
	 *             is no item
	 */
	IArtifactType mapElementToType(Object element) throws TeamRepositoryException;
}
