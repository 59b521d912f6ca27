/*
 * Computes one instant for the whole plan model, the reference time, and stores it on the model
 * rather than on single elements. It starts from the current time. When the model adapts to a
 * resolved plan, it may move that instant to the iteration's start date. The plan iteration is
 * declared as its only dependency.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.shared.client.internal.duration.Instant;

public class ReferenceTimeAttribute extends SharedPlanningAttribute<IInstant> implements IPlanningAttributeDependent {
    
    /**
     * Attributes this value is derived from; the same static array is returned to every caller.
     */
    private final static IPlanningAttributeIdentifier[] ATTRIBUTE_DEPENDENCIES;
    
    static {
        ATTRIBUTE_DEPENDENCIES = new IPlanningAttributeIdentifier[] {
                IResolvedPlan.PLAN_ITERATION
        };
    }

    public ReferenceTimeAttribute(IPlanningAttributeDescription description,
            IPlanningClient planningClient, IPlanContext context) {
        super(description, planningClient, context);
    }

    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        return ATTRIBUTE_DEPENDENCIES;
    }

    /**
     * Example: for the current iteration starting tomorrow the result is tomorrow, while a start
     * last week keeps now. For a non-current iteration any start date wins, past or future, and
     * without a start date the current time stays.
     */
    public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
        // The adapter may give null when the model has no resolved plan; the current time is then
        // kept unchanged.
        IResolvedPlan plan = (IResolvedPlan) planModel.getAdapter(IResolvedPlan.class);
        IInstant referenceTime = Instant.currentTime();
        if (plan != null) {
            IIteration iteration = plan.getIteration();
            IInstant startDate = iteration.getStartDate();
            if (iteration.isCurrent()) {
                if (startDate != null && startDate.after(referenceTime)) {
                    referenceTime = startDate;
                }
            } else if (startDate != null) {
                referenceTime = startDate;
            }
        }
        // The value is defined on the model itself; completing the future afterwards signals that
        // initialization has finished.
        planModel.define(this, referenceTime);
        future.callback(null);
    }
}
