/*
 * Base for planning attributes whose value is a WorktimeScheduler worked out per plan element
 * rather than stored. It forwards construction to SharedPlanningAttribute, refuses writes, offers
 * no adapters and gives subclasses a helper that reads an element's owner.
 */
package com.ibm.team.apt.shared.client.internal.scheduler;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.shared.client.internal.model.attributes.SharedPlanningAttribute;
import com.ibm.team.apt.shared.client.internal.scheduler.time.WorktimeScheduler;

public abstract class AbstractWorkTimeSchedulerAttribute extends SharedPlanningAttribute<WorktimeScheduler> {

    protected IPlanningAttributeDescription fDescription;
    protected IPlanningClient fPlanningClient;

    public AbstractWorkTimeSchedulerAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient,
            IPlanContext context) {
        super(description, planningClient, context);
    }

    @Override
    public void setValue(IPlanElement receiver, WorktimeScheduler value) {
        // Scheduler values are derived, so writing one is a programming error; with assertions
        // disabled the call does nothing.
        assert false : "Should never be called";
    }

    @Override
    public <A> A getAdapter(Class<A> interfaceType) {
        // No adapter types are offered here; subclasses fall back to this for types they do not
        // serve.
        return null;
    }

    protected IContributor owner(IPlanElement planElement) {
        // Types.cast narrows the OWNER attribute value to IContributor.
        return (IContributor) Types.cast(planElement.getAttributeValue(IPlanItem.OWNER), IContributor.class);
    }
}
