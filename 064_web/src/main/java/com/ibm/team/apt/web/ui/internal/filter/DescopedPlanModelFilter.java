/*
 * Decides whether a plan element falls outside the plan's restricted scope. It builds a new scope
 * filter from the plan model's resolved plan record on each check, then negates the filter's
 * in-scope answer. setPlanModel must be called before isFiltered, because buildFilter reads the
 * model's IResolvedPlan adapter.
 */
package com.ibm.team.apt.web.ui.internal.filter;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.ui.essentials.IPlanModelContext;

/**
 * Tests if a given PE has been de-scoped by the corresponding plan model.
 */
public class DescopedPlanModelFilter extends DojoObject implements IPlanModel.IDescopedFilter {

    /** 
     * Explanation why item is not in scope.
     */
    public static final String DESCOPED_REASON = "This item is out of scope for this plan.";
    
    private IPlanModel fPlanModel;

    /**
     * Returns true when the element is out of scope. The filter is rebuilt on every call, so a
     * change to the plan record's restricted scope shows up on the next check.
     */
    public boolean isFiltered(IPlanElement planElement) {
        ScopeFilterAdapter.ScopeQuickQueryFilter filter = buildFilter();
        return !filter.isPlanElementInScope(planElement);
    }

    private ScopeFilterAdapter.ScopeQuickQueryFilter buildFilter() {
        IPlanRecord planRecord = ((IResolvedPlan) fPlanModel.getAdapter(IResolvedPlan.class)).getPlanRecord();
        IPlanModelContext context = new PlanModelContext(fPlanModel);
        // Scope checking is forced on here, so any non-null condition is evaluated against the
        // element.
        ScopeFilterAdapter.ScopeQuickQueryFilter filter = new ScopeFilterAdapter(context, true).getFilter(planRecord);
        return filter;
    }

    public void setPlanModel(IPlanModel planModel) {
        fPlanModel = planModel;
    }

    private static class PlanModelContext extends DojoObject implements IPlanModelContext {
        
        private final IPlanModel fPlanModel;

        public PlanModelContext(IPlanModel planModel) {
            fPlanModel = planModel;
        }
        public IPlanModel getPlanModel() {
            return fPlanModel;
        }
    }

}
