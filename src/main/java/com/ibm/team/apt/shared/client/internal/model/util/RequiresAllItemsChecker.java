/*
 * Keeps a static map from plan id to a checker that decides whether a plan needs all of its work
 * items loaded. Checkers are built by createStaticChecker from a grouping attribute id and an
 * accumulated-time flag, registered per plan with setMapping and queried through
 * isRegisteredAndRequiresAllItems. The map is shared by every caller until clearMappings empties
 * it.
 */
package com.ibm.team.apt.shared.client.internal.model.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanItem;

/**
 * Caches, per plan, whether all work items of the plan have to be loaded.
 */
public class RequiresAllItemsChecker extends DojoObject {

    private static JSMap<RequiresAllItemsChecker> planIdToGroupAttributeMap = new JSMap<RequiresAllItemsChecker>();

    
    public static void setMapping(String planId, RequiresAllItemsChecker allItemsCheck) {
        planIdToGroupAttributeMap.put(planId, allItemsCheck);
    }
    
    public static RequiresAllItemsChecker getChecker(String planId) {
        return planIdToGroupAttributeMap.get(planId);
    }
    
    public static void clearMappings() {
        planIdToGroupAttributeMap.clear();
    }
    
    private String fGroupAttributeId;
    private boolean fUsesAccumulatedTime;
    
    public static RequiresAllItemsChecker createStaticChecker(String groupAttributeId,
            boolean usesAccumulatedTime) {
        RequiresAllItemsChecker loadAllChecker = new RequiresAllItemsChecker();
        loadAllChecker.fGroupAttributeId = groupAttributeId;
        loadAllChecker.fUsesAccumulatedTime = usesAccumulatedTime;
        return loadAllChecker;
    }
    
    public static boolean isRegisteredAndRequiresAllItems(String planId) {
        RequiresAllItemsChecker checker = getChecker(planId);
        // A plan with no registered checker answers false.
        if (checker != null && checker.loadsAllItems()) {
            return true;
        }
        return false;
    }

    public boolean loadsAllItems() {
        // Grouping by team member area or by folder always requires all items; any other grouping
        // requires them only when accumulated time is in use.
        if (IPlanItem.TEAM_MEMBER_AREA.getId().equals(fGroupAttributeId)
                || IPlanItem.FOLDER.getId().equals(fGroupAttributeId)) {
            return true;
        } else if (fUsesAccumulatedTime) {
            return true;
        }
        return false;
    }
}
