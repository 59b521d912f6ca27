/*
 * Declares an auditable item whose references cover the Helper patterns of RefHelper, plus
 * abstract item references typed as IItemHandle so that any item handle can be stored. As in
 * RefHelper, single values have setters while list features expose only get, unset and isSet, and
 * are changed through the returned raw List.
 */
package com.ibm.team.repository.internal.tests.refpatterns;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.Auditable;

import java.util.List;

/**
 * Interface for an Item class whose references cover all combinations present in Helper references.
 */
public interface RefItem extends Auditable, RefItemHandle {
	/**
	 * Looked up once in the item type registry by the RefItem EClass name and the package
	 * namespace URI, so initializing this interface also reads RefpatternsPackage.eINSTANCE.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(RefpatternsPackage.eINSTANCE.getRefItem().getName(),
			RefpatternsPackage.eINSTANCE.getNsURI());

	String getName();
	
	void setName(String newName);
	
	void unsetName();
	
	boolean isSetName();
	
	RefHelper getSingleHelper();
	
	void setSingleHelper(RefHelper singleHelper);
	
	void unsetSingleHelper();
	
	boolean isSetSingleHelper();
	
	List getManyHelpers();
	
	void unsetManyHelpers();
	
	boolean isSetManyHelpers();
	
	List getSortedHelpers();
	
	void unsetSortedHelpers();
	
	boolean isSetSortedHelpers();
	
	RefItemHandle getSingleItem();
	
	void setSingleItem(RefItemHandle singleItemHandle);
	
	void unsetSingleItem();
	
	boolean isSetSingleItem();
	
	List getManyItems();
	
	void unsetManyItems();
	
	boolean isSetManyItems();
	
	List getSortedItems();
	
	void unsetSortedItems();
	
	boolean isSetSortedItems();

	IItemHandle getSingleAbstract();
	
	void setSingleAbstract(IItemHandle singleAbstractHandle);
	
	void unsetSingleAbstract();
	
	boolean isSetSingleAbstract();
	
	List getManyAbstract();
	
	void unsetManyAbstract();
	
	boolean isSetManyAbstract();
	
	List getManyAbstractUnqueryable();
	
	void unsetManyAbstractUnqueryable();
	
	boolean isSetManyAbstractUnqueryable();
}
