package com.ibm.team.repository.migration.blackboard;

import com.ibm.team.repository.common.UUID;

/**
 * A handle of an item, read during a migration, whose type is not known to the repository:
 * the type is known by its name and namespace.
 */
public interface IDynamicItemHandle {

	public UUID getItemId();

	public UUID getStateId();

	public String getTypeName();

	public String getNamespaceURI();
}
