/*
 * Lists every contributor of one repository, with each wrapped in a ContributorWrapper together
 * with that repository. While the inherited query has its listeners attached, contributor item
 * changes in the repository's item manager can trigger update(). They trigger it only when an
 * event lacks a before state or an after state. The display name is built from a localized message
 * bound to the repository's label.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class RepositoryContributorsQuery extends RepositoryQuery {

	private ISharedItemChangeListener listener = new ISharedItemChangeListener() {

		public void itemsChanged(List events) {
			for (Iterator i = events.iterator(); i.hasNext();) {
				ISharedItemChangeEvent event = (ISharedItemChangeEvent) i.next();
				// Filter out state changes
				if (event.getBeforeState() == null || event.getAfterState() == null) {
					// One update per batch is enough, so the loop returns at the first matching
					// event. Events with both states present are ignored.
					update();
					return;
				}
			}
		}};
	
	public RepositoryContributorsQuery(ITeamRepository handle, IOperationRunner runner) {
		super(handle, runner);
	}

	public String getName() {
		return NLS.bind(Messages.RepositoryContributorsQuery_0, RepositoryUtils.getLabel(getRepository()));
	}

	protected void attachListeners() {
		// Registers the same listener instance that detachListeners removes, since removal needs
		// that exact object.
		getRepository().itemManager().addItemChangeListener(IContributor.ITEM_TYPE, listener);
	}

	protected void detachListeners() {
		getRepository().itemManager().removeItemChangeListener(IContributor.ITEM_TYPE, listener);
	}

	public List fetchResult(boolean shouldRefresh, IProgressMonitor mon) throws TeamRepositoryException {
		ITeamRepository repo = getRepository();
		// Wrappers keep the order in which the contributor manager returned the contributors.
		List contributors = getRepository().contributorManager().fetchAllContributors(mon);
		List contributorWrappers = new ArrayList();
		for (int i = 0; i < contributors.size(); i++) {
			contributorWrappers.add(new ContributorWrapper(repo, (IContributor)contributors.get(i)));
		}
		return contributorWrappers;
	}

}
