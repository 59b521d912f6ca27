/*
 * Holds the user's criteria for a baseline search: repository, component, creator, name text with
 * prefix and case options, and a date range, all set through chainable setters. getQuery wraps the
 * object in a BaselineSearchQuery. getSearchName fetches the component and creator from the
 * repository to build a readable title. The static getEquivalentSearchCriteria copies the fields
 * into an IBaselineSearchCriteria and adds wildcards to the name text. Component and creator are
 * each kept both as a handle and as an ItemId, and only the handle setters and the full
 * constructor update both forms together.
 */
package com.ibm.team.internal.filesystem.ui.views.search.baseline;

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
import com.ibm.team.scm.common.dto.ISearchCriteria;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class BaselineSearchCriteria extends AbstractSearchInput<BaselineWrapper> {

    private ITeamRepository repo;
    private IComponentHandle componentHandle;
    private IContributorHandle creatorHandle;
    /**
     * After create(repo) these ids are null items rather than null. The full constructor and the
     * handle setters use plain null for an absent handle, and getSearchName treats only null as
     * absent.
     */
    private ItemId<IContributor> createdBy = ItemId.getNullItem(IContributor.ITEM_TYPE);
    private ItemId<IComponent> component = ItemId.getNullItem(IComponent.ITEM_TYPE);
    /**
     * Null or empty text adds neither a name filter nor a name phrase.
     */
    private String fullText = ""; //$NON-NLS-1$
    private boolean isSearchByNamePrefix = false;
    private boolean isCaseSensitive = true;
    private java.util.Date modifiedBefore = null;
    private java.util.Date modifiedAfter = null;

    private BaselineSearchCriteria(ITeamRepository repo) {
        this.repo = repo;
    }

    /**
     * A null handle leaves both the handle and its id null. The prefix and case options keep their
     * defaults, which are substring matching and case-sensitive.
     */
    private BaselineSearchCriteria(ITeamRepository repo, IComponentHandle componentHandle, String fullText, IContributorHandle creatorHandle, Date modifiedBefore,
        Date modifiedAfter, int maxResults) {
        this.repo = repo;
        this.componentHandle = componentHandle;
        this.component = componentHandle != null ? new ItemId<IComponent>(componentHandle) : null;
        this.creatorHandle = creatorHandle;
        this.createdBy = creatorHandle != null ? new ItemId<IContributor>(creatorHandle) : null;
        this.fullText = fullText;
        this.modifiedBefore = modifiedBefore;
        this.modifiedAfter = modifiedAfter;
        setMaxResults(maxResults);
    }

    public static BaselineSearchCriteria create(ITeamRepository repo) {
        return new BaselineSearchCriteria(repo);
    }

    /**
     * createdBefore and createdAfter are stored as modifiedBefore and modifiedAfter. Those fields
     * feed both the title and the server criteria.
     */
    public static BaselineSearchCriteria create(ITeamRepository repo, IComponentHandle componentHandle, String fullText, IContributorHandle creatorHandle,
        Date createdBefore, Date createdAfter, int maxResults) {
        return new BaselineSearchCriteria(repo, componentHandle, fullText, creatorHandle, createdBefore, createdAfter, maxResults);
    }

    @Override
    public ISetWithListeners<BaselineWrapper> getQuery(IOperationRunner runner, boolean lazyUpdates) {
        return new BaselineSearchQuery(runner, this);
    }

    /**
     * Builds the title by wrapping the text so far in one phrase after another, in this order:
     * name text, component, repository label, creator, dates. For example, text "rel" with prefix
     * search off, a component named Core and a set creator give the baselines noun, then the
     * containing-text phrase with "rel", then the belonging-to-component phrase with "Core", then
     * the repository label, then the created-by phrase with the creator's name.
     */
    @Override
    public String getSearchName(IProgressMonitor monitor) throws TeamRepositoryException {
        Map<ItemId<IItem>, IItem> fetched = null;
        IContributor contributor = null;
        IComponent fetchedComponent = null;

        String searchName = Messages.BaselineSearchCriteria_baselinesNoun;

        // fetched is assigned only inside this block. Without a component id, the component and
        // creator phrases below are both skipped, even when a creator is set.
        if (component != null) {
            if (createdBy != null) {
                fetched = RepoFetcher.fetchCurrents(repo, monitor, createdBy, component);
            }
            else {
                fetched = RepoFetcher.fetchCurrents(repo, monitor, component);
            }

            fetchedComponent = (IComponent) fetched.get(component);
        }

        if (fullText != null && !fullText.equals("")) { //$NON-NLS-1$
            if (isSearchByNamePrefix) {
                searchName = NLS.bind(Messages.BaselineSearchCriteria_nounNamePrefixTextPhrase, searchName, fullText);
            }
            else {
                searchName = NLS.bind(Messages.BaselineSearchCriteria_nounContainingTextPhrase, searchName, fullText);
            }
        }
        if (fetched != null) {
            if (fetchedComponent != null) {
                String componentName = fetchedComponent == null ? Messages.BaselineSearchCriteria_unknownComponentName : fetchedComponent.getName();
                searchName = NLS.bind(Messages.BaselineSearchCriteria_nounBelongingToComponentPrase, searchName, componentName);
            }
        }

        searchName = NLS.bind(Messages.AbstractSearchInput_searchNameOnRepository, searchName, RepositoryUtils.getLabel(repo));

        // A creator that the fetch did not return is shown with the unknown-contributor text.
        if (createdBy != null) {
            if (fetched != null) {
                contributor = (IContributor) fetched.get(createdBy);
                String contributorName = contributor == null ? Messages.BaselineSearchCriteria_unknownContributorName : contributor.getName();
                searchName = NLS.bind(Messages.BaselineSearchCriteria_nounCreatedByPhrase, searchName, contributorName);
            }
        }

        DateFormat format = DateFormat.getDateInstance();
        // At most one date phrase is added. When both bounds are set, the between phrase takes
        // modifiedAfter as its first date and modifiedBefore as its second; otherwise the phrase
        // for the single set bound is used.
        if (modifiedBefore != null && modifiedAfter != null) {
            searchName = NLS.bind(Messages.BaselineSearchCriteria_nounCreatedBetweenDatesPhrase,
                new String[] { searchName, format.format(modifiedAfter), format.format(modifiedBefore) });
        }
        else if (modifiedBefore != null) {
            searchName = NLS.bind(Messages.BaselineSearchCriteria_nounCreatedBeforeDatePhrase, searchName, format.format(modifiedBefore));
        }
        else if (modifiedAfter != null) {
            searchName = NLS.bind(Messages.BaselineSearchCriteria_nounCreatedAfterDatePhrase, searchName, format.format(modifiedAfter));
        }
        return searchName;
    }

    public ITeamRepository getRepo() {
        return repo;
    }

    public IComponentHandle getComponentHandle() {
        return componentHandle;
    }

    public IContributorHandle getCreatorHandle() {
        return creatorHandle;
    }

    public ItemId<IContributor> getCreatedBy() {
        return createdBy;
    }

    public ItemId<IComponent> getComponent() {
        return component;
    }

    public String getFullText() {
        return fullText;
    }

    public boolean isSearchByNamePrefix() {
        return isSearchByNamePrefix;
    }

    public boolean isCaseSensitive() {
        return isCaseSensitive;
    }

    public java.util.Date getModifiedBefore() {
        return modifiedBefore;
    }

    public java.util.Date getModifiedAfter() {
        return modifiedAfter;
    }

    public BaselineSearchCriteria setRepo(ITeamRepository repo) {
        this.repo = repo;
        return this;
    }

    /**
     * Changes only the id, which both getSearchName and getEquivalentSearchCriteria read for the
     * creator; creatorHandle keeps its old value.
     */
    public BaselineSearchCriteria setCreatedBy(ItemId<IContributor> createdBy) {
        this.createdBy = createdBy;
        return this;
    }

    /**
     * Changes only the id, which getSearchName reads. getEquivalentSearchCriteria reads
     * componentHandle, which keeps its old value.
     */
    public BaselineSearchCriteria setComponent(ItemId<IComponent> component) {
        this.component = component;
        return this;
    }

    public BaselineSearchCriteria setFullText(String fullText) {
        this.fullText = fullText;
        return this;
    }

    public BaselineSearchCriteria setIsSearchByNamePrefix(boolean isSearchByNamePrefix) {
        this.isSearchByNamePrefix = isSearchByNamePrefix;
        return this;
    }

    public BaselineSearchCriteria setIsCaseSensitive(boolean isCaseSensitive) {
        this.isCaseSensitive = isCaseSensitive;
        return this;
    }

    /**
     * Keeps the handle and its id in step, and null clears both.
     */
    public BaselineSearchCriteria setComponentHandle(IComponentHandle componentHandle) {
        this.componentHandle = componentHandle;
        this.component = componentHandle != null ? new ItemId<IComponent>(componentHandle) : null;
        return this;
    }

    public BaselineSearchCriteria setCreatorHandle(IContributorHandle creatorHandle) {
        this.creatorHandle = creatorHandle;
        this.createdBy = creatorHandle != null ? new ItemId<IContributor>(creatorHandle) : null;
        return this;
    }

    public BaselineSearchCriteria setModifiedBefore(java.util.Date modifiedBefore) {
        this.modifiedBefore = modifiedBefore;
        return this;
    }

    public BaselineSearchCriteria setModifiedAfter(java.util.Date modifiedAfter) {
        this.modifiedAfter = modifiedAfter;
        return this;
    }

    @Override
    public ITeamRepository getRepository() {
        return this.repo;
    }

    /**
     * Both overloads return false for every argument, including this same object.
     */
    @Override
    public boolean isEquivalentTo(ISearchCriteria criteria) {
        return false;
    }

    @Override
    public boolean isEquivalentTo(AbstractSearchInput criteria) {
        return false;
    }

    /**
     * Builds a new server-side criteria object and sets only the fields that are present in the UI
     * criteria.
     */
    public static IBaselineSearchCriteria getEquivalentSearchCriteria(BaselineSearchCriteria uiSearchCriteria) {
        IBaselineSearchCriteria baselineSearchCriteria = IBaselineSearchCriteria.FACTORY.newInstance();

        if (uiSearchCriteria.getComponentHandle() != null) {
            baselineSearchCriteria.setComponentRequired(uiSearchCriteria.getComponentHandle());
        }

        // Trimmed text gets a leading '*' unless prefix search is on or one is already there, and
        // a trailing '*' unless one is present. So " rel " becomes "*rel*" for a contains search
        // and "rel*" for a prefix search. Whitespace-only text passes the empty check, trims to ""
        // and becomes "*".
        String fullText = uiSearchCriteria.getFullText();
        if (fullText != null && !fullText.equals("")) { //$NON-NLS-1$
            fullText = fullText.trim();
            if (!uiSearchCriteria.isSearchByNamePrefix && !fullText.startsWith("*")) { //$NON-NLS-1$
                fullText = "*" + fullText; //$NON-NLS-1$
            }
            if (!fullText.endsWith("*")) { //$NON-NLS-1$
                fullText += "*"; //$NON-NLS-1$
            }
            // The case option decides which partial-name setter receives the pattern.
            if (uiSearchCriteria.isCaseSensitive) {
                baselineSearchCriteria.setPartialName(fullText);
            }
            else {
                baselineSearchCriteria.setPartialNameIgnoreCase(fullText);
            }
        }

        // The creator filter comes from the createdBy id, not from creatorHandle. It is added only
        // when both the id and its handle are non-null.
        if (uiSearchCriteria.getCreatedBy() != null) {
            if (uiSearchCriteria.getCreatedBy().toHandle() != null) {
                baselineSearchCriteria.getFilterByCreatorOptional().add((IContributorHandle) uiSearchCriteria.getCreatedBy().toHandle());
            }
        }

        // Each date bound is set only when present, so an open end of the range stays unset.
        if (uiSearchCriteria.getModifiedAfter() != null) {
            baselineSearchCriteria.setModifiedAfterOptional((uiSearchCriteria.getModifiedAfter()));
        }

        if (uiSearchCriteria.getModifiedBefore() != null) {
            baselineSearchCriteria.setModifiedBeforeOptional((uiSearchCriteria.getModifiedBefore()));
        }

        return baselineSearchCriteria;
    }

}
