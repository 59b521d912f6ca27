package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IWorkspace;

/**
 * Place wrapper that adds nothing to AbstractPlaceWrapper; its constructor only forwards the
 * repository and workspace.
 */
public class ContributorPlaceWrapper extends AbstractPlaceWrapper {

    protected ContributorPlaceWrapper(ITeamRepository repo, IWorkspace workspace) {
        super(repo, workspace);
    }
}
