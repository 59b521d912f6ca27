/*
 * Lets the shared work item code obtain a link update operation backed by the Subversive client,
 * creating a new operation for each repository URL and starting revision.
 */
package com.ibm.team.scm.svn.esubversive.ui.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.IOperationFactory;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.LocalLinkUpdateOperation;

public class SubversiveOperationFactory implements IOperationFactory {

    public LocalLinkUpdateOperation createLocalLinkUpdateOperation(ITeamRepository teamRepository, String url,
            long startingRevision) {
        return new SubversiveLocalLinkUpdateOperation(teamRepository, url, startingRevision);
    }

}
