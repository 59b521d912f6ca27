/*
 * Shows change-set search results as a table page by overriding the hooks of AbstractSearchPage:
 * the menu id, a preference node, the table columns with drag support, and the id of the default
 * action. All four columns read from the viewer's known elements, and the columns that resolve
 * repository data run their work through the control site's operation runner, fetched once in
 * addColumns.
 */
package com.ibm.team.internal.filesystem.ui.views.search.changeset;

import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.labelproviders.ChangeSetDateFunction;
import com.ibm.team.internal.filesystem.ui.labelproviders.DecoratedChangeSetLabelProvider;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchPage;
import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.IdentityConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.views.navigator.LocalSelectionTransfer;

public class ChangeSetSearchView extends AbstractSearchPage<ChangeSetWrapper> {

    public ChangeSetSearchView(IControlSite site,
            AbstractSearchInput<ChangeSetWrapper> initialInput) {
        super(site, initialInput);
    }

    @Override
    protected String getMenuID() {
        return "com.ibm.team.filesystem.views.search.changeset"; //$NON-NLS-1$
    }

    @Override
    protected IEclipsePreferences getConfigPrefs() {
        // The node path joins the plugin id with the runtime class name, so each subclass stores
        // its settings under a node of its own rather than sharing this one.
        return new ConfigurationScope().getNode(RepositoryUiPlugin.PLUGIN_ID + "/" + this.getClass().getName()); //$NON-NLS-1$
    }

    @Override
    protected void addColumns(WidgetFactoryContext context,
            SimpleTableViewer<ChangeSetWrapper> viewer) {
        // columns
        IOperationRunner operationRunner = getControlSite().getOperationRunner();
        // Comment column, 400 wide; its label provider receives four message strings for the
        // work-item, comment and empty cases, and the identity conversion passes each row element
        // unchanged to the hover.
        new LabelColumn(
                viewer,
                Messages.ChangeSetSearchView_commentColumn,
                400,
                new DecoratedChangeSetLabelProvider(
                        Messages.DecoratedChangeSetLabelProvider_workItemComment,
                        Messages.DecoratedChangeSetLabelProvider_workItem,
                        Messages.DecoratedChangeSetLabelProvider_comment,
                        Messages.DecoratedChangeSetLabelProvider_none, viewer.getKnownElements(),
                        operationRunner)).setHoverProvider((IConversion) IdentityConversion.getInstance());
        new ConvertColumn(viewer,
                Messages.ChangeSetSearchView_creatorColumn, 150,
                new ChangeSetAuthorFunction(viewer.getKnownElements(), operationRunner));
        // Creation date column, 200 wide, between the 150-wide creator and component columns.
        new ConvertColumn(viewer, Messages.ChangeSetSearchView_dateCreatedColumn, 200,
                new ChangeSetDateFunction(viewer.getKnownElements(), true), true);
        new ConvertColumn(viewer,
                Messages.ChangeSetSearchView_componentColumn, 150,
                new ChangeSetComponentFunction(viewer.getKnownElements(), operationRunner,
                        Display.getCurrent(), true));
        // Dragging publishes the selection only through LocalSelectionTransfer, so drops work
        // inside the same running workbench, with default, link or copy operations allowed.
        viewer.addDragSupport(DND.DROP_DEFAULT | DND.DROP_LINK | DND.DROP_COPY, new Transfer[] {
                LocalSelectionTransfer.getInstance()
        }, new SimpleLocalSelectionTargetAdapter(viewer));
    }

    @Override
    protected String getDefaultActionId() {
        // Action id used as the page's default action, naming the history compare action.
        return "com.ibm.team.filesystem.actions.history.compareHistory"; //$NON-NLS-1$
    }
}
