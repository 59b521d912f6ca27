/*
 * Fetches the current state of one versionable item in a namespace and turns it into a FileState,
 * exposed as an IRemoteFunction that runs under a progress monitor. compute hands its monitor to
 * the static computeState, which spends half the work getting the namespace's item context and
 * half fetching the item. An item that is no longer found yields the deleted state instead of an
 * exception.
 */
package com.ibm.team.internal.filesystem.ui.changes;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemFetcher;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.patches.FileStateFactory;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IRemoteFunction;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class LatestStateFunction implements IRemoteFunction<FileState> {

    private ItemNamespace namespace;
    private ItemId item;

    public LatestStateFunction(final ItemNamespace namespace, final ItemId item) {
        this.namespace= namespace;
        this.item= item;
    }
    
    /**
     * The 100 units made here are passed whole to computeState, which converts and splits them
     * again.
     */
    public FileState compute(final IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress= SubMonitor.convert(monitor, 100);
        ItemNamespace namespace= this.namespace;
        return computeState(namespace, this.item, progress);
    }

    public static FileState computeState(final ItemNamespace namespace, ItemId<IVersionable> item, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress= SubMonitor.convert(monitor, 100);
        // Getting the context takes the first half of the progress and fetching the item takes the
        // second half.
        IItemContext context= namespace.getContext(progress.newChild(50));
        try {
            IVersionable fetched= (IVersionable) ItemFetcher.fetchCurrent(context, item, false, progress.newChild(50));
            return FileStateFactory.create(namespace.getRepository(), fetched);
        } catch(ItemNotFoundException ex) {
            // the item no longer exists
            return FileState.getDeletedState();
        }
    }
}
