/*
 * Deferred task that initializes the plan model for the progress context's dependent attributes
 * across all of the model's plan elements, reporting completion through the given future.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.dom.Window;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.shared.client.internal.util.Future;

class ProgressInitializationRunnable implements Window.IDeferredRunnable
{
    final GroupProgressGadget.ProgressInitializationContext context;

    private final IPlanModel planModel;

    private final Future future;

    ProgressInitializationRunnable(GroupProgressGadget.ProgressInitializationContext context, IPlanModel planModel,
        Future future)
    {
        this.context = context;
        this.planModel = planModel;
        this.future = future;
    }

    public void run()
    {
        // The element list is read when run executes, not when the task is built, and no flags are
        // passed.
        planModel.initialize(context.getDependentAttributes(), planModel.getAllPlanElements(), future, new Flag[0]);
    }
}
