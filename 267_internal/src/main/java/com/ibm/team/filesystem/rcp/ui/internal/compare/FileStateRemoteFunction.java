/*
 * A deferred function for a single versionable state. Each compute fetches that state from the
 * repository and then builds its FileState, using the same compare preference as FileStateComputer
 * to decide whether version identifiers are shown. The fetched item is held in a field that every
 * compute call overwrites.
 */
package com.ibm.team.filesystem.rcp.ui.internal.compare;

import com.ibm.team.filesystem.client.internal.ClientFileStateFactory;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IRemoteFunction;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.FetchedItems;
import com.ibm.team.scm.common.internal.ItemWithLinks;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class FileStateRemoteFunction implements IRemoteFunction<FileState> {
    /**
     * Set by fetchVersionable just before the factory reads it; null until the first compute.
     */
    private ItemWithLinks<IVersionable> versionable;
    private StateId<IVersionable> versionableState;
    private ITeamRepository repo;

    public FileStateRemoteFunction(ITeamRepository repo, StateId<? extends IVersionable> versionableState) {
        // The unchecked cast only narrows the generic bound.
        this.versionableState = (StateId<IVersionable>) versionableState;
        this.repo = repo;
    }

    @Override
    public FileState compute(IProgressMonitor monitor) throws TeamRepositoryException {
        // 90 of 100 units go to the fetch and 10 to building the state.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        fetchVersionable(progress.newChild(90));
        return ClientFileStateFactory.create(repo, versionableState.getItemType(), versionable, FileStateComputer.showVersionIdForCompare(), progress.newChild(10));
    }
    
    /**
     * Synchronized on the instance, in the same way as FileStateComputer.fetchItems.
     */
    private synchronized void fetchVersionable(IProgressMonitor monitor) throws TeamRepositoryException {
        Collection<StateId<IVersionable>> toFetch = NewCollection.arrayList();
        toFetch.add(versionableState);
        // A one-element request; the item is looked up by the same state id.
        FetchedItems<IVersionable> result = RepoFetcher.fetchItemsWithLinks(repo, toFetch, monitor);
        versionable = result.getItemWithLinks(versionableState);
    }
}
