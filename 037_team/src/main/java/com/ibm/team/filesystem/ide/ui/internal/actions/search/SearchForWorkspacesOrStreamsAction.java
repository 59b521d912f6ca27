/*
 * Builds an untyped place search, limited to an owning process area when the selection lies under
 * one.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.search;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.WorkspaceSearchView;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.scm.common.internal.util.ItemId;

/**
 * Opens a filtered workspace search
 */
public class SearchForWorkspacesOrStreamsAction extends AbstractSearchAction {
    public SearchForWorkspacesOrStreamsAction() {
        super(new SearchActionArgs(PlaceSearchCriteriaPart.class,
                Messages.SearchForWorkspacesOrStreamsAction_0,
                "com.ibm.team.filesystem.ide.ui.dialog_searchstreamsworkspaces", //$NON-NLS-1$
                null,
                null,
                WorkspaceSearchView.class));
    }

    @Override
    protected Object createPartInput(Object firstElement) {
        // Same repository and owner resolution as SearchForStreamsAction: the process area
        // subtree, when present, supplies both the repository and the owner.
        InputFromDomainSubtree ifds = getInputFromDomainSubtree(firstElement);
        ITeamRepository repository = getRepository(firstElement);
        ItemId<? extends IAuditable> owner = null;
        if (ifds != null) {
            repository = ifds.getRepository();
            owner = new ItemId<IAuditable>(ifds.getProcessAreaHandle());
        }
        // No withType call here, unlike the stream and workspace actions, so this method sets no
        // stream or workspace restriction.
        return new PlaceSearchCriteria(repository).withOwnedBy(owner);
    }
}
