/*
 * Success callback for a plan model initialization shared by several waiters: it clears the static
 * in-progress flag on ProgressInitializationContext, passes the result to each queued Future in
 * order, then replaces the queue with an empty array so those futures are never called twice.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.shared.client.internal.util.Future;

class GroupProgressCell$ProgressInitializationContext$1 implements IFuture.IResultCallback<Void> {
	/*synthetic*/ final GroupProgressCell.ProgressInitializationContext context;
	GroupProgressCell$ProgressInitializationContext$1(
			/*synthetic*/ final GroupProgressCell.ProgressInitializationContext local_context) {
		super();
		this.context = local_context;
	}

	public void call(Void result) {
		GroupProgressCell.ProgressInitializationContext.initialializingPlanModel = false;
		for (int i = 0; i< context.fFutures.length; i++) {
			((Future)context.fFutures.get(i)).callback(result);
		}
		context.fFutures=new JSArray<Future>();
	}
}
