/*
 * Creates the Subversive version of the local link update operation, so IOperationFactory callers
 * get revision logs read through Subversive's remote log operation.
 */
package com.ibm.team.scm.svn.psubversive.ui.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.IOperationFactory;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.LocalLinkUpdateOperation;

public class SubversiveOperationFactory implements IOperationFactory {

	public LocalLinkUpdateOperation createLocalLinkUpdateOperation(ITeamRepository teamRepository, String url, long startingRevision) {
		return new SubversiveLocalLinkUpdateOperation(teamRepository, url, startingRevision);
	}

}
