/*
 * Marks a query item as a component query; the repository and query pass unchanged to
 * QueryItemWrapper.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IQueryItem;

public class ComponentQueryWrapper extends QueryItemWrapper {

	public ComponentQueryWrapper(ITeamRepository repo, IQueryItem query) {
		super(repo, query);
	}

}
