/*
 * Holds a display name together with either a process area handle or a repository, for a
 * components view. The two-argument constructors each leave the other value null, so
 * getProcessArea or getRepo can return null depending on which constructor was used.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

@SuppressWarnings("restriction")
public class ComponentsDomainNode {

	private String name;
	private final IProcessAreaHandle processAreaHandle;
	private ITeamRepository repo;

	/**
	 * A node built from a process area has no repository, so getRepo returns null.
	 */
	public ComponentsDomainNode(String name, IProcessAreaHandle processAreaHandle) {
		this(name, processAreaHandle, null);
	}

	/**
	 * A node built from a repository has no process area, so getProcessArea returns null.
	 */
	public ComponentsDomainNode(String name, ITeamRepository repo) {
		this(name, null, repo);
	}

	public ComponentsDomainNode(String name, IProcessAreaHandle processAreaHandle, ITeamRepository repo) {
		this.name = name;
		this.processAreaHandle = processAreaHandle;
		this.repo = repo;
	}

	public String getName() {
		return name;
	}

	public IProcessAreaHandle getProcessArea() {
		return processAreaHandle;
	}

	public ITeamRepository getRepo() {
		return repo;
	}
}
