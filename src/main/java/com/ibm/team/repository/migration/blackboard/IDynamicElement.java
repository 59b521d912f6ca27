package com.ibm.team.repository.migration.blackboard;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

/**
 * An element read during a migration whose type is not known to the repository: its
 * properties are read by name.
 */
public interface IDynamicElement {

	public String getString(String name);

	public UUID getUUID(String name);

	/**
	 * The item the property refers to.
	 */
	public IItemHandle getReferencedItem(String name);

	/**
	 * The helper the property holds.
	 */
	public Object getReferencedHelper(String name);
}
