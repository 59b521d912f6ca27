/*
 * Lists the members of a process area as ContributorWrapper objects. The area can be given by id
 * alone or as an item. The change listener can be registered only once an item is known.
 * fetchResult always fetches the current area by id, stores it, and then tries to attach the
 * listener. The listenerAttached flag keeps attachListeners and fetchResult from registering it
 * twice. Members are read through a private working copy, and each one is fetched in full before
 * it is wrapped.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.ui.item.ItemListenerUtil;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class TeamAreaContributorsQuery extends RepositoryQuery {
	
	private ItemId<IProcessArea> teamAreaId;
	private IProcessArea teamArea;
	
	/**
	 * Set when the listener is registered and cleared by detachListeners, so each attach cycle
	 * adds the listener at most once.
	 */
	private boolean listenerAttached= false;
	
	private ISharedItemChangeListener listener= new ISharedItemChangeListener() {
		public void itemsChanged(List events) {
			update();
		}
	};
	
	public TeamAreaContributorsQuery(ITeamRepository repo, ItemId<IProcessArea> teamArea, IOperationRunner runner) {
		super(repo, runner);
		this.teamAreaId= teamArea;
		// With only an id, no listener can be attached until fetchResult supplies the item.
		this.teamArea= null;
	}
	
	/**
	 * @param teamArea MUST NOT BE NULL
	 */
	public TeamAreaContributorsQuery(ITeamRepository repo, IProcessArea teamArea, IOperationRunner runner) {
		this(repo, ItemId.forItem(teamArea), runner);
		this.teamArea= teamArea;
	}
	
	@Override
	protected void doFlushCache(IProgressMonitor monitor) throws TeamRepositoryException {
		// Refreshes the area by id, not through the cached item, so this also works before the
		// first fetch.
		Repositories.refresh(getRepository(), teamAreaId, monitor);
	}
	
	@Override
	public String getName() {
		return Messages.TeamAreaContributorsQuery_0; 
	}

	@Override
	protected void attachListeners() {
		doAttachListener();
	}

	private void doAttachListener() {
		// Skipped while the area is still unknown, as in the id-only constructor before any fetch.
		if (teamArea != null) {
			if (!listenerAttached) {
				listenerAttached= true;
				ItemListenerUtil.addListener(teamArea, listener);
			}
		}
	}

	@Override
	protected void detachListeners() {
		if (teamArea != null) {
			ItemListenerUtil.removeListener(teamArea, listener);
			listenerAttached= false;
		}
	}
	
	@Override
	public List fetchResult(boolean shouldRefresh, IProgressMonitor mon) throws TeamRepositoryException {
		final ITeamRepository repo = getRepository();
		final IItemManager itemManager = repo.itemManager();
		
		// Replaces any cached item with the current one on every fetch, so members are never read
		// from a stale copy.
		teamArea= (IProcessArea)RepoFetcher.fetchCurrent(repo, teamAreaId, null);
		doAttachListener();
		
		IProcessItemService processItemService = (IProcessItemService) repo.getClientLibrary(IProcessItemService.class);
		// Members are read from a private working copy of the freshly fetched area.
		IProcessAreaWorkingCopy teamAreaWorkingCopy = (IProcessAreaWorkingCopy) processItemService.getWorkingCopyManager().createPrivateWorkingCopy(teamArea);
		
		// Turns the member handles into complete contributor items, which the loop below casts one
		// by one.
		List members = itemManager.fetchCompleteItems(teamAreaWorkingCopy.getMembers(), 0, mon);
		
		List contributorWrappers = new ArrayList();
		for (int i = 0; i < members.size(); i++) {
			contributorWrappers.add(new ContributorWrapper(repo, (IContributor)members.get(i)));
		}
		return contributorWrappers;
	}
	
}
