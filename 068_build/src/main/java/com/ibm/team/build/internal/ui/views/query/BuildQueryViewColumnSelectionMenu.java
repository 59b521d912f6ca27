/*
 * Fills a menu with a "Columns" cascade that has one check item per column in the view's registry,
 * checked when that column is visible. Choosing an item flips the column's visibility, stores the
 * new value in the display preferences, then adds or disposes the table column and refreshes the
 * viewer. The items are disabled while a build query is running.
 */
package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Generates the column selection submenu for the Build Query view.
 * 
 * <p>
 * Each build query column gets a check item that shows or hides the column.
 * </p>
 *  
 */
public class BuildQueryViewColumnSelectionMenu extends ContributionItem {

    private final BuildQueryView fBuildQueryView;
    
    public BuildQueryViewColumnSelectionMenu(BuildQueryView buildQueryView) {
        ValidationHelper.validateNotNull("buildQueryView", buildQueryView);
        fBuildQueryView = buildQueryView;
    }
    
    public void fill(Menu menu, int index) {
        // Create "Columns" menu item
        MenuItem columnsSubMenuItem = new MenuItem(menu, SWT.CASCADE);
        columnsSubMenuItem.setText(BuildUIQueryMessages.BuildQueryView_ColumnSelectionMenu_title);
        // The cascade item already exists at this point; with no preferences it stays without a
        // submenu.
        BuildQueryDisplayPreferences preferences = getPreferences();
        if (preferences == null) return;
        Menu columnsSubMenu = new Menu(columnsSubMenuItem);
        columnsSubMenuItem.setMenu(columnsSubMenu);
        
        // determine if a query is currently running
        boolean isQueryRunning = fBuildQueryView.isRunBuildQueryActionInProgress();
        
        // create the menu items for each possible build query column
        BuildQueryColumnRegistry columnRegistry = getColumnRegistry();
        for (BuildQueryColumn buildQueryColumn : columnRegistry.getBuildQueryColumns()) {
            MenuItem menuItem = new MenuItem(columnsSubMenu, SWT.CHECK);
            menuItem.setText(buildQueryColumn.getColumnLabel());
            // Items are disabled while a query runs, so columns cannot be added or removed then.
            menuItem.setEnabled(!isQueryRunning);
            menuItem.setSelection(buildQueryColumn.isVisible());
            // Each listener keeps the column and the preferences that were current when the menu
            // was filled.
            menuItem.addSelectionListener(
                new ColumnMenuItemSelectionListener(buildQueryColumn, preferences));
            
        }
    }
    
    protected class ColumnMenuItemSelectionListener extends SelectionAdapter {
        private final BuildQueryColumn fBuildQueryColumn;
        private final BuildQueryDisplayPreferences fPreferences;
        
        ColumnMenuItemSelectionListener(BuildQueryColumn buildQueryColumn, 
            BuildQueryDisplayPreferences preferences) {
            fBuildQueryColumn = buildQueryColumn;
            fPreferences = preferences;
        }

        public void widgetSelected(SelectionEvent e) {
            // The new state is taken from the column's own flag, not from the menu item's check
            // state.
            boolean newVisibility = !fBuildQueryColumn.isVisible();
            // The preference is written first, then the column flag, then the table is changed,
            // and finally the viewer is refreshed so the rows show the new layout.
            fPreferences.setBuildQueryColumnVisible(fBuildQueryColumn.getClass(), newVisibility);
            fBuildQueryColumn.setVisible(newVisibility);
            if (newVisibility)
                addColumn(fBuildQueryColumn, fPreferences);
            else
                removeColumn(fBuildQueryColumn);
            refreshViewer();
        }
        
        /**
         * Default selection does the same as a normal selection.
         */
        public void widgetDefaultSelected(SelectionEvent e) {
            widgetSelected(e);
        }
    }
    
    protected ColumnMenuItemSelectionListener createColumnMenuItemSelectionListener(
        BuildQueryColumn buildQueryColumn, BuildQueryDisplayPreferences preferences) {
        return new ColumnMenuItemSelectionListener(buildQueryColumn, preferences);
    }
    
    /**
     * The column builds its own SWT column from the preferences; wrapping it in a
     * TableViewerColumn with a label provider lets the viewer fill its cells.
     */
    protected void addColumn(BuildQueryColumn buildQueryColumn, BuildQueryDisplayPreferences preferences) {
        TableColumn tableColumn = buildQueryColumn.createTableColumn(fBuildQueryView.getViewer().getTable(), preferences);
        TableViewerColumn tableViewerColumn = new TableViewerColumn(fBuildQueryView.getViewer(), tableColumn);
        tableViewerColumn.setLabelProvider(new BuildQueryColumnLabelProvider(buildQueryColumn));
    }

    /**
     * Disposal is left to the column itself.
     */
    protected void removeColumn(BuildQueryColumn buildQueryColumn) {
        buildQueryColumn.disposeColumn();
    }
    
    protected BuildQueryDisplayPreferences getPreferences() {
        return fBuildQueryView.getPreferences();
    }
    
    protected BuildQueryColumnRegistry getColumnRegistry() {
        return fBuildQueryView.getColumnRegistry();
    }
    protected void refreshViewer() {
        fBuildQueryView.refreshViewer();
    }
    
}
