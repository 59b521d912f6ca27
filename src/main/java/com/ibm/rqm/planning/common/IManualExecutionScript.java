package com.ibm.rqm.planning.common;

import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.team.repository.common.IItemType;

/**
 * A test script whose steps a tester carries out by hand.
 */
public interface IManualExecutionScript extends IManualExecutionScriptHandle, IExecutionScript {

	/**
	 * The item type of manual test scripts, in the planning model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ManualExecutionScript", //$NON-NLS-1$
			IntegrationFrameworkConstants.PLANNING_eNS_URI);

	public void setArchived(boolean archived);
}
