package com.ibm.team.repository.common;

/**
 * The type of a kind of item: it is named by a name and a namespace URI, and it creates items and
 * handles of its kind.
 */
public interface IItemType extends IType {

	String getName();

	String getNamespaceURI();

	/**
	 * @return a new item of this type
	 */
	IItem createItem();

	/**
	 * @param itemId the item id
	 * @param stateId the state id, or null for a handle to the item alone
	 * @return a handle of this type
	 */
	IItemHandle createItemHandle(UUID itemId, UUID stateId);

	boolean isAbstract();

	boolean isAuditable();

	boolean isSimple();

	boolean isUnmanaged();

	boolean isConfigurationAware();

	boolean isInternal();

	boolean isPublic();

	boolean isProtected();

	boolean isApplicationManaged();
}
