/*
 * Declares the same members as JPIAuditableWithHelperList, an unsettable string plus a raw List of
 * helpers, under a separately registered item type.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.Auditable;

import java.util.List;

public interface JPIAuditableWithHelperListSmallString extends Auditable, JPIAuditableWithHelperListSmallStringHandle
{
	public final static IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(JpimappingtestPackage.eINSTANCE.getJPIAuditableWithHelperListSmallString().getName(), "com.ibm.team.repository.tests.jpimappingtest");

	public String getUri();

	public void setUri(String value);

	public void unsetUri();
	
	public boolean isSetUri();
	
	/**
	 * As in the sibling interface, the list has only a getter, unset and isSet, with no setter.
	 */
	public List getJpiHelpers();
	
	public void unsetJpiHelpers();
	
	public boolean isSetJpiHelpers();
}
