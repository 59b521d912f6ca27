/*
 * Base adapter that presents a plan element as a schedule item, covering its identity, plan
 * inclusion, parent and child links, schedule predecessors and successors, estimates, actual and
 * scheduled dates, and constraint data. Every accessor reads one attribute from the PlanElement in
 * fCore, which subclasses share. Link attributes hold references by item id. The adapter resolves
 * each one through the element's plan model and asks the element it finds for its IScheduleItem
 * adapter, so linked items come back as the same kind of view.
 */
package com.ibm.team.apt.shared.client.internal.model.adapters;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IScheduleItem;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.planning.IPlanInclusion;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.api.common.workitem.IEnumerationElement;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;

public class ScheduleItem extends DojoObject implements IScheduleItem {

    /**
     * This is the single source of every value. Nothing is cached, so each read reflects the
     * element's current attributes.
     */
    protected final PlanElement fCore;

    public ScheduleItem(int foo, PlanElement core) {
        fCore = core;
    }

    public String getUuid() {
        return fCore.getIdentifier();
    }

    public boolean isPrimaryPlanItem() {
        // Primary and auxiliary are complementary readings of the same inclusion flag. Both
        // require the INCLUSION attribute to be set, because its value is dereferenced directly.
        return ((IPlanInclusion) fCore.getAttributeValue(IPlanItem.INCLUSION)).isIncluded();
    }

    public boolean isAuxiliaryPlanItem() {
        return !((IPlanInclusion) fCore.getAttributeValue(IPlanItem.INCLUSION)).isIncluded();
    }

    public IScheduleItem getParent() {
        // Only the first reference in the PARENT attribute is considered.
        IReference parent = ((IReferences) fCore.getAttributeValue(IPlanItem.PARENT)).getReferences()[0];
        if (parent == null) {
            return null;
        }
        // The parent reference is turned into an item id and looked up in the plan model. A parent
        // that is not present in this model yields null instead of an adapter.
        IPlanElement parentElement = fCore.getPlanModel().getPlanElement(parent.getItemHandle().getItemId());
        if (parentElement == null) {
            return null;
        }
        return (IScheduleItem) parentElement.getAdapter(IScheduleItem.class);
    }

    public boolean hasChildren() {
        Object[] values = (Object[]) fCore.getAttributeValue(IPlanItem.CHILDREN);
        // An absent child value and an empty one both count as having no children.
        if (values == null || values.length <= 0) {
            return false;
        }
        return true;
    }

    public IScheduleItem[] getChildren() {
        return getAssociatedItems(IPlanItem.CHILDREN);
    }

    public IReference[] getChildRefernces() {
        return ((IReferences) fCore.getAttributeValue(IPlanItem.CHILDREN)).getReferences();
    }

    public boolean hasSchedulePredecessors() {
        Object[] values = (Object[]) fCore.getAttributeValue(IPlanItem.SCHEDULE_PREDECESSORS);
        if (values == null || values.length <= 0) {
            return false;
        }
        return true;
    }

    public IScheduleItem[] getSchedulePredecessors() {
        return getAssociatedItems(IPlanItem.SCHEDULE_PREDECESSORS);
    }

    public IReference[] getSchedulePredecessorRefernces() {
        return ((IReferences) fCore.getAttributeValue(IPlanItem.SCHEDULE_PREDECESSORS)).getReferences();
    }

    public boolean hasScheduleSuccessors() {
        Object[] values = (Object[]) fCore.getAttributeValue(IPlanItem.SCHEDULE_SUCCESSORS);
        if (values == null || values.length <= 0) {
            return false;
        }
        return true;
    }

    public IScheduleItem[] getScheduleSuccessors() {
        return getAssociatedItems(IPlanItem.SCHEDULE_SUCCESSORS);
    }

    public IReference[] getScheduleSuccessorRefernces() {
        return ((IReferences) fCore.getAttributeValue(IPlanItem.SCHEDULE_SUCCESSORS)).getReferences();
    }

    public boolean isResolved() {
        Boolean value = (Boolean) fCore.getAttributeValue(IPlanItem.RESOLVED);
        // A missing RESOLVED attribute is treated as not resolved instead of failing on unboxing.
        if (value == null) {
            return false;
        }
        return value;
    }

    public IDuration getEstimate() {
        return (IDuration) fCore.getAttributeValue(IPlanItem.ESTIMATE);
    }

    public IDuration getTimeSpent() {
        return (IDuration) fCore.getAttributeValue(IPlanItem.TIMESPENT);
    }

    public IInstant getActualStartDate() {
        return (IInstant) fCore.getAttributeValue(IPlanItem.ACTUAL_START_DATE);
    }

    public IInstant getActualEndDate() {
        // The actual end date is taken from the resolution date attribute.
        return (IInstant) fCore.getAttributeValue(IPlanItem.RESOLUTION_DATE);
    }

    public ITimespan getScheduledTime() {
        return (ITimespan) fCore.getAttributeValue(IPlanItem.SCHEDULED_TIME);
    }

    /**
     * Resolves every reference in the given link attribute to a schedule item adapter. A reference
     * whose element is not in the plan model adds a null entry, while a found element that has no
     * schedule adapter is left out. For references A (missing) and B (adapted), the result is
     * [null, B]. With no references, the result is an empty array.
     */
    private IScheduleItem[] getAssociatedItems(IPlanningAttributeIdentifier attributeId) {
        // The array starts empty and grows through JSArrays.push, so its length follows the pushes
        // rather than the reference count.
        IScheduleItem[] result = new IScheduleItem[] {};
        IReference[] references = ((IReferences) fCore.getAttributeValue(attributeId)).getReferences();
        if (references == null || references.length == 0) {
            return result;
        }
        IPlanModel model = fCore.getPlanModel();
        for (IReference reference : references) {
            IPlanElement planElement = model.getPlanElement(reference.getItemHandle().getItemId());
            if (planElement != null) {
                IScheduleItem item = (IScheduleItem) planElement.getAdapter(IScheduleItem.class);
                if (item != null) {
                    JSArrays.push(result, item);
                }
            } else {
                JSArrays.push(result, null);
            }
        }
        return result;
    }

    private boolean getBoolean(IPlanningAttributeIdentifier attributeId) {
        Boolean value = (Boolean) fCore.getAttributeValue(attributeId);
        if (value == null) {
            return false;
        }
        return value;
    }

    public IInstant getConstraintDate() {
        return (IInstant) fCore.getAttributeValue(IPlanItem.CONSTRAINT_DATE);
    }

    public IEnumerationElement getConstraintType() {
        return (IEnumerationElement) fCore.getAttributeValue(IPlanItem.CONSTRAINT_TYPE);
    }



    public boolean onCriticalPath() {
        // The value is unboxed directly, so unlike isResolved this requires ON_CRITICAL_PATH to
        // hold a value.
        return (Boolean) fCore.getAttributeValue(IPlanItem.ON_CRITICAL_PATH);
    }
    
    public void setOnCriticalpath (Boolean value) {
        fCore.setAttributeValue(IPlanItem.ON_CRITICAL_PATH, value);
    }


}
