/*
 * Base class for planning attributes whose value is a WorktimeScheduler. It keeps the shared
 * attribute wiring from SharedPlanningAttribute, refuses writes, and by default offers no
 * adapters. It also gives subclasses one helper that reads a plan element's owner attribute as a
 * contributor.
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

/**
 * A superclass for the TraditionalWorkTimeSchedulerAttribute and the AgileWorkTimeSchedulerAttribute
 *
 */
public abstract class AbstractWorkTimeSchedulerAttribute extends SharedPlanningAttribute<WorktimeScheduler>{

    protected IPlanningAttributeDescription fDescription;
    
    protected IPlanningClient fPlanningClient;

    public AbstractWorkTimeSchedulerAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient,
			IPlanContext context) {
		super(description, planningClient, context);
	}

	/**
	 * Assertions may be disabled; in that case the call simply returns and the element keeps its
	 * computed value.
	 */
	@Override
	public void setValue(IPlanElement receiver, WorktimeScheduler value) {
		/*
		 * The worktime scheduler attributes are read-only. Fail an assertion if this is ever called.
		 */
		assert false : "Should never be called"; //$NON-NLS-1$
	}

    /**
     * Returns null for every interface type, so a subclass must override this to expose any
     * adapter.
     */
    public <A> A getAdapter(Class<A> interfaceType) {
        return null;
    }
    
    protected IContributor owner(IPlanElement planElement) {
        // Reads the OWNER attribute and casts it to IContributor; callers check the result for
        // null or unassigned themselves.
        return Types.cast(planElement.getAttributeValue(IPlanItem.OWNER), IContributor.class);
    }

    
}
