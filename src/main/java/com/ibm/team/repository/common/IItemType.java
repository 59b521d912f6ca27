package com.ibm.team.repository.common;

import com.ibm.team.repository.common.model.impl.ItemTypeRegistry;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;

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
	 * @param origin where the item comes from (the repository it is made for), or null
	 * @return a new item of this type that records its origin
	 */
	IItem createItem(Object origin);

	/**
	 * @param itemId the item id
	 * @param stateId the state id, or null for a handle to the item alone
	 * @return a handle of this type
	 */
	IItemHandle createItemHandle(UUID itemId, UUID stateId);

	/**
	 * @param origin where the handle comes from (the repository it was read from), or null
	 * @param itemId the item id
	 * @param stateId the state id, or null for a handle to the item alone
	 * @return a handle of this type that records its origin
	 */
	IItemHandle createItemHandle(Object origin, UUID itemId, UUID stateId);

	boolean isAbstract();

	boolean isAuditable();

	boolean isSimple();

	boolean isUnmanaged();

	boolean isConfigurationAware();

	/**
	 * @return whether items of the type have properties that a redacted copy leaves out
	 */
	boolean isRedactable();

	boolean isInternal();

	boolean isPublic();

	boolean isProtected();

	boolean isApplicationManaged();

	/**
	 * @return whether items of this type may carry state extensions
	 */
	boolean allowsStateExtensions();

	/**
	 * @return the object of the given class that stands for this type (its EClass or EPackage),
	 *         or null
	 */
	Object getAdapter(Class adapter);

	/**
	 * @return the query model of all the items of this type
	 */
	IDynamicItemQueryModel getQueryModel();

	/**
	 * The item types known to the program, found by the name of the item class and the namespace
	 * URI of its package.
	 */
	interface IRegistry {

		IRegistry INSTANCE = new ItemTypeRegistry();

		/**
		 * @return the item type, or null where no registered package has such an item class
		 */
		IItemType getItemType(String name, String namespaceURI);

		IItemType[] getAllItemTypes();

		/**
		 * @return the item types whose items this process can make: those of the concrete item
		 *         classes of the registered packages
		 */
		IItemType[] getLocalItemTypes();
	}
}
