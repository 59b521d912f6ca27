/*
 * Holds the criteria for searching repository workspaces and streams and converts them to and from
 * the repository's IWorkspaceSearchCriteria DTO. createFromSearchCriteriaDTO reads a DTO into a
 * new instance, and asSearchCriteriaDTO builds a DTO back from an instance. The equivalence checks
 * also compare through that DTO form. The with methods return modified copies made by copy().
 * getQuery hands the criteria, repository and registry to a PlaceSearchQuery, and getSearchName
 * builds a readable label, which may need a repository fetch to name the owner.
 */
package com.ibm.team.internal.filesystem.ui.views.search.workspace;

import com.ibm.team.filesystem.ide.ui.internal.views.CustomAttributeEntry;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IComponentFilter;
import com.ibm.team.scm.common.dto.ICustomAttributeSearchFilter;
import com.ibm.team.scm.common.dto.ISearchCriteria;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.dto.NameFilter;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * The data object passed into a {@link PlaceSearchQuery}
 *
 */
public final class PlaceSearchCriteria extends WorkspaceSearchInput {

    /**
     * Each constant is built with new String, so it is a distinct object; getSearchName and
     * asSearchCriteriaDTO compare type by identity (==), so only these exact objects select stream
     * or workspace, and any other object, even an equal string, counts as any kind.
     */
    public static final Object TYPE_STREAM = new String("Stream"); //$NON-NLS-1$
    public static final Object TYPE_WORKSPACE = new String("Repository Workspace"); //$NON-NLS-1$
    public static final Object TYPE_ANY = new String("Any"); //$NON-NLS-1$

    /*
     * This attribute is not saved to the workspace query DTO and so is not part of the identity
     * of the criteria. It is used by the UI classes to update themselves.
     */
    private IConnectedProjectAreaRegistry registry;
    /**
     * Required non-null only by withRepository; the constructors accept null here, and
     * isEquivalentTo(AbstractSearchInput) treats two null repositories as equal.
     */
    private ITeamRepository repository;

    private String nameOrPattern;
    private boolean ignoreCase = false;
    private Object type;
    /**
     * An ItemId whose isNull() is true means no owner filter; otherwise it may refer to a
     * contributor or a process area, as computeOwnerName shows.
     */
    private ItemId<? extends IAuditable> ownedBy;
    private IComponentHandle componentHandle;
    /**
     * Keyed by baseline item id, so the same baseline added twice is kept once;
     * asSearchCriteriaDTO uses it only when a component handle is set.
     */
    private Map<UUID,IBaselineHandle> baselines = new HashMap<UUID,IBaselineHandle>();
    /**
     * Keyed by attribute name, so each name holds at most one value and a later entry with the
     * same name replaces the earlier one.
     */
    private Map<String, CustomAttributeEntry> customAttributes = new HashMap<String, CustomAttributeEntry>();

