/*
 * Rewrites a work item's MSP ID, parent and dependency values into work item ids using a
 * caller-supplied map, and stores the results under new keys.
 */
package com.ibm.team.tpt.internal.service.impex;

import java.util.Map;

public class ImpexWorkItem extends ImpexObject {

	
	@Override
	public void resolveIDs(Map<String, String> teamWorkItemMap){
		resolveId(teamWorkItemMap, "ID", "WorkItemID");
		resolveId(teamWorkItemMap, "Parent", "WorkItemParent");
		resolveId(teamWorkItemMap, "DependsOn", "WorkItemDependsOn");
		
	}

	/**
	 * For example, "Parent" = "5" with the map entry "5" to "1234" stores "WorkItemParent" =
	 * "1234"; an unmapped ID stores null, and a missing key adds nothing.
	 */
	private void resolveId(Map<String, String> teamWorkItemMap, String mspKey, String workitemKey) {
		if(getNamedValuePair().containsKey(mspKey)){
			String mspID = (String) getNamedValuePair().get(mspKey);
			String workItemID = teamWorkItemMap.get(mspID);
			getNamedValuePair().put(workitemKey, workItemID);
		}
	}
	
	
}
