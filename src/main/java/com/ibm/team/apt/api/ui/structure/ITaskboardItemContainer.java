package com.ibm.team.apt.api.ui.structure;

import com.ibm.team.apt.api.client.IPlanElement;

/**
 * The element of a taskboard that holds the row of a top-level plan element.
 */
public interface ITaskboardItemContainer {

	/**
	 * @return the top-level element of the row, or {@code null} for the row of elements without one
	 */
	public IPlanElement getTopLevelElement();
}