    /**
     * Factory method create PlaceSearchCriteria from IWorkspaceSearchCriteria DTO.
     */
    public static PlaceSearchCriteria createFromSearchCriteriaDTO( ITeamRepository repository,
            IConnectedProjectAreaRegistry connectedProjectAreaRegistry, IWorkspaceSearchCriteria searchCriteria )
    {
        // These defaults are what a null DTO produces: empty name, any kind, no owner, no
        // component, no baselines and no custom attributes.
        String nameOrPattern = ""; //$NON-NLS-1$
        boolean ignoreCase = false;
        Object type = PlaceSearchCriteria.TYPE_ANY;
        // This default null owner has the team area item type, while the two-argument constructor
        // uses the contributor item type; both report isNull(), which is all the rest of this
        // class checks.
        ItemId<? extends IAuditable> owner = ItemId.getNullItem(ITeamArea.ITEM_TYPE);
        IComponentHandle component = null;
        Map<UUID,IBaselineHandle> baselines = new HashMap<UUID,IBaselineHandle>();
        Map<String,CustomAttributeEntry> customAttributes = new HashMap<String,CustomAttributeEntry>();

        if ( searchCriteria != null ) {

        	// name
            String exactName = searchCriteria.getExactName();
            String partialNameIgnoreCase = searchCriteria.getPartialNameIgnoreCase();
            NameFilter nameFilter = searchCriteria.getOptionalNameFilter();
            // The name forms are tried in order: exact name, then partial ignore-case name (which
            // also turns ignoreCase on), then a name filter's match pattern. If the DTO has
            // several, only the first non-null one is used.
            if ( exactName != null ) {
                nameOrPattern = exactName;
            } else if ( partialNameIgnoreCase != null ) {
                nameOrPattern = partialNameIgnoreCase;
                ignoreCase = true;
            } else if ( nameFilter != null ) {
                String matchPattern = nameFilter.getMatchPattern();
                if ( matchPattern != null ) {
                    nameOrPattern = matchPattern;
                }
            }

        	// workspace kind (2 = workspace, 1 = stream)
            if ( 2 == searchCriteria.getWorkspaceKind() ) {
            	// Any kind value other than 1 or 2 leaves type at TYPE_ANY.
            	type = TYPE_WORKSPACE;
            } else if ( 1 == searchCriteria.getWorkspaceKind() ) {
            	type = TYPE_STREAM;
            }

            // owner
            List<IAuditableHandle> owners = searchCriteria.getFilterByOwnerOptional();
            // Only the first owner in the list is kept; any further owners in the DTO are dropped.
            if ( owners != null && owners.size() > 0 ) {
                IAuditableHandle ownerHandle = (IAuditableHandle) owners.get(0);
                if ( ownerHandle != null )
                    owner = ItemId.create(ownerHandle);
            }

            // component/baseline filter
            IComponentFilter componentFilter = searchCriteria.getComponentFilter();
            if ( componentFilter != null ) {
            	component = componentFilter.getComponent();

            	Collection<IBaselineHandle> baselinesFromFilter = componentFilter.getBaselines();
            	// A baseline listed twice in the filter is stored once, because it is keyed by its
            	// item id.
            	for ( IBaselineHandle baselineHandle: baselinesFromFilter ) {
            		baselines.put(baselineHandle.getItemId(), baselineHandle);
            	}
            }

            // custom attributes
            List<ICustomAttributeSearchFilter> filterByCustomAttributeOptional = searchCriteria.getFilterByCustomAttributeOptional();
            if ( filterByCustomAttributeOptional != null ) {
                if ( !filterByCustomAttributeOptional.isEmpty() ) {
                    for (Iterator<ICustomAttributeSearchFilter> iterator = filterByCustomAttributeOptional.iterator(); iterator.hasNext();) {
                        ICustomAttributeSearchFilter customAttributeSearchFilter = iterator.next();
                        // If two filters share a name, the later one in the list wins.
                        CustomAttributeEntry customAttributeEntry = new CustomAttributeEntry(customAttributeSearchFilter.getName(), customAttributeSearchFilter.getStringValue());
                        customAttributes.put(customAttributeEntry.getName(), customAttributeEntry);
                    }
                }
            }

        }

        // The maps built above replace the constructor's empty maps outright instead of being
        // copied into them.
        PlaceSearchCriteria placeSearchCriteria = new PlaceSearchCriteria(repository, connectedProjectAreaRegistry, nameOrPattern, type, owner );
        placeSearchCriteria.setIgnoreCase(ignoreCase);
        placeSearchCriteria.setComponentHandle(component);
        placeSearchCriteria.baselines = baselines;
        placeSearchCriteria.customAttributes = customAttributes;
        return placeSearchCriteria;
    }

    /**
     * Starts with no registry, empty name, any kind and no owner.
     */
    public PlaceSearchCriteria(ITeamRepository repository)
    {
        this(repository, null);
    }

    public PlaceSearchCriteria(ITeamRepository repository, IConnectedProjectAreaRegistry connectedProjectAreaRegistry)
    {
        this(repository, connectedProjectAreaRegistry, "", PlaceSearchCriteria.TYPE_ANY, ItemId.getNullItem(IContributor.ITEM_TYPE)); //$NON-NLS-1$
    }

