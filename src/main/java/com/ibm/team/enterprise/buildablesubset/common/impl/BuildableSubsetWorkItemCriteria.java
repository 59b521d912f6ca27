/*
 * Models a criterion that selects work items by integer ID, with a second list of additional IDs
 * and flags for including child and impacted items. reconcile pushes this criterion's flags and
 * additional IDs into another work item criterion that already covers all of this one's IDs. deref
 * maps a reference that starts with this criterion's UUID back to one of the stored IDs.
 */
package com.ibm.team.enterprise.buildablesubset.common.impl;

import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetWorkItemCriteria;

import java.util.ArrayList;
import java.util.List;

public class BuildableSubsetWorkItemCriteria extends AbstractBuildableSubsetCriteria implements IBuildableSubsetWorkItemCriteria {

	private List<Integer> workItems = new ArrayList<Integer>();
	private List<Integer> additionalWorkItems = new ArrayList<Integer>();
	private boolean isIncludeChildren;
	private boolean isIncludeImpacted;
		
	public List<Integer> getWorkItems() {
		return workItems;
	}

	public List<Integer> getAdditionalWorkItems() {
		return additionalWorkItems;
	}

	public void setIncludeChildren(boolean isIncludeChildren) {
		this.isIncludeChildren = isIncludeChildren;
	}

	public boolean isIncludeChildren() {
		return isIncludeChildren;
	}
	
	public void setIncludeImpacted(boolean isIncludeImpacted) {
		this.isIncludeImpacted = isIncludeImpacted;
	}

	public boolean isIncludeImpacted() {
		return isIncludeImpacted;
	}	

	public boolean reconcile(IBuildableSubsetCriteria thatCriterion) {
		boolean result = false;
		
		// Workitem Criteria can only be reconciled with other WI Criteria and
		// the other criterion has to contain all the WI's of this criterion.
		if (thatCriterion != null && thatCriterion instanceof IBuildableSubsetWorkItemCriteria) {
			IBuildableSubsetWorkItemCriteria wiCriterion = (IBuildableSubsetWorkItemCriteria) thatCriterion;
			// If the check fails, false is returned and the other criterion is left untouched. An
			// empty work item list here is contained in any list, so that case always passes.
			if(!wiCriterion.getWorkItems().containsAll(getWorkItems())) {
				return result;
			}


			// The other criterion is modified in place. Its flags are overwritten, and this
			// criterion's additional IDs are appended with no duplicate check.
			wiCriterion.setIncludeChildren(isIncludeChildren());
			wiCriterion.setIncludeImpacted(isIncludeImpacted());
			wiCriterion.getAdditionalWorkItems().addAll(getAdditionalWorkItems());
			
			result = true;
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetCriteria#deref(java.lang.String)
	 */
	@Override
	public Object deref(String reference) {
		if(uuidAsString == null || reference == null)
			return null;
		if(reference.startsWith(uuidAsString)) {
			// Compares the end of the reference with each ID's decimal text, for example "U/42"
			// against ID 42. Work items are checked before additional ones, and the first match is
			// returned as an Integer.
			for(Integer wiID : getWorkItems())
				if(reference.endsWith(Integer.toString(wiID)))
					return wiID;
			for(Integer wiID : getAdditionalWorkItems())
				if(reference.endsWith(Integer.toString(wiID)))
					return wiID;
		}
		return null;
	}
}
