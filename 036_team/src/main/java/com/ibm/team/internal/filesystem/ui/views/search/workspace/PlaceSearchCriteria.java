/*
 * Holds a user's criteria for searching repository workspaces and streams, and converts it to and
 * from the IWorkspaceSearchCriteria DTO. createFromSearchCriteriaDTO reads a DTO into a new
 * instance, asSearchCriteriaDTO writes one back, and both isEquivalentTo methods compare the query
 * criteria of such DTOs. The with* methods return changed copies made by copy(), while the setters
 * change this instance in place. getSearchName builds a readable label, fetching the owner's name
 * when one is set. getQuery builds a PlaceSearchQuery over this criteria.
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
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public final class PlaceSearchCriteria extends WorkspaceSearchInput {

	/**
	 * Each kind is matched by identity (==) in getSearchName and asSearchCriteriaDTO; new String
	 * makes these distinct objects, so only these exact constants select a kind.
	 */
	public static final Object TYPE_STREAM = new String("Stream");//$NON-NLS-1$
	public static final Object TYPE_WORKSPACE = new String("Repository Workspace");//$NON-NLS-1$
	public static final Object TYPE_ANY = new String("Any");//$NON-NLS-1$

	/**
	 * Passed on to PlaceSearchQuery; it is null when the one-argument constructor is used.
	 */
	private IConnectedProjectAreaRegistry registry;
	/**
	 * An empty value means no name filter is written to the DTO.
	 */
	private String nameOrPattern = ""; //$NON-NLS-1$
	/**
	 * Chooses between the ignore-case and case-sensitive partial name filters in
	 * asSearchCriteriaDTO.
	 */
	private boolean ignoreCase = false;
	private Object type;
	/**
	 * A null item means any owner; getSearchName and asSearchCriteriaDTO both test isNull on it.
	 */
	private ItemId<? extends IAuditable> ownedBy;
	private ITeamRepository repository;
	private IComponentHandle componentHandle;
	/**
	 * Baselines keyed by item id; asSearchCriteriaDTO uses them only when componentHandle is set,
	 * and copy() gives the copy this same map.
	 */
	private Map<UUID, IBaselineHandle> baselines = new HashMap<UUID, IBaselineHandle>();
	/**
	 * Keyed by attribute name, so a later entry with the same name replaces the earlier one.
	 */
	private Map<String, CustomAttributeEntry> customAttributes = new HashMap<String, CustomAttributeEntry>();

	/**
	 * A null DTO yields an empty name, TYPE_ANY, a null team-area owner, no component and no
	 * attributes.
	 */
	public static PlaceSearchCriteria createFromSearchCriteriaDTO(ITeamRepository repository, IConnectedProjectAreaRegistry registry, IWorkspaceSearchCriteria searchCriteriaDTO) {
		String nameOrPattern = ""; //$NON-NLS-1$
		boolean ignoreCase = false;
		Object type = TYPE_ANY;
		ItemId<? extends IAuditable> owner = ItemId.getNullItem(ITeamArea.ITEM_TYPE);
		IComponentHandle component = null;
		Map<UUID, IBaselineHandle> baselines = new HashMap<UUID, IBaselineHandle>();
		Map<String, CustomAttributeEntry> customAttributes = new HashMap<String, CustomAttributeEntry>();
		if (searchCriteriaDTO != null) {
			String exactName = searchCriteriaDTO.getExactName();
			String partialNameIgnoreCase = searchCriteriaDTO.getPartialNameIgnoreCase();
			NameFilter nameFilter = searchCriteriaDTO.getOptionalNameFilter();
			// The name source has a fixed precedence: the exact name, then the ignore-case partial
			// name, then the name filter pattern. For example, a DTO with an exact name "a" and a
			// partial name "b" yields "a" with ignoreCase false.
			if (exactName != null) {
				nameOrPattern = exactName;
			} else if (partialNameIgnoreCase != null) {
				nameOrPattern = partialNameIgnoreCase;
				ignoreCase = true;
			} else if (nameFilter != null && nameFilter.getMatchPattern() != null) {
				nameOrPattern = nameFilter.getMatchPattern();
			}

			// workspace kind: 2 = repository workspace, 1 = stream
			if (2 == searchCriteriaDTO.getWorkspaceKind()) {
				type = TYPE_WORKSPACE;
			} else if (1 == searchCriteriaDTO.getWorkspaceKind()) {
				type = TYPE_STREAM;
			}
			// Only the first owner is kept; a list whose first element is null leaves the owner
			// unset.
			List<IAuditableHandle> owners = searchCriteriaDTO.getFilterByOwnerOptional();
			if (owners != null && owners.size() > 0 && owners.get(0) != null) {
				owner = ItemId.<IAuditable> create(owners.get(0));
			}

			// Baselines from the component filter are stored by item id, so a duplicate handle is
			// kept once.
			IComponentFilter componentFilter = searchCriteriaDTO.getComponentFilter();
			if (componentFilter != null) {
				component = componentFilter.getComponent();
				for (IBaselineHandle baselineHandle : componentFilter.getBaselines()) {
					baselines.put(baselineHandle.getItemId(), baselineHandle);
				}
			}

			// custom attributes
			List<ICustomAttributeSearchFilter> filterByCustomAttributeOptional = searchCriteriaDTO
					.getFilterByCustomAttributeOptional();
			// Each filter becomes a name/string-value entry; a repeated name keeps the last value.
			if (filterByCustomAttributeOptional != null && !filterByCustomAttributeOptional.isEmpty()) {
				for (ICustomAttributeSearchFilter customAttributeSearchFilter : filterByCustomAttributeOptional) {
					CustomAttributeEntry customAttributeEntry = new CustomAttributeEntry(customAttributeSearchFilter
							.getName(), customAttributeSearchFilter.getStringValue());
					customAttributes.put(customAttributeEntry.getName(), customAttributeEntry);
				}
			}
		}
		// Baselines and custom attributes are set directly on the fields, since the constructor
		// leaves them at their empty defaults.
		PlaceSearchCriteria placeSearchCriteria = new PlaceSearchCriteria(repository, registry, nameOrPattern, type, owner);
		placeSearchCriteria.setIgnoreCase(ignoreCase);
		placeSearchCriteria.setComponentHandle(component);
		placeSearchCriteria.baselines = baselines;
		placeSearchCriteria.customAttributes = customAttributes;
		return placeSearchCriteria;
	}

	/**
	 * Has no registry, an empty name, TYPE_ANY and a null contributor owner.
	 */
	public PlaceSearchCriteria(ITeamRepository repository) {
		this(repository, null);
	}

	public PlaceSearchCriteria(ITeamRepository repository, IConnectedProjectAreaRegistry registry) {
		this(repository, registry, "", TYPE_ANY, ItemId.getNullItem(IContributor.ITEM_TYPE)); //$NON-NLS-1$
	}

	/**
	 * The component handle, baselines, custom attributes and ignoreCase stay at their field
	 * defaults.
	 */
	public PlaceSearchCriteria(ITeamRepository repository, IConnectedProjectAreaRegistry registry,
			String nameOrPattern, Object type,
			ItemId<? extends IAuditable> ownedBy) {
		this.nameOrPattern = nameOrPattern;
		this.type = type;
		this.ownedBy = ownedBy;
		this.repository = repository;
		this.registry = registry;
	}

	/**
	 * This method and the other with* methods change only the copy, leaving this instance as it
	 * was.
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

	public PlaceSearchCriteria withNameOrPattern(String nameOrPattern) {
		PlaceSearchCriteria result = copy();
		result.nameOrPattern = nameOrPattern;
		return result;
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	/**
	 * Rejects null before copying, so a copy never gets a null repository this way.
	 */
	public PlaceSearchCriteria withRepository(ITeamRepository repository) {
		if (repository == null)
			throw new IllegalArgumentException("Repository should not be null");
		PlaceSearchCriteria result = copy();
		result.repository = repository;
		return result;
	}

	public ITeamRepository getRepository() {
		return repository;
	}

	/**
	 * The custom attribute map is rebuilt with the same entries, so adding or removing entries on
	 * the copy leaves this one alone. The baselines map is shared, and the max results and its
	 * preference store and key are carried over.
	 */
	public PlaceSearchCriteria copy() {
		PlaceSearchCriteria placeSearchCriteria = new PlaceSearchCriteria(repository, registry, nameOrPattern, type, ownedBy);
		placeSearchCriteria.ignoreCase = ignoreCase;
		placeSearchCriteria.setComponentHandle(componentHandle);
		placeSearchCriteria.baselines = baselines;
		for (Map.Entry<String, CustomAttributeEntry> entry : customAttributes.entrySet()) {
			placeSearchCriteria.customAttributes.put(entry.getKey(),entry.getValue());
		}
		placeSearchCriteria.setMaxResults(getMaxResults());
		placeSearchCriteria.setMaxResultPreference(preferenceStore, maxResultKey);
		return placeSearchCriteria;
	}

	public String getNameOrPattern() {
		return nameOrPattern;
	}

	public Object getType() {
		return type;
	}

	/**
	 * Wraps the label in layers: first the noun for the type, then the name phrase if a name is
	 * set, then the owner phrase, then the repository, then the custom attribute phrase. For
	 * example, a stream search for "dev" with an owner goes streams noun, then name phrase, then
	 * owner phrase, then repository label.
	 */
	public String getSearchName(IProgressMonitor monitor) throws TeamRepositoryException {
		String searchName = Messages.PlaceSearchCriteria_workspacesAndStreamsNoun;

		if (getType() == PlaceSearchCriteria.TYPE_STREAM)
			searchName = Messages.PlaceSearchCriteria_streamsOnlyNoun;
		else if (getType() == PlaceSearchCriteria.TYPE_WORKSPACE)
			searchName = Messages.PlaceSearchCriteria_workspacesOnlyNoun;

		if (!getNameOrPattern().equals("")) //$NON-NLS-1$
			searchName = NLS.bind(Messages.PlaceSearchCriteria_nameStartsWithTextPhrase, new String[] { searchName,
					getNameOrPattern() });

		// A set owner is looked up in the repository, so this step can block or throw
		// TeamRepositoryException.
		if (getOwnedBy().isNull())
			searchName = NLS.bind(Messages.PlaceSearchCriteria_workspaceWithAnyOwnerPhrase, new String[] { searchName });
		else
			searchName = NLS.bind(Messages.PlaceSearchCriteria_workspaceWithParticularOwnerPhrase, new String[] {
					searchName, computeOwnerName(monitor) });

		searchName = NLS.bind(Messages.AbstractSearchInput_searchNameOnRepository, searchName, RepositoryUtils
				.getLabel(repository));
		
		if (!customAttributes.isEmpty())
			searchName = NLS.bind(Messages.AbstractSearchInput_filterByCustomAttributes,new String[]{searchName});
		
		return searchName;
	}

	/**
	 * Fetches the owner's current item and returns the name of a process area or contributor; any
	 * other item type gets the unknown-owner label.
	 */
	private String computeOwnerName(IProgressMonitor monitor) throws TeamRepositoryException {
		IItem item = RepoFetcher.fetchCurrent(getRepository(), ownedBy, monitor);
		if (item instanceof IProcessArea) {
			IProcessArea processArea = (IProcessArea) item;
			return processArea.getName();
		} else if (item instanceof IContributor) {
			IContributor contributor = (IContributor) item;
			return contributor.getName();
		}
		return Messages.PlaceSearchCriteria_unknownOwnerTypeLabel;
	}

	@SuppressWarnings("rawtypes")
	public ISetWithListeners<AbstractPlaceWrapper> getQuery(IOperationRunner runner) {
		// Defaults to auto-updating results.
		return getQuery(runner, false);
	}
		
	@SuppressWarnings("rawtypes")
	public ISetWithListeners<AbstractPlaceWrapper> getQuery(IOperationRunner runner, boolean lazyUpdates) {
		PlaceSearchQuery result = new PlaceSearchQuery(repository, runner, this, registry);
		// With lazyUpdates true, the query does not auto-update.
		result.setAutoUpdate(!lazyUpdates);
		return result;
	}

	public ItemId<? extends IAuditable> getOwnedBy() {
		return ownedBy;
	}

	/**
	 * Returns the workspace item type whichever kind is selected, since streams and workspaces are
	 * searched as the same item type.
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

	public Map<UUID, IBaselineHandle> getBaselines() {
		return baselines;
	}

	/**
	 * Replaces any existing entry with the same name.
	 */
	public void setCustomAttribute(String name, String newValue) {
		CustomAttributeEntry customAttributeEntry = new CustomAttributeEntry(name, newValue);
		this.customAttributes.put(customAttributeEntry.getName(), customAttributeEntry);
	}

	/**
	 * Entries are removed by name only; their values are not compared.
	 */
	public void removeCustomAttributes(Collection<CustomAttributeEntry> toRemove) {
		for (CustomAttributeEntry customAttributeEntry : toRemove)
			this.customAttributes.remove(customAttributeEntry.getName());
	}

	/**
	 * Stores a new entry built from the name and value instead of the caller's object.
	 */
	public void addCustomAttribute(CustomAttributeEntry entry) {
		CustomAttributeEntry customAttributeEntry = new CustomAttributeEntry(entry.getName(), entry.getValue());
		this.customAttributes.put(customAttributeEntry.getName(), customAttributeEntry);
	}
	
	public Object[] getCustomAttributesArray() {
		return customAttributes.values().toArray(new CustomAttributeEntry[customAttributes.size()]);
	}
	
	/**
	 * Returns the live map, so callers' changes affect this criteria directly.
	 */
	public Map<String, CustomAttributeEntry> getCustomAttributes() {
		return customAttributes;
	}
	
	@Override
	public boolean isEquivalentTo(ISearchCriteria otherCriteria) {
		// Any criteria that is not a workspace search is never equivalent; the repository is not
		// compared in this overload.
		if (otherCriteria instanceof IWorkspaceSearchCriteria) {
			IWorkspaceSearchCriteria otherWSCriteria = (IWorkspaceSearchCriteria) otherCriteria;
			return otherWSCriteria.asQueryCriteria().sameAs(asSearchCriteriaDTO(this).asQueryCriteria());
		}
		return false;
	}

	@Override
	public boolean isEquivalentTo(AbstractSearchInput otherCriteria) {
		if (otherCriteria instanceof PlaceSearchCriteria) {
			PlaceSearchCriteria otherUICriteria = (PlaceSearchCriteria) otherCriteria;
			ITeamRepository thisRepo = getRepository();
			ITeamRepository otherRepo = otherCriteria.getRepository();
			// The repositories must both be null or be equal before the DTOs are compared.
			if (null == thisRepo) {
				if (null != otherRepo)
					return false;
			} else if (!thisRepo.equals(otherRepo))
				return false;
			return asSearchCriteriaDTO(otherUICriteria).asQueryCriteria().sameAs(
					asSearchCriteriaDTO(this).asQueryCriteria());
		}
		return false;
	}

	/**
	 * A null or empty name adds no name filter, and an unset owner adds no owner filter.
	 */
	public static IWorkspaceSearchCriteria asSearchCriteriaDTO(PlaceSearchCriteria searchCriteria) {
		IWorkspaceSearchCriteria searchCriteriaDTO = IWorkspaceSearchCriteria.FACTORY.newInstance();
		String nameOrPattern = searchCriteria.getNameOrPattern();
		if (nameOrPattern != null && !nameOrPattern.equals(""))
			if (searchCriteria.isIgnoreCase())
				searchCriteriaDTO.setPartialNameIgnoreCase(nameOrPattern);
			else
				searchCriteriaDTO.setPartialName(nameOrPattern);

		ItemId<? extends IAuditable> searchCriteriaOwner = searchCriteria.getOwnedBy();
		if (searchCriteriaOwner != null && !searchCriteriaOwner.isNull())
			searchCriteriaDTO.getFilterByOwnerOptional().add((IAuditableHandle) searchCriteriaOwner.toHandle());
		// Any object other than the two kind constants, including TYPE_ANY and null, maps to kind
		// 3.
		Object type = searchCriteria.getType();
		// kind: 1 = stream, 2 = repository workspace, 3 = both
		if (type == PlaceSearchCriteria.TYPE_STREAM)
			searchCriteriaDTO.setKind(1);
		else if (type == PlaceSearchCriteria.TYPE_WORKSPACE)
			searchCriteriaDTO.setKind(2);
		else
			searchCriteriaDTO.setKind(3);
		
		IComponentHandle componentHandle = searchCriteria.getComponentHandle();
		Map<UUID, IBaselineHandle> baselines = searchCriteria.getBaselines();
		// Without a component, the baselines are not written to the DTO; with both set, the filter
		// matches the component at those baselines.
		if (componentHandle != null) {
			IComponentFilter componentFilter = null;
			if (baselines != null && !baselines.isEmpty()) {
				componentFilter = IComponentFilter.FACTORY.containingComponentAtBaseline(componentHandle, baselines
						.values());
			} else {
				componentFilter = IComponentFilter.FACTORY.containingComponent(componentHandle);
			}
			
			searchCriteriaDTO.setComponentFilter(componentFilter);
		}
		
		// Each custom attribute entry becomes one optional custom attribute filter.
		for (Map.Entry<String, CustomAttributeEntry> entry : searchCriteria.getCustomAttributes().entrySet()) {
			searchCriteriaDTO.getFilterByCustomAttributeOptional().add(entry.getValue().asCustomAttributeSearchFilter());
		}

		return searchCriteriaDTO;
	}
}