    /**
     * Sets only the five given values; ignoreCase stays false, component is null and both maps are
     * empty until set.
     */
    public PlaceSearchCriteria(ITeamRepository repository, IConnectedProjectAreaRegistry connectedProjectAreaRegistry, String nameOrPattern, Object type, ItemId<? extends IAuditable> ownedBy)
    {
        this.nameOrPattern = nameOrPattern;
        this.type = type;
        this.ownedBy = ownedBy;
        this.repository = repository;
        this.registry = connectedProjectAreaRegistry;
    }

    /**
     * Like the other with methods, returns a changed copy and leaves this instance as it was.
     */
    public PlaceSearchCriteria withType(Object type){
        PlaceSearchCriteria result = copy();
        result.type = type;
        return result;
    }

    public PlaceSearchCriteria withOwnedBy(ItemId<? extends IAuditable> ownedBy){
        PlaceSearchCriteria result = copy();
        result.ownedBy = ownedBy;
        return result;
    }

    public PlaceSearchCriteria withNameOrPattern(String nameOrPattern){
        PlaceSearchCriteria result = copy();
        result.nameOrPattern = nameOrPattern;
        return result;
    }

    /**
     * Returns the ignoreCase.
     * @return the ignoreCase
     */
    public boolean isIgnoreCase() {
    	return this.ignoreCase;
    }

    /**
     * Sets the ignoreCase.
     * @param ignoreCase the ignoreCase to set
     */
    public void setIgnoreCase(boolean ignoreCase) {
    	this.ignoreCase = ignoreCase;
    }

	/**
	 * Rejects null up front, so a copy made here always has a repository even if this instance had
	 * none.
	 */
	public PlaceSearchCriteria withRepository(ITeamRepository newRepository) {
		if (newRepository == null) {
			throw new IllegalArgumentException("Repository should not be null");
		}
		PlaceSearchCriteria result = copy();
		result.repository = newRepository;
		return result;
	}

	public ITeamRepository getRepository() {
		return repository;
	}

    /**
     * Returns a copy of this criteria.
     */
    public PlaceSearchCriteria copy()
	{
    	// The copy gets the same registry, so the UI keeps receiving updates.
    	PlaceSearchCriteria placeSearchCriteria = new PlaceSearchCriteria(repository, registry, nameOrPattern, type, ownedBy);
    	placeSearchCriteria.ignoreCase = ignoreCase;
    	placeSearchCriteria.setComponentHandle(componentHandle);
    	// The baselines map is shared by reference, not duplicated, so a change through
    	// getBaselines() on either the copy or this instance shows in both.
    	placeSearchCriteria.baselines = baselines;
    	// Custom attributes go into the copy's own new map, so adding or removing names on one
    	// does not affect the other; the entry objects themselves are shared.
    	for (Map.Entry<String,CustomAttributeEntry> entry : customAttributes.entrySet()) {
    		placeSearchCriteria.customAttributes.put(entry.getKey(), entry.getValue());
		}

		// Carries over the inherited result limit and its preference store and key, so the copy
		// caps results the same way.
		placeSearchCriteria.setMaxResults(this.getMaxResults());
		placeSearchCriteria.setMaxResultPreference(this.preferenceStore, this.maxResultKey);
        return placeSearchCriteria;
	}

    public String getNameOrPattern()
	{
    	return nameOrPattern;
	}

    public Object getType()
	{
    	return type;
	}

    /**
     * Builds the label in layers, each wrapping the previous text: the kind noun, then the name
     * phrase if a name is set, then the owner phrase, then the repository label. Example: stream
     * type, name "dev", no owner gives streams-only noun, bound into the name-starts-with phrase,
     * bound into the any-owner phrase, bound into the on-repository phrase.
     */
    public String getSearchName(IProgressMonitor monitor) throws TeamRepositoryException {
        String searchName = Messages.PlaceSearchCriteria_workspacesAndStreamsNoun;
        if (getType() == TYPE_STREAM)
            searchName = Messages.PlaceSearchCriteria_streamsOnlyNoun;
        else if (getType() == TYPE_WORKSPACE)
            searchName = Messages.PlaceSearchCriteria_workspacesOnlyNoun;

        if (!getNameOrPattern().equals("")) //$NON-NLS-1$
            searchName = NLS.bind(Messages.PlaceSearchCriteria_nameStartsWithTextPhrase, searchName, getNameOrPattern());

        // A specific owner needs computeOwnerName, which fetches the item from the repository and
        // can throw TeamRepositoryException.
        if (getOwnedBy().isNull())
            searchName = NLS.bind(Messages.PlaceSearchCriteria_workspaceWithAnyOwnerPhrase, searchName);
        else
            searchName = NLS.bind(Messages.PlaceSearchCriteria_workspaceWithParticularOwnerPhrase, searchName, computeOwnerName(monitor));

        searchName = NLS.bind(Messages.AbstractSearchInput_searchNameOnRepository, searchName, RepositoryUtils.getLabel(repository));

        return searchName;
    }

