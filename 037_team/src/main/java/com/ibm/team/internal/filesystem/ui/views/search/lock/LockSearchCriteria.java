/*
 * Holds the filters of a lock search (repository, streams, components, contributor, versionables
 * and a result limit) and turns them into a display name, a query and a server request. The
 * collection getters replace null with an empty list, so the other methods test isEmpty and never
 * null. getSearchName fetches items from the repository to build a readable phrase. getQuery gives
 * this object to a LockSearchQuery, which later calls getLockSearchCriteria and getMaxResults to
 * run the search.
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
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.ILockSearchCriteria;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Search criteria for finding locks.
 */
public final class LockSearchCriteria extends AbstractSearchInput<LockEntry> {
    
    private ITeamRepository repository;
    /**
     * Null means no stream filter; getStreams maps it to an empty list.
     */
    private Collection<IWorkspaceHandle> workspaceHandles;
    private Collection<IComponentHandle> componentHandles;
    private IContributorHandle contributorHandle;
    /**
     * Siloed ids carry the component as well as the item, which getSearchName uses to read the
     * item through that component's configuration.
     */
    private Collection<SiloedItemId<IVersionable>> versionableHandles;
    /**
     * Passed unchanged to the server search as the limit; no range is checked here.
     */
    private int maxResults;

    /**
     * References are stored as given, and any of the collections and the contributor may be null.
     */
    public LockSearchCriteria(ITeamRepository repository, Collection<IWorkspaceHandle> workspaceHandles, Collection<IComponentHandle> componentHandles, IContributorHandle contributorHandle, Collection<SiloedItemId<IVersionable>> versionableHandles, int maxResults) {
        this.repository = repository;
        this.workspaceHandles = workspaceHandles;
        this.componentHandles = componentHandles;
        this.contributorHandle = contributorHandle;
        this.versionableHandles = versionableHandles;
        this.maxResults = maxResults;
    }
    
    public ITeamRepository getRepository() {
        return repository;
    }
    
    public Collection<IComponentHandle> getComponents() {
        // An empty list stands for "no component filter", so callers can iterate and test isEmpty
        // without null checks.
        return componentHandles == null ? Collections.<IComponentHandle>emptyList() : componentHandles;
    }

    /**
     * @return the contributor
     */
    public IContributorHandle getContributor() {
        return contributorHandle;
    }

    /**
     * @return the streams
     */
    public Collection<IWorkspaceHandle> getStreams() {
        return workspaceHandles == null ? Collections.<IWorkspaceHandle>emptyList() : workspaceHandles;
    }

    /**
     * @return the versionables
     */
    public Collection<SiloedItemId<IVersionable>> getVersionables() {
        return versionableHandles == null ? Collections.<SiloedItemId<IVersionable>>emptyList() : versionableHandles;
    }


    @Override
    public String getSearchName(IProgressMonitor monitor) throws TeamRepositoryException {
        // Four units are set. Each phase below that contacts the repository takes one newChild(1);
        // the single-stream versionable branch takes two.
        SubMonitor progress = SubMonitor.convert(monitor, 4);
        String searchName = Messages.LockSearchCriteria_0;
        if (getContributor() != null) {
            // Only the contributor's name is needed for the phrase, so the current item is fetched
            // by id.
            IContributor contributor = (IContributor) RepoFetcher.fetchCurrent(repository, new ItemId(getContributor()), progress.newChild(1));
            searchName = NLS.bind(Messages.ComponentSearchCriteria_componentWithParticularOwnerPhrase, searchName, contributor.getName());
        }
        if (!getComponents().isEmpty()) {
            // Only the first component is named, even when the collection holds more than one.
            IComponent cmp = (IComponent) RepoFetcher.fetchCurrent(repository, new ItemId((IItemHandle) getComponents().iterator().next()), progress.newChild(1));
            searchName = NLS.bind(Messages.ChangeSetSearchCriteriaPart_inComponentPhrase, searchName, cmp.getName());
        }
        if (!getStreams().isEmpty()) {
            // As with components, only the first stream is described.
            searchName = NLS.bind(Messages.ChangeSetSearchCriteriaPart_inLocationPhrase, searchName, ChangeSetSearchCriteria.getDescription(repository,
                (IContextHandle) getStreams().iterator().next(), progress.newChild(1)));
        }
        if (!getVersionables().isEmpty()) {
            SiloedItemId<IVersionable> item = getVersionables().iterator().next();
            String name = null;
            // With exactly one stream, the name is read from that stream's configuration of the
            // versionable's component. Otherwise CopyFileAreaPathResolver resolves a path and its
            // last segment is used.
            if (getStreams().size() == 1) {
                IWorkspaceHandle workspaceHandle = getStreams().iterator().next();
                IWorkspaceConnection workspaceConnection = SCMPlatform.getWorkspaceManager(repository).getWorkspaceConnection(workspaceHandle, progress.newChild(1));
                IVersionable versionable = workspaceConnection.configuration(item.getComponentHandle()).fetchCompleteItem(item.toHandle(), progress.newChild(1));
                name = versionable.getName();
            } else {
                Map<SiloedItemId<IVersionable>, VersionablePath> paths = CopyFileAreaPathResolver.create().resolve(Collections.singleton(item), progress.newChild(1));
                // The first map value is taken. A path with zero segments leaves name null, so no
                // versionable phrase is added.
                VersionablePath path = paths.values().iterator().next();
                if (path.segmentCount() > 0) {
                    name = path.segment(path.segmentCount() - 1).getName();
                }
            }
            if (name != null) {
                // The message depends on whether one versionable or several were given, but only
                // the first is named in it.
                String message = getVersionables().size() == 1 ? Messages.LockSearchCriteria_1 : Messages.LockSearchCriteria_2;
                searchName = NLS.bind(message, searchName, name); 
            }
        }
        // Indicate the repository
        searchName = NLS.bind(Messages.AbstractSearchInput_searchNameOnRepository, searchName, RepositoryUtils.getLabel(repository));
        return searchName;
    }
    
    @Override
    public ISetWithListeners<LockEntry> getQuery(IOperationRunner runner, boolean lazyUpdates) {
        LockSearchQuery result = new LockSearchQuery(repository, this, runner);
        // Auto-update is turned on only when lazy updates are not asked for.
        result.setAutoUpdate(!lazyUpdates);
        return result;
    }

    public ILockSearchCriteria getLockSearchCriteria() {
        // A new server-side criteria object is built on each call, so later edits to it do not
        // touch this object.
        ILockSearchCriteria criteria = ILockSearchCriteria.FACTORY.newInstance();
        criteria.getComponents().addAll(getComponents());
        criteria.getStreams().addAll(getStreams());
        // The contributor is set only when one was chosen. A null contributor leaves the request's
        // own default.
        if (contributorHandle != null) {
            criteria.setContributor(contributorHandle);
        }
        for (SiloedItemId<IVersionable> versionable : getVersionables()) {
            // Each siloed id is reduced to a plain handle, so the component part is not sent.
            criteria.getVersionables().add(versionable.toHandle());
        }
        return criteria;
    }

    /**
     * @return the maxResults
     */
    public int getMaxResults() {
        return maxResults;
    }

}
