/*
 * Obtains a work item proxy, creating one if needed, and initializes it for the given work item
 * type in the plan's project area. On success, InitSuccessCallback resolves onProxy with the
 * proxy. On failure, InitErrorCallback sends the error to the callback future and releases the use
 * count taken here.
 */
package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxyClient;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxyFactory;

/**
 * Callback that creates and initializes a work item proxy for a work item type.
 *
 */
class InitProxyCallback implements IFuture.IResultCallback<Void> {
	private final IWorkItemType workItemType;
	private final Future onProxy;
	private final IPlanModel planModel;

	InitProxyCallback(IPlanModel planModel2, IWorkItemType workItemType2, Future onProxy2, IFuture callback2) {
		this.planModel = planModel2;
		this.workItemType = workItemType2;
		this.onProxy = onProxy2;
		this.callback=callback2;
	}

	private final IFuture callback;

	public void call(Void cachedPresentation) {
		WorkItemProxyFactory.GetProxyArgs proxyArgs = new WorkItemProxyFactory.GetProxyArgs();
			proxyArgs.createIfNeeded = true;
			WorkItemProxy proxy = (WorkItemProxy)WorkItemProxyFactory.getWorkItemProxy(proxyArgs);
			// The use count is raised before initialize so the proxy stays held while
			// initialization runs. InitErrorCallback lowers it again on failure.
			proxy.incrementUseCount();
				
			
			
			WorkItemProxyClient.InitializeArgs initArgs = new WorkItemProxyClient.InitializeArgs();
				IResolvedPlan resolvedPlan = planModel.getAdapter(IResolvedPlan.class);
				initArgs.projectAreaItemId = resolvedPlan.getPlanRecord().getProjectArea().getItemId();
				// Both presentation fetches are turned off, so initialization only prepares the
				// proxy for the type and project area.
				initArgs.fetchEditorPresentation = false;
				initArgs.fetchInlinePresentation = false;
				initArgs.type = workItemType.getIdentifier();
				initArgs.onSuccess = new InitSuccessCallback(this, proxy, onProxy);
				initArgs.onError = new InitErrorCallback(this, callback, proxy);
			proxy.initialize(initArgs);
	}
}