    private String computeOwnerName(IProgressMonitor monitor) throws TeamRepositoryException {
        // Fetches the current state of the owner item, so the label shows its present name.
        IItem item = RepoFetcher.fetchCurrent(getRepository(), ownedBy, monitor);
        if (item instanceof IProcessArea) {
            IProcessArea processArea = (IProcessArea)item;
            return processArea.getName();
        } else if (item instanceof IContributor) {
            IContributor contributor = (IContributor)item;
            return contributor.getName();
        }
        // Used for a null fetch result and for any item that is neither a process area nor a
        // contributor.
        return Messages.PlaceSearchCriteria_unknownOwnerTypeLabel;
    }

    public ISetWithListeners<AbstractPlaceWrapper> getQuery(IOperationRunner runner) {
        return getQuery(runner, false);
    }

    @Override
    public ISetWithListeners<AbstractPlaceWrapper> getQuery(IOperationRunner runner, boolean lazyUpdates) {
        // With lazyUpdates false the query updates automatically; with true it does not.
        PlaceSearchQuery result = new PlaceSearchQuery(repository, runner, this, registry);
        result.setAutoUpdate(!lazyUpdates);
        return result;
    }

    public ItemId<? extends IAuditable> getOwnedBy()
	{
    	return this.ownedBy;
	}

	/**
	 * Streams and repository workspaces share this one item type; type tells them apart.
	 */
	public IItemType getItemType() {
        return IWorkspace.ITEM_TYPE;
    }

	public IComponentHandle getComponentHandle() {
		return componentHandle;
	}

	public void setComponentHandle(IComponentHandle componentHandle) {
		this.componentHandle = componentHandle;
	}

	/**
	 * Returns the live map, so callers can add or remove baselines directly.
	 */
	public Map<UUID,IBaselineHandle> getBaselines() {
		return baselines;
	}

	/**
	 * Replaces any existing value under the same name.
	 */
	public void setCustomAttribute(String name, String newValue) {
		CustomAttributeEntry customAttributeEntry = new CustomAttributeEntry(name, newValue);
		customAttributes.put(customAttributeEntry.getName(), customAttributeEntry);
	}

    /**
     * Matches on name only, so the given entries' values do not matter, and names not present are
     * ignored.
     */
    public void removeCustomAttributes(
            Collection<CustomAttributeEntry> toRemove) {
        for (Iterator<CustomAttributeEntry> iterator = toRemove.iterator(); iterator
                .hasNext();) {
            CustomAttributeEntry customAttributeEntry = (CustomAttributeEntry) iterator
                    .next();
            customAttributes.remove(customAttributeEntry.getName());

        }
    }

    /**
     * Stores a new entry built from the given entry's name and value, not the given object itself.
     */
    public void addCustomAttribute(CustomAttributeEntry entry) {
        CustomAttributeEntry customAttributeEntry = new CustomAttributeEntry(entry.getName(), entry.getValue());
        customAttributes.put(customAttributeEntry.getName(), customAttributeEntry);
    }

    /**
     * The array's runtime type is CustomAttributeEntry[], in the map's iteration order.
     */
    public Object[] getCustomAttributesArray() {
        return customAttributes.values().toArray(new CustomAttributeEntry[customAttributes.size()]);
    }

    public Map<String, CustomAttributeEntry> getCustomAttributes() {
        return customAttributes;
    }

