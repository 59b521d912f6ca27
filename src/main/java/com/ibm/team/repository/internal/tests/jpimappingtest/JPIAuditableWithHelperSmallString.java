/*
 * Declares an auditable test item with an unsettable string attribute and an unsettable single
 * helper typed as JPIHelperSmallString rather than JPIHelper.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.Auditable;

public interface JPIAuditableWithHelperSmallString extends Auditable, JPIAuditableWithHelperSmallStringHandle
{
	public final static IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(JpimappingtestPackage.eINSTANCE.getJPIAuditableWithHelperSmallString().getName(), "com.ibm.team.repository.tests.jpimappingtest");

	public String getUri();

	public void setUri(String value);

	public void unsetUri();
	
	public boolean isSetUri();
	
	/**
	 * Both the getter and the setter use JPIHelperSmallString, so callers must supply and receive
	 * values of that type.
	 */
	public JPIHelperSmallString getJpiHelper();
	
	public void setJpiHelper(JPIHelperSmallString jpiHepler);
	
	public void unsetJpiHelper();
	
	public boolean isSetJpiHelper();
}
