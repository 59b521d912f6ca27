/*
 * Declares a read-only view of an audited resource that adds a title, a second content body and an
 * update time. Its item type is looked up from the registry when the interface is first
 * initialized.
 */
package com.ibm.team.jrs;

import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;

import java.sql.Timestamp;

public interface IAtomCollection extends IResource, IAtomCollectionHandle, IAuditable {

	/**
	 * The IItemType object associated with this item.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(JrsPackage.eINSTANCE.getAtomCollection().getName(), "com.ibm.team.jrs");

	public abstract String getTitle();

	public abstract IContent getShreddedContent();

	public abstract Timestamp getUpdated();

}
