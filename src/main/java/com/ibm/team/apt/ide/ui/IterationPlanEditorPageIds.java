/*
 * Holds the planned items editor page id as a shared constant.
 */
package com.ibm.team.apt.ide.ui;

public class IterationPlanEditorPageIds {

	private IterationPlanEditorPageIds() {
		// not instantiable
	}
	
	public static final String PLANNED_ITEMS_PAGE = "com.ibm.team.apt.ui.IterationPlanEditor.PlannedItemsPage";

}
