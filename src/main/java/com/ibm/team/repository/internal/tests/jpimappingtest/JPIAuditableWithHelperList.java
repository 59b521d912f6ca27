/*
 * Declares an auditable test item with an unsettable string attribute and a multi-valued helper
 * attribute exposed as a raw List.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.Auditable;

import java.util.List;

public interface JPIAuditableWithHelperList extends Auditable, JPIAuditableWithHelperListHandle
{
	public final static IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(JpimappingtestPackage.eINSTANCE.getJPIAuditableWithHelperList().getName(), "com.ibm.team.repository.tests.jpimappingtest");

	public String getUri();

	public void setUri(String value);

	public void unsetUri();
	
	public boolean isSetUri();
	
	/**
	 * No setter is declared, so this interface gives no way to replace the list itself; unset and
	 * isSet are the only other helper operations.
	 */
	public List getJpiHelpers();
	
	public void unsetJpiHelpers();
	
	public boolean isSetJpiHelpers();
}
