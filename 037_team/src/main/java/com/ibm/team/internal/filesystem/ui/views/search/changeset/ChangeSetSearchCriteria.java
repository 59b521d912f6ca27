/*
 * Holds a repository, change set search criteria and a result limit, and turns them into a
 * ChangeSetQuery and a readable search title. getSearchName starts from a noun and wraps it, step
 * by step, in a localized phrase for each criterion that is set: author, component, repository,
 * context, suspender and date range. Contributors, components and contexts are fetched from the
 * repository to get their names. getDescription labels a context as a stream, workspace or
 * baseline, or as unknown.
 */
package com.ibm.team.internal.filesystem.ui.views.search.changeset;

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
import com.ibm.team.scm.common.internal.util.ItemId;

import java.sql.Timestamp;
import java.text.DateFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class ChangeSetSearchCriteria extends AbstractSearchInput {

	
	private ITeamRepository repo;
	private IChangeSetSearchCriteria criteria;
	private int maxResults;

	/**
	 * Package-private, so instances are built only from this package.
	 */
	ChangeSetSearchCriteria(ITeamRepository repo, IChangeSetSearchCriteria criteria, int maxResults) {
		this.repo = repo;
		this.criteria = criteria;
		this.maxResults = maxResults;
	}

	@Override
	public ISetWithListeners getQuery(IOperationRunner runner, boolean lazyUpdates) {
		ChangeSetQuery query = new ChangeSetQuery(repo, criteria, maxResults, runner);
		// Lazy updates mean the query does not update automatically.
		query.setAutoUpdate(!lazyUpdates);
		return query;
	}

	@Override
	public String getSearchName(IProgressMonitor monitor) throws TeamRepositoryException {
		// The monitor is converted without a total. Each repository fetch takes a child of one
		// unit.
		SubMonitor progress = SubMonitor.convert(monitor);
		String searchName = Messages.ChangeSetSearchCriteriaPart_changeSetsNoun;
		IContributorHandle author = criteria.getAuthor();
		if (author != null) {
			IContributor contributor = RepoFetcher.fetchCurrent(repo, new ItemId<IContributor>(author), progress.newChild(1));
			// Each bind passes the text so far as its first argument, so phrases nest in the order
			// applied. With an author and a component, the component phrase wraps the author
			// phrase.
			searchName = NLS.bind(Messages.ChangeSetSearchCriteriaPart_createdByPhrase, searchName, contributor.getName());
		}
		IComponentHandle component = criteria.getComponent();
		if (component != null) {
			IComponent cmp = RepoFetcher.fetchCurrent(repo, new ItemId<IComponent>(component), progress.newChild(1));
			searchName = NLS.bind(Messages.ChangeSetSearchCriteriaPart_inComponentPhrase, searchName, cmp.getName());
		}
		// The repository phrase is always applied: after the author and component phrases, and
		// before the context, suspender and date phrases.
		searchName = NLS.bind(Messages.AbstractSearchInput_searchNameOnRepository, searchName, RepositoryUtils.getLabel(repo));
		IContextHandle context = criteria.getContext();
		if (context != null) {
			searchName = NLS.bind(Messages.ChangeSetSearchCriteriaPart_inLocationPhrase, searchName, getDescription(repo, context, progress.newChild(1)));
		}
		IContributorHandle suspendedBy = criteria.getSuspendedBy();
		if (suspendedBy != null) {
			IContributor contributor = RepoFetcher.fetchCurrent(repo, new ItemId<IContributor>(suspendedBy), progress.newChild(1));
			searchName = NLS.bind(Messages.ChangeSetSearchCriteriaPart_suspendedByPhrase, searchName, contributor.getName());
		}
		// Dates use the default locale's date format. When both bounds are set, the between phrase
		// gets the after date first, then the before date.
		DateFormat format = DateFormat.getDateInstance();
		Timestamp modifiedAfter = criteria.getModifiedAfter();
		Timestamp modifiedBefore = criteria.getModifiedBefore();
		if (modifiedBefore != null && modifiedAfter != null) {
			searchName = NLS.bind(Messages.ChangeSetSearchCriteriaPart_createdBetweenPhrase,
					new String[] { searchName, format.format(modifiedAfter), format.format(modifiedBefore) });
		} else if (modifiedBefore != null) {
			searchName = NLS.bind(Messages.ChangeSetSearchCriteriaPart_createdBeforePhrase, searchName, format.format(modifiedBefore));
		} else if (modifiedAfter != null) {
			searchName = NLS.bind(Messages.ChangeSetSearchCriteriaPart_createdAfterPhrase, searchName, format.format(modifiedAfter));
		}
		return searchName;
	}

	public static String getDescription(ITeamRepository repo, IContextHandle context, SubMonitor progress) throws TeamRepositoryException {
		// The context is fetched as a generic item, and its runtime type picks the label. A
		// workspace flagged as a stream gets the stream label.
		IItem cmp = RepoFetcher.fetchCurrent(repo, new ItemId<IItem>(context), progress);
		if (cmp instanceof IWorkspace) {
			IWorkspace workspace = (IWorkspace) cmp;
			if (workspace.isStream()) {
				return NLS.bind(Messages.ChangeSetSearchCriteria_decorateStreamName, workspace.getName());
			}
			return NLS.bind(Messages.ChangeSetSearchCriteriaPart_decoratedWorkspaceName, workspace.getName());
		} else if (cmp instanceof IBaseline) {
			IBaseline workspace = (IBaseline) cmp;
			return NLS.bind(Messages.ChangeSetSearchCriteriaPart_decoratedBaselineName, workspace.getName());
		}
		// Any other item type gets the generic unknown-context text.
		return Messages.ChangeSetSearchCriteriaPart_unknownContext;
	}
	
	
}
