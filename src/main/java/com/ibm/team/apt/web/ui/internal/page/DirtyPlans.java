package com.ibm.team.apt.web.ui.internal.page;

import com.ibm.jdojo.jazz.ajax.ui.PlatformUI;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;

/**
 * Keeps track of dirty and new plans, and keeps the page dirty status for these plans in sync.
 */
public class DirtyPlans extends DojoObject {

    /** 
     * global instance.
     */
    public static final DirtyPlans INSTANCE = new DirtyPlans();

    /**
     * Edited names keyed by plan item id. Filled only through addDirtyEditedPlanName, and cleared
     * when that plan is updated to clean.
     */
    private JSMap<String> fDirtyEditedPlanNames = new JSMap<String>();

    private JSMap<IUIItemHandle<IPlanRecord>> fDirtyPlans = new JSMap<IUIItemHandle<IPlanRecord>>();

    private JSMap<IPlanRecord> fNewPlans = new JSMap<IPlanRecord>();

    private DirtyPlans() {
    }

    /**
     * Adds or removes the {@code plan} from {@code this} and
     * sets the appropriate page dirty state.
     */
    public void update(IUIItemHandle<IPlanRecord> plan, boolean dirty) {
        // Keyed by item id, so repeated updates for one plan replace each other instead of adding
        // entries. Going clean also drops the plan's edited name.
        String key = plan.getItemId();
        if (dirty) {
            fDirtyPlans.put(key, plan);
        } else {
            fDirtyPlans.remove(key);
            fDirtyEditedPlanNames.remove(key);
        }
        // Runs on every update, even when the maps did not change.
        setPageDirty();
    }

    /** 
     * @return the names of the edited plans, keyed by plan id
     */
    public JSMap<String> getDirtyEditedPlanNames() {
        // Returns the live map, so changes made by callers change this state.
        return fDirtyEditedPlanNames;
    }

    public void addDirtyEditedPlanName(String planId, String name) {
        fDirtyEditedPlanNames.put(planId, name);
    }

    /**
     * @return the dirty plans
     */
    public IUIItemHandle<IPlanRecord>[] getDirtyPlans() {
        return JSArrays.slice(fDirtyPlans.values(), 0);
    }

    /**
     * @return {@code true} iff the plan is dirty, {@code false} otherwise
     */
    public boolean isDirty(IUIItemHandle<IPlanRecord> plan) {
        // A plan counts as dirty if it is either edited or new.
        return fDirtyPlans.contains(plan.getItemId()) || fNewPlans.contains(plan.getItemId());
    }

    /**
     * @return the currently unsaved or newly created plans
     */
    public IPlanRecord[] getNewPlans() {
        return JSArrays.slice(fNewPlans.values(), 0);
    }

    /**
     * Adds the {@code plan} to the list of new (unsaved) plans.
     */
    public void addNewPlan(IPlanRecord plan) {
        String key = plan.getItemId();
        fNewPlans.put(key, plan);
        setPageDirty();
    }
    
    /**
     * Removes the {@code plan} from the list of new plans.
     */
    public void removeNewPlan(IPlanRecord plan) {
        String key = plan.getItemId();
        // Page dirty state is resynced only when a plan was actually removed.
        if (fNewPlans.contains(key)) {
            fNewPlans.remove(key);
            setPageDirty();
        }
    }

    /**
     * Synchronizes page dirty with the current dirty plans state.
     */
    private void setPageDirty() {
        // The page is dirty while any plan is dirty or new. For example, 1 dirty and 0 new gives
        // 1, so dirty. A plan in both maps counts twice, which still only means non-zero.
        int unsavedPlansCount = fDirtyPlans.keys().length + fNewPlans.keys().length;
        PlatformUI.getWorkbench().setPageDirty("com.ibm.team.apt", unsavedPlansCount != 0);
    }
}
