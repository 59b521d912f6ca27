/*
 * Answers progress-calculation questions about plan elements by reading their plan item
 * attributes, for flat work item layouts where no element has children or progress information of
 * its own. getDependentAttributes names the attributes the other methods read, so those values
 * must be available on each element.
 */
package com.ibm.team.apt.shared.client.internal.model.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.common.planning.IPlanDuration;
import com.ibm.team.apt.api.common.planning.IPlanInclusion;
import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressItemAccessor;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;

public class PlanItemBasedItemAccessor extends DojoObject implements IProgressItemAccessor<IPlanElement>, IPlanningAttributeDependent {

    @Override
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        // Builds a new array on each call, listing the attributes read by isResolved,
        // isTopLevelPlanItem, getDuration, getComplexity and the two inclusion checks.
        return new IPlanningAttributeIdentifier[] { IPlanItem.RESOLVED, IPlanItem.ITEM_TYPE, IPlanItem.EFFECTIVE_DURATION, IPlanItem.COMPLEXITY, IPlanItem.INCLUSION };
    }
    
    @Override
    public boolean isPlanItem(IPlanElement entry) {
        if (entry.getAdapter(IPlanItem.class) != null) {
            return true;
        }
        return false;
    }
    
    @Override
    public boolean isResolved(IPlanElement entry) {
        // Unboxes the RESOLVED value, so that attribute must be set on the entry.
        return (Boolean)entry.getAttributeValue(IPlanItem.RESOLVED);
    }

    @Override
    public boolean isTopLevelPlanItem(IPlanElement entry) {
        // An entry without an item type counts as not top level.
        return (entry.getAttributeValue(IPlanItem.ITEM_TYPE) != null) ? ((IWorkItemType)entry.getAttributeValue(IPlanItem.ITEM_TYPE)).isTopLevel() : false;
    }

    @Override
    public IPlanElement[] getChildren(IPlanElement entry) {
        // Not applicable to work items.
        return new IPlanElement[0];
    }

    @Override
    public IProgressInformation getProgressInformation(IPlanElement entry) {
        return null;
    }
    
    @Override
    public IPlanDuration getDuration(IPlanElement entry) {
        return (IPlanDuration)entry.getAttributeValue(IPlanItem.EFFECTIVE_DURATION);
    }

    @Override
    public long getComplexity(IPlanElement entry) {
        // Converts the Double by parsing its string form as an integer; a missing complexity
        // counts as 0.
        Double value = (Double)entry.getAttributeValue(IPlanItem.COMPLEXITY);
        if (value == null) {
            return 0L;
        }
        return JSNumbers.parseInt(String.valueOf(value));
    }
    
    @Override
    public boolean isAuxiliaryPlanItem(IPlanElement entry) {
        // Items without inclusion information count as auxiliary; otherwise auxiliary means not
        // included in the plan.
        IPlanInclusion planInclusion = (IPlanInclusion)entry.getAttributeValue(IPlanItem.INCLUSION);
        if (planInclusion != null) {
            return !planInclusion.isIncluded();
        } else {
            return true;
        }
    }

    @Override
    public boolean isPrimaryElement(IPlanElement entry) {
        // Unlike isAuxiliaryPlanItem, this reads the inclusion without a null check, so INCLUSION
        // must be set on the entry.
        return ((IPlanInclusion)entry.getAttributeValue(IPlanItem.INCLUSION)).isIncluded();
    }

    @Override
    public boolean hasUnloadedChildren(IPlanElement entry) {
        // Work item layouts do not have any children. No custom fetching is required.
        return false;
    }
}
