/*
 * Runs a set of plan checks on plan elements and stores the problems found in each element's
 * STATUS_REPORT attribute, under this attribute's ID. A subclass supplies the PlanCheck objects
 * through getPlanChecks. checkElement runs every check on one element and collects the problems it
 * reports. initialize does this for the given elements inside one compound model change. onChange
 * does it again for the elements that a delta affects, but ignores deltas that changed only the
 * status report. An element's report is written back only when setProblems returns a different
 * Problems object.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanModificationRunnable;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;

/**
 * Base class for attributes of plan checks.
 */
public abstract class AbstractPlanCheckAttribute extends SharedPlanningAttribute<PlanCheckAttribute.Problems> implements IPlanningAttributeDependent, IPlanningAttributeListener {

    /**
     * Represents an individual plan check.
     */
    public static abstract class PlanCheck extends DojoObject {
        private final String fId;
        private final AbstractPlanCheckAttribute fContext;

        /**
         * Each check keeps its ID and the attribute that owns it, so check code can reach shared
         * helpers such as formatInstant through getContext.
         */
        public PlanCheck(String id, AbstractPlanCheckAttribute context) {
            this.fId = id;
            this.fContext = context;
        }

        /**
         * Returns null when the check does not apply, so checkElement handles a check that does
         * not apply the same way as one that found no problem.
         */
        PlanCheckAttribute.Problem verify(IPlanElement planElement) {
            if (applies(planElement)) {
                return doVerify(planElement);
            }
            return null;
        }

        /**
         * Subclasses may override this
         */
        protected boolean applies(IPlanElement planElement) {
            // By default a check runs only on elements whose RESOLVED attribute is false. The cast
            // and negation expect that attribute to hold a Boolean.
            return isNotResolved(planElement);
        }

        abstract PlanCheckAttribute.Problem doVerify(IPlanElement planElement);

        protected String getId() {
            return this.fId;
        }

        protected AbstractPlanCheckAttribute getContext() {
            return this.fContext;
        }

        protected IPlanModel getModel(IPlanElement planElement) {
            return planElement.getPlanModel();
        }

        protected boolean hasPlanModel(IPlanElement planElement) {
            return getModel(planElement) != null;
        }

        protected boolean isPlanItem(IPlanElement planElement) {
            return getPlanItem(planElement) != null;
        }

        protected IPlanItem getPlanItem(IPlanElement planElement) {
            return (IPlanItem) planElement.getAdapter(IPlanItem.class);
        }

        protected boolean isNotAuxiliaryPlanItem(IPlanElement planElement) {
            // getPlanItem returns null for elements that do not adapt to IPlanItem, so callers
            // should check isPlanItem before calling this.
            return !getPlanItem(planElement).isAuxiliaryPlanItem();
        }

        /**
         * Looks up the element named by the PARENT reference in the same plan model. Returns null
         * when the attribute, its reference array or its first entry is missing, or when the array
         * is empty. As the assert states, at most one parent reference is expected.
         */
        protected IPlanElement getParent(IPlanElement planElement) {
            Object maybeParentReference = planElement.getAttributeValue(IPlanItem.PARENT);
            if (maybeParentReference == null) {
                return null;
            }
            IReferences parentReference = (IReferences) maybeParentReference;
            IReference[] references = parentReference.getReferences();
            if (references == null) {
                return null;
            }

            if (references.length == 0) {
                return null;
            }

            assert references.length <= 1;

            if (references[0] == null) {
                return null;
            }
            
            return planElement.getPlanModel().getPlanElement(references[0].getItemHandle().getItemId());
        }

        protected ITimespan getScheduledTime(IPlanElement planElement) {
            Object maybeScheduledTime = getValue(planElement, IPlanItem.SCHEDULED_TIME);
            return (ITimespan) maybeScheduledTime;
        }

        protected boolean hasPlanIteration(IPlanElement planElement) {
            // The plan model is passed where an element is expected, so this reads the plan-level
            // PLAN_ITERATION attribute rather than a value on the element.
            return getValue(getModel(planElement), IResolvedPlan.PLAN_ITERATION) != null;
        }

        protected boolean has(IPlanElement planElement, IPlanningAttributeIdentifier attributeIdentifier) {
            return getValue(planElement, attributeIdentifier) != null;
        }

        @SuppressWarnings("unchecked")
        protected <T> T getValue(IPlanElement planElement, IPlanningAttributeIdentifier attributeIdentifier) {
            return (T) planElement.getAttributeValue(attributeIdentifier);
        }

