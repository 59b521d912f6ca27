package com.ibm.team.scm.admin.common;

/**
 * Describes the footprint of a item type, including all state types defined for
 * the item type.
 * ItemTypes are qualified by their namespace such that they are unique across all loaded packages.
 */
public interface IItemTypeFootprintReport {
	
	public abstract String getNamespace();

	/**
	 * The name alone is not unique, so pair it with getNamespace to identify the item type.
	 */
	public abstract String getName();

	public abstract long getNumStates();

	public abstract long getNumItems();

	public abstract long getSize();

	public abstract long getContentSize();

	public abstract long getPersistedContentSize();

	public abstract long getOrmSize();

}
