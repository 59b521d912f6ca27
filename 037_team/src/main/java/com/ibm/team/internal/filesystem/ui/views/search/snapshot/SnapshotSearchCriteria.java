/*
 * Holds the settings of a snapshot search: the repository, the project area registry, a name
 * prefix and an optional owning workspace. The with and startsWith methods leave the receiver
 * unchanged and return modified copies. getQuery turns these settings into a live snapshot query.
 * getSearchName builds a readable title from the same settings and fetches the owner workspace
 * from the repository to show its name.
 */
package com.ibm.team.internal.filesystem.ui.views.search.snapshot;

import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public final class SnapshotSearchCriteria extends AbstractSearchInput<SnapshotWrapper> {
    /**
     * Each constant is created with new String, so it is a distinct object from any equal literal
     * and can be told apart by reference.
     */
    public static final Object TYPE_STREAM = new String("Stream"); //$NON-NLS-1$
    public static final Object TYPE_WORKSPACE = new String("Repository Workspace"); //$NON-NLS-1$
    public static final Object TYPE_ANY = new String("Any"); //$NON-NLS-1$
    
    private String nameContains;
    private IWorkspaceHandle snapshotOwner;

    private ITeamRepository repository;
    
    private IConnectedProjectAreaRegistry registry;

    public SnapshotSearchCriteria(ITeamRepository repository) {
        this(repository, ConnectedProjectAreaRegistry.getDefault());
    }

    public SnapshotSearchCriteria(ITeamRepository repository, IConnectedProjectAreaRegistry registry) {
        // Defaults to an empty name prefix and a null owner, which matches snapshots of any owner.
        this(repository, registry, "", //$NON-NLS-1$
                null);
    }

    public SnapshotSearchCriteria(ITeamRepository repository, IConnectedProjectAreaRegistry registry, String nameContains, IWorkspaceHandle snapshotOwner) {
        this.repository = repository;
        this.registry = registry;
        this.nameContains = nameContains;
        this.snapshotOwner = snapshotOwner;
    }

    /**
     * Return a new object with the specified snapshotOwner. A null snapshotOwner means any owner.
     */
    public SnapshotSearchCriteria withOwnedBy(IWorkspaceHandle snapshotOwner) {
    	SnapshotSearchCriteria result = copy();
        result.snapshotOwner = snapshotOwner;
        return result;
    }

    /**
     * Returns a copy whose name filter is the given text. The query later passes this text on as
     * the partial name of the baseline set search.
     */
    public SnapshotSearchCriteria startsWith(String startsWith) {
    	SnapshotSearchCriteria result = copy();
        result.nameContains = startsWith;
        return result;
    }

    public SnapshotSearchCriteria withRepository(ITeamRepository repository) {
        // Only this setter rejects null. The constructors accept a null repository.
        if (repository == null) {
            throw new IllegalArgumentException("Repository should not be null"); //$NON-NLS-1$
        }
        SnapshotSearchCriteria result = copy();
        result.repository = repository;
        return result;
    }

    public ITeamRepository getRepository() {
        return repository;
    }

    public SnapshotSearchCriteria copy() {
        return new SnapshotSearchCriteria(repository, registry, nameContains, snapshotOwner);
    }

    public String getStartsWith() {
        // A null prefix can arrive through the four-argument constructor or through startsWith. It
        // is replaced by an empty string and stored, so this getter, and the query that reads it,
        // never return null.
        if (null == nameContains) {
            nameContains = ""; //$NON-NLS-1$
        }
        return nameContains;
    }

    /**
     * The title is built in layers. For example, prefix "rel" with no owner binds the snapshot
     * noun into the name-starts-with phrase, wraps that in the any-owner phrase, and finally wraps
     * it in the on-repository phrase with the repository label.
     */
    public String getSearchName(IProgressMonitor monitor) throws TeamRepositoryException {
        String searchName = Messages.SnapshotSearchCriteria_snapshotNoun;
        String startsWith = getStartsWith();        
        if (!startsWith.equals("")) { //$NON-NLS-1$
            searchName = NLS.bind(Messages.SnapshotSearchCriteria_nameStartsWithPhrase, searchName, startsWith);
        }
        if (null == getSnapshotOwner()) {
            searchName = NLS.bind(Messages.SnapshotSearchCriteria_anyOwnerPhrase, searchName);
        }
        else {
            searchName = NLS.bind(Messages.SnapshotSearchCriteria_particularOwnerPhrase, searchName, computeOwnerName(monitor));
        }
        searchName = NLS.bind(Messages.AbstractSearchInput_searchNameOnRepository, searchName, RepositoryUtils.getLabel(repository));
        return searchName;
    }

    private String computeOwnerName(IProgressMonitor monitor) throws TeamRepositoryException {
        // Fetches the current state of the owner handle. If the item returned is not a workspace,
        // the unknown-owner phrase is used instead of a name.
        IItem item  = RepoFetcher.fetchCurrent(getRepository(), ItemId.create(snapshotOwner), monitor);
        if (item instanceof IWorkspace) {
            IWorkspace workspace = (IWorkspace)item;
            return workspace.getName();
        }
        return Messages.SnapshotSearchCriteria_unknownOwnerPhrase;
    }

    public ISetWithListeners<SnapshotWrapper> getQuery(IOperationRunner runner, boolean lazyUpdates) {
        // When lazyUpdates is true, auto-update is turned off on the new query; when it is false,
        // auto-update is turned on.
        SnapshotSearchQuery result = new SnapshotSearchQuery(repository, runner, this, registry);
        result.setAutoUpdate(!lazyUpdates);
        return result;
    }

    public IWorkspaceHandle getSnapshotOwner() {
        return snapshotOwner;
    }

    public IItemType getItemType() {
        return IBaselineSet.ITEM_TYPE;
    }
}
