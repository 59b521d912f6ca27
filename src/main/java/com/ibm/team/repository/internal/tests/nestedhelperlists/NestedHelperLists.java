/*
 * Declares the auditable root item of the nested list model, whose collection holds Level1
 * helpers. ITEM_TYPE is looked up from the item type registry using the EMF class name and the
 * package namespace URI.
 */
package com.ibm.team.repository.internal.tests.nestedhelperlists;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.Auditable;

import java.util.List;

public interface NestedHelperLists extends Auditable, NestedHelperListsHandle {

	static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE
			.getItemType(NestedhelperlistsPackage.eINSTANCE
					.getNestedHelperLists().getName(),
					NestedhelperlistsPackage.eINSTANCE.getNsURI());

	List getCollection();

	void unsetCollection();

	boolean isSetCollection();
}
