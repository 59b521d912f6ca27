/*
 * Pairs a process-area item with the repository given at construction, which getRepository
 * returns. The constructor takes the item before the repository.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;

/**
 * Wrapper for process areas.
 */
public class ProcessAreaWrapper extends AbstractWrapper { 

	private final ITeamRepository repo;
	
	public ProcessAreaWrapper(IItem itemToWrap, ITeamRepository repo) {
		super(itemToWrap);
		this.repo = repo;
	}

	@Override
	public ITeamRepository getRepository() {
		return repo;
	}

}
