/*
 * Configuration-aware simple item for a book, with optional title and author text and a person
 * handle in its checked-out-by field.
 */
package com.ibm.team.repository.internal.tests.configaware;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.ConfigurationAwareSimpleItem;

public interface CBook extends ConfigurationAwareSimpleItem, CBookHandle {
	/**
	 * Item type resolved from the model class name when the interface loads.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(ConfigawarePackage.eINSTANCE.getCBook().getName(), "com.ibm.team.repository.tests.configaware");

	String getTitle();
	void setTitle(String title);
	void unsetTitle();
	boolean isSetTitle();
	
	String getAuthor();
	void setAuthor(String author);
	void unsetAuthor();
	boolean isSetAuthor();
	
	/**
	 * The person is held by handle, so this item does not embed the person item.
	 */
	CPersonHandle getCheckedOutBy();
	void setCheckedOutBy(CPersonHandle h);
	void unsetCheckedOutBy();
	boolean isSetCheckedOutBy();
}
