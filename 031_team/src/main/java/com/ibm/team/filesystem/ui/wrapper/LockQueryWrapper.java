/*
 * Marks a query item as a lock query; the repository and query pass unchanged to QueryItemWrapper.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IQueryItem;

public class LockQueryWrapper extends QueryItemWrapper {

	public LockQueryWrapper(ITeamRepository repo, IQueryItem query) {
		super(repo, query);
	}

}
