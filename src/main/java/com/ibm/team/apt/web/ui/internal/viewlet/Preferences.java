package com.ibm.team.apt.web.ui.internal.viewlet;

/**
 * Keys passed with a chosen value to IChooserCallback.onOk, one per viewlet preference.
 */
enum Preferences {
	Plan("com.ibm.team.apt.web.ui.planmodeviewlet.planItemId"), //$NON-NLS-1$
	PlanMode("com.ibm.team.apt.web.ui.planmodeviewlet.planModeItemId"), //$NON-NLS-1$
	GroupMode("com.ibm.team.apt.web.ui.planstatisticsviewlet.groupModeItemId"), //$NON-NLS-1$
	ColorFilters("com.ibm.team.apt.web.ui.planstatisticsviewlet.colorFiltersId"); //$NON-NLS-1$
	
	private final String fFqn;
	
	Preferences(String fqn) {
		fFqn = fqn;
	}

	/**
	 * @return the well-known (fully-qualified) name of the preference
	 */
	public String fqn() {
		return fFqn;
	}
}
