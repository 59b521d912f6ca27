/*
 * Describes a snapshot search as a name prefix, a case flag, an optional owning workspace and a
 * name-keyed map of custom attribute filters, together with the repository to search. The with-
 * and startsWith- methods return modified copies and leave the receiver unchanged, while the
 * custom attribute methods and setIgnoreCase change it in place. asSearchCriteriaDTO converts the
 * criteria into the SCM layer's IBaselineSetSearchCriteria, and createFromSearchCriteriaDTO builds
 * criteria back from one. Both isEquivalentTo overloads compare through that DTO form. getQuery
 * hands the criteria to a SnapshotSearchQuery, and getSearchName builds a readable title from the
 * same fields.
 */
package com.ibm.team.internal.filesystem.ui.views.search.snapshot;

import com.ibm.team.filesystem.ide.ui.internal.views.CustomAttributeEntry;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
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
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.dto.ICustomAttributeSearchFilter;
import com.ibm.team.scm.common.dto.ISearchCriteria;
import com.ibm.team.scm.common.internal.dto.NameFilter;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * In contrast to {@link IBaselineSetSearchCriteria SCM search criteria}, this
 * class includes an {@link ITeamRepository} so that clients have a consistent
 * API for setting context when searching on any type of item. It is a concrete
 * sub-class so that it can be the piece of context for the Snapshot flavor of
 * {@link AbstractSearchInput}.
 */
public final class SnapshotSearchCriteria extends AbstractSearchInput<RawSnapshotWrapper> {

    private ITeamRepository repository;

    /**
     * The constructors overwrite this default, so the field can still end up null;
     * getNameOrPattern turns null into "" when it is read.
     */
    private String nameOrPattern = ""; //$NON-NLS-1$

    private boolean ignoreCase = false;

    /**
     * Null means snapshots of any owner are matched.
     */
    private IWorkspaceHandle snapshotOwner;

    /**
     * Keyed by attribute name, so a second entry with the same name replaces the first.
     */
    private Map<String, CustomAttributeEntry> customAttributes = new HashMap<String, CustomAttributeEntry>();

    /**
     * Construct an instance that matches all snapshots in <code>repository</code>.
     * 
     * @param repository the repository to search on
     */
    public SnapshotSearchCriteria(ITeamRepository repository) {
        // An empty prefix and a null owner put no limit on name or owner.
        this(repository, "", null);//$NON-NLS-1$
    }

    /**
     * Construct an instance that matches the snapshots filtered by the given
     * parameters.
     * 
     * @param repository
     * @param nameOrPattern
     * @param snapshotOwner may be <code>null</code> to match all snapshot
     *            owners
     */
    public SnapshotSearchCriteria(ITeamRepository repository, String nameOrPattern, IWorkspaceHandle snapshotOwner) {
        this.repository = repository;
        this.nameOrPattern = nameOrPattern;
        this.snapshotOwner = snapshotOwner;
    }

    public SnapshotSearchCriteria withRepository(ITeamRepository repository) {
        // Null is rejected here, although the constructors accept it.
        if (repository == null)
            throw new IllegalArgumentException("Repository should not be null"); //$NON-NLS-1$
        SnapshotSearchCriteria result = copy();
        result.repository = repository;
        return result;
    }

    public SnapshotSearchCriteria withOwnedBy(IWorkspaceHandle snapshotOwner) {
        // Null is allowed here and widens the search to every owner.
        SnapshotSearchCriteria result = copy();
        result.snapshotOwner = snapshotOwner;
        return result;
    }

    public SnapshotSearchCriteria startsWithNameOrPattern(String nameOrPattern) {
        SnapshotSearchCriteria result = copy();
        result.nameOrPattern = nameOrPattern;
        return result;
    }

    @Override
    public ITeamRepository getRepository() {
        return repository;
    }

    /**
     * Changes this instance in place. A name that is already present has its entry replaced.
     */
    public void setCustomAttribute(String name, String newValue) {
        CustomAttributeEntry customAttributeEntry = new CustomAttributeEntry(name, newValue);
        customAttributes.put(customAttributeEntry.getName(), customAttributeEntry);
    }

    /**
     * Entries are removed by name, so an entry in toRemove only needs a matching name, not the
     * same value.
     */
    public void removeCustomAttributes(Collection<CustomAttributeEntry> toRemove) {
        for (CustomAttributeEntry customAttributeEntry : toRemove) {
            customAttributes.remove(customAttributeEntry.getName());
        }
    }

    public void addCustomAttribute(CustomAttributeEntry entry) {
        // The map stores a new entry built from the name and value, not the caller's object.
        CustomAttributeEntry customAttributeEntry = new CustomAttributeEntry(entry.getName(), entry.getValue());
        customAttributes.put(customAttributeEntry.getName(), customAttributeEntry);
    }

