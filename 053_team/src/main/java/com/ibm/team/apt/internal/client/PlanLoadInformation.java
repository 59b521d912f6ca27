/*
 * Base load information tied to one resolved plan. It passes the iterations and plannable types to
 * LoadInformation, and it takes the item manager, project area and work item working-copy manager
 * from the plan and its team repository.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.internal.client.teamload.LoadInformation;
import com.ibm.team.apt.internal.common.util.ItemCollection;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.common.model.ICategory;

import org.eclipse.core.runtime.Assert;

public abstract class PlanLoadInformation<T extends ResolvedPlan> extends LoadInformation {

	protected final T fPlan;

	public PlanLoadInformation(T plan, ItemCollection<? extends IIteration> iterations, ItemCollection<? extends ICategory> plannableTypes) {
		super(iterations, plannableTypes);
		// Each getter dereferences fPlan, so a null plan is rejected here rather than failing
		// later.
		Assert.isNotNull(plan);
		fPlan= plan;
	}

	@Override
	public IItemManager getItemManager() {
		return fPlan.getTeamRepository().itemManager();
	}

	@Override
	public IProjectAreaHandle getProjectArea() {
		return fPlan.getProjectArea();
	}

	@Override
	public IWorkItemWorkingCopyManager getWorkItemWorkingCopyManager() {
		return PlanningClientPlugin.getWorkItemClient(fPlan.getTeamRepository()).getWorkItemWorkingCopyManager();
	}

}
