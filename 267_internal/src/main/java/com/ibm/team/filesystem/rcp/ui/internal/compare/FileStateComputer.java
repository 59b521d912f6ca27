/*
 * Fetches a left and a right versionable state from a repository in one request, and exposes each
 * side as a deferred function that turns its fetched item into a FileState. Both functions share
 * this instance: every compute call fetches both states again through the synchronized fetchItems,
 * stores them in leftItem and rightItem, and then reads its own side. The version-identifier
 * preference is read at compute time, so a change to it applies to later computations.
 */
package com.ibm.team.filesystem.rcp.ui.internal.compare;

import com.ibm.team.filesystem.client.internal.ClientFileStateFactory;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.ui.internal.RcpUiPlugin;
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
import org.eclipse.jface.preference.IPreferenceStore;

public class FileStateComputer {
	/**
	 * Written only by fetchItems; both stay null until some compute call runs.
	 */
	private ItemWithLinks<IVersionable> leftItem, rightItem;
	private StateId<IVersionable> leftState, rightState;
	private ITeamRepository repo;
	
	public FileStateComputer(ITeamRepository repo, StateId<? extends IVersionable> leftState, StateId<? extends IVersionable> rightState) {
		this.repo = repo;
		// The unchecked cast only narrows the generic bound; the id itself is kept as given.
		this.leftState = (StateId<IVersionable>) leftState;
		this.rightState = (StateId<IVersionable>) rightState;
	}
	
	/**
	 * Synchronized on the instance, so a left and a right computation running at the same time
	 * never interleave their writes to both fields.
	 */
	private synchronized void fetchItems(IProgressMonitor monitor) throws TeamRepositoryException {
        Collection<StateId<IVersionable>> toFetch = NewCollection.arrayList();
        toFetch.add(leftState);
        toFetch.add(rightState);
        // One round trip for both states; each item is then looked up by its own state id.
        FetchedItems<IVersionable> result = RepoFetcher.fetchItemsWithLinks(repo, toFetch, monitor);
        leftItem = result.getItemWithLinks(leftState);
        rightItem = result.getItemWithLinks(rightState);
    }
	
	public IRemoteFunction<FileState> getLeft() {
		return new IRemoteFunction<FileState>() {
			@Override
			public FileState compute(IProgressMonitor monitor) throws TeamRepositoryException {
				// 90 of 100 units go to the fetch and 10 to building the state.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				fetchItems(progress.newChild(90));
				return ClientFileStateFactory.create(repo, leftState.getItemType(), leftItem, showVersionIdForCompare(), progress.newChild(10));
			}
		};
	}
	
	public IRemoteFunction<FileState> getRight() {
		return new IRemoteFunction<FileState>() {
			@Override
			public FileState compute(IProgressMonitor monitor) throws TeamRepositoryException {
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				fetchItems(progress.newChild(90));
				return ClientFileStateFactory.create(repo, rightState.getItemType(), rightItem, showVersionIdForCompare(), progress.newChild(10));
			}
		};
	}
	
	public static boolean showVersionIdForCompare() {
		// Read from the UI plugin's preference store on each call; a key that was never set reads
		// as the store's default, false.
		IPreferenceStore store = RcpUiPlugin.getDefault().getPreferenceStore();
		return store.getBoolean("pref_show_version_identifiers_compare");
	}

}
