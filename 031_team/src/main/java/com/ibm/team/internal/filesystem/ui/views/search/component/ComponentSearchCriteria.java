/*
 * Holds the filter for a component search (a repository, a name prefix and an optional owner) and
 * turns it into a live result set, a display title, or the server-side search criteria object.
 * Instances behave as values: the with and startsWith methods return modified copies made by
 * copy() and leave the original unchanged. createFromSearchCriteria and
 * getEquivalentSearchCriteria convert between this class and IComponentSearchCriteria, and the two
 * isEquivalentTo methods compare against either form. A null-item owner and an empty name mean no
 * filter on that field.
 */
package com.ibm.team.internal.filesystem.ui.views.search.component;

import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.dto.ISearchCriteria;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Criteria for selecting components to be used by a set.
 * 
 * 
 */
public final class ComponentSearchCriteria extends	AbstractSearchInput<ComponentWrapper> {
	/**
	 * The shorter constructors and createFromSearchCriteria set this to a null item rather than
	 * null when no owner is given; the null item stands for any owner.
	 */
	private ItemId<? extends IAuditable> ownedBy;

	/**
	 * Used as a name prefix (see getStartsWith); isAllComponents calls equals on it, so it must
	 * not be null there.
	 */
	private String nameContains;
	private ITeamRepository repository;
	private IConnectedProjectAreaRegistry registry;
    /**
     * Each constant is built with new String, so it is its own object, distinct by identity from
     * any equal string literal.
     */
    public static final Object TYPE_STREAM = new String("Stream"); //$NON-NLS-1$
	public static final Object TYPE_WORKSPACE = new String("Repository Workspace"); //$NON-NLS-1$
	public static final Object TYPE_ANY = new String("Any"); //$NON-NLS-1$
	
	/**
	 * Only the first entry of the owner list is used, and only if it is non-null: owners [A, B]
	 * give a criteria owned by A, while [null, B] gives no owner filter. A null searchCriteria
	 * yields the empty-name, any-owner criteria.
	 */
	public static ComponentSearchCriteria createFromSearchCriteria(ITeamRepository repository, IConnectedProjectAreaRegistry registry,IComponentSearchCriteria searchCriteria) {
		String startsWith = ""; //$NON-NLS-1$
		ItemId<? extends IAuditable> owner = ItemId.getNullItem(IContributor.ITEM_TYPE);
		
		if (searchCriteria != null) {
			if (searchCriteria.getPartialName() != null) {
				startsWith = searchCriteria.getPartialName();
			}	
			List<IAuditableHandle> owners = searchCriteria.getFilterByOwnerOptional();
			if (owners != null && owners.size() > 0 && owners.get(0) != null) {
			    owner = ItemId.create(owners.get(0));
			}
		}
		ComponentSearchCriteria componentSearchCriteria = new ComponentSearchCriteria(repository, registry, startsWith, owner);
		return componentSearchCriteria;
	}
    
    /**
     * Construct a ComponentSearchCriteria for the given repository
     * 
     * @param repository
     */
    public ComponentSearchCriteria(ITeamRepository repository) {
        this(repository, null);
    }

    /**
     * Construct a ComponentSearchCriteria for the given repository
     * 
     * @param repository
     * @param registry
     */
    public ComponentSearchCriteria(ITeamRepository repository, IConnectedProjectAreaRegistry registry) {
        this(repository, registry, "", ItemId.getNullItem(IContributor.ITEM_TYPE)); //$NON-NLS-1$
    }

    /**
     * Constructor
     * 
     * @param repository
     * @param registry
     * @param nameContains
     * @param ownedBy
     */
    public ComponentSearchCriteria(ITeamRepository repository,
			IConnectedProjectAreaRegistry registry, String nameContains,
			ItemId<? extends IAuditable> ownedBy) {
		this.nameContains = nameContains;
		this.ownedBy = ownedBy;
		this.repository = repository;
		this.registry = registry;
	}

