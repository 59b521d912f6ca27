package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;

/**
 * This wrapper represents pseudo item to be shown in the tree 
 * when more query results are available for loading.
 */
public class MoreQueryResultsWrapper extends AbstractWrapper {
	
	private ITeamRepository repo;
	
	/**
	 * The repository is returned exactly as passed in; it is not read from the wrapped item.
	 */
	public MoreQueryResultsWrapper(ITeamRepository repo, IItem itemToWrap) {
		super(itemToWrap);
		this.repo = repo;
	}
	
	@Override
	public ITeamRepository getRepository() {
		return repo;
	}

}
