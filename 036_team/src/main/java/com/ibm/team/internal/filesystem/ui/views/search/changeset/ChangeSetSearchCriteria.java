/*
 * Wraps an IChangeSetSearchCriteria with its repository and a result limit as a search input.
 * getQuery turns it into a ChangeSetQuery result set. getSearchName builds a readable title: it
 * fetches the author, component, context and suspender from the repository and folds each
 * criterion that is present into a localized phrase. getDescription labels a context item as a
 * stream, workspace or baseline for that title. Both isEquivalentTo overloads return false, so
 * this input never reports itself equivalent to another.
 */
package com.ibm.team.internal.filesystem.ui.views.search.changeset;

import com.ibm.team.filesystem.ide.ui.internal.views.CustomAttributeEntry;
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
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IChangeSetSearchCriteria;
import com.ibm.team.scm.common.dto.IItemSearchCriteria;
import com.ibm.team.scm.common.dto.ISearchCriteria;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class ChangeSetSearchCriteria extends AbstractSearchInput {
    
    private ITeamRepository repo;
    private IChangeSetSearchCriteria criteria;
    /**
     * Keyed by attribute name, so setting the same name again replaces the earlier entry; the map
     * stays empty until setCustomAttribute is called.
     */
    private Map<String, CustomAttributeEntry> customAttributes = new HashMap<String, CustomAttributeEntry>();
    
    public ChangeSetSearchCriteria(ITeamRepository repo, IChangeSetSearchCriteria criteria, int maxResults) {
        this.repo = repo;
        this.criteria = criteria;
        setMaxResults(maxResults);
    }

    public ISetWithListeners getQuery(final IOperationRunner runner, boolean lazyUpdates) {
        ChangeSetQuery query = new ChangeSetQuery(repo, criteria, getMaxResults(), runner);
        // With lazy updates, auto-update is turned off so changes can be batched; otherwise the
        // query updates itself.
        query.setAutoUpdate(!lazyUpdates); // For batching updates
        return query;
    }
    
    public String getSearchName(IProgressMonitor monitor) throws TeamRepositoryException {
        // SubMonitor.convert accepts a null monitor, and each repository fetch below takes a child
        // of one unit.
        SubMonitor progress = SubMonitor.convert(monitor);
        String searchName = Messages.ChangeSetSearchCriteriaPart_changeSetsNoun;
        // Each phrase wraps the text built so far. For example, with an author and a component
        // set, the created-by phrase wraps the noun, and the in-component phrase then wraps that
        // result.
        IContributorHandle author = criteria.getAuthor();
        if (author != null) {
            IContributor contributor = (IContributor) RepoFetcher.fetchCurrent(repo, new ItemId(author), progress.newChild(1));
            searchName = NLS.bind(Messages.ChangeSetSearchCriteriaPart_createdByPhrase, searchName, contributor.getName());
        }
        IComponentHandle component = criteria.getComponent();
        if (component != null) {
            IComponent cmp = (IComponent) RepoFetcher.fetchCurrent(repo, new ItemId(component), progress.newChild(1));
            searchName = NLS.bind(Messages.ChangeSetSearchCriteriaPart_inComponentPhrase, searchName, cmp.getName());
        }
        // Tag the repository name
        searchName = NLS.bind(Messages.AbstractSearchInput_searchNameOnRepository, searchName, RepositoryUtils.getLabel(repo));
        // This comes after the repository tag, so the location phrase wraps the text that already
        // names the repository.
        IContextHandle context = criteria.getContext();
        if (context != null) {
            searchName = NLS.bind(Messages.ChangeSetSearchCriteriaPart_inLocationPhrase, searchName, getDescription(repo, context, progress.newChild(1)));
        }
        IContributorHandle suspendedBy = criteria.getSuspendedBy();
        if (suspendedBy != null) {
            IContributor contributor = (IContributor) RepoFetcher.fetchCurrent(repo, new ItemId(suspendedBy), progress.newChild(1));
            searchName = NLS.bind(Messages.ChangeSetSearchCriteriaPart_suspendedByPhrase, searchName, contributor.getName());
        }
        
        // The date-only default-locale format drops the time of day from both bounds.
        DateFormat format = DateFormat.getDateInstance();
        Timestamp modifiedAfter = criteria.getModifiedAfter();
        Timestamp modifiedBefore = criteria.getModifiedBefore();
        // With both bounds, one between phrase is used, with the after date first and the before
        // date second. With one bound, its own phrase is used. With neither bound, the name is
        // unchanged.
        if (modifiedBefore != null && modifiedAfter != null) {
            searchName = NLS.bind(Messages.ChangeSetSearchCriteriaPart_createdBetweenPhrase, new String[] { searchName, format.format(modifiedAfter), format.format(modifiedBefore) });
        } else if (modifiedBefore != null) {
            searchName = NLS.bind(Messages.ChangeSetSearchCriteriaPart_createdBeforePhrase, searchName, format.format(modifiedBefore));
        } else if (modifiedAfter != null) {
            searchName = NLS.bind(Messages.ChangeSetSearchCriteriaPart_createdAfterPhrase, searchName, format.format(modifiedAfter));
        }
        
        return searchName;
    }

    public static String getDescription(ITeamRepository repo, IContextHandle context, SubMonitor progress) throws TeamRepositoryException {
        // Fetches the context's current state; an item that is neither a workspace nor a baseline
        // falls through to the unknown-context message.
        IItem cmp = RepoFetcher.fetchCurrent(repo, new ItemId(context), progress);
        if (cmp instanceof IWorkspace) {
            IWorkspace workspace = (IWorkspace)cmp;
            // Streams are IWorkspace items flagged by isStream, and they get their own label.
            if (workspace.isStream()) {
                return NLS.bind(Messages.ChangeSetSearchCriteria_decorateStreamName, (workspace.getName()));
            }
            return NLS.bind(Messages.ChangeSetSearchCriteriaPart_decoratedWorkspaceName, workspace.getName());
        }
        if (cmp instanceof IBaseline) {
            IBaseline workspace = (IBaseline)cmp;
            return NLS.bind(Messages.ChangeSetSearchCriteriaPart_decoratedBaselineName, workspace.getName());
        }
        return Messages.ChangeSetSearchCriteriaPart_unknownContext;
    }

    public ITeamRepository getRepository() {
        return repo;
    }

    /**
     * @return Returns the criteria.
     */
    public IChangeSetSearchCriteria getCriteria() {
        return criteria;
    }

    public boolean isEquivalentTo(ISearchCriteria criteria) {
        // Always false, whatever criteria is passed.
        return false;
    }

    public boolean isEquivalentTo(AbstractSearchInput criteria) {
        // Always false, matching the other overload.
        return false;
    }

    public void setCustomAttribute(String name, String newValue) {
        CustomAttributeEntry customAttributeEntry = new CustomAttributeEntry(name, newValue);
        // The map key comes from the entry's getName, not directly from the name argument.
        customAttributes.put(customAttributeEntry.getName(), customAttributeEntry);
    }
    
    public static IItemSearchCriteria getEquivalentSearchCriteria(ChangeSetSearchCriteria uiSearchCriteria) {
        // Returns the same criteria object that the input holds.
        return uiSearchCriteria.getCriteria();
    }
}
