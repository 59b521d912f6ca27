/*
 * Background operation that auto-resolves remote conflict items, first dropping any that no longer
 * appear among the current conflicts. The remaining items go to AutoResolveOperation, which uses
 * the same progress monitor and status collector. Afterwards, if fewer conflicts were resolved
 * than attempted and an attempted item still matches a current conflict by item id, a warning is
 * posted through the context. When none of the given items are still in conflict, a warning
 * instead names the component of the first dropped item.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.ui.internal.util.StandardAutoResolveDilemmaHandler;
import com.ibm.team.filesystem.ui.operations.AutoResolveOperation;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

class ConflictAutoResolveOperation extends RepositoryOperation {
    private final Collection items;
    private final UIContext context;
    private final StandardAutoResolveDilemmaHandler dilemmaHandler;

    ConflictAutoResolveOperation(final Collection collection, final UIContext context, StandardAutoResolveDilemmaHandler handler) {
        super();
        this.items = collection;
        this.context = context;
        this.dilemmaHandler = handler;
    }


    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {



        // check if auto resolve items still have conflicts, if not,
        // do nothing
        List<IConflictItem> filtered = new ArrayList<IConflictItem>();
        List<IConflictItem> conflictedItems = AutoResolveAction.getConflictedItems();
        List<IConflictItem> unloadedItems = new ArrayList<IConflictItem>();
        for (Iterator<IConflictItem> iter = items.iterator(); iter.hasNext();) {
            IConflictItem item = iter.next();
            // Membership relies on the items' equals against a freshly built list. Selected items
            // that no longer match a current conflict end up in unloadedItems.
            if (conflictedItems.contains(item)) {
                filtered.add(item);
            } else {
                unloadedItems.add(item);
            }
        }

        if (filtered.isEmpty()) {
            if (!unloadedItems.isEmpty()) {
                // Only the first dropped item's component is named, even if the dropped items came
                // from several components.
                String unloadedComponentName = unloadedItems.get(0).getComponentSyncContext().getComponent().getName();
                context.asyncExec(new UnloadedComponentWarning(this, context, unloadedComponentName));
            }
            //There is nothing to resolve
            return;
        }

        AutoResolveOperation autoResolveOp = new AutoResolveOperation(filtered, dilemmaHandler);
        autoResolveOp.repositoryRun(monitor, problems);
        int result = autoResolveOp.numberOfConflictsResolved();
        //show warning if conflict still not resolved
        if (result < filtered.size()) {
            boolean stillHasConflict = false;
            for(Iterator<IConflictItem> iter1 = filtered.iterator(); !stillHasConflict && iter1.hasNext();){
                IVersionableHandle one = iter1.next().getItem();
                // The conflict list is rebuilt for each attempted item. A null handle on either
                // side counts as a remaining conflict, and both loops stop at the first match.
                for(Iterator<IConflictItem> iter2 = AutoResolveAction.getConflictedItems().iterator(); !stillHasConflict && iter2.hasNext();){
                    IVersionableHandle two = iter2.next().getItem();
                    if(one == null || two == null || one.getItemId().equals(two.getItemId()))
                        stillHasConflict = true;
                }
            }
            if(stillHasConflict)
                context.asyncExec(new AutoResolveResultWarning(this, result, context));
        }


    }
}
