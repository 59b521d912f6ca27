/*
 * Raises a problem on plan items whose remaining time exceeds their estimate, but only for plans
 * whose project area tracks progress by time remaining. The check list starts empty and
 * `initialize` appends the single time-remaining check before handing over to the base
 * initialization, which `getPlanChecks` exposes. For each element the check accepts, `doVerify`
 * compares the two durations and picks the problem's severity and id from the element's dirty
 * state. The dependent attributes name the inputs whose change should trigger a re-check,
 * including the effective duration the check reads and the dirty flag it consults.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.planning.IPlanDuration;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.planning.ProgressMode;
import com.ibm.team.apt.api.common.process.IProjectArea;

public class InvalidEstimateCheckAttribute extends AbstractPlanCheckAttribute {
    public final static String PROBLEM_INVALID_TIME_REMAINING = "com.ibm.team.apt.problem.invalid.timeremaining"; //$NON-NLS-1$
    public final static String PROBLEM_INVALID_TIME_REMAINING_CHANGED = "com.ibm.team.apt.problem.invalid.timeremaining.changed"; //$NON-NLS-1$

    /**
     * Holds the checks this attribute runs; it stays empty unless `initialize` finds the
     * time-remaining progress mode.
     */
    private PlanCheck[] fChecks;

    public InvalidEstimateCheckAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient,
            IPlanContext context) {
        super(description, planningClient, context);
        fChecks = new PlanCheck[0];
    }

    @Override
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        return new IPlanningAttributeIdentifier[] {
                IPlanItem.STATUS_REPORT,
                IPlanItem.RESOLVED,
                IPlanItem.INCLUSION,
                IPlanItem.EFFECTIVE_DURATION,
                IPlanItem.DIRTY};
    }

    @Override
    public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
        IResolvedPlan plan = (IResolvedPlan) planModel.getAdapter(IResolvedPlan.class);
        IUIItemHandle<IProjectArea> projectAreaHandle = plan.getPlanRecord().getProjectArea();
        // The progress mode comes from the project configuration of the plan's own project area,
        // so plans in other modes get no estimate check at all.
        boolean isTimeRemainingMode = fPlanningClient.getProjectConfiguration(projectAreaHandle).getProgressMode() == ProgressMode.TimeRemaining;
        if (isTimeRemainingMode)
            JSArrays.push(fChecks, new InvalidTimeRemainingCheck(PROBLEM_INVALID_TIME_REMAINING, this));
        // The check list is filled before the base initialization is called.
        super.initialize(planModel, planElements, future, flags);
    }

    protected PlanCheck[] getPlanChecks() {
        return fChecks;
    }

    private static class InvalidTimeRemainingCheck extends PlanCheck {
        public InvalidTimeRemainingCheck(String id, InvalidEstimateCheckAttribute context) {
            super(id, context);
        }

        /**
         * Accepts only non-auxiliary plan items that the base check also accepts and that carry an
         * effective duration, so elements without one are never compared.
         */
        protected boolean applies(IPlanElement planElement) {
            if (isPlanItem(planElement) && super.applies(planElement) && isNotAuxiliaryPlanItem(planElement)
                    && has(planElement, IPlanItem.EFFECTIVE_DURATION))
                return true;
            return false;
        }

        @Override
        PlanCheckAttribute.Problem doVerify(IPlanElement planElement) {
            PlanCheckAttribute.Problem problem = null;
            IPlanDuration duration = (IPlanDuration) planElement.getAttributeValue(IPlanItem.EFFECTIVE_DURATION);
            // Strictly greater: an estimate of 8 hours with 10 hours remaining yields a problem,
            // while 8 and 8 yields none, and the method then returns null.
            if (duration.getTimeRemaining().getMilliseconds() > duration.getEstimate().getMilliseconds()) {
                // remaining > estimate
                String message = Messages.InvalidEstimateCheckAttribute_INVALID_TIME_REMAINING;
                DirtyAttribute.DirtyAttributes dirty = (DirtyAttribute.DirtyAttributes) planElement.getAttributeValue(IPlanItem.DIRTY);
                // An element with unsaved changes gets an error under the "changed" id, so the
                // user sees it before saving; an unchanged element only gets a warning under the
                // check's own id.
                if (dirty != null && dirty.isDirty())
                    problem = new PlanCheckAttribute.Problem(PROBLEM_INVALID_TIME_REMAINING_CHANGED, Severity.ERROR, message, null);
                else
                    problem = new PlanCheckAttribute.Problem(getId(), Severity.WARNING, message, null);
            }
            return problem;
        }
    }
}
