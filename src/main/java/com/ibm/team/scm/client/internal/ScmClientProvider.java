/*
 * Serves change-set link summaries through the ScmProvider interface by forwarding each request to
 * the workspace manager of one repository.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.dto.IChangeSetLinkSummary;
import com.ibm.team.scm.common.providers.ScmProvider;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ScmClientProvider implements ScmProvider {
	private IWorkspaceManager manager;

	public ScmClientProvider(ITeamRepository repo) {
		// Resolved once here, so every later call uses this repository's manager.
		manager = SCMPlatform.getWorkspaceManager(repo);
	}

	public List<IChangeSetLinkSummary> getChangeSetLinkSummary(
			Collection<? extends IChangeSetHandle> changeSets,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Arguments pass through unchanged; results and exceptions come straight from the manager.
		return manager.getChangeSetLinkSummary(changeSets, monitor);
	}

}
