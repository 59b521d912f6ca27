/*
 * Runs once the plan model is initialized and turns the loaded work items into plan elements. It
 * splits the work items by project area. Items in the plan's own project area are passed to
 * createPlanElements, and the rest are reported through itemsInOtherProjectCallback. The created
 * elements go on to PlanElementsCreatedCallback, and errors go to the shared errorCallback.
 */
package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.shared.client.internal.util.Future;

class PlanModelInitCallback implements IFuture.IResultCallback<Void> {
	final WorkItemsLoadedCallback outer;
	private final IPlanModel planModel;
	private final IWorkItem[] workItems;
	private final IFuture.IResultCallback itemsInOtherProjectCallback;
	private final IFuture.IResultCallback errorCallback;
	private final IPlanningAttributeDependent attributeDependent;
	private final IFuture.IResultCallback successCallback;
	private final boolean resetRanking;

	PlanModelInitCallback(WorkItemsLoadedCallback outer, IPlanModel planModel2, IWorkItem[] workItems2, IFuture.IResultCallback successCallback2, IFuture.IResultCallback errorCallback2, IPlanningAttributeDependent attributeDependent2, IFuture.IResultCallback successCallback3, boolean resetRanking2) {
		this.outer = outer;
		this.planModel = planModel2;
		this.workItems = workItems2;
		this.itemsInOtherProjectCallback = successCallback2;
		this.errorCallback = errorCallback2;
		this.attributeDependent = attributeDependent2;
		this.successCallback = successCallback3;
		this.resetRanking = resetRanking2;
	}

	@SuppressWarnings("unchecked")
	public void call(Void result) {
			JSArray<IWorkItem> workItemsToAdd = new JSArray<IWorkItem>();
			JSArray<IWorkItem> workItemsInOtherProject = new JSArray<IWorkItem>();
			// The resolved plan supplies the plan record whose project area decides where each
			// work item goes. It is also handed to the next callback.
			IResolvedPlan resolvedPlan = planModel.getAdapter(IResolvedPlan.class);
			for (IWorkItem workItem : workItems)
			{
				// Example: for work items A and B where only A's project area item id matches the
				// plan's, A goes to workItemsToAdd and B to workItemsInOtherProject.
				if(workItem.getProjectArea().getItemId()== planModel.getAdapter(IResolvedPlan.class).getPlanRecord().getProjectArea().getItemId())
				{
					workItemsToAdd.push(workItem);
				}
				else
				{
					workItemsInOtherProject.push(workItem);
				}
			}
			// The other-project callback runs only when at least one item was set aside, so it
			// never receives an empty array. It runs before element creation is requested.
			if(workItemsInOtherProject.length>0)
				itemsInOtherProjectCallback.call( (IWorkItem[]) workItemsInOtherProject.toArray());
			Future<IPlanElement[], Object> onElementsCreated = new Future<IPlanElement[], Object>();
			onElementsCreated.setErrCallback(errorCallback);
			onElementsCreated.setCallback(new PlanElementsCreatedCallback(this, errorCallback, resolvedPlan, planModel,successCallback, resetRanking));
			// The requested attributes are the dependent attributes, then TARGET, then category,
			// dirty flag, status report, project area and team member area. JSArrays.concat joins
			// the arrays and the single identifier into one array.
			IPlanningAttributeIdentifier[] attributes = (IPlanningAttributeIdentifier[]) JSArrays.concat(
											attributeDependent.getDependentAttributes(),
											IPlanItem.TARGET,
											new IPlanningAttributeIdentifier[] {
												IPlanItem.CATEGORY,
												IPlanItem.DIRTY,
												IPlanItem.STATUS_REPORT,
												IPlanItem.PROJECT_AREA,
												IPlanItem.TEAM_MEMBER_AREA
											});
			// When every work item belongs to another project area, this call still happens, with
			// an empty array.
			planModel.createPlanElements((IUIItem[]) workItemsToAdd.toArray(), attributes, onElementsCreated);
	}
}
