/*
 * Builds the input for a stream search: a place search criteria limited to streams and, when the
 * selection lies under a process area, to that owning area. ARGS sets the criteria part, title
 * message, help context and search view, and SearchForStreamsByTeamAreaAction reuses them.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.search;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.WorkspaceSearchView;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.scm.common.internal.util.ItemId;

public class SearchForStreamsAction extends AbstractSearchAction {
    /**
     * Shared with SearchForStreamsByTeamAreaAction, so both actions open the same criteria part
     * and search view.
     */
    public static final SearchActionArgs ARGS = new SearchActionArgs(PlaceSearchCriteriaPart.class,
    		Messages.SearchForStreamsAction_0,
    		"com.ibm.team.filesystem.ide.ui.dialog_searchstreamsworkspaces", //$NON-NLS-1$
            null,
            null,
            WorkspaceSearchView.class);

    public SearchForStreamsAction() {
        super(ARGS);
    }

    @Override
    protected Object createPartInput(Object firstElement) {
        InputFromDomainSubtree ifds = getInputFromDomainSubtree(firstElement);
        ITeamRepository repository = getRepository(firstElement);
        ItemId<? extends IAuditable> owner = null;
        // Under a process area subtree, that subtree's repository replaces the one from
        // getRepository and the process area becomes the owner; otherwise owner stays null when
        // passed to withOwnedBy.
        if (ifds != null) {
            repository = ifds.getRepository();
            owner = new ItemId<IAuditable>(ifds.getProcessAreaHandle());
        }
        return new PlaceSearchCriteria(repository).withOwnedBy(owner)
            .withType(PlaceSearchCriteria.TYPE_STREAM);
    }

}
