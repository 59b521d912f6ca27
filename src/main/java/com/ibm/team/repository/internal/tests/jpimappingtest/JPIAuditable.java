/*
 * Declares an auditable test item type with one unsettable string attribute, joining the Auditable
 * model interface to its handle type.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.Auditable;

public interface JPIAuditable extends Auditable, JPIAuditableHandle
{
	/**
	 * Looked up in the item type registry by the model class name and the test namespace when the
	 * interface is first initialized.
	 */
	public final static IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(JpimappingtestPackage.eINSTANCE.getJPIAuditable().getName(), "com.ibm.team.repository.tests.jpimappingtest");

	public String getUri();

	public void setUri(String value);

	public void unsetUri();
	
	public boolean isSetUri();
}
