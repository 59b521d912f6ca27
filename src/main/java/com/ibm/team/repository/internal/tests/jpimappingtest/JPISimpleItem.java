/*
 * Declares a SimpleItem-based test item that is not Auditable, with one unsettable string
 * attribute, and joins it to its handle type.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.SimpleItem;

public interface JPISimpleItem extends SimpleItem, JPISimpleItemHandle
{
	/**
	 * Registry lookup keyed by the JPISimpleItem model name and the test namespace.
	 */
	public final static IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(JpimappingtestPackage.eINSTANCE.getJPISimpleItem().getName(), "com.ibm.team.repository.tests.jpimappingtest");

	public String getUri();

	public void setUri(String value);

	public void unsetUri();
	
	public boolean isSetUri();
}
