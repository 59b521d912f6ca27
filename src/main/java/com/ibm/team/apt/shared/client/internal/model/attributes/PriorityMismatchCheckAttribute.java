/*
 * Flags plan items whose priority compares lower than their unresolved parent plan item's, raising
 * a WARNING problem. getPlanChecks supplies the single check. getAffectedPlanElements widens a
 * change on a plan item to the item and its plan-item children, since a parent's priority or
 * resolution feeds into its children's checks. The check's applies stores the parent in fParent
 * and doVerify reads it, so applies must run for an element before doVerify does.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IScheduleItem;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.workitem.IEnumerationElement;

public class PriorityMismatchCheckAttribute extends AbstractPlanCheckAttribute {

    /**
     * Used both as the check's id and as the id of every problem the check creates.
     */
    public static final String PROBLEM_PRIORITY_MISMATCH = "com.ibm.team.apt.problem.priorityMismatch"; //$NON-NLS-1$

    /**
     * One check instance is built per attribute and reused for all elements, so its fParent always
     * holds the parent from the most recent applies call.
     */
    private final JSArray<? extends PlanCheck> fChecks = JSArray.create(new PriorityMismatchCheck(PROBLEM_PRIORITY_MISMATCH, this));

    public PriorityMismatchCheckAttribute(IPlanningAttributeDescription attrDesc, IPlanningClient planningClient, IPlanContext planContext) {
        super(attrDesc, planningClient, planContext);
    }

    @Override
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        // The check reads priority, parent, children and resolution, so a change to any of these
        // triggers re-verification.
        return new IPlanningAttributeIdentifier[] { IPlanItem.STATUS_REPORT, IPlanItem.RESOLVED, IPlanItem.INCLUSION, IPlanItem.CHILDREN, IPlanItem.PARENT, IPlanItem.PRIORITY };
    }

    @Override
    protected PlanCheck[] getPlanChecks() {
        return fChecks.toArray();
    }

    @Override
    protected IPlanElement[] getAffectedPlanElements(IPlanElementDelta delta) {
        IPlanItem planItem = (IPlanItem) delta.getPlanElement().getAdapter(IPlanItem.class);
        // Stays empty for elements that are not plan items, so deltas on them re-check nothing.
        IPlanElement[] result = new IPlanElement[0];
        if (planItem != null) {
            JSArrays.push(result, delta.getPlanElement());
            IPlanModel planModel = delta.getPlanElement().getPlanModel();
            IScheduleItem[] children = planItem.getChildren();
            for (IScheduleItem scheduleItem : children) {
                if (scheduleItem instanceof IPlanItem) {
                    // Children are mapped back to model elements by uuid; children that are not
                    // plan items are skipped.
                    JSArrays.push(result, planModel.getPlanElement(scheduleItem.getUuid()));
                }
            }
        }
        return result;
    }

    private static class PriorityMismatchCheck extends PlanCheck {

        private IScheduleItem fParent;

        public PriorityMismatchCheck(String id, PriorityMismatchCheckAttribute context) {
            super(id, context);
        }

        @Override
        protected boolean applies(IPlanElement element) {
            if (super.applies(element) && isPlanItem(element)) {
                // Side effect: doVerify depends on this field being set here for the same element.
                fParent = getScheduledParent(element);
                // Only an unresolved parent that is a plan item makes the check apply; resolved
                // parents and other schedule items are skipped.
                if (fParent instanceof IPlanItem && fParent != null && !fParent.isResolved()) {
                    return true;
                }
            }

            return false;
        }

        @Override
        PlanCheckAttribute.Problem doVerify(IPlanElement element) {
            PlanCheckAttribute.Problem problem = null;

            // Rule 1: The child's importance (aka priority) should not be more trivial than that of its parent.
            IEnumerationElement elementValue = getPlanItem(element).getPriority();
            IEnumerationElement parentValue = ((IPlanItem) fParent).getPriority();

            // Only a negative comparison is reported; equal or higher priorities leave problem
            // null, meaning nothing is flagged.
            int comparison = elementValue.compareTo(parentValue);
            if (comparison < 0) {
                String message = NLS.bind("This work item's 'priority' is set to a lower value than its parent work item ${0}", ((IPlanItem) fParent).getId(), new Object[0]); //$NON-NLS-1$
                problem = new PlanCheckAttribute.Problem(PROBLEM_PRIORITY_MISMATCH, Severity.WARNING, message, null);
            }

            return problem;
        }

        /**
         * Returns the item's direct parent, which applies caches in fParent.
         */
        IScheduleItem getScheduledParent(IPlanElement element) {
            return getPlanItem(element).getParent();
        }

    }

}
