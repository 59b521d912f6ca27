/*
 * Pairs an SVN repository item with the team repository it was read from, so views can reach that
 * server connection.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.view;

import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.scm.svn.common.ISvnRepository;

public class SvnRepositoryWrapper extends AbstractWrapper {

	private final ITeamRepository repository;

	public SvnRepositoryWrapper(ITeamRepository repository, IItem itemToWrap) {
		super(itemToWrap);
		this.repository = repository;
	}
	
	public ITeamRepository getRepository() {
		return repository;
	}
	/**
	 * The cast assumes the wrapped item is an ISvnRepository; any other IItem raises
	 * ClassCastException.
	 */
	public ISvnRepository getSvnRepository() {
		return (ISvnRepository)getModelInstance();
	}
}
