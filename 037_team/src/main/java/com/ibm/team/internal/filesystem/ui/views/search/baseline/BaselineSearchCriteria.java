package com.ibm.team.internal.filesystem.ui.views.search.baseline;

import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Search input for baselines. Every filter is optional: a null item id, empty text or a null date
 * means that criterion is not applied.
 */
public class BaselineSearchCriteria extends AbstractSearchInput<BaselineWrapper> {
    private ITeamRepository repo;
    /**
     * Starts as the typed null item rather than Java null, because getSearchName calls isNull() on
     * it. To clear it, pass ItemId.getNullItem(...), not null.
     */
    private ItemId<IContributor> createdBy = ItemId.getNullItem(IContributor.ITEM_TYPE);
    private ItemId<IComponent> component = ItemId.getNullItem(IComponent.ITEM_TYPE);
    /**
     * Must stay non-null: getSearchName calls equals on it, and "" means no text filter.
     */
    private String fullText = ""; //$NON-NLS-1$
    private Date modifiedBefore = null;
    private Date modifiedAfter = null;

    private BaselineSearchCriteria(ITeamRepository repo) {
        this.repo = repo;
    }

    public static BaselineSearchCriteria create(ITeamRepository repo) {
        return new BaselineSearchCriteria(repo);
    }

    @Override
    public ISetWithListeners<BaselineWrapper> getQuery(IOperationRunner runner,
            boolean lazyUpdates) {
        return new BaselineSearchQuery(runner, this);
    }

    @Override
    public String getSearchName(IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Both ids are fetched in one call even when unset. An id that yields no item gives a null
        // lookup, and the "unknown" names below cover that case.
        Map<ItemId<IItem>, IItem> fetched = RepoFetcher.fetchCurrents(repo, monitor, new ItemId[] {
                createdBy,
                component,
        });
        IContributor author = (IContributor) fetched.get(createdBy);
        IComponent comp = (IComponent) fetched.get(component);
        String contrib = author == null ? Messages.BaselineSearchCriteria_unknownContributorName :
            author.getName();
        String componentName = comp == null ? Messages.BaselineSearchCriteria_unknownComponentName :
            comp.getName();
        String theString = Messages.BaselineSearchCriteria_baselinesNoun;
        // Each phrase binds the description built so far as its first argument, so the wording
        // nests in this order: creator, component, text, then dates.
        if (!createdBy.isNull()) {
            theString = NLS.bind(Messages.BaselineSearchCriteria_nounCreatedByPhrase, theString,
                    contrib);
        }
        if (!component.isNull()) {
            theString = NLS.bind(Messages.BaselineSearchCriteria_nounBelongingToComponentPrase,
                    theString, componentName);
        }
        if (!fullText.equals("")) { //$NON-NLS-1$
            theString = NLS.bind(Messages.BaselineSearchCriteria_nounContainingTextPhrase,
                    theString, fullText);
        }
        // Uses the default locale and date style, so the output has no time of day.
        DateFormat format = DateFormat.getDateInstance();
        // Only one date phrase is used. When both dates are set, the after date comes first, as
        // the start of the range.
        if (modifiedBefore != null && modifiedAfter != null) {
            theString = NLS.bind(Messages.BaselineSearchCriteria_nounModifiedBetweenDatesPhrase,
                    new String[] { theString, format.format(modifiedAfter),
                    format.format(modifiedBefore)
                    });
        } else if (modifiedBefore != null) {
            theString = NLS.bind(Messages.BaselineSearchCriteria_nounModifiedBeforeDatePhrase,
                    format.format(modifiedBefore));
        } else if (modifiedAfter != null) {
            theString = NLS.bind(Messages.BaselineSearchCriteria_nounModifiedAfterDatePhrase,
                    format.format(modifiedAfter));
        }
        return theString;
    }

    /**
     * the repo
     *
     * @return ITeamRepository the repo
     */
    public ITeamRepository getRepo() {
        return repo;
    }

    /**
     * the contributor that created the baseline.
     *
     * @return ItemId<IContributor> the contributor that created the baseline.
     */
    public ItemId<IContributor> getCreatedBy() {
        return createdBy;
    }

    /**
     * the component that the baseline belongs to.
     *
     * @return ItemId<IComponent> the component that the baseline belongs to.
     */
    public ItemId<IComponent> getComponent() {
        return component;
    }

    /**
     * search text
     *
     * @return String search text
     */
    public String getFullText() {
        return fullText;
    }

    /**
     * modified before
     *
     * @return Date modified before
     */
    public Date getModifiedBefore() {
        return modifiedBefore;
    }

    /**
     * modified after
     *
     * @return Date modified after
     */
    public Date getModifiedAfter() {
        return modifiedAfter;
    }

    /**
     * the repo
     *
     * @param repo the repo
     * @return [] this for chaining
     */
    public BaselineSearchCriteria setRepo(ITeamRepository repo) {
        this.repo = repo;
        return this;
    }

    /**
     * the contributor that created the baseline.
     *
     * @param createdBy the contributor that created the baseline.
     * @return [] this for chaining
     */
    public BaselineSearchCriteria setCreatedBy(ItemId<IContributor> createdBy) {
        // Callers clearing this filter must pass the null item, because null here would fail at
        // createdBy.isNull() in getSearchName.
        this.createdBy = createdBy;
        return this;
    }

    /**
     * the component that the baseline belongs to.
     *
     * @param component the component that the baseline belongs to.
     * @return [] this for chaining
     */
    public BaselineSearchCriteria setComponent(ItemId<IComponent> component) {
        this.component = component;
        return this;
    }

    /**
     * search text
     *
     * @param fullText search text
     * @return [] this for chaining
     */
    public BaselineSearchCriteria setFullText(String fullText) {
        this.fullText = fullText;
        return this;
    }

    /**
     * modified before
     *
     * @param modifiedBefore modified before
     * @return [] this for chaining
     */
    public BaselineSearchCriteria setModifiedBefore(Date modifiedBefore) {
        this.modifiedBefore = modifiedBefore;
        return this;
    }

    /**
     * modified after
     *
     * @param modifiedAfter modified after
     * @return [] this for chaining
     */
    public BaselineSearchCriteria setModifiedAfter(Date modifiedAfter) {
        this.modifiedAfter = modifiedAfter;
        return this;
    }

}
