package com.ibm.rqm.requirement.common;

import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

import java.sql.Timestamp;

/**
 * The tie between a test plan and the requirements project of the former requirements tool it
 * takes requirements from, with the time the two were last brought in line.
 */
public interface IReqProAssembly extends IReqProAssemblyHandle, IAuditable {

	/**
	 * The item type of requirement project ties, in the requirement model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ReqProAssembly", //$NON-NLS-1$
			"com.ibm.rqm.requirement"); //$NON-NLS-1$

	public IVersionedTestPlanHandle getTestPlan();

	public void setTestPlan(IVersionedTestPlanHandle testPlan);

	public void setLastSyncTime(Timestamp lastSyncTime);
}
