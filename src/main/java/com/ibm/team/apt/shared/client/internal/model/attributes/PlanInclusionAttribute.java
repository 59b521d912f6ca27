/*
 * Computes, for each plan element, a plan-inclusion value that lists the reasons the element falls
 * outside the plan, where an empty list means the element is included. initialize first loads the
 * plan type asynchronously from the item store. It then fills an InitContext snapshot with the
 * plan's project area, the ids the iteration hierarchy visits from the plan iteration, the ids of
 * all categories and the descoped-element marker, defines values for the given elements, and
 * completes the caller's future. onChange reuses that snapshot to recompute an element's value, so
 * it depends on initialize having completed first.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSSet;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.ICmChangeRequest;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanModificationRunnable;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.internal.IPlanningItemStore;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.IUIItemHierarchy;
import com.ibm.team.apt.api.common.planning.IPlanInclusion;
import com.ibm.team.apt.api.common.planning.IPlanType;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.workitem.ICategory;
import com.ibm.team.apt.shared.client.internal.util.Future;

public class PlanInclusionAttribute extends SharedPlanningAttribute<IPlanInclusion> implements IPlanningAttributeDependent, IPlanningAttributeListener {
    /**
     * Holds the exclusion reasons for one element; getReasons hands back the stored array itself.
     */
    public static class PlanInclusion extends DojoObject implements IPlanInclusion {
        private final String[] fReasons;

        public PlanInclusion(String[] reason) {
            super();
            fReasons = reason;
        }

        public String[] getReasons() {
            return fReasons;
        }

        @Override
        public boolean isIncluded() {
            // A null or empty reason array means included, so an element for which computeValue
            // finds nothing, and returns new String[0], reports true.
            return fReasons == null || fReasons.length == 0;
        }

    }

    /**
     * Snapshot written by initialize and read by every computeValue call; categories and
     * iterations hold item ids, so membership tests compare ids, not item objects.
     */
    private static class InitContext {
        IProjectArea projectArea;

        JSSet categories;

        JSSet iterations;

        IPlanType planType;

        IPlanModel.IDescopedElementMarker descopedElements;
    }

    /**
     * Null until initialize runs and replaced on each initialize call, so later computations use
     * the latest snapshot.
     */
    private InitContext fContext;

    public PlanInclusionAttribute(IPlanningAttributeDescription attrDesc, IPlanningClient planningClient, IPlanContext planContext) {
        super(attrDesc, planningClient, planContext);
    }

    @Override
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        // These are the attributes that computeValue reads (target, category, project area) or
        // that initialize gathers (plan iteration, its hierarchy, all categories).
        return new IPlanningAttributeIdentifier[] { IResolvedPlan.PLAN_ITERATION_HIERARCHY, IResolvedPlan.PLAN_ITERATION, IPlanItem.TARGET, IPlanModel.ALL_CATEGORIES, IPlanItem.CATEGORY,
                IPlanItem.PROJECT_AREA };
    }

    @Override
    public void initialize(final IPlanModel planModel, final IPlanElement[] planElements, final IFuture<Void, Object> future, Flag... flags) {
        final IResolvedPlan resolvedPlan = (IResolvedPlan) planModel.getAdapter(IResolvedPlan.class);

        // The context is assigned before the plan type arrives, and planType stays null until the
        // store callback below runs.
        fContext = new InitContext();
        fContext.projectArea = resolvedPlan.getProjectArea();
        fContext.iterations = new JSSet();
        fContext.categories = new JSSet();
        fContext.descopedElements = planModel.getDescopedElementMarker();

        IUIItemHandle<IPlanType> planTypeHandle = resolvedPlan.getPlanRecord().getPlanType();
        IPlanningItemStore store = fPlanningClient.getItemStore();
        Future<IPlanType, Object> onItem = new Future<IPlanType, Object>();
        // Load failures go straight to the caller's error callback, and in that case the success
        // callback, and with it future.callback, is not reached.
        onItem.setErrCallback(future.getErrCallback());
        // Captured so the anonymous callback can pass this attribute as the identifier to
        // computeValue and define.
        final PlanInclusionAttribute inclusionAttribute = this;
        onItem.setCallback(new IFuture.IResultCallback<IPlanType>() {
            @Override
            public void call(IPlanType planType) {
                fContext.planType = planType;

                IUIItemHierarchy<IIteration> iterationHierarchy = resolvedPlan.getIterationHierarchy();
                // Without a hierarchy the iteration set stays empty, so every item that has a
                // target gets a "planned for" reason.
                if (iterationHierarchy != null) {
                    iterationHierarchy.forEach(resolvedPlan.getIteration(), new IUIItemHierarchy.ICallback<IIteration>() {
                        @Override
                        public void call(IIteration item) {
                            fContext.iterations.add(item.getItemId());
                        }
                    });
                }

                IPlanningAttributeValueSet allCategories = planModel.findAttribute(IPlanModel.ALL_CATEGORIES).getValueSet(null);
                // ALL_CATEGORIES is one of the dependent attributes, and its values form the set
                // of categories the plan covers.
                for (Object category : allCategories.getAllValues()) {
                    final String itemId = ((ICategory) category).getItemId();
                    fContext.categories.add(itemId);
                }

                for (IPlanElement planElement : planElements) {
                    PlanInclusion value = computeValue(inclusionAttribute, planElement);
                    // define returns the previously defined value, which becomes the old value of
                    // the change event.
                    Object oldValue = planElement.define(inclusionAttribute, value);
                    // Change events are sent only when the Refresh flag is passed; otherwise
                    // values are defined without notification.
                    if (Flag.contains(flags, Flag.Refresh)) {
                        sendEvent(planElement, oldValue, value);
                    }
                }

                // Completion is signalled only after every given element has a defined value.
                future.callback(null);
            }
        });
        // The lookup is asynchronous, so initialize can return before any value has been computed.
        store.withItem(planTypeHandle, onItem);
    }

    /**
     * Each call opens its own compound change on the element's model holding a single changed
     * entry, so a refresh produces one per element.
     */
    private void sendEvent(final IPlanElement planElement, final Object oldValue, final Object newValue) {
        final IPlanningAttributeIdentifier attribute = this;
        planElement.getPlanModel().compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {
            @Override
            public Void run(IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException {
                deltaBuilder.changed(planElement, attribute, oldValue, newValue);
                return null;
            }
        });
    }

    @Override
    public void onChange(IPlanModelDeltaBuilder deltaBuilder, IPlanElementDelta delta) {
        // skip stays true only when neither TARGET nor CATEGORY has a delta, so a change to the
        // project area or to a custom iteration attribute alone does not recompute the value.
        boolean skip = true;
        skip &= delta.getAttributeDelta(IPlanItem.TARGET) == null;
        skip &= delta.getAttributeDelta(IPlanItem.CATEGORY) == null;
        if (!skip) {
            IPlanElement planElement = delta.getPlanElement();
            PlanInclusion newValue = computeValue(this, planElement);
            Object oldValue = planElement.define(this, newValue);
            // The change goes into the caller's builder instead of a new compound change as in
            // sendEvent.
            deltaBuilder.changed(planElement, this, oldValue, newValue);
        }
    }

    /**
     * Reasons are added in a fixed order: descoped, foreign project area, iteration, category. For
     * example, an item in the plan's project area, filed against a covered category but with no
     * Planned For, yields the single reason "Planned For is not set." and is therefore not
     * included. The attribute parameter is not read.
     */
    private PlanInclusion computeValue(PlanInclusionAttribute attribute, IPlanElement planElement) {
        IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);
        String[] reasons = new String[0];
        // Elements that are not plan items get no reasons unless they are linked change requests,
        // so they count as included.
        if (planItem != null) {
            if (fContext.descopedElements.isPlanElementDescoped(planElement)) {
                JSArrays.push(reasons,  "This item is out of scope for this plan.");
            }

            IProjectArea projectArea = planItem.getProjectArea();
            if (fContext.projectArea.getItemId() != projectArea.getItemId()) {
                JSArrays.push(reasons, NLS.bind("The item belongs to the project area '${0}'.", projectArea.getLabel(), new Object[0]));
            }

            // a custom iteration attribute of the plan type replaces the target
            IIteration iteration = planItem.getTarget();
            // When the plan type names a custom iteration attribute, its value is used even if it
            // is null, which then produces the "Planned For is not set." reason.
            if (fContext.planType.getCustomIterationAttribute() != null) {
                iteration = (IIteration) planElement.getAttributeValue(new PlanningAttributeIdentifierImpl(fContext.planType.getCustomIterationAttribute()));
            }
            if (iteration == null) {
                JSArrays.push(reasons, "Planned For is not set.");
            } else if (!fContext.iterations.contains(iteration.getItemId())) {
                JSArrays.push(reasons, NLS.bind("This item is planned for '${0}'.", iteration.getLabel(), new Object[0]));
            }

            ICategory category = planItem.getCategory();
            if (category == null) {
                JSArrays.push(reasons, "This item is not filed against anything.");
            } else if (!fContext.categories.contains(category.getItemId())) {
                JSArrays.push(reasons, NLS.bind("This item is filed against '${0}'.", planItem.getCategory().getLabel(), new Object[0]));
            }
        } else {
            if (planElement.getAdapter(ICmChangeRequest.class) != null) {
                JSArrays.push(reasons, "This item is a linked Change Request.");
            }
        }
        return new PlanInclusion(reasons);
    }
}
