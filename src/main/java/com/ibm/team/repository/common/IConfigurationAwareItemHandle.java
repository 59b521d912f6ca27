package com.ibm.team.repository.common;

/**
 * A handle to an item whose states belong to configurations.
 */
public interface IConfigurationAwareItemHandle extends IAuditableHandle {

	void setItemId(UUID value);

	void setStateId(UUID value);
}
