/*
 * Holds one component search: a name prefix, an owner id (the null item means any owner), the
 * repository to search and a project area registry. Every change goes through copy(), so a
 * criteria object is never altered after it is built. getSearchName builds the label shown for the
 * search. getQuery turns the criteria into a live ComponentSearchQuery.
 */
package com.ibm.team.internal.filesystem.ui.views.search.component;

import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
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

/** Immutable class. */
public final class ComponentSearchCriteria extends AbstractSearchInput<ComponentWrapper> {
	
    /**
     * Each constant is built with new String, so it has its own identity. A reference comparison
     * can therefore tell it apart from an equal string literal.
     */
    public static final Object TYPE_STREAM = new String("Stream"); //$NON-NLS-1$
    public static final Object TYPE_WORKSPACE = new String("Repository Workspace"); //$NON-NLS-1$
    public static final Object TYPE_ANY = new String("Any"); //$NON-NLS-1$


    /**
     * An empty string means no name filter. isAllComponents and getSearchName compare against
     * empty, so this must not be null.
     */
    private String nameContains;
	private ItemId<? extends IAuditable> ownedBy;
	private ITeamRepository repository;
	private IConnectedProjectAreaRegistry registry;
	

	public ComponentSearchCriteria(ITeamRepository repository) {
		this(repository, ConnectedProjectAreaRegistry.getDefault());
	}
	
	/**
	 * Defaults to no name filter and the null contributor item, which together make
	 * isAllComponents true.
	 */
	public ComponentSearchCriteria(ITeamRepository repository, IConnectedProjectAreaRegistry registry) {
		this(repository, registry, "", ItemId.getNullItem(IContributor.ITEM_TYPE)); //$NON-NLS-1$ 
	}

	public ComponentSearchCriteria(ITeamRepository repository, IConnectedProjectAreaRegistry registry, String nameContains, ItemId<? extends IAuditable> ownedBy) {
        this.nameContains = nameContains;
		this.ownedBy = ownedBy;
		this.repository = repository;
		this.registry = registry;
	}
	
	/**
	 * Each with-style method copies this object and changes one field on the copy, leaving this
	 * instance unchanged.
	 */
	public ComponentSearchCriteria withOwnedBy(ItemId<? extends IAuditable> ownedBy) {
		ComponentSearchCriteria result = this.copy();
		result.ownedBy = ownedBy;
		return result;
	}	

	public ComponentSearchCriteria startsWith(String name) {
		ComponentSearchCriteria result = this.copy();
		result.nameContains = name;
		return result;
	}
	
	/**
	 * A null repository is rejected here, but the constructors accept one.
	 */
	public ComponentSearchCriteria withRepository(ITeamRepository repository) {
		if (repository == null) {
			throw new IllegalArgumentException("Repository should not be null"); //$NON-NLS-1$
		}
		ComponentSearchCriteria result = this.copy();
		result.repository = repository;
		return result;
	}
	
	public ITeamRepository getRepository() {
		return repository;
	}
	
	public ComponentSearchCriteria copy() {
		return new ComponentSearchCriteria(repository, registry, nameContains, ownedBy);
	}

	public String getStartsWith() {
        return nameContains;	}
	
	/**
	 * Builds the label step by step. For example, with the prefix "ab" and a set owner, the
	 * components noun goes into the starts-with phrase, that result into the particular-owner
	 * phrase with the owner's name, and that into the repository phrase. With no prefix and no
	 * owner, the short all-components label is used.
	 */
	@Override
    public String getSearchName(IProgressMonitor monitor) throws TeamRepositoryException {
		if (this.isAllComponents()) {
			return NLS.bind(Messages.AbstractSearchInput_searchNameOnRepository, Messages.ComponentSearchCriteria_componentsNoun, RepositoryUtils.getLabel(repository));
		} else {
			String workspaceName = Messages.ComponentSearchCriteria_componentsNoun;

			if(!this.getStartsWith().equals("")){ //$NON-NLS-1$
				workspaceName = NLS.bind(Messages.ComponentSearchCriteria_nameStartsWithPhrase, workspaceName, this.getStartsWith());				
			}

			if(this.getOwnedBy().isNull()){
				workspaceName = NLS.bind(Messages.ComponentSearchCriteria_componentWithAnyOwnerPhrase, workspaceName);				
			} else {
				workspaceName = NLS.bind(Messages.ComponentSearchCriteria_componentWithParticularOwnerPhrase, workspaceName, computeOwnerName(monitor));		
			}

			return NLS.bind(Messages.AbstractSearchInput_searchNameOnRepository, workspaceName, RepositoryUtils.getLabel(repository));			
		}
	}
	
	/**
	 * Fetches the owner from the repository, which can throw or block, and uses its name if it is
	 * a process area or a contributor. Any other item type gets the unknown-owner text.
	 */
	private String computeOwnerName(IProgressMonitor monitor) throws TeamRepositoryException {
		IItem item = RepoFetcher.fetchCurrent(getRepository(), ownedBy, monitor);
		if (item instanceof IProcessArea) {
			IProcessArea processArea = (IProcessArea) item;
			return processArea.getName();
		} else if (item instanceof IContributor) {
			IContributor contributor = (IContributor) item;
			return contributor.getName();
		} else {
			return Messages.ComponentSearchCriteria_unknownOwner;
		}		
	}

    public ISetWithListeners<ComponentWrapper> getQuery(IOperationRunner runner) {
		return getQuery(runner, false);
	}

	/**
	 * Lazy updates switch auto update off. The default overload above passes false, so auto update
	 * stays on.
	 */
	@Override
    public ISetWithListeners<ComponentWrapper> getQuery(IOperationRunner runner, boolean lazyUpdates) {
		ComponentSearchQuery result = new ComponentSearchQuery(repository, runner, this, registry);
		result.setAutoUpdate(!lazyUpdates);
		return result;
	}

    public ItemId<? extends IAuditable> getOwnedBy() {
        return ownedBy;
    }
    
    public IItemType getItemType() {
        return IWorkspace.ITEM_TYPE;
    }

	/**
	 * True only when there is no name prefix and the owner is the null item.
	 */
	public boolean isAllComponents() {
		if (nameContains.equals("") && ownedBy.isNull()) {//$NON-NLS-1$ 
			return true;
		} else {
			return false;
		}		
	}
}
