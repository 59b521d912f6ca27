package com.ibm.team.repository.rcp.ui.internal.parts;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Keeps the state of objects as preferences.
 */
public interface IPreferenceProvider {

	/**
	 * The preferences that hold the state of the object.
	 */
	public IEclipsePreferences getState(Object object);
}
