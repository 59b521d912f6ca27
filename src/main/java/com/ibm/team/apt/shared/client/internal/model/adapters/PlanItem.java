/*
 * Presents a plan element whose item is a work item as an IPlanItem, adding work-item attributes
 * such as summary, workflow state, estimate, ranking and priority to the inherited schedule view.
 * Each getter reads one attribute from the wrapped PlanElement in fCore and casts it to the
 * expected type. Each setter writes back through that same element, so the adapter keeps no state
 * of its own. Plan items are ordered by their human-readable ranking, with the numeric id breaking
 * ties.
 */
package com.ibm.team.apt.shared.client.internal.model.adapters;

import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.workitem.ICategory;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.api.common.workitem.IEnumerationElement;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.api.common.workitem.IWorkflowInfo;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;

public class PlanItem extends ScheduleItem implements IPlanItem {

    public PlanItem(int foo, PlanElement core) {
        super(foo, core);
        // Precondition: the core element must wrap a work item, because getWorkItem casts the item
        // without checking it.
        assert (core.getItem() instanceof IWorkItem);
    }

    public IWorkItem getWorkItem() {
        return (IWorkItem) fCore.getItem();
    }

    public IWorkflowInfo getWorkflowInfo() {
        return (IWorkflowInfo) fCore.getAttributeValue(IPlanItem.WORKFLOW_INFO);
    }

    public IWorkflowState getWorkflowState() {
        return (IWorkflowState) fCore.getAttributeValue(IPlanItem.WORKFLOW_STATE);
    }

    public IWorkItemType getWorkItemType() {
        return (IWorkItemType) fCore.getAttributeValue(IPlanItem.ITEM_TYPE);
    }

    /**
     * This read uses the same ESTIMATE attribute of the same core element as the inherited getter,
     * and narrows nothing beyond it.
     */
    public IDuration getEstimate() {
        return (IDuration) fCore.getAttributeValue(IPlanItem.ESTIMATE);
    }

    public IIteration getTarget() {
        return (IIteration) fCore.getAttributeValue(IPlanItem.TARGET);
    }

    public ICategory getCategory() {
        return (ICategory) fCore.getAttributeValue(IPlanItem.CATEGORY);
    }

    public String getSummary() {
        return (String) fCore.getAttributeValue(IPlanItem.SUMMARY);
    }

    public String getHumanReadableRanking() {
        return (String) fCore.getAttributeValue(IPlanItem.HUMAN_READABLE_NEW_RANKING);
    }

    public void setHumanReadableRanking(String value) {
        fCore.setAttributeValue(IPlanItem.HUMAN_READABLE_NEW_RANKING, value);
    }

    public int getId() {
        // The stored Integer is unboxed, so the ID attribute must be present; a null value throws
        // on unboxing.
        return (Integer) fCore.getAttributeValue(IPlanItem.ID);
    }

    public IEnumerationElement getPriority() {
        return (IEnumerationElement) fCore.getAttributeValue(IPlanItem.PRIORITY);
    }

    public IProjectArea getProjectArea() {
        return (IProjectArea) fCore.getAttributeValue(IPlanItem.PROJECT_AREA);
    }

    public IEnumerationElement getRankingAttribute() {
        return (IEnumerationElement) fCore.getAttributeValue(IPlanItem.RANKING);
    }

    public IEnumerationElement getNewRankingAttribute() {
        return (IEnumerationElement) fCore.getAttributeValue(IPlanItem.NEW_RANKING);
    }

    /**
     * The caller chooses which attribute acts as the secondary sort key. The value found there is
     * cast to an enumeration element, so the identifier must name an enumeration-valued attribute.
     */
    public IEnumerationElement getSecondarySortAttribute(IPlanningAttributeIdentifier secondarySort) {
        return (IEnumerationElement) fCore.getAttributeValue(secondarySort);
    }

    public String getUri() {
        return (String) fCore.getAttributeValue(IPlanItem.URI);
    }
    
    public void setSecondarySortAttribute(IPlanningAttributeIdentifier secondarySort, IEnumerationElement value) {
        fCore.setAttributeValue(secondarySort, value);
    }

    /**
     * Returns a negative, zero or positive value. For example, rankings "9" and "10" parse to 9
     * and 10, so the result is -1, where a string comparison would put "10" first. With equal
     * rankings and ids 42 and 17, the result is 42 - 17 = 25, which places this item after p.
     */
    public int compareTo(IPlanItem p) {
        // rankings are compared as numbers, not as strings
        if(JSNumbers.parseInt(this.getHumanReadableRanking()) < JSNumbers.parseInt(p.getHumanReadableRanking()))
            return -1;
        else if(JSNumbers.parseInt(this.getHumanReadableRanking()) > JSNumbers.parseInt(p.getHumanReadableRanking()))
            return 1;
        else    //if they are equal fall back to id       
            return this.getId() - p.getId();
    }
    
}
