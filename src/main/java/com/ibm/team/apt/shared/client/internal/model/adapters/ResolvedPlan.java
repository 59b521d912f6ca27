/*
 * Wraps a plan element whose item is a plan record and exposes the plan's resolved context: its
 * owner, iteration, root and default categories, team area path, and the process-area, category
 * and iteration hierarchies. Each accessor reads one attribute from the wrapped PlanElement and
 * casts it, so the object holds nothing beyond that reference.
 */
package com.ibm.team.apt.shared.client.internal.model.adapters;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.common.IUIItemHierarchy;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.workitem.ICategory;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;

public class ResolvedPlan extends DojoObject implements IResolvedPlan {

    /**
     * Attribute holder carrying a core element. Its fCore method is native and returns
     * ResolvedPlanAttrs, so calls on it can be chained.
     */
    public static class ResolvedPlanAttrs {
        public PlanElement fCore;

        public native ResolvedPlanAttrs fCore(PlanElement il);
    }

    private final PlanElement fCore;

    public ResolvedPlan(PlanElement planElement) {
        // Precondition: the element must wrap a plan record, because getPlanRecord casts its item
        // without checking it.
        assert (planElement.getItem() instanceof IPlanRecord);
        fCore = planElement;
    }

    public IProjectArea getProjectArea() {
        // The project area is read under the plan item key, the same attribute used for work
        // items.
        return (IProjectArea) fCore.getAttributeValue(IPlanItem.PROJECT_AREA);
    }

    public IPlanRecord getPlanRecord() {
        return (IPlanRecord) fCore.getItem();
    }

    public IProcessArea getOwner() {
        return (IProcessArea) fCore.getAttributeValue(IResolvedPlan.PLAN_OWNER);
    }

    public IUIItemHierarchy<IProcessArea> getProcessAreaHierachy() {
        // This is an unchecked cast: the element type of the stored hierarchy is not verified, so
        // the attribute must hold process areas.
        return (IUIItemHierarchy<IProcessArea>) fCore.getAttributeValue(IPlanModel.PROCESS_AREA_HIERARCHY);
    }

    public IIteration getIteration() {
        return (IIteration) fCore.getAttributeValue(IResolvedPlan.PLAN_ITERATION);
    }

    public ICategory getRootCategory() {
        return (ICategory) fCore.getAttributeValue(IResolvedPlan.PLAN_CATEGORIES_ROOT);
    }

    public ICategory getDefaultCategory() {
        return (ICategory) fCore.getAttributeValue(IResolvedPlan.PLAN_CATEGORIES_DEFAULT);
    }

    public IUIItemHierarchy<ICategory> getCategoryHierarchy() {
        return (IUIItemHierarchy<ICategory>) fCore.getAttributeValue(IResolvedPlan.PLAN_CATEGORIES_HIERARCHY);
    }

    public IUIItemHierarchy<IIteration> getIterationHierarchy() {
        return (IUIItemHierarchy<IIteration>) fCore.getAttributeValue(IResolvedPlan.PLAN_ITERATION_HIERARCHY);
    }

    public String getTeamAreaPath() {
        return (String) fCore.getAttributeValue(IResolvedPlan.PLAN_TEAM_AREA_PATH);
    }

}
