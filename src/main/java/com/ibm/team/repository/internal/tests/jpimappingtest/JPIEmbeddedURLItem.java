/*
 * Declares a SimpleItem-based test item that is not Auditable. It holds two unsettable string
 * attributes, and each one has its own get, set, unset and isSet methods.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.SimpleItem;

public interface JPIEmbeddedURLItem extends SimpleItem, JPIEmbeddedURLItemHandle
{
	/**
	 * Resolved from the JPIEmbeddedURLItem model name in the test namespace when the interface is
	 * first initialized.
	 */
	public final static IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(JpimappingtestPackage.eINSTANCE.getJPIEmbeddedURLItem().getName(), "com.ibm.team.repository.tests.jpimappingtest");
	
	public String getTextWithEmbeddedURLs();

	public void setTextWithEmbeddedURLs(String value);

	public void unsetTextWithEmbeddedURLs();
	
	public boolean isSetTextWithEmbeddedURLs();

	/**
	 * Second string attribute, declared with the same four-method pattern as the first but as a
	 * separate member.
	 */
	public String getTextWithEmbeddedURLsAndAnnotation();

	public void setTextWithEmbeddedURLsAndAnnotation(String value);

	public void unsetTextWithEmbeddedURLsAndAnnotation();
	
	public boolean isSetTextWithEmbeddedURLsAndAnnotation();
}