    public Object[] getCustomAttributesArray() {
        // The array is typed CustomAttributeEntry, but the signature returns Object[] for callers
        // that take a generic array.
        return customAttributes.values().toArray(new CustomAttributeEntry[customAttributes.size()]);
    }

    public Map<String, CustomAttributeEntry> getCustomAttributes() {
        // This is the live map, so changes made through it change this criteria.
        return customAttributes;
    }

    public SnapshotSearchCriteria copy() {
        SnapshotSearchCriteria criteria = new SnapshotSearchCriteria(repository, nameOrPattern, snapshotOwner);
        criteria.ignoreCase = this.ignoreCase;
        // Only the map is copied, not its entries: adding to or removing from
        // the copy's map doesn't affect the original
        for (Map.Entry<String, CustomAttributeEntry> entry : customAttributes.entrySet()) {
            criteria.customAttributes.put(entry.getKey(), entry.getValue());
        }
        return criteria;
    }

    public String getNameOrPattern() {
        // Replaces null with "" so that callers and asSearchCriteriaDTO never see null.
        if (nameOrPattern == null)
            nameOrPattern = "";//$NON-NLS-1$
        return nameOrPattern;
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }

    public void setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    @Override
    public String getSearchName(IProgressMonitor monitor) throws TeamRepositoryException {
        // The title grows in layers: noun, then the name phrase if a prefix is set, then the owner
        // phrase, then the repository label, then the custom attribute note. For example, prefix
        // "rel" with no owner and no attributes goes through the name-starts-with, any-owner and
        // on-repository messages in that order.
        String searchName = Messages.SnapshotSearchCriteria_snapshotNoun;
        final String nameOrPattern = getNameOrPattern();
        if (!nameOrPattern.equals("")) //$NON-NLS-1$
            searchName = NLS.bind(Messages.SnapshotSearchCriteria_nameStartsWithPhrase, searchName, nameOrPattern);
        if (getSnapshotOwner() == null)
            searchName = NLS.bind(Messages.SnapshotSearchCriteria_anyOwnerPhrase, searchName);
        else
            searchName = NLS.bind(Messages.SnapshotSearchCriteria_particularOwnerPhrase, searchName, computeOwnerName(monitor));
        searchName = NLS.bind(Messages.AbstractSearchInput_searchNameOnRepository, searchName, RepositoryUtils.getLabel(repository));
        if (!customAttributes.isEmpty())
            searchName = NLS.bind(Messages.AbstractSearchInput_filterByCustomAttributes, searchName);
        return searchName;
    }

    /**
     * @param monitor
     * @return the name of the owning workspace, or the unknown owner phrase
     * @throws TeamRepositoryException
     */
    private String computeOwnerName(IProgressMonitor monitor) throws TeamRepositoryException {
        if (snapshotOwner != null) {
            // Reads the current state of the owner item. If it is not an IWorkspace, the
            // unknown-owner phrase is returned instead of a name.
            final IItem item = RepoFetcher.fetchCurrent(getRepository(), ItemId.create(snapshotOwner), monitor);
            if (item instanceof IWorkspace) {
                IWorkspace workspace = (IWorkspace) item;
                return workspace.getName();
            }
        }
        return Messages.SnapshotSearchCriteria_unknownOwnerPhrase;
    }

    @Override
    public ISetWithListeners<RawSnapshotWrapper> getQuery(IOperationRunner runner, boolean lazyUpdates) {
        SnapshotSearchQuery result = new SnapshotSearchQuery(repository, runner, this);
        // Lazy updates turn automatic updating of the query off.
        result.setAutoUpdate(!lazyUpdates);
        return result;
    }

    public IWorkspaceHandle getSnapshotOwner() {
        return snapshotOwner;
    }

    public IItemType getItemType() {
        return IBaselineSet.ITEM_TYPE;
    }

    @Override
    public boolean isEquivalentTo(ISearchCriteria otherCriteria) {
        if (otherCriteria instanceof IBaselineSetSearchCriteria) {
            IBaselineSetSearchCriteria otherSnapshotCriteria = (IBaselineSetSearchCriteria) otherCriteria;
            // Only the query form of the DTOs is compared, so the repository plays no part in this
            // overload.
            return otherSnapshotCriteria.asQueryCriteria().sameAs(asSearchCriteriaDTO(this).asQueryCriteria());
        }
        return false;
    }

