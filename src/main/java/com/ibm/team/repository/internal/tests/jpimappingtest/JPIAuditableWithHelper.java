/*
 * Declares an auditable test item with an unsettable string attribute and an unsettable single
 * JPIHelper value, each exposed through get, set, unset and isSet.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.Auditable;

public interface JPIAuditableWithHelper extends Auditable, JPIAuditableWithHelperHandle
{
	public final static IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(JpimappingtestPackage.eINSTANCE.getJPIAuditableWithHelper().getName(), "com.ibm.team.repository.tests.jpimappingtest");

	public String getUri();

	public void setUri(String value);

	public void unsetUri();
	
	public boolean isSetUri();
	
	/**
	 * The helper methods mirror the uri methods one for one, with JPIHelper in place of String.
	 */
	public JPIHelper getJpiHelper();
	
	public void setJpiHelper(JPIHelper jpiHelper);
	
	public void unsetJpiHelper();
	
	public boolean isSetJpiHelper();
}
