/*
 * Contract for cells whose content switches between display and editing.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.grid.cells;

public interface IEditableCell {

	boolean isInEditMode();
	
	void enterEditMode();
	
	void exitEditMode();
}
