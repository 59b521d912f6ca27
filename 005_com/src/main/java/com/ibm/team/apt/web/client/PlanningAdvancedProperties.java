/*
 * Reads boolean planning switches from the web UI initialization data and combines them into
 * decisions about fetching plan children on demand. Every raw value comes through
 * getPlanningProperty, which finds the InitializationData object registered with dojo and then the
 * map stored under the planning web UI initializer key. A missing object, map or entry yields
 * null, which each getter turns into false. The public methods combine these switches with the
 * plan record's own fetch-children-on-demand flag and with RequiresAllItemsChecker, which rules
 * out on-demand fetching for views registered as needing all items.
 */
package com.ibm.team.apt.web.client;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.repository.web.client.init.InitializationData;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.shared.client.internal.model.util.RequiresAllItemsChecker;

public class PlanningAdvancedProperties extends DojoObject {

    
    
    public static boolean getEnableRestrictedPlanScopeProperty() {
        Object value = getPlanningProperty(
                "enableRestrictedPlanScope"); //$NON-NLS-1$
        // An absent entry reads as false; a present value is cast straight to Boolean.
        return (value != null) ? ((Boolean) value).booleanValue() : false;
    }
    
    /**
     * Returns true only when the in-placed switch is on and the view is not registered as
     * requiring all items. A null viewItemId skips the registry check, so it counts as not
     * requiring all items.
     */
    public static boolean getFetchingInplacedChildrenOnDemandPropertyWithViewCheck(String viewItemId) {
        boolean returnValue = false;
        boolean requiresAllItemsForView = ((viewItemId != null) && RequiresAllItemsChecker.isRegisteredAndRequiresAllItems(viewItemId));
        boolean fetchInplacedChildrenOnDemand = getFetchingInplacedChildrenOnDemandProperty();
                
        if (!requiresAllItemsForView && fetchInplacedChildrenOnDemand) {
            returnValue = true;
        }
        return returnValue;
    }
    
    /**
     * Both switches must be on: in-placed true with out-placed false gives false.
     */
    public static boolean getFetchingAllChildrenOnDemandProperty() {
        boolean returnValue = false;
        boolean fetchInplacedChildrenOnDemand = getFetchingInplacedChildrenOnDemandProperty();
        boolean fetchOutplacedChildrenOnDemand = getFetchingOutplacedChildrenOnDemandProperty();
                
        if (fetchInplacedChildrenOnDemand && fetchOutplacedChildrenOnDemand) {
            returnValue = true;
        }
        return returnValue;
    }    

    /**
     * Returns true only when both fetch switches are on and the plan record itself asks for
     * children on demand; planRecord must not be null.
     */
    public static boolean getPlanShouldFetchAllChildrenOnDemand(IPlanRecord planRecord) {
        boolean returnValue = false;
        boolean fetchAllChildrenOnDemandForFeature = getFetchingAllChildrenOnDemandProperty();
        boolean fetchAllChildrenOnDemandForPlan = fetchAllChildrenOnDemandForFeature && planRecord.isFetchChildrenOnDemand();
                
        if (fetchAllChildrenOnDemandForFeature && fetchAllChildrenOnDemandForPlan) {
            returnValue = true;
        }
        return returnValue;
    }    

    public static boolean getPlanShouldFetchAllChildrenOnDemandWithViewCheck(IPlanRecord planRecord) {
        boolean returnValue = false;
        // The plan's item id serves as the view key, so a plan registered as requiring all items
        // gives false whatever the switches say.
        boolean requiresAllItemsForView = RequiresAllItemsChecker.isRegisteredAndRequiresAllItems(planRecord.getItemId());
        boolean fetchAllChildrenOnDemandForFeature = getFetchingAllChildrenOnDemandProperty();
        boolean fetchAllChildrenOnDemandForPlan = planRecord.isFetchChildrenOnDemand();
                
        if (!requiresAllItemsForView && fetchAllChildrenOnDemandForFeature && fetchAllChildrenOnDemandForPlan) {
            returnValue = true;
        }
        return returnValue;
    }    

    private static Object getPlanningProperty(String name) {
        // The data is looked up globally by class name, so every property reads as absent until
        // that object has been registered.
        InitializationData data = (InitializationData) dojo.getObject(InitializationData.class.getName());
        Object value = null;
        if (data != null) {
            // Planning settings sit in the map under the planning web UI initializer entry, not at
            // the top level of the initialization data.
            JSMap<?> webui = (JSMap) data.get("com.ibm.team.apt.service.planningWebUIInitializer"); //$NON-NLS-1$
            if (webui != null) {
                value = webui.get(name);
            }
        }
        return value;
    }

    private static boolean getFetchingOutplacedChildrenOnDemandProperty() {
        Object value = getPlanningProperty("fetchOutplacedChildrenOnDemand"); //$NON-NLS-1$
        return (value != null) ? ((Boolean) value).booleanValue() : false;
    }    
    
    private static boolean getFetchingInplacedChildrenOnDemandProperty() {
        Object value = getPlanningProperty("fetchInplacedChildrenOnDemand"); //$NON-NLS-1$
        return (value != null) ? ((Boolean) value).booleanValue() : false;
    }

}
