/*
 * Declares a second auditable test item with the same unsettable string attribute as JPIAuditable,
 * registered as a separate item type.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.Auditable;

public interface JPIAuditableSmallString extends Auditable, JPIAuditableSmallStringHandle
{
	/**
	 * Its registry lookup uses the JPIAuditableSmallString model name, so it differs from
	 * JPIAuditable's entry.
	 */
	public final static IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(JpimappingtestPackage.eINSTANCE.getJPIAuditableSmallString().getName(), "com.ibm.team.repository.tests.jpimappingtest");

	public String getUri();

	public void setUri(String value);

	public void unsetUri();
	
	public boolean isSetUri();
}
