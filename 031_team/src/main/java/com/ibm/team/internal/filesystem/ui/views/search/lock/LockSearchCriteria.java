/*
 * Holds the filters for a lock search (streams, components, contributor, versionables and a result
 * cap) and serves them in three ways. It builds a readable title by fetching names from the
 * repository. It converts the filters into the repository's ILockSearchCriteria. It creates the
 * LockSearchQuery that runs the search. The collection getters return empty lists for null fields,
 * so the title builder and the conversions need no null checks. Both equivalence checks return
 * false for any input.
 */
package com.ibm.team.internal.filesystem.ui.views.search.lock;

import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.CopyFileAreaPathResolver;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.ChangeSetSearchCriteria;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.ILockSearchCriteria;
import com.ibm.team.scm.common.dto.ISearchCriteria;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public final class LockSearchCriteria extends AbstractSearchInput<LockEntry> {

    private ITeamRepository repository;
    /**
     * Each collection field may be null, meaning no filter of that kind; only the getters map null
     * to an empty list, so read these through the getters.
     */
    private Collection<IWorkspaceHandle> workspaceHandles;
    private Collection<IComponentHandle> componentHandles;
    /**
     * Null means locks are not filtered by contributor.
     */
    private IContributorHandle contributorHandle;
    private Collection<SiloedItemId<IVersionable>> versionableHandles;

    /**
     * The caller's collections are stored by reference, not copied, so later changes to them show
     * through the getters.
     */
    public LockSearchCriteria(ITeamRepository repository, Collection<IWorkspaceHandle> workspaceHandles, Collection<IComponentHandle> componentHandles,
            IContributorHandle contributorHandle,
            Collection<SiloedItemId<IVersionable>> versionableHandles, int maxResults) {
        this.repository = repository;
        this.workspaceHandles = workspaceHandles;
        this.componentHandles = componentHandles;
        this.contributorHandle = contributorHandle;
        this.versionableHandles = versionableHandles;
        
        setMaxResults(maxResults);
    }

    @Override
    public ITeamRepository getRepository() {
        return repository;
    }

    public Collection<IComponentHandle> getComponents() {
        // A null field yields the shared immutable empty list, so callers must not add to what
        // this returns.
        return componentHandles == null ? Collections.<IComponentHandle>emptyList() : componentHandles;
    }

    public IContributorHandle getContributor() {
        return contributorHandle;
    }
    
    public Collection<IWorkspaceHandle> getStreams() {
        return workspaceHandles == null ? Collections.<IWorkspaceHandle>emptyList() : workspaceHandles;
    }
    
    public Collection<SiloedItemId<IVersionable>> getVersionables() {
        return versionableHandles == null ? Collections.<SiloedItemId<IVersionable>>emptyList() : versionableHandles;
    }

    @Override
    public String getSearchName(IProgressMonitor monitor) throws TeamRepositoryException {
        // The remote fetches below each take one unit of this progress budget.
        SubMonitor progress = SubMonitor.convert(monitor, 4);
        // Each filter that is present binds the text built so far together with a name into a
        // further message. Phrases therefore nest in the order contributor, component, location
        // and versionable, and the repository label is added last.
        String searchName = Messages.LockSearchCriteria_0;
        if (getContributor() != null) {
            IContributor contributor = (IContributor) RepoFetcher.fetchCurrent(repository, new ItemId<IContributor>(getContributor()), progress.newChild(1));
            searchName = NLS.bind(Messages.ComponentSearchCriteria_componentWithParticularOwnerPhrase, searchName, contributor.getName());
        }
        if (!getComponents().isEmpty()) {
            // Only the first component names the title, even when several are set.
            IComponent cmp = (IComponent) RepoFetcher.fetchCurrent(repository, new ItemId<IComponent>(getComponents().iterator().next()), progress.newChild(1));
            searchName = NLS.bind(Messages.ChangeSetSearchCriteriaPart_inComponentPhrase, searchName, cmp.getName());
        }
        if (!getStreams().isEmpty()) {
            searchName = NLS.bind(Messages.ChangeSetSearchCriteriaPart_inLocationPhrase, searchName, ChangeSetSearchCriteria.getDescription(repository, getStreams().iterator().next(), progress.newChild(1)));
        }
        if (!getVersionables().isEmpty()) {
            SiloedItemId<IVersionable> item = getVersionables().iterator().next();
            String name = null;
            // With exactly one stream, the name comes from that workspace's configuration of the
            // item's component. Otherwise the item's path is resolved through the copy file area
            // and its last segment is used. An empty path leaves the name null, and the
            // versionable phrase is then left out.
            if (getStreams().size() == 1) {
                IWorkspaceHandle workspaceHandle = getStreams().iterator().next();
                IWorkspaceConnection workspaceConnection = SCMPlatform.getWorkspaceManager(repository).getWorkspaceConnection(workspaceHandle, progress.newChild(1));
                IVersionable versionable = workspaceConnection.configuration(item.getComponentHandle()).fetchCompleteItem(item.toHandle(), progress.newChild(1));
                name = versionable.getName();
            } else {
                Map<SiloedItemId<IVersionable>, VersionablePath> paths = CopyFileAreaPathResolver.create().resolve(Collections.singleton(item), progress.newChild(1));
                VersionablePath path = paths.values().iterator().next();
                if (path.segmentCount() > 0) {
                    name = path.segment(path.segmentCount() - 1).getName();
                }
            }
            if (name != null) {
                // One versionable selects the singular message; two or more select the other.
                String message = getVersionables().size() == 1 ? Messages.LockSearchCriteria_1 : Messages.LockSearchCriteria_2;
                searchName = NLS.bind(message, searchName, name);
            }
        }
        searchName = NLS.bind(Messages.AbstractSearchInput_searchNameOnRepository, searchName, RepositoryUtils.getLabel(repository));
        return searchName;
    }

    @Override
    public ISetWithListeners<LockEntry> getQuery(IOperationRunner runner, boolean lazyUpdates) {
        // Passing lazyUpdates as true turns auto-update off for the returned query.
        LockSearchQuery result = new LockSearchQuery(repository, this, runner);
        result.setAutoUpdate(!lazyUpdates);
        return result;
    }

    /**
     * Builds the DTO sent to the server. Empty getters add nothing, and the contributor is set
     * only when present. Each siloed id is reduced to a plain handle, so only the item handle
     * reaches the DTO.
     */
    public ILockSearchCriteria getLockSearchCriteria() {
        ILockSearchCriteria criteria = ILockSearchCriteria.FACTORY.newInstance();
        criteria.getComponents().addAll(getComponents());
        criteria.getStreams().addAll(getStreams());
        if (contributorHandle != null) {
            criteria.setContributor(contributorHandle);
        }
        for (SiloedItemId<IVersionable> versionable: getVersionables()) {
            criteria.getVersionables().add(versionable.toHandle());
        }
        return criteria;
    }

    /**
     * Returns false for any input, so a lock search is never treated as equivalent to other
     * criteria.
     */
    @Override
    public boolean isEquivalentTo(ISearchCriteria criteria) {
        return false;
    }
    
    @Override
    public boolean isEquivalentTo(AbstractSearchInput criteria) {
        return false;
    }
    
    /**
     * Produces the same filters as getLockSearchCriteria on the given instance. The null checks
     * never fire, because the getters substitute empty lists.
     */
    public static ILockSearchCriteria getEquivalentSearchCriteria(LockSearchCriteria uiSearchCriteria) {
        ILockSearchCriteria lockSearchCriteria = ILockSearchCriteria.FACTORY.newInstance();
        if (uiSearchCriteria.getComponents() != null) {
            lockSearchCriteria.getComponents().addAll(uiSearchCriteria.getComponents());
        }
        if (uiSearchCriteria.getStreams() != null) {
            lockSearchCriteria.getStreams().addAll(uiSearchCriteria.getStreams());
        }
        if (uiSearchCriteria.getContributor() != null) {
            lockSearchCriteria.setContributor(uiSearchCriteria.getContributor());
        }
        if (uiSearchCriteria.getVersionables() != null) {
            for (SiloedItemId<IVersionable> versionable: uiSearchCriteria.getVersionables()) {
                lockSearchCriteria.getVersionables().add(versionable.toHandle());
            }
        }
        return lockSearchCriteria;
    }          
}
