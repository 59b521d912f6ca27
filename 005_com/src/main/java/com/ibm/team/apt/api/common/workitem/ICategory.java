package com.ibm.team.apt.api.common.workitem;

import com.ibm.team.apt.api.common.IUIItem;

/**
 * Category item exposing its id, unassigned state and default team area.
 */
public interface ICategory extends IUIItem {

	boolean isUnassigned();
	
	String getCategoryId();
	
	/**
	 * Retrieves the default team area for this category.
	 */
	String getDefaultTeamArea();
}
