package com.ibm.team.repository.rcp.ui.workingcopy;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Extension for the {@link IWorkingCopy} that provides access to
 * preferences.
 *
 */
public interface IPreferencesWorkingCopy extends IWorkingCopy {
	
	/**
	 * Preferences held by this working copy.
	 */
	public IEclipsePreferences getPreferences();
}
