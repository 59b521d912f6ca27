/*
 * Item interface for scenarios. ITEM_TYPE is resolved once from the registry, using the model's
 * Scenario name and the serviceability namespace.
 */
package com.ibm.team.repository.service.internal.serviceability;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;

public interface IScenario extends IScenarioHandle, ISimpleItem {

	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(ServiceabilityPackage.eINSTANCE.getScenario().getName(), "com.ibm.team.serviceability");//$NON-NLS-1$
}
