/*
 * Factory that creates the Subclipse-backed local link update operation, passing the team
 * repository, URL and starting revision through unchanged.
 */
package com.ibm.team.scm.svn.subclipse.ui.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.IOperationFactory;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.LocalLinkUpdateOperation;

public class SubclipseOperationFactory implements IOperationFactory {

	public LocalLinkUpdateOperation createLocalLinkUpdateOperation(
			ITeamRepository teamRepository, String url, long startingRevision) {
		return new SubclipseLocalLinkUpdateOperation(teamRepository, url, startingRevision);
	}
}
