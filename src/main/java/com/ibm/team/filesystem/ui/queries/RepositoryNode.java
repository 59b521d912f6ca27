/*
 * Wraps a repository for display; getName falls back to the repository URI when the repository
 * name is null or empty.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.repository.client.ITeamRepository;

/**
 * Represents a repository node
 */
public class RepositoryNode {

	private ITeamRepository repo;

	public RepositoryNode(ITeamRepository repo) {
		this.repo = repo;
	}
	
	public ITeamRepository getRepository() {
		return repo;
	}
	
	public String getName() {
		String name = repo.getName();
		if (name == null || name.length() == 0)
			name = repo.getRepositoryURI();
		return name;
	}
}
