/*
 * Builds a workspace search owned by one contributor, taking the repository and contributor id
 * from either a contributor wrapper or a contributor handle.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.search;

import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchCriteria;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

public class SearchForWorkspacesByContributorAction extends AbstractSearchAction {

    public SearchForWorkspacesByContributorAction() {
        super(SearchForWorkspacesAction.ARGS);
    }

    @Override
    protected Object createPartInput(Object firstElement) {
    	// For an element of any other type, both stay null and the criteria is still built from
    	// them.
    	ITeamRepository repo = null;
        ItemId<IContributor> contributorItemId = null;
        if (firstElement instanceof ContributorWrapper) {
            ContributorWrapper wrapper = (ContributorWrapper) firstElement;
            repo = wrapper.getRepository();
            contributorItemId = wrapper.getContributorId();
        } else if (firstElement instanceof IContributorHandle) {
            IContributorHandle contributorHandle = (IContributorHandle) firstElement;
            // The handle's origin is cast to ITeamRepository, so an origin of another type throws
            // ClassCastException.
            repo = (ITeamRepository) contributorHandle.getOrigin();
            contributorItemId = new ItemId<IContributor>(contributorHandle);
        }

        // Only TYPE_WORKSPACE is set here, so streams owned by the same contributor are not part
        // of this search.
        return new PlaceSearchCriteria(repo)
                        .withOwnedBy(contributorItemId)
                        .withType(PlaceSearchCriteria.TYPE_WORKSPACE);
    }

}
