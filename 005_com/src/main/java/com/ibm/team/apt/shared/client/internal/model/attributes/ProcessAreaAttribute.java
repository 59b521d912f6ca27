/*
 * Derives each plan item's process area from its category and target iteration, and maps a chosen
 * process area back to a category when the value is set. initialize reads the model's
 * process-area-to-category mapping, then defines a computed value on each element that adapts to
 * IPlanItem. onChange recomputes that value when a category delta arrives and reports the old and
 * new values to the delta builder. computeValue first tries a mapped area on the target's
 * timeline, then the category's default team area, and finally the project area. initialize must
 * run before the other methods, because they all read the mapping it stores.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.IUIItemMapping;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.process.ITimeline;
import com.ibm.team.apt.api.common.workitem.ICategory;

public class ProcessAreaAttribute extends SharedPlanningAttribute<IProcessArea> implements
        IPlanningAttributeListener {

    /**
     * Null until initialize runs; computeValue, setValue and getAssociatedCategories all read it.
     */
    private IUIItemMapping<IProcessArea, ICategory> fProcessArea2Category;

    public ProcessAreaAttribute(IPlanningAttributeDescription desc, IPlanningClient planningClient,
        IPlanContext context) {
        super(desc, planningClient, context);
    }

    @Override
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        // computeValue reads project area, category and target, and it reads the model-level
        // mapping through the field.
        return new IPlanningAttributeIdentifier[] { IPlanItem.PROJECT_AREA, IPlanItem.CATEGORY, IPlanItem.TARGET,
                                                   IPlanModel.PROCESS_AREA_2_CATEGORIES };
    }

    @Override
    public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future,
            Flag... flags) {
        // Unchecked cast: the model attribute is assumed to hold a mapping from process areas to
        // categories.
        fProcessArea2Category = (IUIItemMapping<IProcessArea, ICategory>) planModel
                .getAttributeValue(IPlanModel.PROCESS_AREA_2_CATEGORIES);

        for (IPlanElement planElement : planElements) {
            // Elements that do not adapt to IPlanItem get no value defined.
            if (planElement.getAdapter(IPlanItem.class) != null) {
                IProcessArea area = computeValue(planElement);
                planElement.define(this, area);
            }
        }
        // The future completes with null only after every element has been processed.
        future.callback(null);
    }

    @Override
    public void onChange(IPlanModelDeltaBuilder deltaBuilder, IPlanElementDelta delta) {
        boolean noChanges = true;
        // Only a category delta leads to a recompute here; deltas for other attributes leave the
        // stored value unchanged.
        noChanges &= delta.getAttributeDelta(IPlanItem.CATEGORY) == null;

        if (!noChanges) {
            /* The category has changed, so the process area must be recomputed. */
            IPlanElement planElement = delta.getPlanElement();
            IProcessArea area = computeValue(planElement);
            // define returns the previous value, which the delta builder needs alongside the new
            // one.
            Object oldValue = planElement.define(this, area);
            deltaBuilder.changed(planElement, this, oldValue, area);
        }

    }

    private IProcessArea computeValue(IPlanElement planElement) {
        IProcessArea area = null;

        ICategory category = (ICategory) planElement.getAttributeValue(IPlanItem.CATEGORY);
        if (category != null) {
            // first find process area from category mapping
            IProcessArea[] areas = fProcessArea2Category.getKeysForValue(category);
            if (areas != null) {
                // find areas that are from the category mapping and whose timeline
                // is the same as the timeline of the target of the plan element.
                // If the plan element has no target, then no timeline to match.
                IIteration target = (IIteration) planElement.getAttributeValue(IPlanItem.TARGET);
                if (target != null) {
                    IUIItemHandle<ITimeline> planElementTimeline = target.getTimeline();
                    for (IProcessArea processArea : areas) {
                        IUIItemHandle<ITimeline> ptimeline = processArea.getTimeline();
                        // The first area in array order whose timeline matches wins. For example,
                        // with areas [A without a timeline, B on timeline T1] and a target on T1,
                        // A is skipped and B is chosen.
                        if (ptimeline != null && processArea.getTimeline().getItemId() == planElementTimeline.getItemId()) {
                            area = processArea;
                            break;
                        }
                    }
                }

                if (area == null) {
                    if (category.getDefaultTeamArea() != null) {
                        for (IProcessArea processArea : areas) {
                            if (processArea.getItemId() == category.getDefaultTeamArea()) {
                                area = processArea;
                                break;
                            }
                        }
                    }
                    // if there is no timeline and no default team area then search no further.
                }
            }
        }
        // This fallback also covers a null category and a category with no matching area.
        if (area == null) {
            /* No process area found from the category, fall back to the project area. */
            area = (IProcessArea) planElement.getAttributeValue(IPlanItem.PROJECT_AREA);
        }

        return area;
    }

    @Override
    public void setValue(IPlanElement receiver, IProcessArea value) {
        ICategory category = null;
        // A non-unassigned category is kept, and the loop stops at the first one that is not
        // archived. For example, [unassigned, archived X, active Y] gives Y. If every candidate is
        // unassigned, or the mapping returns null, the category is set to null.
        ICategory[] categories = fProcessArea2Category.getValues(value);
        if (categories != null) {
            // prefer a non-archived category, an archived one is kept only as a fallback
            for (ICategory c : categories) {
                if (!c.isUnassigned()) {
                    category = c;
                    if (!category.isArchived()) {
                        break;
                    }
                }
            }
        }
        receiver.setAttributeValue(IPlanItem.CATEGORY, category);
    }

    public ICategory[] getAssociatedCategories(IProcessArea area) {
        ICategory[] categories = fProcessArea2Category.getValues(area);
        // Returns an empty array instead of null, so callers can iterate without a check.
        return categories != null ? categories : new ICategory[0];
    }
}
