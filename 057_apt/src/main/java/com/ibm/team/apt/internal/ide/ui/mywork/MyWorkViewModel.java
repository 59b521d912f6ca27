package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;

/**
 * View model of the My Work Viewer.
 *
 */
public class MyWorkViewModel extends PlanViewModel {

	/**
	 * The settings passed here are what getOutlineSettings later returns as IMyWorkSettings.
	 */
	public MyWorkViewModel(IMyWorkSettings settings) {
		super(settings);
	}

	@Override
	public IMyWorkSettings getOutlineSettings() {
		// The cast holds only if the superclass returns the settings given to the constructor.
		return (IMyWorkSettings) super.getOutlineSettings();
	}

}
