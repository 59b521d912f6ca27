package com.ibm.team.repository.migration.internal.export;

/**
 * An entry of an export that carries a state of an auditable item, and whether it is the item's
 * current state.
 * 
 * @model
 */
public interface ExportedAuditable extends ExportedItem {

	/**
	 * @model
	 */
	boolean isCurrent();

	void setCurrent(boolean value);
}
