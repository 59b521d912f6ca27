/*
 * Holds the settings of a workspace and stream search: name text, place type, owner, repository
 * and project area registry. The with methods return changed copies and leave the receiver as it
 * is. getSearchName builds a readable title by wrapping a type noun in successive message phrases,
 * and fetches the owner item to get its name. getQuery turns the criteria into a PlaceSearchQuery
 * on the same repository and registry.
 */
package com.ibm.team.internal.filesystem.ui.views.search.workspace;

import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * This is the search criteria for searching streams and workspaces.
 *
 */
public final class PlaceSearchCriteria extends WorkspaceSearchInput {
    /**
     * Each marker is a distinct String instance made with new String, and getSearchName compares
     * with ==. So only these objects match; an equal string literal would not.
     */
    public final static Object TYPE_STREAM = new String("Stream"); //$NON-NLS-1$
    public final static Object TYPE_WORKSPACE = new String("Repository Workspace"); //$NON-NLS-1$
    public final static Object TYPE_ANY = new String("Any"); //$NON-NLS-1$

    private String nameContains;
    /**
     * Any value other than TYPE_STREAM or TYPE_WORKSPACE is titled as both workspaces and streams.
     */
    private Object type;
    /**
     * A null id here means any owner.
     */
    private ItemId<? extends IAuditable> ownedBy;
    private ITeamRepository repository;
    private IConnectedProjectAreaRegistry registry;

    public PlaceSearchCriteria(ITeamRepository repository) {
        this(repository, ConnectedProjectAreaRegistry.getDefault());
    }

    public PlaceSearchCriteria(ITeamRepository repository, IConnectedProjectAreaRegistry registry) {
        // Defaults are an empty name, TYPE_ANY and a null contributor id, which means any owner.
        this(repository, registry, ""/*nameContains*/, TYPE_ANY/*type*/, ItemId.getNullItem(IContributor.ITEM_TYPE)/*ownedBy*/); //$NON-NLS-1$
    }

    /**
     * Nothing is checked here; withRepository is the only method that rejects a null argument.
     */
    public PlaceSearchCriteria(ITeamRepository repository, IConnectedProjectAreaRegistry registry,
            String nameContains, Object type, ItemId<? extends IAuditable> ownedBy) {
        super();
        this.nameContains = nameContains;
        this.type = type;
        this.ownedBy = ownedBy;
        this.repository = repository;
        this.registry = registry;
    }

    /**
     * Like the other with methods, it copies all fields and then replaces one, so the receiver is
     * unchanged.
     */
    public PlaceSearchCriteria withType(Object type) {
        PlaceSearchCriteria result = copy();
        result.type = type;
        return result;
    }

    public PlaceSearchCriteria withOwnedBy(ItemId<? extends IAuditable> ownedBy) {
        PlaceSearchCriteria result = copy();
        result.ownedBy = ownedBy;
        return result;
    }

    public PlaceSearchCriteria withName(String name) {
        PlaceSearchCriteria result = copy();
        result.nameContains = name;
        return result;
    }

    public PlaceSearchCriteria withRepository(ITeamRepository repository) {
        // The check runs before copying, so a null argument produces no new object.
        if (repository == null) {
            throw new IllegalArgumentException(
                    "Repository should not be null"); //$NON-NLS-1$
        }
        PlaceSearchCriteria result = copy();
        result.repository = repository;
        return result;
    }

    @Override
    public ITeamRepository getRepository() {
        return repository;
    }

    public PlaceSearchCriteria copy() {
        // The copy passes on the same field references, such as the owner id and the registry.
        return new PlaceSearchCriteria(repository, registry, nameContains, type, ownedBy);
    }

    public String getNameContains() {
        return nameContains;
    }

    public Object getType() {
        return type;
    }

    @Override
    public String getSearchName(IProgressMonitor monitor) throws TeamRepositoryException {
        // Example: TYPE_STREAM, name "dev" and a null owner give the streams noun, then the
        // containing phrase bound to that noun and "dev", then the any-owner phrase, then the
        // repository phrase with the repository label.
        String searchName = Messages.PlaceSearchCriteria_workspacesAndStreamsNoun;
        if (getType() == TYPE_STREAM) {
            searchName = Messages.PlaceSearchCriteria_streamsOnlyNoun;
        } else if (getType() == TYPE_WORKSPACE){
            searchName = Messages.PlaceSearchCriteria_workspacesOnlyNoun;
        }
        // nameContains must not be null here, or equals cannot be called.
        if (!getNameContains().equals("")) { //$NON-NLS-1$
            searchName = NLS.bind(Messages.PlaceSearchCriteria_containingTextPhrase, searchName, getNameContains());
        }
        if (getOwnedBy().isNull()) {
            searchName = NLS.bind(Messages.PlaceSearchCriteria_workspaceWithAnyOwnerPhrase, searchName);
        } else {
            // Naming a particular owner fetches it from the repository, so building the title can
            // fail with TeamRepositoryException.
            searchName = NLS.bind(Messages.PlaceSearchCriteria_workspaceWithParticularOwnerPhrase, searchName, computeOwnerName(monitor));
        }
        searchName = NLS.bind(Messages.AbstractSearchInput_searchNameOnRepository, searchName, RepositoryUtils.getLabel(repository));
        return searchName;
    }

    private String computeOwnerName(IProgressMonitor monitor) throws TeamRepositoryException {
        // Uses the process area or contributor name when the fetched item is one of those; any
        // other item type gets the unknown-owner label.
        IItem item = RepoFetcher.fetchCurrent(getRepository(), ownedBy, monitor);
        if (item instanceof IProcessArea) {
            IProcessArea processArea = (IProcessArea) item;
            return processArea.getName();
        } else if(item instanceof IContributor) {
            IContributor contributor = (IContributor) item;
            return contributor.getName();
        }
        return Messages.PlaceSearchCriteria_unknownOwnerTypeLabel;
    }

    public ISetWithListeners<AbstractPlaceWrapper> getQuery(IOperationRunner runner) {
        // Same as passing lazyUpdates false, so the query updates automatically.
        return getQuery(runner, false);
    }

    @Override
    public ISetWithListeners<AbstractPlaceWrapper> getQuery(IOperationRunner runner, boolean lazyUpdates) {
        PlaceSearchQuery result = new PlaceSearchQuery(repository, runner, this, registry);
        // Auto update is the inverse of lazyUpdates.
        result.setAutoUpdate(!lazyUpdates);
        return  result;
    }

    public ItemId<? extends IAuditable> getOwnedBy() {
        return ownedBy;
    }

    public IItemType getItemType() {
        // Returns the workspace item type whatever the type field holds.
        return IWorkspace.ITEM_TYPE;
    }
}
