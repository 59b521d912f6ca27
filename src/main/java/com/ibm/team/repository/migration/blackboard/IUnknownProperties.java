package com.ibm.team.repository.migration.blackboard;

import java.util.List;

import com.ibm.team.repository.common.IItemHandle;

/**
 * The properties of an item, read during a migration, that its type no longer has.
 */
public interface IUnknownProperties {

	public boolean getBoolean(String name);

	/**
	 * The item the property refers to.
	 */
	public IItemHandle getReferencedItem(String name);

	/**
	 * The helpers the property holds.
	 */
	public List getReferencedHelpers(String name);

	/**
	 * The helpers the property holds whose types are not known to the repository.
	 */
	public List<IDynamicElement> getDynamicReferencedHelpers(String name);
}
