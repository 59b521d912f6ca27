/*
 * Presents an IterationPlanDTO as a plan record: the project area, iteration, owning team area and
 * plan type come back as item handles, and the plan's settings come back as plain values. Each
 * getter reads the source DTO when it is called, and this class caches nothing, so changes to the
 * DTO show up at once.
 */
package com.ibm.team.apt.web.client.internal.items.planning;

import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IPlanType;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.web.client.internal.dto.IterationPlanDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class PlanRecord extends UIItem<IterationPlanDTO> implements IPlanRecord {

	public PlanRecord(IterationPlanDTO source) {
		super(source);
	}

	@Override
	public IUIItemHandle<IProjectArea> getProjectArea() {
		// Only wraps the raw handle value from the DTO with UIItemHandle.fromHandle. No project
		// area is loaded or resolved at this point.
		return UIItemHandle.fromHandle(fSource.projectArea);
	}

	@Override
	public IUIItemHandle<IIteration> getIteration() {
		return UIItemHandle.fromHandle(fSource.iteration);
	}

	@Override
	public IUIItemHandle<IProcessArea> getOwner() {
		// The owner comes from the DTO's teamArea field, so callers get the team area handle typed
		// as a general process area.
		return UIItemHandle.fromHandle(fSource.teamArea);
	}

	@Override
	public IUIItemHandle<IPlanType> getPlanType() {
		return UIItemHandle.fromHandle(fSource.planType);
	}

	public String getDefaultPlanModeId() {
		return fSource.defaultPlanMode;
	}

	/**
	 * The value is passed through unchanged. When it is true, the plan asks for all execution
	 * items to be loaded rather than a subset.
	 */
	public boolean isLoadAllExecutionItems() {
		return fSource.alwaysLoadAllExecutionItems;
	}

	public String getPlanDashboardUrl() {
		return fSource.planDashboardUrl;
	}

	public String getRestrictedScope() {
		return fSource.restrictedScope;
	}

	@Override
	public boolean isFetchChildrenOnDemand() {
		// This is the only setting here that IPlanRecord declares; the other plain getters add to
		// that interface.
		return fSource.fetchChildrenOnDemand;
	}

	public String getRankingMode() {
		return fSource.rankingMode;
	}

	public boolean isMigrated() {
		return fSource.migrated;
	}
}
