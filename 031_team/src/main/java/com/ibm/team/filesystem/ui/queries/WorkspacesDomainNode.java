/*
 * Tree node that adds a MyWorkspacesDomain to the label and repository it passes to
 * ScmAllDomainNode, and returns that domain unchanged from its getter.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.ui.domain.MyWorkspacesDomain;
import com.ibm.team.repository.client.ITeamRepository;

public class WorkspacesDomainNode extends ScmAllDomainNode {
	
	private MyWorkspacesDomain workspacesDomain;

	public WorkspacesDomainNode(String label, ITeamRepository repo, MyWorkspacesDomain workspacesDomain) {
		super(label, repo);
		this.workspacesDomain = workspacesDomain;
	}
	
	public MyWorkspacesDomain getWorkspacesDomain() {
		return workspacesDomain;
	}
}
