package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.shared.client.internal.util.Future;

/**
 * Failure callback for the shared plan model initialization: it clears the static in-progress
 * flag, hands the error object to the errback of each queued Future in order, then empties the
 * queue so a later initialization starts with no waiters.
 */
class GroupProgressCell$ProgressInitializationContext$2 implements IFuture.IResultCallback<Object> {
	/*synthetic*/ final GroupProgressCell.ProgressInitializationContext context;
	GroupProgressCell$ProgressInitializationContext$2(
			/*synthetic*/ final GroupProgressCell.ProgressInitializationContext local_context) {
		super();
		this.context = local_context;
	}

	public void call(Object result) {
	
		GroupProgressCell.ProgressInitializationContext.initialializingPlanModel = false;
		for (int i = 0; i< context.fFutures.length; i++) {
			((Future)context.fFutures.get(i)).errback(result);
		}
		context.fFutures=new JSArray<Future>();
	}
}
