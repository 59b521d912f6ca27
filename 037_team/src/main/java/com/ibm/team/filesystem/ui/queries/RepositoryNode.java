/*
 * Wraps a repository for display and names it by its name, or by its repository URI when that name
 * is null or empty.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.repository.client.ITeamRepository;

public class RepositoryNode {	
	
	ITeamRepository repo;
	public RepositoryNode(ITeamRepository repo) {
		this.repo = repo;
	}
	public ITeamRepository getRepository() {
		return repo;
	}
	public String getName() {
		String name = repo.getName();
		if (name == null || name.length() == 0) name = repo.getRepositoryURI();
		return name;
	}
}
