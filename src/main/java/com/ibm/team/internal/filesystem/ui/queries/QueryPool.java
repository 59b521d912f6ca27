/*
 * Builds the change set queries for an item. The state variants wrap the plain item query in a
 * FilteredQuery with a filter made from the state.
 */
package com.ibm.team.internal.filesystem.ui.queries;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

public class QueryPool {
	
	private QueryPool() {
		
	}

	/**
	 * Each call returns a new instance, and equal arguments give queries that compare equal.
	 */
	public static IQuery getChangeSetsForItemQuery(ITeamRepository repo, ItemId itemId) {
		return new ChangeSetsForItemQuery(repo, itemId);
	}
	
	public static IQuery getChangeSetsContainingAfterState(ITeamRepository repo, StateId itemState) {
		// Only the state's item id reaches the item query, and the full state goes only to the
		// filter.
		return new FilteredQuery(getChangeSetsForItemQuery(repo, itemState.getItemId()), new ChangeSetHasAfterStateFilter(itemState));
	}

	public static IQuery getChangeSetsContainingBeforeState(ITeamRepository repo, StateId itemState) {
		return new FilteredQuery(getChangeSetsForItemQuery(repo, itemState.getItemId()), new ChangeSetHasBeforeStateFilter(itemState));
	}
}
