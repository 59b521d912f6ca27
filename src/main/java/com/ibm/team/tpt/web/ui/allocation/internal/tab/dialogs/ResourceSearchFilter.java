package com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryFilter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.elements.AvailableAllocationElement;
import com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.elements.AvailableContributorElement;

/**
 * Keeps rows whose contributor name contains the trimmed criteria, ignoring case. For example,
 * "ANN" matches "Joanne".
 */
public class ResourceSearchFilter extends DojoObject implements IViewEntryFilter {

	private String fFilterCriteria;

	public ResourceSearchFilter() {
	}

	public void setFilterCriteria(String filterCriteria) {
		this.fFilterCriteria = filterCriteria;
	}

	/**
	 * Always fetch all the properties - we'll filter values as we process them
	 */
	public boolean isFilterProperty(IViewEntry<?> entry, String property) {
		return true;
	}

	public boolean select(IViewEntry<?> entry, IViewModelReader readAccessor) {
		// tree expansion rows should be preserved no matter what the filter
		// routine says
		if (!(entry.getElement() instanceof IMappable)) {
			return true;
		}

		/*
		 * If the criteria is null or is a string of length 0, then accept
		 * everything
		 */
		if (fFilterCriteria == null) {
			return true;
		}
		String criteria = dojo.trim(fFilterCriteria);
		if (criteria.length() == 0) {
			return true;
		}
		
		// An allocation row is judged by its parent contributor, so it is shown exactly when that
		// contributor matches.
		if (entry.getElement() instanceof AvailableAllocationElement) {
			entry = readAccessor.getParent(entry);
		}

		// match the contributor name against the criteria, ignoring case
		AvailableContributorElement availableResource = (entry.getElement() instanceof AvailableContributorElement ? (AvailableContributorElement) entry
				.getElement()
				: null);

		if (availableResource != null) {
			String contributorName = availableResource.getName(); 
			if (contributorName.toLowerCase().indexOf(
					criteria.toLowerCase()) != -1) {
				return true;
			}
			return false;
		}

		// Any other mappable element passes the filter.
		return true;
	}

}
