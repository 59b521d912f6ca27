/*
 * Shows change set search results in a table with comment, creator, date, component and
 * planned-for columns. addColumns builds each column from a label provider or conversion function
 * over the viewer's known elements, so values are computed for the rows the viewer holds. It then
 * sets the page's comparators for sorting and lets the selection be dragged out through a local
 * selection transfer. The view also supplies a fixed menu id, a per-class configuration preference
 * node and a default action id.
 */
package com.ibm.team.internal.filesystem.ui.views.search.changeset;

import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.labelproviders.ChangeSetDateFunction;
import com.ibm.team.internal.filesystem.ui.labelproviders.ChangeSetPlannedForFunction;
import com.ibm.team.internal.filesystem.ui.labelproviders.DecoratedChangeSetLabelProvider;
import com.ibm.team.internal.filesystem.ui.labelproviders.PlannedForLabelProvider;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchPage;
import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import java.util.Date;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

public class ChangeSetSearchView extends AbstractSearchPage<ChangeSetWrapper> {
    /**
     * Column showing the planned-for target of each change set.
     */
    private class ChangeSetPlannedForColumn extends ConvertColumn<ChangeSetWrapper, String> {

        public ChangeSetPlannedForColumn(SimpleTableViewer<ChangeSetWrapper> viewer, String title, int size, IOperationRunner runner) {
            // Display.getCurrent is only non-null on a UI thread, so the function gets the current
            // display only when the column is built on one. PlannedForLabelProvider then renders
            // the converted string.
            super(viewer, title, size, new ChangeSetPlannedForFunction(viewer.getKnownElements(), runner, Display.getCurrent(), true));
            setCellLabelProvider(new PlannedForLabelProvider());
        }
    }

    /**
     * Creates a new View.
     * @param site The site.
     * @param initialInput The initial input.
     */
    public ChangeSetSearchView(IControlSite site, AbstractSearchInput<ChangeSetWrapper> initialInput) {
        super(site, initialInput);
    }
    
    protected String getMenuID() {
        return "com.ibm.team.filesystem.views.search.changeset";
    }

    protected IEclipsePreferences getConfigPrefs() {
        // The node path is the plugin id, a slash and the runtime class name, so a subclass gets a
        // separate node. ConfigurationScope stores it across workspaces rather than per workspace.
        return new ConfigurationScope().getNode(RepositoryUiPlugin.PLUGIN_ID + '/' + getClass().getName());
    }
    
    protected void addColumns(WidgetFactoryContext context, SimpleTableViewer<ChangeSetWrapper> viewer) {
        // One runner is shared by the comment, creator, component and planned-for columns.
        IOperationRunner operationRunner = getControlSite().getOperationRunner();
        
        String commentColumnTitle = Messages.ChangeSetSearchView_commentColumn;
        IViewerLabelProvider commentLabelProvider = new DecoratedChangeSetLabelProvider(
                Messages.DecoratedChangeSetLabelProvider_workItemComment, Messages.DecoratedChangeSetLabelProvider_workItem,
                Messages.DecoratedChangeSetLabelProvider_comment, Messages.DecoratedChangeSetLabelProvider_none, false, viewer.getKnownElements(), operationRunner);
        LabelColumn<ChangeSetWrapper> commentColumn = new LabelColumn<ChangeSetWrapper>(viewer, commentColumnTitle, 400, commentLabelProvider);
        // The hover adapter passes the row's wrapper through unchanged as the hover input.
        commentColumn.setHoverProvider(new IConversion<ChangeSetWrapper,Object>() {
            public ChangeSetWrapper createAdapter(ChangeSetWrapper source) {
                return source;
            }
        });
        
        String creatorColumnTitle = Messages.ChangeSetSearchView_creatorColumn;
        // The author function listens to each change set in the known elements, so the creator
        // cell is flagged for refresh when a change set's author changes.
        ChangeSetAuthorFunction changeSetToCreatorFunction = new ChangeSetAuthorFunction(viewer.getKnownElements(), operationRunner);
        ConvertColumn<ChangeSetWrapper, AbstractWrapper> creatorColumn = new ConvertColumn<ChangeSetWrapper, AbstractWrapper>(viewer, creatorColumnTitle, 150, changeSetToCreatorFunction) ;
        // Sorting uses the page's ownerComparator on the converted author values.
        creatorColumn.setCellComparator(ownerComparator);

        String dateModifiedColumnTitle = Messages.ChangeSetSearchView_dateCreatedColumn;
        ChangeSetDateFunction changeSetToDateFunction = new ChangeSetDateFunction(viewer.getKnownElements(), true);
        ConvertColumn<ChangeSetWrapper, Date> dateModifiedColumn = new ConvertColumn<ChangeSetWrapper, Date>(viewer, dateModifiedColumnTitle, 200, changeSetToDateFunction, true);
        // Keeps the date value out of the context menu, unlike the other columns.
        dateModifiedColumn.setShowItemInContextMenu(false);
        dateModifiedColumn.setCellComparator(dateComparator);
        
        String componentColumnTitle = Messages.ChangeSetSearchView_componentColumn;
        // Like the planned-for column, this function is given the display from Display.getCurrent,
        // which is non-null only on a UI thread.
        ChangeSetComponentFunction changeSetToComponentFunction = new ChangeSetComponentFunction(viewer.getKnownElements(), operationRunner, Display.getCurrent(), true);
        ConvertColumn<ChangeSetWrapper, ComponentWrapper> componentColumn = new ConvertColumn<ChangeSetWrapper, ComponentWrapper>(viewer, componentColumnTitle, 150, changeSetToComponentFunction);
        componentColumn.setCellComparator(componentWrapperComparator);
        
        // The instance is not stored; its constructor gets the viewer just as the other columns
        // do.
        new ChangeSetPlannedForColumn(viewer, Messages.HistoryView_plannedForColumn, 150, operationRunner);
        
        // Drags allow copy, link or default operations and offer only LocalSelectionTransfer, so
        // drops receive the selection within the same application.
        viewer.addDragSupport(
                DND.DROP_COPY | DND.DROP_LINK | DND.DROP_DEFAULT, new Transfer[]{LocalSelectionTransfer.getTransfer()}, 
                new SimpleLocalSelectionTargetAdapter(viewer) );
    }
    
    protected String getDefaultActionId() {
        // This action id is returned as the page's default action.
        return "com.ibm.team.filesystem.actions.history.compareHistory";
    }
}
