/*
 * Gives ContributorFunction its contributor lookup for lock entries: each entry yields an
 * ItemLocator built from its repository and the handle of the contributor holding the lock.
 */
package com.ibm.team.internal.filesystem.ui.views.search.lock;

import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.internal.filesystem.ui.views.history.ContributorFunction;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

/**
 * Maps {@link LockEntry} to ItemLocator for its contributor.
 */
public class LockEntryToContributorWrapper extends ContributorFunction<LockEntry> {

	public LockEntryToContributorWrapper(final ISetWithListeners domain, IOperationRunner runner) {
		super(domain, runner);
	}

	@Override
	protected ItemLocator getContributor(final LockEntry element) {
		return new ItemLocator(element.getRepository(), element.getContributor());
	}

}
