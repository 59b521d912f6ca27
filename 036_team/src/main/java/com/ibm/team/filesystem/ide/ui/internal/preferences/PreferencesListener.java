/*
 * Keeps the local synchronization manager in step with the UI plugin preference store. setState
 * sets auto-save from the "auto commit" boolean and turns auto-complete off. start creates a
 * single shared instance that registers itself as a store listener, and stop unregisters and drops
 * it. A change to any of three watched keys reruns setState, although setState reads only "auto
 * commit".
 */
package com.ibm.team.filesystem.ide.ui.internal.preferences;

import com.ibm.team.filesystem.rcp.core.internal.changes.ILocalSynchronizationManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.ui.UiPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class PreferencesListener implements IPropertyChangeListener {
    
    /**
     * Shared instance between start and stop. While it is set, start does nothing.
     */
    static PreferencesListener instance;
    
    IComponentSyncModel model;
    String status = null;
    
    public PreferencesListener(IComponentSyncModel model) {
        this.model = model;
        
        UiPlugin plugin = UiPlugin.getDefault();
        // When the plugin is not available, neither the initial state nor the listener is set up.
        // start will not retry, because the instance still gets assigned.
        if (plugin != null) {
            setState();
            plugin.getPreferenceStore().addPropertyChangeListener(this);
        }
    }
    
    public void propertyChange(PropertyChangeEvent event) {
        final String property = event.getProperty();
        // All three watched keys lead to the same full refresh through setState.
        if (property.equals("auto commit")) { //$NON-NLS-1$
            setState();
        }
        else if (property.equals("com.ibm.team.filesystem.ide.ui.prefs_show_pending_view_on_changes")) { //$NON-NLS-1$
            setState();
        }
        else if (property.equals("com.ibm.team.filesystem.ide.ui.prefs_show_untracked_workspaces")) { //$NON-NLS-1$
        	setState();
        }
	}


    
    
    
    private void setState() {
        ILocalSynchronizationManager localManager = model.getLocalSynchronizationManager();
        // With no local manager, nothing is changed.
        if (localManager != null) {
            IPreferenceStore preferenceStore= UiPlugin.getDefault().getPreferenceStore();
            // getBoolean returns false when the key has neither a value nor a default.
            localManager.setAutoSave(preferenceStore.getBoolean("auto commit")); //$NON-NLS-1$
            localManager.setAutoComplete(false);
        }
    }


    public void dispose() {
        UiPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
    }

    /**
     * A second start with a different model is ignored until stop clears the instance.
     */
    public static void start(IComponentSyncModel model) {
        if (instance == null)
            instance = new PreferencesListener(model);
    }

    /**
     * With no instance, stop only clears the field.
     */
    public static void stop() {
        if (instance != null)
            instance.dispose();
        instance = null;
    }

    /**
     * Returns null when there is no active workbench window, which includes calls made off the UI
     * thread.
     */
    static Shell getActiveShell() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        return window != null ? window.getShell() : null;
    }
}
