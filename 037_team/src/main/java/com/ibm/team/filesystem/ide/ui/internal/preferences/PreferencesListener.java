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

/**
 * There is a listener that responds to local preferences changes. It notices
 * when the "auto-commit" preference is changed and pushes the new state to the
 * local synchronization manager of the component model. There is a single
 * global instance.
 */
public class PreferencesListener implements IPropertyChangeListener {

	/**
	 * The single global listener; set by start and cleared by stop.
	 */
	static PreferencesListener instance;

	IComponentSyncModel model;

	String status = null;

	/**
	 * CTOR
	 * 
	 * @param model
	 */
	public PreferencesListener(IComponentSyncModel model) {
		this.model = model;
		UiPlugin uiplugin = UiPlugin.getDefault();
		// Without a UiPlugin, no initial state is pushed and no listener is registered.
		if (uiplugin != null) {
			// Pushes the stored value once, so the manager matches it before any change arrives.
			setState();
			IPreferenceStore store = uiplugin.getPreferenceStore();
			store.addPropertyChangeListener(this);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getProperty();
		// These are the listeners, respond to them:
		if (property.equals("auto commit") //$NON-NLS-1$
				|| property.equals("com.ibm.team.filesystem.ide.ui.prefs_show_pending_view_on_changes")) { //$NON-NLS-1$
			setState();
		}
	}

	private void setState() {
		ILocalSynchronizationManager localManager = model.getLocalSynchronizationManager();
		// With no local manager the change is dropped. Auto-complete is always forced off.
		if( localManager != null ) {
			IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
			localManager.setAutoSave(store.getBoolean("auto commit"));
			localManager.setAutoComplete(false);
		}
	}	
	
	public void dispose() {
		UiPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
	}

	/**
	 * Only the first call creates the listener; later models are ignored until stop.
	 */
	public static void start(IComponentSyncModel model) {
		if (instance != null)
			return;
		instance = new PreferencesListener(model);
	}

	public static void stop() {
		if (instance != null)
			instance.dispose();
		instance = null;
	}

	/**
	 * This method returns the active shell.
	 */
	static Shell getActiveShell() {
		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return workbenchWindow == null ? null : workbenchWindow.getShell();
	}

}