    /**
     * @param ownedBy
     * @return A new query with a different 'ownedBy' value
     */
    public ComponentSearchCriteria withOwnedBy(ItemId<? extends IAuditable> ownedBy) {
        // copy() carries over repository, registry, name and max results, so only the owner
        // differs from this instance.
        ComponentSearchCriteria result = copy();
        result.ownedBy = ownedBy;
        return result;
    }

	/**
     * @param name
     * @return a new query with a different 'startsWith' value
     */
    public ComponentSearchCriteria startsWith(String name) {
		ComponentSearchCriteria result = copy();
		result.nameContains = name;
		return result;
	}

	public ComponentSearchCriteria withRepository(ITeamRepository repository) {
		// Null is rejected here, unlike in the constructors, which accept any repository.
		if (repository ==null) {
			throw new IllegalArgumentException("Repository should not be null"); //$NON-NLS-1$
		}
		ComponentSearchCriteria result = copy();
		result.repository = repository;
		return result;
	}
    
    public ITeamRepository getRepository() {
        return repository;
    }
    
	public ComponentSearchCriteria copy() {
		ComponentSearchCriteria criteria = new ComponentSearchCriteria(repository, registry, nameContains, ownedBy);
		// Max results live in the superclass and are not a constructor argument, so they are
		// copied separately; without this line every copy would fall back to the default limit.
		criteria.setMaxResults(getMaxResults());
		return criteria;
	}

	public String getSearchName(IProgressMonitor monitor) throws TeamRepositoryException {
		// The unfiltered case gets a short title naming only the noun and the repository, with no
		// prefix or owner phrase.
		if (isAllComponents()) {
			return NLS.bind(Messages.AbstractSearchInput_searchNameOnRepository, 
					Messages.ComponentSearchCriteria_componentsNoun, 
					RepositoryUtils.getLabel(repository));
		}
		String workspaceName = Messages.ComponentSearchCriteria_componentsNoun;

		// The title is built by nesting message bindings. With prefix "core" and a set owner, the
		// noun is wrapped first in the starts-with phrase, then in the particular-owner phrase,
		// then in the repository phrase. With no prefix, the starts-with step is skipped.
		if (!getStartsWith().equals("")) { //$NON-NLS-1$
			workspaceName = NLS.bind(Messages.ComponentSearchCriteria_nameStartsWithPhrase, workspaceName, getStartsWith());
		}

		
		if (getOwnedBy().isNull()) {
			workspaceName = NLS.bind(Messages.ComponentSearchCriteria_componentWithAnyOwnerPhrase, workspaceName);
		} else {
			// Resolving the owner name fetches the item from the repository, so this branch can
			// block and can throw TeamRepositoryException.
			workspaceName = NLS.bind(Messages.ComponentSearchCriteria_componentWithParticularOwnerPhrase, workspaceName, computeOwnerName(monitor));
		}
		return NLS.bind(Messages.AbstractSearchInput_searchNameOnRepository, workspaceName,
				RepositoryUtils.getLabel(repository));
	}

