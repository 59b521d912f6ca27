/*
 * Marks a query item as a change set query; the repository and query pass unchanged to
 * QueryItemWrapper.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IQueryItem;

public class ChangeSetQueryWrapper extends QueryItemWrapper {

	public ChangeSetQueryWrapper(ITeamRepository repo, IQueryItem query) {
		super(repo, query);
	}

}
