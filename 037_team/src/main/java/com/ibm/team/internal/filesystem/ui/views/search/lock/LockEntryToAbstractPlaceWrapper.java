/*
 * Resolves lock entries to wrappers for the streams they were found in. doFetch groups the
 * requested entries by repository and fetches all their stream items with one call per repository.
 * It wraps each fetched stream and pairs results with entries by position. A repository error
 * aborts the whole batch as an OperationFailedException.
 */
package com.ibm.team.internal.filesystem.ui.views.search.lock;

import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.SlowFunction;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;

/**
 * Maps {@link LockEntry} to a wrapper for its stream.
 */
public class LockEntryToAbstractPlaceWrapper extends SlowFunction<LockEntry, AbstractPlaceWrapper> {

	public LockEntryToAbstractPlaceWrapper(final ISetWithListeners<LockEntry> domain, IOperationRunner runner, Display display, boolean isLazy) {
		super(domain, runner, display, isLazy);
	}

	protected Map<LockEntry, AbstractPlaceWrapper> doFetch(Collection<LockEntry> toFetch, final IProgressMonitor reporter) throws OperationFailedException {

		// Per repository, a two-slot array of parallel lists: slot 0 holds the entries, slot 1
		// their stream handles, appended together so that index i in both refers to the same
		// entry.
		Map<ITeamRepository, List[]> repoBatch = new HashMap<ITeamRepository, List[]>();
		for (LockEntry lockRecord : toFetch) {
			List[] pair = repoBatch.get(lockRecord.getRepository());
			if (pair == null) {
				pair = new List[2];
				pair[0] = new ArrayList();
				pair[1] = new ArrayList();
				repoBatch.put(lockRecord.getRepository(), pair);
			}
			pair[0].add(lockRecord);
			// Entries from the same stream each add the handle, so a stream can appear several
			// times in the fetch list, once per entry.
			pair[1].add(lockRecord.getStream());
		}

		// One progress unit per repository, matching the single newChild(1) taken for each
		// repository's fetch.
		SubMonitor sub = SubMonitor.convert(reporter, repoBatch.size());

		Map<LockEntry, AbstractPlaceWrapper> map = new HashMap<LockEntry, AbstractPlaceWrapper>();
		try {
			for (Map.Entry<ITeamRepository, List[]> entry : repoBatch.entrySet()) {
				List items = 
					entry.getKey().itemManager().fetchCompleteItems(entry.getValue()[1], 0, sub.newChild(1));
				for (int i = 0; i < items.size(); ++i) {
					IWorkspace stream = (IWorkspace) items.get(i);
					AbstractPlaceWrapper wrapper = AbstractPlaceWrapper.newWrapper(stream);
					// Fetched item i is matched to entry i of slot 0, so this relies on the items
					// coming back in request order and count.
					map.put((LockEntry) entry.getValue()[0].get(i), wrapper);
				}
			}
		} catch (TeamRepositoryException e) {
			// A failure in any repository discards results already gathered for the others.
			throw new OperationFailedException(StatusUtil.newStatus(this, e));
		}

		return map;
	}

	@Override
	protected AbstractPlaceWrapper getDefaultValue() {
		return null;
	}

	@Override
	protected String getOperationName() {
		return Messages.LockSearchView_0;
	}

}
