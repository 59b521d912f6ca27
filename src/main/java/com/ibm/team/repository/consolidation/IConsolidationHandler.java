package com.ibm.team.repository.consolidation;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Consolidates the items of a component when data is imported into a repository that already holds
 * items of the same ids.
 * Implementations extend {@link AbstractConsolidationHandler}.
 */
public interface IConsolidationHandler {

	/**
	 * Called once the consolidation of the import is done.
	 */
	void postConsolidation() throws TeamRepositoryException;

	void setComponent(String componentId);

	void setName(String name);

	String getComponent();

	String getName();
}
