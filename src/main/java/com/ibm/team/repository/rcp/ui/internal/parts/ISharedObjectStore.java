package com.ibm.team.repository.rcp.ui.internal.parts;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.Preferences;

/**
 * Finds shared objects again from handles kept in preferences, so that an editor on such an
 * object can be restored.
 */
public interface ISharedObjectStore {

    /**
     * @return the object whose handle was saved in the given preferences
     */
    public Object getReference(Preferences handle);

    /**
     * Saves a handle of the given object in the given preferences.
     */
    public void saveHandle(Object toSave, Preferences handle);

    /**
     * Creates a new shared object from the given state.
     * 
     * @return the new object
     */
    public Object createInstance(IEclipsePreferences state);
}
