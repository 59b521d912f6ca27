/*
 * Lists the signed-in user's own SCM items as a navigator domain and keeps that view in step with
 * the set of known repositories. The constructor registers a listener that refreshes the tree
 * provider whenever a repository is added or removed. The provider field is set only by
 * createTreeProvider, so refresh reaches the provider made by that call. dispose unregisters the
 * listener and then releases the provider.
 */
package com.ibm.team.filesystem.ui.domain;

import com.ibm.team.filesystem.ui.views.TeamPlaceViewSorter;
import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.rcp.ui.internal.viewers.ComparatorSorter;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;

import org.eclipse.jface.viewers.ViewerSorter;

public class MyWorkspacesDomain extends ScmDomain {

    private ITeamRepositoryService.IRepositoryServiceListener repoServiceListener;

    private MyWorkspacesDomainTreeProvider domainTreeProvider;

    public MyWorkspacesDomain() {

        // Additions and removals are handled the same way because either one can change the
        // repository count, and the count decides the root's layout.
        repoServiceListener = new ITeamRepositoryService.IRepositoryServiceListener() {
            public void removedRepository(ITeamRepository repository) {
                MyWorkspacesDomain.this.refresh();
            }

            public void addedRepository(ITeamRepository repository) {
                MyWorkspacesDomain.this.refresh();
            }
        };
        TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(repoServiceListener);
    }

    /**
     * Delegates to the provider stored by createTreeProvider. The field is null before that call
     * and again after dispose.
     */
    protected void refresh() {
        domainTreeProvider.refresh();
    }

    protected ITreeProvider createTreeProvider() {
        // The container listener is attached before the provider is built. The provider is then
        // kept so refresh and dispose can reach it.
        attachContainerChangeListener();
        domainTreeProvider = new MyWorkspacesDomainTreeProvider(this, getOperationRunner());
        return domainTreeProvider;
    }

    /**
     * Returns false for every category.
     */
    public boolean supportsCategory(Category category) {
        return false;
    }

    public ViewerSorter getSorter() {
        return new ComparatorSorter(new TeamPlaceViewSorter());
    }

    @Override
    public void dispose() {
       // The listener is removed before the provider is disposed and nulled, so a later repository
       // event no longer triggers refresh here.
       TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(repoServiceListener);
       repoServiceListener = null;

       super.dispose();
       domainTreeProvider.dispose();
       domainTreeProvider = null;
    }

    /**
     * A null owner fails the instanceof test, so it is treated as outside this domain.
     */
    @Override
    protected boolean areSourcesInDomain(IItemHandle sourceOwner) {
        // only sources owned by a contributor belong to this domain
        return sourceOwner instanceof IContributorHandle;
    }
}
