package com.ibm.team.enterprise.automation.internal.ui.wizards;

import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Viewer filters used in the summary wizard page to cut down the amount of information for the user.
 * 
 *
 */
public class AutomationViewerFilter {
	
	/**
	 * The filter name is the menu entry text in the summary page's filter drop-down; the viewer
	 * filter is what that entry toggles.
	 */
	private String filterName; 
	private ViewerFilter viewerFilter;
			
	public AutomationViewerFilter(String filterName, ViewerFilter viewerFilter) {
		this.filterName = filterName;
		this.viewerFilter = viewerFilter;
	}

	public String getFilterName() {
		return filterName;
	}

	public ViewerFilter getViewerFilter() {
		return viewerFilter;
	}
	
}
