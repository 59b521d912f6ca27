/*
 * Marks a query item as a workspace query, so QueryItemWrapper.getQuery builds a workspace query
 * set.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IQueryItem;

public class WorkspaceQueryWrapper extends QueryItemWrapper {
	
	 public WorkspaceQueryWrapper(ITeamRepository repo, IQueryItem query) {
		super(repo, query);
	}

}
