package com.ibm.team.serversplit.common;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.serversplit.common.model.ServersplitPackage;

/**
 * One item routed with a project area. It serves as both the full item and its own handle type.
 */
public interface IRoutedItem extends ISimpleItem, IRoutedItemHandle {

	/**
	 * Resolved once, when the class loads, from the RoutedItem model class name and the
	 * "com.ibm.team.serversplit" namespace. The other server split item types use the same
	 * namespace.
	 */
	public final static IItemType ITEM_TYPE= IItemType.IRegistry.INSTANCE.getItemType(ServersplitPackage.eINSTANCE.getRoutedItem().getName(),
			"com.ibm.team.serversplit");

	/**
	 * Returns the value of the '<em><b>Item Identifier</b></em>' attribute.
	 * @return the value of the '<em>Item Identifier</em>' attribute.
	 */
	String getItemIdentifier();

	/**
	 * Sets the '{@link IRoutedItem#getItemIdentifier() <em>Item Identifier</em>}' attribute.
	 * @param itemIdentifier the new value of the '<em>Item Identifier</em>' attribute.
	 */
	void setItemIdentifier(String itemIdentifier);

	/**
	 * Returns the value of the '<em><b>Project Area</b></em>' attribute.
	 * @return the value of the '<em>Project Area</em>' attribute.
	 */
	IRoutedProjectAreaHandle getProjectArea();

	/**
	 * Sets the '{@link IRoutedItem#getProjectArea() <em>Project Area</em>}' attribute.
	 * @param projectArea the new value of the '<em>Project Area</em>' attribute.
	 */
	void setProjectArea(IRoutedProjectAreaHandle projectArea);

}
