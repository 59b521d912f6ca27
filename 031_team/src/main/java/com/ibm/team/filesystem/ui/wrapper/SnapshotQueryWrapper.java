/*
 * Marks a query item as a snapshot query, so QueryItemWrapper.getQuery builds a snapshot query
 * set.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IQueryItem;

public class SnapshotQueryWrapper extends QueryItemWrapper {
	
	 public SnapshotQueryWrapper(ITeamRepository repo, IQueryItem query) {
		super(repo, query);
	}

}
