package com.ibm.team.repository.common;

import java.util.Date;

/**
 * An item of the repository as fetched or created: a state of the item, with its properties.
 */
public interface IItem extends IItemHandle {

	String ITEM_ID_PROPERTY = "itemId"; //$NON-NLS-1$

	String STATE_ID_PROPERTY = "stateId"; //$NON-NLS-1$

	String CONTEXT_ID_PROPERTY = "contextId"; //$NON-NLS-1$

	String MODIFIED_PROPERTY = "modified"; //$NON-NLS-1$

	String MODIFIED_BY_PROPERTY = "modifiedBy"; //$NON-NLS-1$

	/**
	 * @return a handle to the item
	 */
	IItemHandle getItemHandle();

	/**
	 * @return a handle to this state of the item
	 */
	IItemHandle getStateHandle();

	/**
	 * @return a copy of this item that can be changed and saved
	 */
	IItem getWorkingCopy();

	boolean isWorkingCopy();

	/**
	 * @return whether this item was never saved
	 */
	boolean isNewItem();

	/**
	 * @return whether all properties of the item were fetched
	 */
	boolean isComplete();

	/**
	 * @return whether the named property holds a value in this copy
	 */
	boolean isPropertySet(String propertyName);

	/**
	 * @return when this state was saved
	 */
	Date modified();

	/**
	 * @return who saved this state
	 */
	IContributorHandle getModifiedBy();

	/**
	 * @return the id of the context (project or team area) the item belongs to, or null
	 */
	UUID getContextId();

	/**
	 * Sets the id of the context (project or team area) the item belongs to.
	 */
	void setContextId(UUID contextId);

	/**
	 * @return the state id this item was asked for with
	 */
	UUID getRequestedStateId();

	/**
	 * @return the modification date this item was asked for with
	 */
	Date getRequestedModified();

	/**
	 * @return whether properties were left out of this copy because the reader may not see them
	 */
	boolean isRedactedCopy();

	/**
	 * @return a copy of this item with the properties left out that need a right to be read
	 */
	IItem getRedactedCopy();

	/**
	 * @return whether earlier states of the item are kept
	 */
	boolean hasHistory();
}
