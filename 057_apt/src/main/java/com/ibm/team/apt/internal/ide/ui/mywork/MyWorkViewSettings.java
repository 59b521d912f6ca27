package com.ibm.team.apt.internal.ide.ui.mywork;

/**
 * Settings for a MyWork View.
 *
 */
class MyWorkViewSettings extends MyWorkSettings {

	final MyWorkView view;

	/**
	 * The view is queried on every isTempoEnabled call, so the result follows the view's current
	 * state.
	 */
	MyWorkViewSettings(MyWorkView view) {
		this.view = view;
	}

	public boolean isTempoEnabled() {
		// Tempo counts as enabled only when both conditions hold; the license is checked only
		// after simulation is found enabled.
		if (view.isTempoSimulationEnabled()) {
			if (view.hasTempoLicense()) {
				return true;
			}
		}
		return false;
	}

}
