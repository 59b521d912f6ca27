/*
 * Tree node with no state of its own beyond what ScmAllDomainNode receives.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.repository.client.ITeamRepository;

public class SuspendedChangeSetsNode extends ScmAllDomainNode {
	
	public SuspendedChangeSetsNode(String label, ITeamRepository repo) {
		super(label, repo);
	}
}
