/*
 * Starts a chain of asynchronous steps that adds work items to a plan. It asks the planning item
 * store to fetch the given handles with the Refresh flag. The fetched work items go to
 * WorkItemsLoadedCallback, which continues with plan model initialization, element creation and
 * attribute updates. The runnable only sets up the chain and returns null. Results arrive later
 * through the success, other-project and error callbacks, which each step passes on to the next
 * unchanged.
 */
package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.IProgressRunnable;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningItemStore;

class LoadWorkItemsRunnable implements IProgressRunnable<Void, RuntimeException> {
	private final IUIItemHandle[] handles;
	private final IFuture.IResultCallback errorCallback;
	private final IPlanModel planModel;
	private final IFuture.IResultCallback itemsInOtherProjectCallback;
	private final IPlanningAttributeDependent attributeDependent;
	private final IFuture.IResultCallback successCallback;
	private final boolean resetRanking;

	/**
	 * The second result callback parameter is stored as the callback for items from another
	 * project area, and the last one as the final success callback. Callers must pass them in this
	 * order.
	 */
	LoadWorkItemsRunnable(IUIItemHandle[] handles2, IFuture.IResultCallback errorCallback2, IPlanModel planModel2, IFuture.IResultCallback successCallback2, IPlanningAttributeDependent attributeDependent2, IFuture.IResultCallback successCallback3, boolean resetRanking2) {
		this.handles = handles2;
		this.errorCallback = errorCallback2;
		this.planModel = planModel2;
		this.itemsInOtherProjectCallback = successCallback2;
		this.attributeDependent = attributeDependent2;
		this.successCallback = successCallback3;
		this.resetRanking = resetRanking2;
	}

	public Void run(IProgressMonitor monitor) throws RuntimeException {
			PlanningItemStore store = PlanningClient2.getInstance().getItemStore();
			IFuture.IResultCallback<IWorkItem[]> onWorkItemsLoaded = new WorkItemsLoadedCallback(this, errorCallback, planModel, itemsInOtherProjectCallback , attributeDependent, successCallback, resetRanking);
			// The same errorCallback handles a failed fetch and failures in every later step. The
			// monitor goes into the Future, and the Future wraps onWorkItemsLoaded as its result
			// callback.
			store.withItems(handles, Future.newInstance(onWorkItemsLoaded, errorCallback, monitor), new Flag[] { Flag.Refresh });
		return null;
	}
}