    @Override
    public boolean isEquivalentTo(AbstractSearchInput otherCriteria) {
        if (otherCriteria instanceof SnapshotSearchCriteria) {
            SnapshotSearchCriteria otherUICriteria = (SnapshotSearchCriteria) otherCriteria;

            ITeamRepository thisRepo = getRepository();
            ITeamRepository otherRepo = otherCriteria.getRepository();

            // Compares repositories in a null-safe way: two null repositories match, and one null
            // repository does not.
            if (thisRepo == null) {
                if (otherRepo != null)
                    return false;
            } else if (!thisRepo.equals(otherRepo))
                return false;

            // With the repository matched, the rest of the criteria is compared through the DTO
            // form, as in the other overload.
            return asSearchCriteriaDTO(otherUICriteria).asQueryCriteria().sameAs(asSearchCriteriaDTO(this).asQueryCriteria());

        }
        return false;
    }

    /**
     * Return the corresponding SearchCriteria from the scm client layer that
     * can be sent to the repository to query snapshots.
     */
    public static IBaselineSetSearchCriteria asSearchCriteriaDTO(SnapshotSearchCriteria uiSearchCriteria) {
        IBaselineSetSearchCriteria searchCriteriaDTO = IBaselineSetSearchCriteria.FACTORY.newInstance();
        // A null input gives an empty DTO with no filters set.
        if (uiSearchCriteria == null)
            return searchCriteriaDTO;

        String nameOrPattern = uiSearchCriteria.getNameOrPattern();
        // The case flag decides which DTO field holds the prefix; only one of the two is set.
        if (uiSearchCriteria.isIgnoreCase())
            searchCriteriaDTO.setPartialNameIgnoreCase(nameOrPattern);
        else
            searchCriteriaDTO.setPartialName(nameOrPattern);

        searchCriteriaDTO.setOwnerWorkspaceOptional(uiSearchCriteria.getSnapshotOwner());
        for (Map.Entry<String, CustomAttributeEntry> entry : uiSearchCriteria.getCustomAttributes().entrySet()) {
            // Each custom attribute becomes one search filter. The map's iteration order sets
            // their order in the DTO.
            searchCriteriaDTO.getFilterByCustomAttributeOptional().add(entry.getValue().asCustomAttributeSearchFilter());
        }
        return searchCriteriaDTO;
    }

    public static SnapshotSearchCriteria createFromSearchCriteriaDTO(ITeamRepository repo, IBaselineSetSearchCriteria searchCriteriaDTO) {
        String nameOrPattern = ""; //$NON-NLS-1$
        boolean ignoreCase = false;
        IWorkspaceHandle owner = null;
        Map<String, CustomAttributeEntry> customAttributes = new HashMap<String, CustomAttributeEntry>();

        if (searchCriteriaDTO != null) {
            String exactName = searchCriteriaDTO.getExactName();
            String partialNameIgnoreCase = searchCriteriaDTO.getPartialNameIgnoreCase();
            NameFilter nameFilter = searchCriteriaDTO.getOptionalNameFilter();

            // The name is taken from the first field that is set: exact name, then
            // case-insensitive partial name, then the name filter's match pattern. An exact name
            // is treated as case-sensitive.
            if (exactName != null) {
                nameOrPattern = exactName;
                ignoreCase = false;
            } else if (partialNameIgnoreCase != null) {
                nameOrPattern = partialNameIgnoreCase;
                ignoreCase = true;
            } else if (nameFilter != null) {
                if (nameFilter.getMatchPattern() != null)
                    nameOrPattern = nameFilter.getMatchPattern();
            }

            // The owner is copied as it is, so a DTO without an owner gives a criteria that
            // matches any owner.
            owner = searchCriteriaDTO.getOwnerWorkspaceOptional();

            List<ICustomAttributeSearchFilter> filterByCustomAttributeOptional = searchCriteriaDTO.getFilterByCustomAttributeOptional();
            if (filterByCustomAttributeOptional != null && !filterByCustomAttributeOptional.isEmpty()) {
                for (ICustomAttributeSearchFilter customAttributeSearchFilter : filterByCustomAttributeOptional) {
                    CustomAttributeEntry customAttributeEntry = new CustomAttributeEntry(customAttributeSearchFilter.getName(), customAttributeSearchFilter.getStringValue());
                    // Filters are keyed by name, so if two share a name, the later one is kept.
                    customAttributes.put(customAttributeEntry.getName(), customAttributeEntry);
                }
            }
        }

        SnapshotSearchCriteria snapshotSearchCriteria = new SnapshotSearchCriteria(repo, nameOrPattern, owner);
        snapshotSearchCriteria.setIgnoreCase(ignoreCase);
        // The map built here is assigned directly, not copied through addCustomAttribute.
        snapshotSearchCriteria.customAttributes = customAttributes;
        return snapshotSearchCriteria;
    }

}
