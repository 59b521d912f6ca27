/*
 * Builds the input for a workspace search, using the same criteria part, help context and search
 * view as the stream searches.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.search;

import com.ibm.team.filesystem.ui.queries.RepositoryNode;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.WorkspaceSearchView;
import com.ibm.team.repository.client.ITeamRepository;

public class SearchForWorkspacesAction extends AbstractSearchAction
{
	/**
	 * Reused by SearchForWorkspacesByContributorAction, so both open the same part and view.
	 */
	public static final SearchActionArgs ARGS = new SearchActionArgs(  PlaceSearchCriteriaPart.class,
																Messages.SearchForWorkspacesAction_0,
																"com.ibm.team.filesystem.ide.ui.dialog_searchstreamsworkspaces", //$NON-NLS-1$
																null,
																null,
																WorkspaceSearchView.class);

    public SearchForWorkspacesAction()
	{
		super( ARGS );
	}

    @Override
    protected Object createPartInput( Object firstElement )
    {
        // Starts from the repository derived from the element, limited to workspaces.
        PlaceSearchCriteria searchCriteria = new PlaceSearchCriteria(getRepository(firstElement)).withType(PlaceSearchCriteria.TYPE_WORKSPACE);
       
        // For a repository node, its own repository replaces the derived one unless it is null;
        // both branches return the same criteria object.
        if (firstElement instanceof RepositoryNode) {
        	ITeamRepository repoNode = ((RepositoryNode) firstElement).getRepository();
            if (repoNode != null){
                searchCriteria = searchCriteria.withRepository(repoNode);
            }

        	return searchCriteria;
        } else
        	return searchCriteria;
    }
}
