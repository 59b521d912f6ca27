/*
 * Exposes one duration per plan element that follows the project's progress mode, read from the
 * effective duration. In TimeSpent mode it is the time spent; otherwise it is the time remaining.
 * initialize reads the project configuration through the plan record and caches the mode in
 * fUsesTimeSpent. Until initialize runs, the remaining-time mode is used. onChange recomputes the
 * value when the effective duration, time spent or estimate changes. setValue turns an edit back
 * into a write to time spent or estimate, and in remaining-time mode derives time spent from the
 * estimate.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanDuration;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.planning.ProgressMode;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.shared.client.internal.duration.PlanDuration;

public class EffortTrackingAttribute extends SharedPlanningAttribute<IDuration> implements IPlanningAttributeListener {

    /**
     * Cached progress mode, set from the project configuration in initialize and read by
     * computeValue and setValue. It is false until initialize runs.
     */
    private boolean fUsesTimeSpent = false;
    
    public EffortTrackingAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext context) {
        super(description, planningClient, context);
    }

    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        return new IPlanningAttributeIdentifier[] { IPlanItem.EFFECTIVE_DURATION, IPlanItem.TIMESPENT, IPlanItem.ESTIMATE};
    }
   
    @Override
    public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
        // Requires the plan model to adapt to a resolved plan. The project area of its plan record
        // selects the configuration.
        IUIItemHandle<IProjectArea> projectArea = ((IResolvedPlan) planModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getProjectArea();
        fUsesTimeSpent = fPlanningClient.getProjectConfiguration(projectArea).getProgressMode() == ProgressMode.TimeSpent;
        for (IPlanElement planElement : planElements) {
            planElement.define(this, computeValue(planElement));
        }
        future.callback(null);
    }

    protected IDuration computeValue(IPlanElement planElement) {
        IPlanDuration planDuration = (IPlanDuration) planElement.getAttributeValue(IPlanItem.EFFECTIVE_DURATION);
        // Returns null when the element has no effective duration defined.
        return planDuration != null ? (fUsesTimeSpent ? planDuration.getTimeSpent() : planDuration.getTimeRemaining()) : null;
    }
	
    @Override
    public void setValue(IPlanElement receiver, IDuration value) {
        // In time-spent mode, the edit is stored directly as time spent.
        if (fUsesTimeSpent)
            receiver.setAttributeValue(IPlanItem.TIMESPENT, value);
        else {
            IPlanDuration duration= (IPlanDuration) receiver.getAttributeValue(IPlanItem.EFFECTIVE_DURATION);
            IPlanningAttributeIdentifier attribute= IPlanItem.TIMESPENT;
            // TIMESPENT is the default target; only the no-estimate branch switches the target to
            // ESTIMATE.
            IDuration resultingValue;
            // Requires EFFECTIVE_DURATION to be defined on the receiver. Here the value is read as
            // time remaining, and time spent is the estimate minus remaining: with an 8h estimate,
            // entering 3h sets time spent to 5h. If the remaining time exceeds the estimate, say
            // 10h, it goes through PlanDuration.encodeInvalidTimeRemaining and the result is
            // stored as time spent.
            if (!duration.getEstimate().isSpecified()) {
            	// The item does not have an estimate, therefore reset time spent to zero
            	// and use the value as the estimate
                receiver.setAttributeValue(attribute, new Duration(0L));
                // Time spent was just reset to zero, so the whole remaining value becomes the
                // estimate.
                resultingValue= value;
                attribute= IPlanItem.ESTIMATE;
            }
            else if (duration.getEstimate().getMilliseconds() < value.getMilliseconds())
                resultingValue= new Duration(PlanDuration.encodeInvalidTimeRemaining(value.getMilliseconds()));
            else
                resultingValue= new Duration(duration.getEstimate().getMilliseconds() - value.getMilliseconds());
            // A single write covers all three cases, going to TIMESPENT or, when there is no
            // estimate, to ESTIMATE.
            receiver.setAttributeValue(attribute, resultingValue);
        }
    }
    
    @Override
    public void onChange(IPlanModelDeltaBuilder deltaBuilder, IPlanElementDelta delta) {
        IPlanElement planElement = delta.getPlanElement();
        IDuration duration = computeValue(planElement);
        // The previous value from define is reported with the recomputed one.
        Object oldValue = planElement.define(this, duration);
        deltaBuilder.changed(planElement, this, oldValue, duration);
    }

}
