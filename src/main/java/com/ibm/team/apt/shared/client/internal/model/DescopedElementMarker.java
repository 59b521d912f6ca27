/*
 * Decides whether a plan element is descoped. Without a plan model, nothing is descoped. Otherwise
 * a set filter decides, and only when no filter is set is the element's identifier looked up in a
 * blacklist of handles. A filter is given the marker's plan model when it is set.
 */
package com.ibm.team.apt.shared.client.internal.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;

public class DescopedElementMarker extends DojoObject implements IPlanModel.IDescopedElementMarker {

	private IPlanModel.IDescopedFilter fDescopedFilter;
	private String[] fBlacklist;
	private final IPlanModel fPlanModel;

	public DescopedElementMarker(IPlanModel planModel) {
		this.fPlanModel = planModel;
	}

	@Override
	public boolean isPlanElementDescoped(IPlanElement planElement) {
		if (fPlanModel == null) {
			return false;
		}
		return checkFilterThenBlacklist(planElement);
    }

    //Try to delegate the descoped logic to the filter, if available. Otherwise, try to use the blacklist.
	private boolean checkFilterThenBlacklist(IPlanElement planElement){
		// A set filter takes priority, so any blacklist is ignored while a filter exists.
		if (fDescopedFilter != null){
			return fDescopedFilter.isFiltered(planElement);
		}
		else if(fBlacklist != null){
			// Matches by identifier: with blacklist ["a","b"], an element with identifier "b" is
			// descoped and one with "c" is not.
			if (JSArrays.indexOf(fBlacklist, planElement.getIdentifier()) != -1){
				return true;
			} 
			else {
				return false;
			}
		}
		//If there is no filter or blacklist, assume we are okay :)
		return false;
	}
	
	@Override
	public void setBlacklist(final String[] initiallyDescopedHandles) {
		fBlacklist = initiallyDescopedHandles;
	}

	public void addToBlacklist(final String[] descopedHandles) {
		if (fBlacklist == null) {
			setBlacklist(descopedHandles);
		} else {
			JSArrays.pushArray(fBlacklist, descopedHandles);
		}
	}
	
	@Override
	public void setFilter(IPlanModel.IDescopedFilter descopedFilter) {
		this.fDescopedFilter = descopedFilter;
		if (descopedFilter != null){
			descopedFilter.setPlanModel(fPlanModel);
		}
	}
	
}
