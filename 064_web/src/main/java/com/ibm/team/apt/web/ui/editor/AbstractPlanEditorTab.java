/*
 * Base tab widget that keeps the plan editor taken from its constructor parameters and gives empty
 * activation, deactivation and view-option hooks for subclasses to override.
 */
package com.ibm.team.apt.web.ui.editor;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;

public abstract class AbstractPlanEditorTab extends _Widget implements IPlanEditorTab {

	/**
	 * Set once from args.planEditor, so args must not be null.
	 */
	public final PlanEditor fPlanEditor;

	public AbstractPlanEditorTab(PlanEditorTabParameters args) {
		fPlanEditor = args.planEditor;
	}
	
	@Override
	public void activateTab() {
		// override for UI initialization/activation
	}

	@Override
	public void applyViewOptions(PlanViewOptions viewOptions) {
		// nop by default
	}

	@Override
	public void deactivateTab() {
		// override for UI deactivation
	}

}