	@Override
	public boolean isEquivalentTo(ISearchCriteria otherCriteria) {
		// The repository is not compared here, only the DTO query criteria.
		if(!(otherCriteria instanceof IWorkspaceSearchCriteria)) {
			return false;
		}
		IWorkspaceSearchCriteria wsCriteria = (IWorkspaceSearchCriteria)otherCriteria;
		return wsCriteria.asQueryCriteria().sameAs(asSearchCriteriaDTO(this).asQueryCriteria());
	}

	@Override
	public boolean isEquivalentTo(AbstractSearchInput otherCriteria) {
		if(!(otherCriteria instanceof PlaceSearchCriteria)) {
			return false;
		}

		PlaceSearchCriteria otherUICriteria = (PlaceSearchCriteria)otherCriteria;

		/* Repository equality is important */
		ITeamRepository thisRepo = getRepository();
		// The repository check comes first because the DTO form holds no repository, so two
		// criteria that differ only in repository would otherwise match.
		ITeamRepository otherRepo = otherCriteria.getRepository();
		if (thisRepo == null) {
			if (otherRepo != null) {
				return false;
			}
		}
		else if (!thisRepo.equals(otherRepo)) {
			return false;
		}

		// Both sides are converted with the same method, so fields the DTO does not hold, such as
		// the registry, never affect the result.
		return asSearchCriteriaDTO(otherUICriteria).asQueryCriteria().sameAs(asSearchCriteriaDTO(this).asQueryCriteria());
	}

	public static IWorkspaceSearchCriteria asSearchCriteriaDTO(PlaceSearchCriteria searchCriteria) {
		IWorkspaceSearchCriteria searchCriteriaDTO = IWorkspaceSearchCriteria.FACTORY.newInstance();

		// set the name
		String nameOrPattern = searchCriteria.getNameOrPattern();
		// A null or empty name adds no name filter. A non-empty name is always written as a
		// partial name, so an exact name read by createFromSearchCriteriaDTO comes back as a
		// partial name.
		if (nameOrPattern != null && !nameOrPattern.equals("")) { //$NON-NLS-1$
			if(searchCriteria.isIgnoreCase()) {
				searchCriteriaDTO.setPartialNameIgnoreCase(nameOrPattern);
			} else {
				searchCriteriaDTO.setPartialName(nameOrPattern);
			}
		}

		// set the owner
		ItemId<? extends IAuditable> searchCriteriaOwner = searchCriteria.getOwnedBy();
		// Only one owner is ever written, matching the single owner kept when reading a DTO.
		if (searchCriteriaOwner != null && !searchCriteriaOwner.isNull()) {
			searchCriteriaDTO.getFilterByOwnerOptional().add(
					(IAuditableHandle) searchCriteriaOwner.toHandle());
		}

		// set workspace kind (1 = stream, 2 = workspace, 3 = either)
		Object type = searchCriteria.getType();
		// Kind 3 covers TYPE_ANY and any object that is not one of the two constants.
		if (type == PlaceSearchCriteria.TYPE_STREAM) {
			searchCriteriaDTO.setKind(1);
		} else if (type == PlaceSearchCriteria.TYPE_WORKSPACE) {
			searchCriteriaDTO.setKind(2);
		} else {
			searchCriteriaDTO.setKind(3);
		}

		// set the component and baselines
		IComponentHandle componentHandle = searchCriteria.getComponentHandle();
		Map<UUID, IBaselineHandle> baselines = searchCriteria.getBaselines();
		// Without a component, no component filter is set and any stored baselines are not
		// written.
		if (componentHandle != null) {
			IComponentFilter componentFilter = null;
			if (baselines != null && !baselines.isEmpty()) {
				componentFilter = IComponentFilter.FACTORY
						.containingComponentAtBaseline(componentHandle,
								baselines.values());
			} else {
				componentFilter = IComponentFilter.FACTORY
						.containingComponent(componentHandle);
			}
			searchCriteriaDTO.setComponentFilter(componentFilter);
		}

		// Custom attributes
		for (Map.Entry<String,CustomAttributeEntry> entry : searchCriteria.getCustomAttributes().entrySet()) {
			// Each stored attribute becomes its own filter entry in the DTO.
			searchCriteriaDTO.getFilterByCustomAttributeOptional().add(entry.getValue().asCustomAttributeSearchFilter());
		}

		return searchCriteriaDTO;
	}
}
