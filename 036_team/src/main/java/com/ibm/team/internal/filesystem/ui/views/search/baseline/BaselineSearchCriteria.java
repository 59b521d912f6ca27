/*
 * Holds a mutable set of baseline search conditions: component, creator, name or pattern, case
 * flag, modified-before/after dates and custom attributes keyed by name. It converts to and from
 * IBaselineSearchCriteria DTOs, and both equivalence checks compare the query criteria of those
 * DTOs. getQuery hands the criteria to a BaselineSearchQuery. getSearchName fetches the component
 * and creator from the repository to build a readable label. Setters return this so calls can be
 * chained; the custom-attribute methods are the exception.
 */
package com.ibm.team.internal.filesystem.ui.views.search.baseline;

import com.ibm.team.filesystem.ide.ui.internal.views.CustomAttributeEntry;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;
import com.ibm.team.scm.common.dto.ICustomAttributeSearchFilter;
import com.ibm.team.scm.common.dto.ISearchCriteria;
import com.ibm.team.scm.common.internal.dto.NameFilter;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class BaselineSearchCriteria extends AbstractSearchInput<BaselineWrapper> {
	private ITeamRepository repo;

	/**
	 * Starts as a null ItemId rather than Java null. Setters may still store Java null, so every
	 * reader checks both.
	 */
	private ItemId<IContributor> createdBy = ItemId.getNullItem(IContributor.ITEM_TYPE);
	private ItemId<IComponent> component = ItemId.getNullItem(IComponent.ITEM_TYPE);
	/**
	 * An empty string or null means no name filter, both in the label and in the DTO.
	 */
	private String nameOrPattern = "";
	private boolean ignoreCase = false;
	private Date modifiedBefore = null;
	private Date modifiedAfter = null;
	/**
	 * Keyed by attribute name, so adding an entry with an existing name replaces the earlier one.
	 */
	private Map<String, CustomAttributeEntry> customAttributes = new HashMap<String, CustomAttributeEntry>();

	private BaselineSearchCriteria(ITeamRepository repo) {
		super();
		this.repo = repo;
	}

	/**
	 * A null handle leaves the null ItemId in place. ignoreCase stays false and no custom
	 * attributes are set.
	 */
	private BaselineSearchCriteria(ITeamRepository repo, IComponentHandle componentHandle, String nameOrPattern,
            IContributorHandle creatorHandle, Date modifiedBefore, Date modifiedAfter, int maxResults) {
		super();
		this.repo = repo;
		if (componentHandle != null)
			this.component = new ItemId<IComponent>(componentHandle);
        if (creatorHandle != null)
            this.createdBy = new ItemId<IContributor>(creatorHandle);
        this.nameOrPattern = nameOrPattern;
        this.modifiedBefore = modifiedBefore;
        this.modifiedAfter = modifiedAfter;
        setMaxResults(maxResults);
    }

	public static BaselineSearchCriteria create(ITeamRepository repo) {
		return new BaselineSearchCriteria(repo);
	}
	
	/**
	 * The createdBefore and createdAfter arguments become the modifiedBefore and modifiedAfter
	 * fields.
	 */
	public static BaselineSearchCriteria create(ITeamRepository repo, IComponentHandle componentHandle, String nameOrPattern,
            IContributorHandle creatorHandle, Date createdBefore, Date createdAfter, int maxResults) {
		return new BaselineSearchCriteria(repo, componentHandle, nameOrPattern, creatorHandle, createdBefore,
                createdAfter, maxResults);
	}

	@Override
	public ISetWithListeners<BaselineWrapper> getQuery(IOperationRunner runner, boolean lazyUpdates) {
		return new BaselineSearchQuery(runner, this);
	}

	@Override
	public String getSearchName(IProgressMonitor monitor) throws TeamRepositoryException {
		Map<ItemId<IItem>, IItem> fetched = null;
		IContributor contributor = null;
        IComponent fetchedComponent = null;
        String searchName = Messages.BaselineSearchCriteria_baselinesNoun;
        // Both items are looked up from the fetched map by their ItemId keys.
        if (component != null && !component.isNull()) {
            if (createdBy != null && !createdBy.isNull())
                fetched = RepoFetcher.fetchCurrents(repo, monitor, new ItemId[] {createdBy, component});
            else
                fetched = RepoFetcher.fetchCurrents(repo, monitor, new ItemId[] {component});
            fetchedComponent = (IComponent) fetched.get(component);
        }
		if (nameOrPattern != null && !nameOrPattern.equals("")) //$NON-NLS-1$
			searchName = NLS.bind(Messages.BaselineSearchCriteria_nounNamePrefixTextPhrase, searchName, nameOrPattern);
        if (fetched != null) {
            if (fetchedComponent != null) {
                String componentName = (fetchedComponent == null) ? Messages.BaselineSearchCriteria_unknownComponentName
                        : fetchedComponent.getName();
                searchName = NLS.bind(Messages.BaselineSearchCriteria_nounBelongingToComponentPrase, searchName,
                        componentName);
            }
        }
		searchName = NLS.bind(Messages.AbstractSearchInput_searchNameOnRepository, searchName, RepositoryUtils
				.getLabel(repo));
		if (createdBy != null && !createdBy.isNull() && fetched != null) {
			contributor = (IContributor) fetched.get(createdBy);
			String contributorName = (contributor == null) ? Messages.BaselineSearchCriteria_unknownContributorName
					: contributor.getName();
			searchName = NLS.bind(Messages.BaselineSearchCriteria_nounCreatedByPhrase, searchName, contributorName);
		}
		DateFormat format = DateFormat.getDateInstance();
		// With both dates the phrase is filled as label, after-date, before-date. Dates use the
		// default locale's date format.
		if (modifiedBefore != null && modifiedAfter != null) {
			searchName = NLS.bind(Messages.BaselineSearchCriteria_nounCreatedBetweenDatesPhrase, new String[] {
					searchName, format.format(modifiedAfter), format.format(modifiedBefore) });
		} else if (modifiedBefore != null) {
			searchName = NLS.bind(Messages.BaselineSearchCriteria_nounCreatedBeforeDatePhrase, searchName, format
					.format(modifiedBefore));
		} else if (modifiedAfter != null) {
			searchName = NLS.bind(Messages.BaselineSearchCriteria_nounCreatedAfterDatePhrase, searchName, format
					.format(modifiedAfter));
		}
		// Only the presence of custom attributes is reported, not their names or values.
		if (!customAttributes.isEmpty()) {
			searchName = NLS.bind(Messages.AbstractSearchInput_filterByCustomAttributes, searchName);
		}
		return searchName;
	}

	public ITeamRepository getRepo() {
		return repo;
	}

	/**
	 * Returns null for both an unset (null ItemId) and a Java-null creator, so callers need only
	 * one null check.
	 */
	public IContributorHandle getCreatedByHandle() {
		if (createdBy != null && !createdBy.isNull()) {
			return (IContributorHandle) createdBy.toHandle();
		}
		return null;
	}

	public ItemId<IContributor> getCreatedBy() {
		return createdBy;
	}

	public ItemId<IComponent> getComponent() {
		return component;
	}

	public IComponentHandle getComponentHandle() {
		if (component != null && !component.isNull()) {
			return (IComponentHandle) component.toHandle();
		}
		return null;
	}

	public String getNameOrPattern() {
		return nameOrPattern;
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	public Date getModifiedBefore() {
		return modifiedBefore;
	}

	public Date getModifiedAfter() {
		return modifiedAfter;
	}

	public BaselineSearchCriteria setRepo(ITeamRepository repo) {
		this.repo = repo;
		return this;
	}

	public BaselineSearchCriteria setCreatedBy(ItemId<IContributor> createdBy) {
		this.createdBy = createdBy;
		return this;
	}

	public BaselineSearchCriteria setComponent(ItemId<IComponent> component) {
		this.component = component;
		return this;
	}

	/**
	 * Sets the same field that getNameOrPattern returns and that the DTO uses as the name filter.
	 */
	public BaselineSearchCriteria setFullText(String fullText) {
		this.nameOrPattern = fullText;
		return this;
	}

	public BaselineSearchCriteria setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
		return this;
	}

	public BaselineSearchCriteria setModifiedBefore(Date modifiedBefore) {
		this.modifiedBefore = modifiedBefore;
		return this;
	}

	public BaselineSearchCriteria setModifiedAfter(Date modifiedAfter) {
		this.modifiedAfter = modifiedAfter;
		return this;
	}

	@Override
	public ITeamRepository getRepository() {
		return repo;
	}

	public void setCustomAttribute(String name, String newValue) {
		CustomAttributeEntry customAttributeEntry = new CustomAttributeEntry(name, newValue);
		customAttributes.put(customAttributeEntry.getName(), customAttributeEntry);
	}

	/**
	 * Removal matches by name only, so an entry with the same name but a different value is still
	 * removed.
	 */
	public void removeCustomAttributes(Collection<CustomAttributeEntry> toRemove) {
		for (CustomAttributeEntry customAttributeEntry : toRemove) {
			customAttributes.remove(customAttributeEntry.getName());
		}
	}

	/**
	 * Stores a new entry built from the argument's name and value rather than the argument itself.
	 */
	public void addCustomAttribute(CustomAttributeEntry entry) {
		CustomAttributeEntry customAttributeEntry = new CustomAttributeEntry(entry.getName(), entry.getValue());
		customAttributes.put(customAttributeEntry.getName(), customAttributeEntry);
	}

	public Object[] getCustomAttributesArray() {
		// HashMap order, so the array order is unspecified.
		return (Object[]) customAttributes.values().toArray(new CustomAttributeEntry[customAttributes.size()]);
	}

	public Map<String, CustomAttributeEntry> getCustomAttributes() {
		// Returns the field itself; changes made through it change this criteria.
		return customAttributes;
	}

	/**
	 * Compares only the DTO query criteria; the repository is not part of the check.
	 */
	public boolean isEquivalentTo(ISearchCriteria otherCriteria) {
		if (otherCriteria instanceof IBaselineSearchCriteria) {
			IBaselineSearchCriteria otherBaselineCriteria = (IBaselineSearchCriteria) otherCriteria;
			return otherBaselineCriteria.asQueryCriteria().sameAs(
					asSearchCriteriaDTO(this).asQueryCriteria());
		}
		return false;
	}

	/**
	 * Repositories must match first, with two null repositories counting as equal. Only then are
	 * both sides turned into DTOs and their query criteria compared.
	 */
	public boolean isEquivalentTo(AbstractSearchInput otherCriteria) {
		if (otherCriteria instanceof BaselineSearchCriteria) {
			BaselineSearchCriteria otherUICriteria = (BaselineSearchCriteria) otherCriteria;
			ITeamRepository thisRepo = getRepository();
			ITeamRepository otherRepo = otherCriteria.getRepository();
			if (thisRepo == null) {
				if (otherRepo != null)
					return false;
			} else if (!thisRepo.equals(otherRepo)) {
				return false;
			}
			return asSearchCriteriaDTO(otherUICriteria).asQueryCriteria().sameAs(
					asSearchCriteriaDTO(this).asQueryCriteria());
		}
		return false;
	}

	/**
	 * Check that this search is valid, i.e. that a component is set.
	 */
	public boolean isValid() {
		// Only the component is required; every other condition is optional.
		if (getComponentHandle() == null)
			return false;
		return true;
	}

	/**
	 * A null argument yields an empty DTO. A non-empty name goes into the case-insensitive or the
	 * case-sensitive partial-name slot, depending on isIgnoreCase. At most one creator is added,
	 * and each custom attribute becomes one filter.
	 */
	public static IBaselineSearchCriteria asSearchCriteriaDTO(BaselineSearchCriteria uiSearchCriteria) {
		IBaselineSearchCriteria searchCriteriaDTO = IBaselineSearchCriteria.FACTORY.newInstance();
		if (uiSearchCriteria != null) {
			if (uiSearchCriteria.getComponentHandle() != null)
				searchCriteriaDTO.setComponentRequired(uiSearchCriteria.getComponentHandle());
			String nameOrPattern = uiSearchCriteria.getNameOrPattern();
			if (nameOrPattern != null && !nameOrPattern.equals("")) { //$NON-NLS-1$
				if (uiSearchCriteria.isIgnoreCase())
					searchCriteriaDTO.setPartialNameIgnoreCase(nameOrPattern);
				else
					searchCriteriaDTO.setPartialName(nameOrPattern);
			}
			if (uiSearchCriteria.getCreatedByHandle() != null)
				searchCriteriaDTO.getFilterByCreatorOptional().add(uiSearchCriteria.getCreatedByHandle());
			if (uiSearchCriteria.getModifiedAfter() != null)
				searchCriteriaDTO.setModifiedAfterOptional(uiSearchCriteria.getModifiedAfter());
			if (uiSearchCriteria.getModifiedBefore() != null)
				searchCriteriaDTO.setModifiedBeforeOptional(uiSearchCriteria.getModifiedBefore());
			for (Map.Entry<String, CustomAttributeEntry> entry : uiSearchCriteria.getCustomAttributes().entrySet()) {
				searchCriteriaDTO.getFilterByCustomAttributeOptional().add(
						entry.getValue().asCustomAttributeSearchFilter());
			}
		}
		return searchCriteriaDTO;
	}

	/**
	 * The name is taken from the first present source: exact name, then case-insensitive partial
	 * name (which also sets ignoreCase), then the name filter's match pattern. Otherwise it stays
	 * "". For example, a DTO with only partialNameIgnoreCase "rel" gives nameOrPattern "rel" with
	 * ignoreCase true.
	 */
	public static BaselineSearchCriteria createFromSearchCriteriaDTO(ITeamRepository repo,
			IBaselineSearchCriteria searchCriteriaDTO) {
		BaselineSearchCriteria baselineSearchCriteria = create(repo);
		baselineSearchCriteria.setRepo(repo);
		boolean ignoreCase = false;
		Map<String, CustomAttributeEntry> customAttributes = new HashMap<String, CustomAttributeEntry>();
		if (searchCriteriaDTO != null) {
			IComponentHandle componentHandle = searchCriteriaDTO.getRequiredComponent();
			if (componentHandle != null) {
				baselineSearchCriteria.setComponent(new ItemId<IComponent>(componentHandle));
			}
			String nameOrPattern = ""; //$NON-NLS-1$
			String exactName = searchCriteriaDTO.getExactName();
			String partialNameIgnoreCase = searchCriteriaDTO.getPartialNameIgnoreCase();
			NameFilter nameFilter = searchCriteriaDTO.getOptionalNameFilter();
			if (exactName != null) {
				nameOrPattern = exactName;
			} else if (partialNameIgnoreCase != null) {
				nameOrPattern = partialNameIgnoreCase;
				ignoreCase = true;
			} else if (nameFilter != null && nameFilter.getMatchPattern() != null) {
				nameOrPattern = nameFilter.getMatchPattern();
			}
			baselineSearchCriteria.setFullText(nameOrPattern);
			baselineSearchCriteria.setModifiedBefore(searchCriteriaDTO.getModifiedBeforeOptional());
			baselineSearchCriteria.setModifiedAfter(searchCriteriaDTO.getModifiedAfterOptional());
			List<IContributorHandle> creators = searchCriteriaDTO.getFilterByCreatorOptional();
			// Only the first creator in the list is kept; any others are dropped.
			if (creators != null && creators.size() > 0 && creators.get(0) != null) {
				baselineSearchCriteria.setCreatedBy(new ItemId<IContributor>(creators.get(0)));
			}
			List<ICustomAttributeSearchFilter> filterByCustomAttributeOptional = searchCriteriaDTO
					.getFilterByCustomAttributeOptional();
			if (filterByCustomAttributeOptional != null && !filterByCustomAttributeOptional.isEmpty()) {
				for (ICustomAttributeSearchFilter customAttributeSearchFilter : filterByCustomAttributeOptional) {
					CustomAttributeEntry customAttributeEntry = new CustomAttributeEntry(customAttributeSearchFilter
							.getName(), customAttributeSearchFilter.getStringValue());
					// Filters with duplicate names collapse, and the last one in the list wins.
					customAttributes.put(customAttributeEntry.getName(), customAttributeEntry);
				}
			}
		}

		baselineSearchCriteria.setIgnoreCase(ignoreCase);
		// Replaces the map wholesale. It is set even for a null DTO, in which case it is empty.
		baselineSearchCriteria.customAttributes = customAttributes;
		return baselineSearchCriteria;
	}
}
