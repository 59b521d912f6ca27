package com.ibm.team.apt.internal.common;

/**
 * What the progress bars of a plan show: the progress of the work (work done against the work planned) or the
 * load of the owners (work planned against the time they have).
 */
public enum ProgressMode {

	PROGRESS("ProgressMode.PROGRESS"), //$NON-NLS-1$
	LOAD("ProgressMode.LOAD"); //$NON-NLS-1$

	private final String fLabelKey;

	private ProgressMode(String labelKey) {
		fLabelKey= labelKey;
	}

	/**
	 * @return the text shown for this mode
	 */
	public String getLabel() {
		return Messages.getString(fLabelKey);
	}

	/**
	 * @return the modes offered by the rich client's plan configuration, in the order they are shown
	 */
	public static ProgressMode[] getEclipseValues() {
		return new ProgressMode[] { PROGRESS, LOAD };
	}
}
