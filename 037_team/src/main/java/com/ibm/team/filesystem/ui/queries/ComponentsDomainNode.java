/*
 * Holds a display name and a process area handle for a tree node, plus an optional repository.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

public class ComponentsDomainNode {
	private String name;
	private final IProcessAreaHandle processAreaHandle;
	private ITeamRepository repo;

    public ComponentsDomainNode(String name,
			IProcessAreaHandle processAreaHandle) {
		// The repository stays null here, so callers of getRepo must handle null for nodes built
		// this way.
		this(name, processAreaHandle, null);
	}

    public ComponentsDomainNode(String name, IProcessAreaHandle processAreaHandle,
            ITeamRepository repo) {
        super();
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
