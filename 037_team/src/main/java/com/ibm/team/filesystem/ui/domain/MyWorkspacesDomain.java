/*
 * Provides a tree domain of workspaces that rebuilds its tree whenever a repository is added to or
 * removed from the team platform. The constructor registers a repository-service listener that
 * calls refresh, which forwards to the tree provider made in createTreeProvider. Disposal
 * unregisters that listener and then releases the provider.
 */
package com.ibm.team.filesystem.ui.domain;

import com.ibm.team.filesystem.ui.views.TeamPlaceViewSorter;
import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.rcp.ui.internal.TreeProviderDomain;
import com.ibm.team.repository.rcp.ui.internal.viewers.ComparatorSorter;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;

import org.eclipse.jface.viewers.ViewerSorter;

public class MyWorkspacesDomain extends TreeProviderDomain {

    /**
     * Both callbacks ignore which repository changed and refresh the whole tree.
     */
    private ITeamRepositoryService.IRepositoryServiceListener repoServiceListener = new ITeamRepositoryService.IRepositoryServiceListener() {
        public void removedRepository(ITeamRepository repository) {
            MyWorkspacesDomain.this.refresh();
        }

        public void addedRepository(ITeamRepository repository) {
            MyWorkspacesDomain.this.refresh();
        }
    };

    private MyWorkspacesDomainTreeProvider domainTreeProvider;

    public MyWorkspacesDomain() {
        TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(repoServiceListener);
    }

    /**
     * Depends on domainTreeProvider, which only createTreeProvider sets and dispose clears to
     * null.
     */
    protected void refresh() {
        domainTreeProvider.refresh();
    }

    @Override
    protected ITreeProvider createTreeProvider() {
        domainTreeProvider = new MyWorkspacesDomainTreeProvider(getOperationRunner());
        return domainTreeProvider;
    }

    public boolean supportsCategory(Category category) {
        // Does not support categories.
        return false;
    }

    /**
     * Builds a new sorter on each call, wrapping the team-place comparator.
     */
    public ViewerSorter getSorter() {
        return new ComparatorSorter(new TeamPlaceViewSorter());
    }

    @Override
    public void dispose() {
        // The listener is removed first, so repository changes reported during teardown no longer
        // trigger a refresh.
        TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(repoServiceListener);
        repoServiceListener = null;

        super.dispose();

        // The provider is disposed after super.dispose and then dropped, so a refresh after this
        // point finds no provider.
        domainTreeProvider.dispose();
        domainTreeProvider = null;
    }
}