	private String computeOwnerName(IProgressMonitor monitor) throws TeamRepositoryException {
		// Owners may be process areas or contributors; any other fetched item, including null,
		// falls back to the unknown-owner message.
		IItem item = RepoFetcher.fetchCurrent(getRepository(), ownedBy, monitor);
		if (item instanceof IProcessArea) {
			IProcessArea processArea = (IProcessArea)item;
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
	
	public ISetWithListeners<ComponentWrapper> getQuery(IOperationRunner runner, boolean lazyUpdates) {
	    // Each call builds a new query object. Passing lazyUpdates true turns auto-update off, and
	    // the one-argument form keeps it on.
	    ComponentSearchQuery result = new ComponentSearchQuery(repository, runner, this, registry);
	    result.setAutoUpdate(!lazyUpdates);
	    return result;
	}

	
	public ItemId<? extends IAuditable> getOwnedBy() {
		return ownedBy;
	}
    
    /**
     * @return Returns true if this is the criteria that selects all components
     *         on the given repository
     */
    public boolean isAllComponents() {
        // True only when both filters hold their empty values: an empty name and a null-item
        // owner.
        if (nameContains.equals("") && ownedBy.isNull()) { //$NON-NLS-1$
            return true;
        }
        return false;
    }
	
	public String getStartsWith() {
		return nameContains;
	}

    /**
     * Compares against the server-side form. The name prefix is checked against the other's
     * partial name with null-aware equality, and owner filters are not compared.
     */
    public boolean isEquivalentTo(ISearchCriteria criteria) {
        if (!(criteria instanceof IComponentSearchCriteria)) {
            return false;
        }
        IComponentSearchCriteria other = (IComponentSearchCriteria) criteria;
     // repositories
        ITeamRepository thisRepo= getRepository();
        ITeamRepository otherRepo = getRepository();
        if ((thisRepo == null && otherRepo != null) || 
            (thisRepo != null && otherRepo == null) || 
            (thisRepo != null && otherRepo != null && !thisRepo.equals(otherRepo))) {
            return false;
        }
        // startsWith
        String thisStartsWith = getStartsWith();
        String otherStartsWith = other.getPartialName();
        if ((thisStartsWith == null && otherStartsWith != null) ||
            (thisStartsWith != null && otherStartsWith == null) ||
            (thisStartsWith != null && otherStartsWith != null && !thisStartsWith.equals(otherStartsWith))) {
            return false;
        }
        return true;
    }
	
    /**
     * Two UI criteria are equivalent when repository, owner and name prefix are each equal or both
     * null; max results and registry are not compared.
     */
    public boolean isEquivalentTo(AbstractSearchInput criteria) {
        if (!(criteria instanceof ComponentSearchCriteria)) {
            return false;
        }
        ComponentSearchCriteria other = (ComponentSearchCriteria) criteria;
        // repositories
        ITeamRepository thisRepo= getRepository();
        ITeamRepository otherRepo = other.getRepository();
        if ((thisRepo == null && otherRepo != null) || 
            (thisRepo != null && otherRepo == null) || 
            (thisRepo != null && otherRepo != null && !thisRepo.equals(otherRepo))) {
            return false;
        }
        // ownedBy
        ItemId<? extends IAuditable> thisOwner = getOwnedBy();
        ItemId<? extends IAuditable> otherOwner = other.getOwnedBy();
        if ((thisOwner == null && otherOwner != null) ||
            (thisOwner != null && otherOwner == null) ||
            (thisOwner != null && otherOwner != null && !thisOwner.equals(otherOwner))) {
            return false;
        }
        // startsWith
        String thisStartsWith = getStartsWith();
        String otherStartsWith = other.getStartsWith();
        if ((thisStartsWith == null && otherStartsWith != null) ||
            (thisStartsWith != null && otherStartsWith == null) ||
            (thisStartsWith != null && otherStartsWith != null && !thisStartsWith.equals(otherStartsWith))) {
            return false;
        }
        return true;
    }

	/**
	 * Inverse of createFromSearchCriteria. A null name leaves the partial name unset, and a null
	 * or null-item owner adds nothing to the owner filter list, so an any-owner criteria converts
	 * to one with no owner filter.
	 */
	public static IComponentSearchCriteria getEquivalentSearchCriteria(
			ComponentSearchCriteria uiSearchCriteria) {
		IComponentSearchCriteria componentSearchCriteria = IComponentSearchCriteria.FACTORY.newInstance();
		if (uiSearchCriteria.getStartsWith() != null) {
			componentSearchCriteria.setPartialName(uiSearchCriteria.getStartsWith());
		}
		ItemId<? extends IAuditable> searchCriteriaOwner = uiSearchCriteria.getOwnedBy();
		if (searchCriteriaOwner != null && !searchCriteriaOwner.isNull()) {
			componentSearchCriteria.getFilterByOwnerOptional().add((IAuditableHandle)searchCriteriaOwner.toHandle());
		}

		return componentSearchCriteria;
	}

}
