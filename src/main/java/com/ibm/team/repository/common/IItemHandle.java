package com.ibm.team.repository.common;

/**
 * A reference to an item of the repository: its type, its item id and, where it names one, a
 * state of the item.
 */
public interface IItemHandle {

	/**
	 * @return the id of the item, the same for all its states
	 */
	UUID getItemId();

	/**
	 * @return the id of the state this handle names, or null
	 */
	UUID getStateId();

	/**
	 * @return whether this handle names a state
	 */
	boolean hasStateId();

	/**
	 * @return the type of the item
	 */
	IItemType getItemType();

	/**
	 * @return whether the full state of the item goes with this handle
	 */
	boolean hasFullState();

	/**
	 * @return the full state of the item that goes with this handle, or null
	 */
	IItem getFullState();

	/**
	 * @return whether the other handle names the same item
	 */
	boolean sameItemId(IItemHandle other);

	/**
	 * @return whether the other handle names the same item and state
	 */
	boolean sameStateId(IItemHandle other);

	boolean isAuditable();

	boolean isSimple();

	boolean isUnmanaged();

	boolean isConfigurationAware();

	/**
	 * @return the object (a repository, a service) this handle came from, or null
	 */
	Object getOrigin();

	boolean isImmutable();

	void makeImmutable();

	/**
	 * Makes this handle read-only for its holders.
	 */
	void protect();

	Object getAdapter(Class adapter);
}
