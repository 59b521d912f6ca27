/*
 * Shows change set search results in a table with four columns (comment, creator, creation date
 * and component) and lets rows be dragged as a local selection. The superclass calls addColumns
 * with the viewer. Each column's conversion function shares the viewer's known-elements set, and
 * the label provider, creator function and component function also share the control site's
 * operation runner. Column widths, the date column's context-menu flag and the cell comparators
 * are set here. The comparators themselves come from the superclass.
 */
package com.ibm.team.internal.filesystem.ui.views.search.changeset;

import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.labelproviders.ChangeSetDateFunction;
import com.ibm.team.internal.filesystem.ui.labelproviders.DecoratedChangeSetLabelProvider;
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
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * ChangeSet search page shows the search results for changesets.
 *
 */
public class ChangeSetSearchView extends AbstractSearchPage<ChangeSetWrapper>  {

    /**
     * Create a search view
     * @param parent the parent part
     * @param initialInput the initial input for this search view
     */
    public ChangeSetSearchView(IControlSite parent, AbstractSearchInput<ChangeSetWrapper> initialInput) {
        super(parent, initialInput);
    }

    protected String getMenuID() {
        return "com.ibm.team.filesystem.views.search.changeset"; //$NON-NLS-1$
    }

    protected IEclipsePreferences getConfigPrefs() {
        // The node path joins the plugin ID with the runtime class name, so each subclass gets its
        // own configuration node rather than sharing this class's.
        return new ConfigurationScope().getNode(RepositoryUiPlugin.PLUGIN_ID + '/' + getClass().getName());
    }

    protected void addColumns(WidgetFactoryContext tableParameters, SimpleTableViewer<ChangeSetWrapper> viewer) {

        // The same runner goes to the label provider, the creator function and the component
        // function, so all three resolve their values through one runner.
        IOperationRunner operationRunner = getControlSite().getOperationRunner();
        // name of changeset, with decorations
        String commentColumnTitle = Messages.ChangeSetSearchView_commentColumn;
        // The four message strings cover a work item with a comment, a work item alone, a comment
        // alone and neither. The label provider also reads the viewer's known elements.
        IViewerLabelProvider labelProvider = new DecoratedChangeSetLabelProvider(Messages.DecoratedChangeSetLabelProvider_workItemComment, Messages.DecoratedChangeSetLabelProvider_workItem, Messages.DecoratedChangeSetLabelProvider_comment, Messages.DecoratedChangeSetLabelProvider_none, false, viewer.getKnownElements(), operationRunner);
        LabelColumn<ChangeSetWrapper> nameColumn = new LabelColumn<ChangeSetWrapper>(viewer, commentColumnTitle, 400, labelProvider);
        // This identity conversion hands the row's wrapper itself to the hover, not a derived
        // value.
        nameColumn.setHoverProvider(new IConversion<ChangeSetWrapper, Object>() {
            public ChangeSetWrapper createAdapter(ChangeSetWrapper original) {
                return original;
            }});

        // changeset creator or contributor
        String creatorColumnTitle = Messages.ChangeSetSearchView_creatorColumn;
        // Converts each row to an AbstractWrapper for the creator cell, and ownerComparator orders
        // the column by that value.
        ChangeSetAuthorFunction changeSetToCreatorFunction = new ChangeSetAuthorFunction(viewer.getKnownElements(),operationRunner);
        ConvertColumn<ChangeSetWrapper, AbstractWrapper> creatorColumn = new ConvertColumn<ChangeSetWrapper , AbstractWrapper>(viewer, 
                creatorColumnTitle, 
                150, 
                changeSetToCreatorFunction);
        creatorColumn.setCellComparator(ownerComparator);

        // change set date column
        String dateModifiedColumnTitle = Messages.ChangeSetSearchView_dateCreatedColumn;
        ChangeSetDateFunction changeSetToDateFunction = new ChangeSetDateFunction(viewer.getKnownElements(), true);
        ConvertColumn<ChangeSetWrapper, Date> dateModifiedColumn = new ConvertColumn<ChangeSetWrapper , Date>(viewer, 
                dateModifiedColumnTitle, 
                200, 
                changeSetToDateFunction, true);
        // Dates are kept out of the column's context-menu entries, but the column is still sorted
        // with dateComparator.
        dateModifiedColumn.setShowItemInContextMenu(false);
        dateModifiedColumn.setCellComparator(dateComparator);

        // component name
        String componentColumnTitle = Messages.ChangeSetSearchView_componentColumn;
        // Display.getCurrent() returns null off the UI thread, so addColumns has to run on the SWT
        // UI thread for this function to receive a display.
        ChangeSetComponentFunction changeSetToComponentFunction = new ChangeSetComponentFunction(viewer.getKnownElements(), operationRunner, Display.getCurrent(), true);
        ConvertColumn<ChangeSetWrapper, ComponentWrapper> componentColumn = new ConvertColumn<ChangeSetWrapper , ComponentWrapper>(viewer, 
                componentColumnTitle, 
                150, 
                changeSetToComponentFunction);
        componentColumn.setCellComparator(componentWrapperComparator);

        // Only LocalSelectionTransfer is offered, so a drag carries the selection in-process
        // rather than as serialized data. The adapter is built from the viewer to read its
        // selection.
        viewer.addDragSupport(21, new Transfer[] {
                LocalSelectionTransfer.getTransfer()
            }, new SimpleLocalSelectionTargetAdapter(viewer));
    }

    @Override
    protected String getDefaultActionId() {
        // The action ID is a history-compare action, returned as this page's default action.
        return "com.ibm.team.filesystem.actions.history.compareHistory"; //$NON-NLS-1$
    }

}
