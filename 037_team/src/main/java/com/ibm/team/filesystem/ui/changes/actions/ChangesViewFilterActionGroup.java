/*
 * Supplies context-menu toggles for two boolean preferences in the UI plugin's preference store.
 * Each PreferenceAction flips its preference when run, and sets its checked state from the stored
 * value when updated. The group registers itself as a preference listener in its constructor and
 * refreshes every action's checked state on any property change. dispose must be called to remove
 * that listener.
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

/**
 * Action group to contain the changes view filters
 */
public class ChangesViewFilterActionGroup extends ActionGroup implements IPropertyChangeListener {

    /**
     * Keeps no value of its own. The checked state is always read back from the store, so a change
     * made elsewhere shows after the next update.
     */
    private static class PreferenceAction extends Action {

        private final String pref;
        private IPreferenceStore store;

        PreferenceAction(String label, String pref) {
            this.store = UiPlugin.getDefault().getPreferenceStore();
            this.pref = pref;
            setText(label);
        }

        /**
         * Negates the stored value, so a stored true becomes false. The resulting store change
         * reaches the group's propertyChange, which refreshes the checked state.
         */
        public void run() {
            boolean current = getCurrent();
            store.setValue(pref, !current);
        }

        private boolean getCurrent() {
            return store.getBoolean(pref);
        }

        public void update() {
            boolean b = getCurrent();
            setChecked(b);
        }
    }

    List<PreferenceAction> actions = new ArrayList<PreferenceAction>();
    
    /**
     * Construct a changes view filter.
     */
    public ChangesViewFilterActionGroup() {
        actions.add(new PreferenceAction(Messages.ChangesViewFilterActionGroup_ShowComponentsNotLoadedPreference, "com.ibm.team.filesystem.ide.ui.show_not_loaded_components"));
        actions.add(new PreferenceAction(Messages.ChangesViewFilterActionGroup_ShowUnchangedComponentsPreference, "com.ibm.team.filesystem.ide.ui.prefs_show_with_no_changes"));
        UiPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
    }

    // Add the items to the context menu
    public void fillContextMenu(IMenuManager menu) {
        // Each action's checked state is refreshed before it is added, so the menu reflects the
        // store at the moment it is filled.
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
     * Reacts to every property change in the store, not only the two keys used here, by re-reading
     * both values.
     */
    public void propertyChange(PropertyChangeEvent event) {
        update();
    }
}