        private boolean isNotResolved(IPlanElement planElement) {
            return !(Boolean) planElement.getAttributeValue(IPlanItem.RESOLVED);
        }

    }

    public AbstractPlanCheckAttribute(IPlanningAttributeDescription description, IPlanningClient client, IPlanContext planContext) {
        super(description, client, planContext);
    }

    /**
     * All status-report updates run inside one compoundChange, so they form a single model change.
     * The future completes from inside the runnable, and any exception thrown is sent to the
     * future's error callback instead.
     */
    public void initialize(final IPlanModel planModel, final IPlanElement[] planElements, final IFuture<Void, Object> future, Flag... flags) {
        try {
            planModel.compoundChange(new IPlanModificationRunnable<Void, Exception>() {
                public Void run(IPlanModelDeltaBuilder deltaBuilder) throws Exception {
                    for (IPlanElement planElement : planElements) {
                        JSMap<PlanCheckAttribute.Problem> problems = checkElement(planElement);
                        // currentProblems is used without a null check, so each element needs a
                        // Problems value in STATUS_REPORT before this runs.
                        PlanCheckAttribute.Problems currentProblems = (PlanCheckAttribute.Problems) planElement.getAttributeValue(IPlanItem.STATUS_REPORT);
                        // setProblems replaces only the entry for this attribute's getId(), so
                        // problems from other check attributes stay in the report. The identity
                        // comparison below avoids writing a report that did not change.
                        PlanCheckAttribute.Problems newProblems = currentProblems.setProblems(getId(), problems);
                        if (newProblems != currentProblems) {
                            planElement.setAttributeValue(IPlanItem.STATUS_REPORT, newProblems);
                        }
                    }

                    future.callback(null);
                    return null;
                }
            });
        } catch (Exception e) {
            future.errback(e);
        }
    }

    /**
     * Called when the attribute value or an attribute of a possibly affected plan element has changed.
     */
    public final void onChange(IPlanModelDeltaBuilder deltaBuilder, IPlanElementDelta delta) {
        // Writing STATUS_REPORT calls this listener again. A delta whose only affected attribute
        // is the report is therefore ignored, while a delta that also changed other attributes is
        // still handled.
        boolean containsPlanCheckReport = delta.getAttributeDelta(IPlanItem.STATUS_REPORT) != null;

        if (containsPlanCheckReport) {
            if (delta.getAffectedAttributes().length == 1) {
                // Don't react to changes of just the plan check report as this
                // would cause recursions!
                return;
            }
        }

        // Subclasses can widen this set, for example to include related elements, through
        // getAffectedPlanElements.
        IPlanElement[] planElements = getAffectedPlanElements(delta);

        for (IPlanElement planElement : planElements) {
            JSMap<PlanCheckAttribute.Problem> problems = checkElement(planElement);
            PlanCheckAttribute.Problems currentProblems = (PlanCheckAttribute.Problems) planElement.getAttributeValue(IPlanItem.STATUS_REPORT);
            PlanCheckAttribute.Problems newProblems = currentProblems.setProblems(getId(), problems);

            if (newProblems != currentProblems) {
                planElement.setAttributeValue(IPlanItem.STATUS_REPORT, newProblems);
            }
        }

    }

    /**
     * Problems are keyed by their identifier, so if two checks report the same identifier only the
     * later one is kept. When no check fires the method returns null rather than an empty map, and
     * setProblems receives that null as it is.
     */
    public JSMap<PlanCheckAttribute.Problem> checkElement(IPlanElement planElement) {
        JSMap<PlanCheckAttribute.Problem> problems = new JSMap<>();

        for (PlanCheck check : getPlanChecks()) {
            PlanCheckAttribute.Problem problem = check.verify(planElement);
            if (problem != null) {
                problems.put(problem.getIdentifier(), problem);
            }
        }

        final boolean hasProblem = problems.keys().length > 0;
        return hasProblem ? problems : null;
    }

    protected abstract PlanCheck[] getPlanChecks();

    /**
     * Default method which can be overwritten by subclasses to determine plan elements affected by the plan element
     * delta.
     */
    protected IPlanElement[] getAffectedPlanElements(IPlanElementDelta delta) {
        // By default only the element named in the delta is checked again.
        return new IPlanElement[] { delta.getPlanElement() };
    }

    /**
     * Formats just the date part, in short form, for use in problem text.
     */
    protected String formatInstant(IInstant instant) {
        IInstant.InstantFormatOptions options = new IInstant.InstantFormatOptions();
        options.selector = "date";
        options.formatLength = "short";
        return instant.format(options);
    }
}
