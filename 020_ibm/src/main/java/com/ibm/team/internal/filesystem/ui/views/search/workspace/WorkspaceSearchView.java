/*
 * Builds the results table for a workspace and stream search. The table has a name column with a
 * hover, owner and visibility columns driven by conversion functions over the viewer's known
 * elements, and drag support. The inner owner function subscribes to each item's changes when the
 * item enters the known set and unsubscribes when it leaves. It marks a row dirty when that item's
 * owner changes, so the owner cell can be recomputed.
 */
package com.ibm.team.internal.filesystem.ui.views.search.workspace;

import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ReadScopeWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.history.ContributorFunction;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchPage;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.SimpleLocalSelectionTargetAdapter;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.internal.SharedItemChangeEvent;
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
import org.eclipse.swt.dnd.Transfer;

public class WorkspaceSearchView extends AbstractSearchPage<AbstractPlaceWrapper> {

    @Override
    protected String getMenuID() {
        return "com.ibm.team.filesystem.views.search.workspace"; //$NON-NLS-1$
    }

    /**
     * Resolves each row's owner into a contributor locator for the owner column, and watches for
     * owner changes.
     */
    private final class WorkspaceOwnerFunction extends ContributorFunction<AbstractPlaceWrapper> {

        /**
         * A single listener instance is registered for every shown item, so removal must pass this
         * same object.
         */
        private ISharedItemChangeListener listener = new ISharedItemChangeListener() {

            public void itemsChanged(List events) {
                Iterator iterator = events.iterator();
                while (iterator.hasNext()) {
                    SharedItemChangeEvent event = (SharedItemChangeEvent) iterator.next();
                    IWorkspace beforeState = (IWorkspace) event.getBeforeState();
                    IWorkspace afterState = (IWorkspace) event.getAfterState();
                    // Events missing a before or after state, such as an item appearing or going
                    // away, are skipped. Only an owner change on an existing item marks a row.
                    if (beforeState != null && afterState != null) {
                        ItemId<IAuditable> beforeOwner = ItemUtil.getOwner(beforeState);
                        ItemId<IAuditable> afterOwner = ItemUtil.getOwner(afterState);
                        if (!beforeOwner.equals(afterOwner)) {
                            // The wrapper is built fresh from the event's shared item rather than
                            // looked up among the rows.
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
            // The listener is keyed on this item in its repository's item manager, and
            // elementRemoved undoes it with the same pair.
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
            // The owner handle and the wrapper's repository together locate the contributor shown
            // in the owner cell.
            return new ItemLocator(wrapper.getRepository(), wrapper.getWorkspace().getOwner());
        }
    }

    public WorkspaceSearchView(IControlSite controlSite, AbstractSearchInput<AbstractPlaceWrapper> initialInput) {
        super(controlSite, initialInput);
    }

    protected void addColumns(WidgetFactoryContext context, SimpleTableViewer<AbstractPlaceWrapper> viewer) {
        LabelColumn<AbstractPlaceWrapper> labelColumn = new LabelColumn<AbstractPlaceWrapper>(viewer,
                Messages.WorkspaceSearchView_nameColumn, 200);
        // The hover receives the row wrapper itself, unconverted.
        labelColumn.setHoverProvider(new IConversion<AbstractPlaceWrapper, Object>() {

            public Object createAdapter(AbstractPlaceWrapper source) {
                return source;
            }
        });

        WorkspaceOwnerFunction ownerFunction = new WorkspaceOwnerFunction(viewer.getKnownElements(), getControlSite()
                .getOperationRunner());
        new ConvertColumn(viewer, Messages.WorkspaceSearchView_ownerColumn, 200,
                ownerFunction);

        WorkspaceReadScopeFunction visibilityFunction = new WorkspaceReadScopeFunction(viewer.getKnownElements(),
                getControlSite().getOperationRunner());
        ConvertColumn visibilityColumn = new ConvertColumn(
                viewer, Messages.WorkspaceSearchView_visibilityColumn, 200, visibilityFunction);
        // The visibility values are ReadScopeWrapper objects, so the read-scope label provider
        // draws the cells.
        visibilityColumn.setCellLabelProvider(ReadScopeWrapper.getLabelProvider());

        // Dragging uses LocalSelectionTransfer, and the drag listener is the adapter built on this
        // viewer.
        viewer.addDragSupport(21, new Transfer[] { LocalSelectionTransfer.getTransfer() },
                new SimpleLocalSelectionTargetAdapter(viewer));
    }

}
