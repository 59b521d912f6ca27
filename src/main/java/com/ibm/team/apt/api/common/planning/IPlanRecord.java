/*
 * A plan as a UI item, with handles to its project area, iteration, owning process area and plan
 * type. It also carries string settings such as the default plan mode id, dashboard URL,
 * restricted scope and ranking mode, and flags for loading all execution items, fetching children
 * on demand and migration.
 */
package com.ibm.team.apt.api.common.planning;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.process.IProjectArea;

public interface IPlanRecord extends IUIItem {

	public IUIItemHandle<IProjectArea> getProjectArea();
	
	public IUIItemHandle<IIteration> getIteration();
	
	public IUIItemHandle<IProcessArea> getOwner();
	
	public IUIItemHandle<IPlanType> getPlanType();
	
	public String getDefaultPlanModeId();

	public boolean isLoadAllExecutionItems();

	public String getPlanDashboardUrl();

	public String getRestrictedScope();

	public boolean isFetchChildrenOnDemand();
	
	public String getRankingMode();

	public boolean isMigrated();
	
}
