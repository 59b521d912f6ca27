/*
 * Reads boolean planning flags from the planning web UI initializer entry of the page's
 * InitializationData, treating a missing data object, entry or key as false. All children are
 * fetched on demand only when both the in-placed and out-placed flags are set, and for a given
 * plan only when its record also asks for it.
 */
package com.ibm.team.apt.web.client;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.repository.web.client.init.InitializationData;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.common.planning.IPlanRecord;

public class PlanningAdvancedProperties  extends DojoObject{
	
	/**
	 * Returns null when the initialization data, the planning initializer map or the key is
	 * absent.
	 */
	private static Object getPlanningProperty(String propertyName) {
		InitializationData initializationData = (InitializationData) dojo.getObject(InitializationData.class.getName());
		Object propertyValue = null; 
		if (initializationData!=null) {
			JSMap<?> planningInitialization = (JSMap<?>) initializationData.get("com.ibm.team.apt.service.planningWebUIInitializer"); //$NON-NLS-1$ 
			if (planningInitialization!=null) {
				propertyValue = planningInitialization.get(propertyName); 
			}
		}	
		return propertyValue;
	}
	
	public static boolean getEnableRestrictedPlanScopeProperty() {
		Object value = getPlanningProperty("enableRestrictedPlanScope");
		if(value != null) {
			// A non-null value is cast to Boolean, so the stored value must be a boolean.
			return (Boolean) value;
		}
		return false;
	}
	
	public static boolean getFetchingOutplacedChildrenOnDemandProperty() {
		Object value = getPlanningProperty("fetchOutplacedChildrenOnDemand");
		if(value != null) {
			return (Boolean) value;
		}
		return false;
	}

	public static boolean getFetchingInplacedChildrenOnDemandProperty() {
		Object value = getPlanningProperty("fetchInplacedChildrenOnDemand");
		if(value != null) {
			return (Boolean) value;
		}
		return false;
	}
	
	public static boolean getFetchingAllChildrenOnDemandProperty() {
		if(getFetchingInplacedChildrenOnDemandProperty() && getFetchingOutplacedChildrenOnDemandProperty()) {
			return true;
		}
		return false;
	}

	public static boolean getPlanShouldFetchAllChildrenOnDemand(IPlanRecord planRecord) {
		if(PlanningAdvancedProperties.getFetchingAllChildrenOnDemandProperty() && planRecord.isFetchChildrenOnDemand()) {
			return true;
		}
		return false;
	}

}
