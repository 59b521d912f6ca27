/*
 * Builds the fixed, ordered list of DW UI groups: five area groups that each list metrics,
 * utilities and base metamodel URI prefixes, then a Common group. The first getGroups call fills
 * the list and caches it on the instance.
 */
package com.ibm.team.integration.reporting.metamodel.internal.extension.dw;

import com.ibm.team.integration.reporting.common.metamodel.IUIGroup;
import com.ibm.team.integration.reporting.metamodel.internal.extension.UIGroup;

import java.util.ArrayList;
import java.util.List;

public class DWUIGroups {
	
	private List<IUIGroup> uiGroups;
	
	/**
	 * This controls the order in which we show the Metamodel related Virtual Tables to the user. 
	 */
	public List<IUIGroup> getGroups() {
		// Returns the same cached list object each time, so changes a caller makes to it are seen
		// by every later caller.
		if (uiGroups != null) {
			return uiGroups;
		}
		uiGroups = new ArrayList<IUIGroup>();
		
		// Each group name is a message key that DWUIGroup turns into a label.
		UIGroup uiGroup = new DWUIGroup("Metamodelgroup_CM");
		uiGroup.addMetaModelURI("METRICS_CM/");
		uiGroup.addMetaModelURI("UTILITIES_CM/");
		uiGroup.addMetaModelURI("CM/");
		uiGroups.add(uiGroup);

		uiGroup = new DWUIGroup("Metamodelgroup_CONFIGM");
		uiGroup.addMetaModelURI("METRICS_CONFIGM/");
		uiGroup.addMetaModelURI("UTILITIES_CONFIGM/");
		uiGroup.addMetaModelURI("CONFIGM/");
		uiGroups.add(uiGroup);
		
		uiGroup = new DWUIGroup("Metamodelgroup_PM");
		uiGroup.addMetaModelURI("METRICS_PM/");
		uiGroup.addMetaModelURI("UTILITIES_PM/");
		uiGroup.addMetaModelURI("PM/");
		uiGroups.add(uiGroup);
		
		uiGroup = new DWUIGroup("Metamodelgroup_QM");
		uiGroup.addMetaModelURI("METRICS_QM/");
		uiGroup.addMetaModelURI("UTILITIES_QM/");
		uiGroup.addMetaModelURI("QM/");
		uiGroups.add(uiGroup);
		
		uiGroup = new DWUIGroup("Metamodelgroup_RM");
		uiGroup.addMetaModelURI("METRICS_RM/");
		uiGroup.addMetaModelURI("UTILITIES_RM/");
		uiGroup.addMetaModelURI("RM/");
		uiGroups.add(uiGroup);
		
		// Common lists no metrics prefix, only the utilities and base URIs.
		uiGroup = new DWUIGroup("Common");
		uiGroup.addMetaModelURI("UTILITIES_Common/");
		uiGroup.addMetaModelURI("Common/");
		uiGroups.add(uiGroup);
		
		return uiGroups;
	}
}
