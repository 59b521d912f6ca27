/*
 * Outline viewer for plans that narrows the control and model types to PlanCanvas and
 * PlanViewModel, and forwards settings lookup and select-all to the canvas.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModelViewer;

public abstract class PlanViewer extends OutlineModelViewer {

	public PlanViewer(GadgetFactory gadgetFactory, PlanCanvas control) {
		super(gadgetFactory, control);
	}

	@Override
	public PlanCanvas getOutline() {
		return (PlanCanvas) super.getOutline();
	}

	public IOutlineSettings getSettings() {
		return getOutline().getSettings();
	}

	@Override
	public PlanViewModel getViewModel() {
		return (PlanViewModel) super.getViewModel();
	}

	public void selectAll() {
		getOutline().selectAll();
	}

}
