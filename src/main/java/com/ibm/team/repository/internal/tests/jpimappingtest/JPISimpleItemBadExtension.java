/*
 * Declares a SimpleItem-based test item whose members match JPISimpleItem exactly, differing only
 * in its model class and handle type.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.SimpleItem;

public interface JPISimpleItemBadExtension extends SimpleItem, JPISimpleItemBadExtensionHandle
{
	/**
	 * Uses the JPISimpleItemBadExtension model name, so the lookup resolves a different entry from
	 * JPISimpleItem's.
	 */
	public final static IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(JpimappingtestPackage.eINSTANCE.getJPISimpleItemBadExtension().getName(), "com.ibm.team.repository.tests.jpimappingtest");

	public String getUri();

	public void setUri(String value);

	public void unsetUri();
	
	public boolean isSetUri();
}
