/*
 * Caches full versionable states, keyed by state ID, for the before and after states of a set of
 * updates, so later lookups need no further fetch. The constructor only keeps the service helper,
 * so init must run before fetchState returns anything. States are grouped by kind (file, folder,
 * symbolic link) and each group is fetched through one iterator. Any that come back null are
 * fetched again from a remote repository when a descriptor is given.
 */
package com.ibm.team.filesystem.service.internal.changes;

import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.filesystem.service.internal.ServiceHelper;
import com.ibm.team.filesystem.service.internal.util.ScmServiceIteratorFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.service.IScmItemService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VersionableCache {

	// Key: StateID - Value: IVersionable
	private Map<UUID, IVersionable> cachedVersionables = new HashMap<UUID, IVersionable>();
	private ServiceHelper services;


	/**
	 * The detailsRequired flag and the changes collection are not read here; the cache is filled
	 * only by init.
	 */
	public VersionableCache(ServiceHelper services, boolean detailsRequired, Collection<IUpdateWrapper> changes) throws TeamRepositoryException {
		this.services = services;
	}

	public void init(Collection<IUpdateWrapper> changes, RemoteRepoDescriptor remoteDescriptor) throws TeamRepositoryException {
		initCachedVersionables(changes, remoteDescriptor);
	}

	private void initCachedVersionables(Collection<IUpdateWrapper> changes, RemoteRepoDescriptor remoteDescriptor) throws TeamRepositoryException {
		ArrayList<IFileItemHandle> filesToFetch = new ArrayList<IFileItemHandle>();
		ArrayList<IFolderHandle> foldersToFetch = new ArrayList<IFolderHandle>();
		ArrayList<ISymbolicLinkHandle> linksToFetch = new ArrayList<ISymbolicLinkHandle>();

		for (Iterator iChanges = changes.iterator(); iChanges.hasNext();) {
			IUpdateWrapper update = (IUpdateWrapper) iChanges.next();
			// A null state, or a handle of any other kind, matches no instanceof check and is
			// skipped.
			IVersionableHandle beforeState = update.getBeforeState();
			if (beforeState instanceof IFileItemHandle) {
				filesToFetch.add((IFileItemHandle) beforeState);
			} else if (beforeState instanceof IFolderHandle) {
				foldersToFetch.add((IFolderHandle) beforeState);
			} else if (beforeState instanceof ISymbolicLinkHandle) {
				linksToFetch.add((ISymbolicLinkHandle) beforeState);
			}
			// The after state is checked on its own, so one update can queue two handles, possibly
			// of different kinds.
			IVersionableHandle afterState = update.getAfterState();
			if (afterState instanceof IFileItemHandle) {
				filesToFetch.add((IFileItemHandle) afterState);
			}
			else if (afterState instanceof IFolderHandle) {
				foldersToFetch.add((IFolderHandle) afterState);
			}
			else if (afterState instanceof ISymbolicLinkHandle) {
				linksToFetch.add((ISymbolicLinkHandle) afterState);
			}
		}

		// Collects the unfetched handles from all three kinds so they can be sent in a single
		// remote request.
		List<IVersionableHandle> notFound = new ArrayList<IVersionableHandle>();
		if (!filesToFetch.isEmpty()) {
			notFound.addAll(addToCache(filesToFetch));
		}
		if (!foldersToFetch.isEmpty()) {
			notFound.addAll(addToCache(foldersToFetch));
		}
		if (!linksToFetch.isEmpty()) {
			notFound.addAll(addToCache(linksToFetch));
		}

		// Runs only when something was missing locally and a descriptor exists; null remote
		// results are dropped, so fetchState returns null for those states.
		if (!notFound.isEmpty() && remoteDescriptor != null) {
			List<IVersionable> result = services.getScmFsService().fetchRemoteVersionables(notFound, remoteDescriptor);
			for (IVersionable item : result) {
				if (item != null) {
					cachedVersionables.put(item.getStateId(), item);
				}
			}
		}
	}

	/**
	 * Fetch a set of IVersionable Items and add it to the cache.
	 *
	 * @param itemsToFetch
	 * @return the items that could not be fetched
	 * @throws TeamRepositoryException
	 */
	private Collection<IVersionableHandle> addToCache(ArrayList<? extends IVersionableHandle> itemsToFetch)
			throws TeamRepositoryException {

		IItemServiceIterator iFilesFetched =ScmServiceIteratorFactory.INSTANCE.createFetchStatesIterator(
				services.getScmItemService(), itemsToFetch
						.toArray(new IVersionableHandle[itemsToFetch.size()]),
				IScmItemService.COMPLETE);

		// Assumes the iterator yields one result per input handle, in input order: a null third
		// result maps back to itemsToFetch.get(2).
		int index = 0;
		List<IVersionableHandle> notFound = new ArrayList<IVersionableHandle>();
		while (iFilesFetched.hasNext()) {
			IVersionable fileFetched = (IVersionable) iFilesFetched.next();
			if (fileFetched == null) {
				IVersionableHandle itemNotAccessible = itemsToFetch.get(index);
				notFound.add(itemNotAccessible);
			} else {
				// Keys are state IDs, so two states of one item are kept apart, while a repeated
				// handle overwrites its own entry.
				cachedVersionables.put(fileFetched.getStateId(), fileFetched);
			}
			index++;
		}

		return notFound;
	}

	public IVersionable fetchState(IVersionableHandle state) {

		// Returns null for any state that was never cached.
		IVersionable result = cachedVersionables.get(state.getStateId());
		return result;
	}
}
