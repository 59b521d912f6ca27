/*
 * Keeps one shared flag that mirrors the "teamArtifactsNavigator.showArchived" preference. The
 * flag is read from the process preference store when the class loads, then updated by each change
 * event for that key passed to the listener.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.langdef;

import com.ibm.team.process.rcp.ui.ProcessRCPUI;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class ShowArchivedPropertyChangeListener implements IPropertyChangeListener {
    /**
     * The single instance is created at class initialization, so the preference is first read
     * then.
     */
    private static ShowArchivedPropertyChangeListener fShowArchivedPropertyChangeListener = new ShowArchivedPropertyChangeListener();
    private boolean fShowArchived = false;
    
    private ShowArchivedPropertyChangeListener() {
        Object showArchived = ProcessRCPUI.getPreferenceStore().getBoolean("teamArtifactsNavigator.showArchived"); //$NON-NLS-1$
        if (showArchived instanceof String) {
            setIncludeArchived(Boolean.getBoolean((String) showArchived));
        } else {
        setIncludeArchived((Boolean) showArchived);
        }
    }
    
    public static ShowArchivedPropertyChangeListener getInstance() {
        return fShowArchivedPropertyChangeListener;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Events for any other property name are ignored.
        if (event.getProperty().equals("teamArtifactsNavigator.showArchived")) { //$NON-NLS-1$
            Object newValue = event.getNewValue();
            // String values are parsed, and anything other than "true" (case-insensitive), such as
            // "yes", gives false.
            if (newValue instanceof String) {
                setIncludeArchived(Boolean.parseBoolean((String) newValue));
            } else {
                setIncludeArchived((Boolean) newValue);
            }
        }
    }
    
    private void setIncludeArchived(boolean booleanValue) {
        fShowArchived = booleanValue;
    }
    
    /**
     * Returns the value from construction or from the latest matching event.
     */
    public boolean isShowArchived() {
        return fShowArchived;
    }
}
