/*
 * Background operation that auto-resolves local conflict items through AutoResolveLocalOperation,
 * using the caller's BackupDilemmaHandler and the same monitor and status collector. Unlike the
 * remote variant, it does not check the items against the current model first. When fewer
 * conflicts were resolved than items given, it reads the remaining local conflict ids once. It
 * posts LocalAutoResolveResultWarning only if an attempted item is still among those ids.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalConflictItem;
import com.ibm.team.filesystem.ui.operations.AutoResolveLocalOperation;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

class LocalConflictAutoResolveOperation extends RepositoryOperation {
    private final Collection autoResolvedItems;
    private final BackupDilemmaHandler dilemmaHandler;
    private final UIContext context;

    LocalConflictAutoResolveOperation(final Collection collection, BackupDilemmaHandler handler,final UIContext context) {
        super();
        this.autoResolvedItems = collection;
        this.dilemmaHandler = handler;
        this.context = context;
    }


    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {



        AutoResolveLocalOperation autoResolveOp = new AutoResolveLocalOperation(autoResolvedItems, dilemmaHandler);
        autoResolveOp.repositoryRun(monitor, problems);
        int result = autoResolveOp.numberOfConflictsResolved();

        //show warning if conflict still not resolved
        if (result < autoResolvedItems.size()) {
            boolean stillHasConflict = false;
            Set<UUID> remainingLocalConflictItems = AutoResolveAction.getLocalConflictedItems();
            // The elements of the raw collection must be ILocalConflictItem, or the cast fails
            // when an element is read. A null handle counts as a remaining conflict.
            for(Iterator<ILocalConflictItem> iter1 = autoResolvedItems.iterator(); !stillHasConflict && iter1.hasNext();){
                IVersionableHandle one = iter1.next().getItem();
                if(one == null || remainingLocalConflictItems.contains(one.getItemId()))
                  stillHasConflict = true;
            }
            if(stillHasConflict)
                context.asyncExec(new LocalAutoResolveResultWarning(this, result, context));
        }


    }
}
