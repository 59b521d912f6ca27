/*
 * Tree node that adds a project area handle to the label and repository passed to
 * ScmAllDomainNode, and getProjectArea returns that handle as given.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

public class StreamsDomainNode extends ScmAllDomainNode {
	
	private IProjectAreaHandle projectAreaHandle;

	public StreamsDomainNode(String label, ITeamRepository repo, IProjectAreaHandle projectAreaHandle) {
		super(label, repo);
		this.projectAreaHandle = projectAreaHandle;
	}
	
	public IProjectAreaHandle getProjectArea() {
		return projectAreaHandle;
	}
}
