/*
 * Exposes a set of check-box menu actions, each bound to one boolean preference in the UI plugin's
 * preference store. Running an action flips its stored value. The group listens to the same store,
 * so any preference change refreshes every action's check mark. The constructor registers that
 * listener and dispose removes it, so each group must be disposed once it is no longer used.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.actions.ActionGroup;

public class ChangesViewFilterActionGroup extends ActionGroup implements IPropertyChangeListener {

	/**
	 * Menu entries appear in the order they are added in the constructor.
	 */
	List<PreferenceAction> actions = new ArrayList<PreferenceAction>();
	
	private static class PreferenceAction extends Action {
		private final String pref;
		/**
		 * Each action keeps the plugin's default store, read once when the action is created.
		 */
		private IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
		
		PreferenceAction(String label, String pref) {
			this.pref = pref;
			setText(label);
		}
		
		/**
		 * Only the stored value is flipped here; the check mark follows through the store's change
		 * event, which reaches the group's propertyChange and then update.
		 */
		public void run() {
			boolean current = getCurrent();
			store.setValue(pref, !current);
		}

		private boolean getCurrent() {
			return store.getBoolean(pref);
		}

		public void update() {
			setChecked(getCurrent());
		}
		
	}
	
	public ChangesViewFilterActionGroup() {
		actions.add(new PreferenceAction(Messages.ChangesViewFilterActionGroup_ShowComponentsNotLoadedPreference, "com.ibm.team.filesystem.ide.ui.show_not_loaded_components"));//$NON-NLS-1$
		actions.add(new PreferenceAction(Messages.ChangesViewFilterActionGroup_ShowUnchangedComponentsPreference, "com.ibm.team.filesystem.ide.ui.prefs_show_with_no_changes"));//$NON-NLS-1$
		actions.add(new PreferenceAction(Messages.ChangesViewFilterActionGroup_ShowUntrackedWorkspacesPreference, "com.ibm.team.filesystem.ide.ui.prefs_show_untracked_workspaces"));//$NON-NLS-1$
		UiPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.actions.ActionGroup#fillContextMenu(org.eclipse.jface.action.IMenuManager)
	 */
	public void fillContextMenu(IMenuManager menu) {
		// Each action is refreshed before it is added, so the menu shows the current stored value
		// even if no change event was seen.
		for (PreferenceAction action : actions) {
			action.update();
			menu.add(action);
		}
	}

	public void dispose() {
		super.dispose();
		UiPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
	}
	
	private void update() {
		for (PreferenceAction action : actions) {
			action.update();
		}
	}

	/**
	 * The event's key is not inspected, so a change to any preference refreshes all three actions.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		update();
	}
	
}
