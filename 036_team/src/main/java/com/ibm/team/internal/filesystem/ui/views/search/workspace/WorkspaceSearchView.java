/*
 * Builds the results page for a workspace search as a table with name, owner and visibility
 * columns. The owner and visibility columns are filled per row by function objects bound to the
 * viewer's known-element set. Each function listens for item changes on every workspace in that
 * set and marks a row dirty when its own property changes. The owner function is an inner class
 * that points each row at its workspace owner through an ItemLocator. Rows can also be dragged out
 * as a local selection.
 */
package com.ibm.team.internal.filesystem.ui.views.search.workspace;

import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.ReadScopeWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.history.ContributorFunction;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchPage;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.SimpleLocalSelectionTargetAdapter;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;

public class WorkspaceSearchView extends AbstractSearchPage<AbstractPlaceWrapper> {

    /**
     * Resolves the owner cell of a row. Its listener compares ItemUtil.getOwner for the before and
     * after states and marks the workspace dirty only when they differ. Events missing either
     * state, such as creations and deletions, are skipped.
     */
    private final class WorkspaceOwnerFunction extends ContributorFunction<AbstractPlaceWrapper> {

        private ISharedItemChangeListener listener = new ISharedItemChangeListener() {

            public void itemsChanged(List events) {
                for (Iterator iterator = events.iterator(); iterator.hasNext();) {
                    ISharedItemChangeEvent event = (ISharedItemChangeEvent) iterator.next();
                    IWorkspace beforeState = (IWorkspace) event.getBeforeState();
                    IWorkspace afterState = (IWorkspace) event.getAfterState();
                    if (beforeState != null && afterState != null) {
                        ItemId<IAuditable> beforeOwner = ItemUtil.getOwner(beforeState);
                        ItemId<IAuditable> afterOwner = ItemUtil.getOwner(afterState);
                        if (!beforeOwner.equals(afterOwner)) {
                            AbstractPlaceWrapper changed = AbstractPlaceWrapper.newWrapper((IWorkspace) event.getSharedItem());
                            markDirty(changed);
                        }
                    }
                }
            }
        };

        private WorkspaceOwnerFunction(ISetWithListeners domain, IOperationRunner runner) {
            super(domain, runner);
        }

        @Override
        protected void elementAdded(AbstractPlaceWrapper wrapper) {
            IItemManager mgr = wrapper.getRepository().itemManager();
            // The listener is keyed by the workspace item, and elementRemoved removes it with the
            // same key, so a row leaves no listener behind.
            mgr.addItemChangeListener(wrapper.getWorkspace(), listener);
            super.elementAdded(wrapper);
        }

        @Override
        protected void elementRemoved(AbstractPlaceWrapper wrapper) {
            IItemManager mgr = wrapper.getRepository().itemManager();
            mgr.removeItemChangeListener(wrapper.getWorkspace(), listener);
            super.elementRemoved(wrapper);
        }

        @Override
        protected ItemLocator getContributor(AbstractPlaceWrapper wrapper) {
            // Pairs the workspace's owner handle with the row's repository, so ContributorFunction
            // can locate the contributor.
            return new ItemLocator(wrapper.getRepository(), wrapper.getWorkspace().getOwner());
        }

    }

    @Override
    protected String getMenuID() {
        // Returned to the base class as this page's menu identifier.
        return "com.ibm.team.filesystem.views.search.workspace"; //$NON-NLS-1$
    }

    public WorkspaceSearchView(IControlSite site, AbstractSearchInput<AbstractPlaceWrapper> input) {
        super(site, input);
    }

    @Override
    protected void addColumns(WidgetFactoryContext context, SimpleTableViewer<AbstractPlaceWrapper> viewer) {
        // Both computed columns use the viewer's known-element set as their domain, so they track
        // exactly the rows the viewer holds. They share one operation runner from the control
        // site.
        ISetWithListeners<AbstractPlaceWrapper> workspaces = viewer.getKnownElements();
        IOperationRunner opRunner = getControlSite().getOperationRunner();

        //Name Column
        final String nameColumnTitle = Messages.WorkspaceSearchView_nameColumn;
        // Each of the three columns starts 200 wide; names are ordered by the base class's place
        // comparator.
        final LabelColumn<AbstractPlaceWrapper> nameColumn = new LabelColumn<AbstractPlaceWrapper>(viewer,
                nameColumnTitle, 200);
        nameColumn.setComparator(abstractPlaceWrapperComparator);
        // The hover for a name cell receives the row wrapper itself.
        nameColumn.setHoverProvider(new IConversion<AbstractPlaceWrapper, Object>() {
            @Override
            public Object createAdapter(AbstractPlaceWrapper source) {
                return source;
            }
        });

        //Owner Column   
        final String ownerColumnTitle = Messages.WorkspaceSearchView_ownerColumn;
        // Created per call of addColumns, so each viewer gets its own owner and visibility
        // functions and listeners.
        final WorkspaceOwnerFunction ownerFunction = new WorkspaceOwnerFunction(workspaces, opRunner);
        final ConvertColumn<AbstractPlaceWrapper, AbstractWrapper> ownerColumn = new ConvertColumn<AbstractPlaceWrapper, AbstractWrapper>(
                viewer, ownerColumnTitle, 200, ownerFunction);
        // Owner cells are sorted with the base class's owner comparator.
        ownerColumn.setCellComparator(ownerComparator);

        //Visibility Column   
        final String visibilityColumnTitle = Messages.WorkspaceSearchView_visibilityColumn;
        final WorkspaceReadScopeFunction visibilityFunction = new WorkspaceReadScopeFunction(workspaces, opRunner);
        final ConvertColumn<AbstractPlaceWrapper, ReadScopeWrapper> visibilityColumn = new ConvertColumn<AbstractPlaceWrapper, ReadScopeWrapper>(
                viewer, visibilityColumnTitle, 200, visibilityFunction);
        // Visibility cells are left out of the context menu and drawn with ReadScopeWrapper's
        // label provider.
        visibilityColumn.setShowItemInContextMenu(false);
        visibilityColumn.setCellLabelProvider(ReadScopeWrapper.getLabelProvider());

        //Add drag support
        viewer.addDragSupport(DND.DROP_COPY | DND.DROP_LINK | DND.DROP_DEFAULT, new Transfer[] { LocalSelectionTransfer.getTransfer() }, new SimpleLocalSelectionTargetAdapter<AbstractPlaceWrapper>(viewer));
    }
}
