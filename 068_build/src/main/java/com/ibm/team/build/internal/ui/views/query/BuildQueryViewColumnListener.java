package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Listens for changes to the Build Query view columns and stores context-sensitive set
 * of user preferences for the following properties:
 * <ul>
 * <li>Column order
 * <li>Column width
 * </ul>
 */
public class BuildQueryViewColumnListener extends ControlAdapter {
    
    private final BuildQueryView fBuildQueryView;
    
    /**
     * Events are ignored until the listener is enabled.
     */
    private boolean fIsEnabled = false;
    
    public BuildQueryViewColumnListener(BuildQueryView buildQueryView) {
        ValidationHelper.validateNotNull("buildQueryView", buildQueryView);
        fBuildQueryView = buildQueryView;
    }
    
    public boolean isEnabled() {
        return fIsEnabled;
    }
    
    public void setEnabled(boolean isEnabled) {
        fIsEnabled = isEnabled;
    }

    // Saves the build query column order when the columns are rearranged
      public void controlMoved(ControlEvent e) {
        // Events that arrive while the listener is disabled are dropped and never saved.
        if (!isEnabled()) return;
        BuildQueryDisplayPreferences preferences = getPreferences();
        if (preferences == null) return;
        // This listener must only be attached to TableColumns, because the event widget is cast
        // here.
        TableColumn tableColumn = getTableColumn(e);
        // Each move rewrites the complete order taken from the parent table, not just the position
        // of this column.
        preferences.setBuildQueryColumnOrder(tableColumn.getParent(), getColumnRegistry());
    }

    // Saves the build query column width when the columns are widened or narrowed
    public void controlResized(ControlEvent e) {
        if (!isEnabled()) return;
        BuildQueryDisplayPreferences preferences = getPreferences();
        if (preferences == null) return;
        TableColumn tableColumn = getTableColumn(e);
        // The width is stored per column class, so the column data must be the column's
        // BuildQueryColumn.
        BuildQueryColumn buildQueryColumn = (BuildQueryColumn) tableColumn.getData();
        preferences.setBuildQueryColumnWidth(buildQueryColumn.getClass(), tableColumn.getWidth());
    }
    
    protected TableColumn getTableColumn(ControlEvent controlEvent) {
        return (TableColumn) controlEvent.widget;
    }
    
    protected BuildQueryDisplayPreferences getPreferences() {
        return fBuildQueryView.getPreferences();
    }
    
    protected BuildQueryColumnRegistry getColumnRegistry() {
        return fBuildQueryView.getColumnRegistry();
    }
    
}
