package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.dom.Window;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.shared.client.internal.util.Future;

/**
 * Deferred task that starts a plan model initialization when the window runs it: the model is
 * initialized for the attributes the context reports as dependent, over every plan element the
 * model currently holds, and the given Future is completed by that initialization.
 */
class GroupProgressCell$ProgressInitializationContext$3 implements Window.IDeferredRunnable {
	/*synthetic*/ final GroupProgressCell.ProgressInitializationContext context;
	private final /*synthetic*/ IPlanModel planModel;
	private final /*synthetic*/ Future future;
	GroupProgressCell$ProgressInitializationContext$3(
			/*synthetic*/ final GroupProgressCell.ProgressInitializationContext local_context, 
			/*synthetic*/ final IPlanModel local_planModel, 
			/*synthetic*/ final Future local_future) {
		super();
		this.context = local_context;
		this.planModel = local_planModel;
		this.future = local_future;
	}

	public void run() {
		planModel.initialize(context.getDependentAttributes(), planModel.getAllPlanElements(), future);

	}
}
