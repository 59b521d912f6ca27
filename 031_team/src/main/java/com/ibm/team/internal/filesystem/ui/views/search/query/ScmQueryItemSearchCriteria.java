/*
 * Holds the settings for a search over SCM query items: the repository, a project-area registry, a
 * numeric query type, an owner id and a name filter. The with methods never change the receiver.
 * Each one copies it through copy() and changes one field on the copy, so a criteria can be passed
 * around and varied without side effects. getSearchName builds a display title from these settings
 * and goes to the repository only when an owner is set. getQuery hands this instance to a new
 * ScmQueryItemSearchQuery, which reads the type, name and owner back when it fetches and filters.
 */
package com.ibm.team.internal.filesystem.ui.views.search.query;

import com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.dto.ISearchCriteria;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Represents the criteria for an SCM query search
 */
public final class ScmQueryItemSearchCriteria extends AbstractSearchInput<QueryItemWrapper> {
	
    private ITeamRepository fRepository; 
    
    private ItemId<? extends IAuditable> fOwner;

    private int fQueryType;
    
    private String fName;
    
    private IConnectedProjectAreaRegistry fRegistry;
    
    public ScmQueryItemSearchCriteria(ITeamRepository repository, IConnectedProjectAreaRegistry registry) {
    	// Type 0 and a null contributor id are the "no restriction" values: the query treats type
    	// 0 as any type, and a null owner as any visible owner. The name stays null, so no name
    	// filter applies.
    	this(repository, registry, 0, ItemId.getNullItem(IContributor.ITEM_TYPE), null);
    }

	public ScmQueryItemSearchCriteria(ITeamRepository repository, IConnectedProjectAreaRegistry registry, int queryType,
			ItemId<? extends IAuditable> owner,  String name) {
		super();
		// Only the repository is checked. The registry may be null, and the owner must be a
		// non-null ItemId, because getSearchName calls isNull() on it.
		if (repository == null) {
			throw new IllegalArgumentException(Messages.ScmQuerySearchCriteria_REPO_CANNOT_BE_NULL_MSG);
		}
		fRepository = repository;
		fRegistry = registry;
		fQueryType = queryType;
		fOwner = owner;
		fName = name;
	}
	
	public ScmQueryItemSearchCriteria withRepository(ITeamRepository repository) {
		if (repository == null) {
			throw new IllegalArgumentException(Messages.ScmQuerySearchCriteria_REPO_CANNOT_BE_NULL_MSG);
		}
		// The change is made on the copy, so the receiver keeps its old repository.
		ScmQueryItemSearchCriteria result = copy();
		result.fRepository = repository;
		return result;
	}
	
	public ScmQueryItemSearchCriteria withType(int queryType) {
		ScmQueryItemSearchCriteria result = copy();
		result.fQueryType = queryType;
		return result;
	}
	
	public ScmQueryItemSearchCriteria withOwner(ItemId<? extends IAuditable> owner) {
		ScmQueryItemSearchCriteria result = copy();
		result.fOwner = owner;
		return result;
	}
	
	public ScmQueryItemSearchCriteria withName(String name) {
		ScmQueryItemSearchCriteria result = copy();
		result.fName = name;
		return result;
	}

	@Override
	public ITeamRepository getRepository() {
		return fRepository;
	}
	
	public int getType() {
		return fQueryType;
	}
	
	public ItemId<? extends IAuditable> getOwner() {
		return fOwner;
	}
	
	public String getName() {
		return fName;
	}
	
	public ScmQueryItemSearchCriteria copy() {
		ScmQueryItemSearchCriteria result = new ScmQueryItemSearchCriteria(fRepository, fRegistry, fQueryType, fOwner, fName);
		// The constructor does not carry the base class's result limit or its preference binding,
		// so both are copied here; without this, a criteria made by a with method would lose them.
		result.setMaxResults(getMaxResults());
		result.setMaxResultPreference(preferenceStore, maxResultKey);
		return result;
	}

	@Override
	public String getSearchName(IProgressMonitor monitor) throws TeamRepositoryException {
		// Types map to titles as 1 baseline, 2 snapshot, 3 change set, 4 component and 5
		// workspace. Any other value, including 0, keeps the default title.
		String queryName = Messages.ScmQuerySearchCriteria_DEFAULT_QUERY_NAME;
		if (1 == getType()) {
			queryName = Messages.ScmQuerySearchCriteria_BASELINE_QUERY_NAME;
		} else if (3 == getType()) {
			queryName = Messages.ScmQuerySearchCriteria_CHANGE_SET_QUERY_NAME;
		} else if (4 == getType()) {
			queryName = Messages.ScmQuerySearchCriteria_COMPONENT_QUERY_NAME;
		} else if (2 == getType()) {
			queryName = Messages.ScmQuerySearchCriteria_SNAPSHOT_QUERY_NAME;
		} else if (5 == getType()) {
			queryName = Messages.ScmQuerySearchCriteria_WORKSPACE_QUERY_NAME;
		}
		// An empty name is treated like null and adds nothing. For type 5 with name "nightly", the
		// workspace title and "nightly" are bound into the QUERY_CALLED message.
		if (getName() != null && !getName().equals("")) { //$NON-NLS-1$
			queryName = NLS.bind(Messages.ScmQuerySearchCriteria_QUERY_CALLED, queryName, getName());
		}
		// A null owner needs no fetch. Any other owner costs a repository round trip in
		// computeOwnerName, and a failure there propagates out of getSearchName.
		if (getOwner().isNull()) {
			return NLS.bind(Messages.ScmQuerySearchCriteria_QUERY_NAME_NO_OWNER, queryName);
		}
		return NLS.bind(Messages.ScmQuerySearchCriteria_QUERY_NAME_WITH_OWNER, queryName, computeOwnerName(monitor));
	}
	
	private String computeOwnerName(IProgressMonitor monitor) throws TeamRepositoryException {
		IItem item = RepoFetcher.fetchCurrent(getRepository(), fOwner, monitor);
		// Only process areas and contributors have names used here; a fetched item of any other
		// kind gets the unknown-owner text.
		if (item instanceof IProcessArea) {
			IProcessArea processArea = (IProcessArea)item;
			return processArea.getName();
		} else if (item instanceof IContributor) {
			IContributor contributor = (IContributor)item;
			return contributor.getName();
		}
		return Messages.ScmQuerySearchCriteria_UNKNOWN_OWNER_TYPE;
	}

	public ISetWithListeners<QueryItemWrapper> getQuery(IOperationRunner runner) {
		// Not lazy, so the returned query is created with auto-update turned on.
		return getQuery(runner, false);
	}
	
	@Override
	public ISetWithListeners<QueryItemWrapper> getQuery(IOperationRunner operationRunner,
			boolean isLazyCollection) {
		// Each call builds a new query that shares this criteria instance rather than a copy.
		ScmQueryItemSearchQuery result = new ScmQueryItemSearchQuery(fRepository, operationRunner, this, fRegistry);
		result.setAutoUpdate(!isLazyCollection);
		return result;
	}

	@Override
	public boolean isEquivalentTo(ISearchCriteria searchCriteria) {
		// Returns false for every argument, including an identical criteria.
		return false;
	}

	@Override
	public boolean isEquivalentTo(AbstractSearchInput currentInput) {
		return false;
	}

}
