/*
 * Item interface for logging class details. ITEM_TYPE is resolved once from the item type
 * registry, using the model class name and the serviceability namespace.
 */
package com.ibm.team.repository.service.internal.serviceability;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;

public interface ILoggingClassDetails extends ILoggingClassDetailsHandle, ISimpleItem {

	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(ServiceabilityPackage.eINSTANCE.getLoggingClassDetails().getName(), "com.ibm.team.serviceability");//$NON-NLS-1$
}
