/*
 * Receives the fetched work items and initializes the plan model with plan-level attributes:
 * project area, target, plan iteration, category, category root, owner and process area hierarchy.
 * The plan model itself is the only element passed to initialize. When initialization completes,
 * the work items go on to PlanModelInitCallback together with the callbacks and the reset flag.
 * Initialization errors go to the shared errorCallback.
 */
package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.shared.client.internal.util.Future;

class WorkItemsLoadedCallback implements IFuture.IResultCallback<IWorkItem[]> {
	final LoadWorkItemsRunnable outer;
	private final IFuture.IResultCallback errorCallback;
	private final IPlanModel planModel;
	private final IFuture.IResultCallback itemsInOtherProjectCallback;
	private final IPlanningAttributeDependent attributeDependent;
	private final IFuture.IResultCallback successCallback;
	private final boolean resetRanking;

	/**
	 * As in LoadWorkItemsRunnable, the second result callback is the other-project callback and
	 * the last is the final success callback.
	 */
	WorkItemsLoadedCallback(LoadWorkItemsRunnable outer, IFuture.IResultCallback errorCallback2, IPlanModel planModel2, IFuture.IResultCallback successCallback2, IPlanningAttributeDependent attributeDependent2, IFuture.IResultCallback successCallback3, boolean resetRanking2) {
		this.outer = outer;
		this.errorCallback = errorCallback2;
		this.planModel = planModel2;
		this.itemsInOtherProjectCallback = successCallback2;
		this.attributeDependent = attributeDependent2;
		this.successCallback = successCallback3;
		this.resetRanking = resetRanking2;
	}

	public void call(final IWorkItem[] workItems) {
			// initialize delivers only a Void result, so the work items travel forward inside this
			// continuation.
			Future<Void, Object> onPlanModelInit = new Future<Void, Object>();
			onPlanModelInit.setErrCallback(errorCallback);
			onPlanModelInit.setCallback(new PlanModelInitCallback(this, planModel, workItems, itemsInOtherProjectCallback, errorCallback, attributeDependent, successCallback, resetRanking));
			
			// Ranking attribute identifiers are built here, but their results are not used
			IPlanningAttributeIdentifier newRankSequence = new PlanningAttributeIdentifierImpl(IPlanItem.NEW_RANKING.getId()+"._pm7NmRYUEd6L1tNIGdz5qQ");
			new PlanningAttributeIdentifierImpl(newRankSequence.getId() + "/helper");
			new PlanningAttributeIdentifierImpl(IPlanItem.RANKING.getId()+"._pm7NmRYUEd6L1tNIGdz5qQ");
			new PlanningAttributeIdentifierImpl(newRankSequence.getId() + "/helper");
			
			IPlanningAttributeIdentifier[] attributes= { IPlanItem.PROJECT_AREA,IPlanItem.TARGET,
																			 IResolvedPlan.PLAN_ITERATION,
																			 IPlanItem.CATEGORY,
																			 IResolvedPlan.PLAN_CATEGORIES_ROOT,
																			 IResolvedPlan.PLAN_OWNER,
																			 IResolvedPlan.PLAN_PROCESS_AREA_HIERARCHY};
			// The plan model is passed as its own single element, so the attributes are loaded at
			// plan level. An empty Flag array passes no options.
			planModel.initialize(attributes, new IPlanElement[] { planModel }, onPlanModelInit, new Flag[0]);
	}
}
