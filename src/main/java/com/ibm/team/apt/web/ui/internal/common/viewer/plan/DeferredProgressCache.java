/*
 * Caches work item progress DTOs per group element id for one project area, plan and plan view at
 * a time, shared through a single static instance. Both getProgress and setProgress first call
 * resetIfInvalid, which replaces the whole map and registers a plan model refresh listener when
 * any of the three ids changes. That listener also empties the map whenever the plan model is
 * refreshed. A cached DTO is returned only while the caller's work item handles form exactly the
 * set stored with it.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.web.client.PlanModelManager;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.dto.WorkItemProgressDTO;

/**
 * A cache of work item progress per group element, reset when the project area, plan or plan view changes.
 */
public class DeferredProgressCache extends DojoObject {
    /**
     * One cache entry: the DTO plus the handles it was computed for, keyed by item id so
     * membership checks are map lookups.
     */
    static class CachedProgress {
        JSMap<IUIItemHandle<IWorkItem>> handleMap;
        WorkItemProgressDTO dto;
    }

    private static final DeferredProgressCache fgInstance = new DeferredProgressCache();
    
    private JSMap<CachedProgress> fStateMap;
    private String fProjectAreaId;
    private String fPlanId;
    private String fPlanViewId;
    private PlanModelManager.IPlanModelRefreshListener fPlanModelRefreshListener;

    public static DeferredProgressCache getInstance() {
        return fgInstance;
    }

    public WorkItemProgressDTO getProgress(IUIItemHandle<IWorkItem>[] handles, String projectAreaId, String planId, String planViewId, String groupElementId) {
        WorkItemProgressDTO dto = null;
        // A changed context means the map was just emptied, so there is nothing to return.
        if (resetIfInvalid(projectAreaId, planId, planViewId))
            return null;
        CachedProgress cachedProgress = fStateMap.get(groupElementId);
        if (cachedProgress != null) {
            // If the handle set differs, the stale entry is dropped and null is returned, so the
            // caller has to compute the progress again.
            if (handlesMatch(handles, cachedProgress.handleMap)) {
                dto = cachedProgress.dto;
            } else
                fStateMap.remove(groupElementId);
        }
        return dto;
    }

    public void setProgress(WorkItemProgressDTO dto, IUIItemHandle<IWorkItem>[] handles, String projectAreaId, String planId, String planViewId, String groupElementId) {
        // The context is reset first so that the new entry lands in the map of the current plan
        // and view.
        resetIfInvalid(projectAreaId, planId, planViewId);
        CachedProgress cachedProgress = new CachedProgress();
        cachedProgress.handleMap = new JSMap<IUIItemHandle<IWorkItem>>();
        cachedProgress.dto = dto;
        for (int i = 0; i < handles.length; i++) {
            cachedProgress.handleMap.put(handles[i].getItemId(), handles[i]);
        }
        fStateMap.put(groupElementId, cachedProgress);
    }

    private boolean handlesMatch(IUIItemHandle<IWorkItem>[] handles, JSMap<IUIItemHandle<IWorkItem>> handleMap) {
        boolean match = true;
        // Equal counts plus every new id being present count as the same set; duplicate ids in the
        // stored array collapse to one key, so they make the counts differ.
        if (handleMap.keys().length == handles.length) {
            for (int i = 0; i < handles.length; i++) {
                if (!handleMap.contains(handles[i].getItemId())) {
                    match = false;
                    break;
                }
            }
        } else {
            match = false;
        }
        return match;
    }

    /**
     * Ensure that we are working with the current project area, plan and plan view. If not, reset the state map.
     */
    private boolean resetIfInvalid(String projectAreaId, String planId, String planViewId) {
        if (!fProjectAreaId.equals(projectAreaId) ||
                !fPlanId.equals(planId) ||
                !fPlanViewId.equals(planViewId)) {
            // Called before fPlanId is overwritten, because the old plan id is needed to
            // unregister the listener from the previous plan.
            setupPlanRefreshListener(planId);
            fStateMap = new JSMap<CachedProgress>();
            fProjectAreaId = projectAreaId;
            fPlanId = planId;
            fPlanViewId = planViewId;
            return true;
        }
        return false;
    }

    private void setupPlanRefreshListener(String planId) {
        PlanModelManager planModelManager = PlanningClient2.getInstance().getPlanModelManager();
        // The listener moves to another plan only when fPlanId and planId differ; a change of only
        // the project area or view keeps the existing listener.
        if (fPlanModelRefreshListener != null && fPlanId != planId) {
            IUIItemHandle<IPlanRecord> planHandle = UIItemHandle.itemHandleFrom(ItemType.PlanRecord, fPlanId);
            planModelManager.removeRefreshListener(planHandle, fPlanModelRefreshListener);
            fPlanModelRefreshListener = null;
        }
        if (fPlanModelRefreshListener == null) {
            fPlanModelRefreshListener = new PlanModelManager.IPlanModelRefreshListener() {
                public boolean onPlanModel(IPlanModel oldPlanModel, IPlanModel newPlanModel) {
                    fStateMap = new JSMap<CachedProgress>();
                    return true;
                }
            };
            IUIItemHandle<IPlanRecord> planHandle = UIItemHandle.itemHandleFrom(ItemType.PlanRecord, planId);
            planModelManager.addRefreshListener(planHandle, fPlanModelRefreshListener);
        }
    }
}
