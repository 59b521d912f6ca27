/*
 * Offers a context-menu toggle for the show-resolved-port-changes boolean in the UI plugin's
 * preference store. Running the action flips the stored value. Each action reads its checked state
 * back from the store when the menu is filled and whenever any store property changes, which the
 * group hears as a registered listener. dispose removes the listener that the constructor adds.
 */
package com.ibm.team.internal.filesystem.ui.editors.port;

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

public class CurrentPortDetailsFilterActionGroup extends ActionGroup implements IPropertyChangeListener {
	private List<PreferenceAction> fActions;
	private PreferenceAction fShowResolvedPortChangesAction;
		
	public CurrentPortDetailsFilterActionGroup() {
		fShowResolvedPortChangesAction = new PreferenceAction(Messages.CurrentPortDetailsFilterActionGroup_SHOW_RESOLVED_PORT_CHANGES_ACTION_TEXT,
				"com.ibm.team.filesystem.ide.ui.show_resolved_port_changes"); //$NON-NLS-1$
		fActions = new ArrayList<>();
		fActions.add(fShowResolvedPortChangesAction);
		// This registration is undone in dispose; without that call the store keeps a reference to
		// this group.
		UiPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
	}
	
	public void toggleDefaultFilterAction() {
		// Flips the preference exactly as choosing the menu item would, and store listeners, this
		// group included, see the change.
		fShowResolvedPortChangesAction.run();
	}
	
	@Override
	public void fillContextMenu(IMenuManager menu) {
		for (PreferenceAction action : fActions) {
			// Refreshing before adding makes the checkmark reflect the store's current value.
			action.update();
			menu.add(action);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Any property change refreshes every action, not only the one that holds the changed
		// preference.
		update();
	}
	
	private void update() {
		for (PreferenceAction action: fActions) {
			action.update();
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		UiPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
	}
	private static class PreferenceAction extends Action {

		private final String fPrefName;
		private IPreferenceStore fStore;

		PreferenceAction(String actionLabel, String prefName) {
			fStore = UiPlugin.getDefault().getPreferenceStore();
			fPrefName = prefName;
			setText(actionLabel);
		}

		@Override
		public void run() {
			boolean current = getCurrent();
			// Writes the negated value; the store then notifies listeners, whose update sets the
			// checked state.
			fStore.setValue(fPrefName, !current);
		}

		private boolean getCurrent() {
			return fStore.getBoolean(fPrefName);
		}

		public void update() {
			setChecked(getCurrent());
		}
	}
}
