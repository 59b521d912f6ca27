/*
 * Declares an auditable test item whose other attributes come from JPIAuditableBase, adding one
 * unsettable JPIHelper reference with get, set, unset and isSet.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest;

import com.ibm.team.repository.common.IItemType;

public interface JPIAuditableInherited extends JPIAuditableBase, JPIAuditableInheritedHandle
{
	/**
	 * Resolved like the sibling item types, from this model class name in the test namespace.
	 */
	public final static IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(JpimappingtestPackage.eINSTANCE.getJPIAuditableInherited().getName(), "com.ibm.team.repository.tests.jpimappingtest");

	public JPIHelper getJpiHelper();
	
	public void setJpiHelper(JPIHelper value);
	
	public void unsetJpiHelper();
	
	public boolean isSetJpiHelper();
}
