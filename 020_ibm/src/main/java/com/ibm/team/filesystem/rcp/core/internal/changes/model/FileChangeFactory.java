/*
 * Builds FileChange objects for change summaries in three steps that each entry point repeats.
 * First it collects the version states a file change needs through
 * ConfigurationChangeFactory.prefetchCreateFileChange, then it fetches them in one RepoFetcher
 * call, and then it passes the fetched items to ConfigurationChangeFactory.createFileChange. The
 * fetch must come before creation because createFileChange works from the FetchedItems it is
 * given. The batch entry point groups summaries by repository, so each repository gets one
 * change-set lookup and one fetch.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.FetchedItems;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class FileChangeFactory {

	public static FileChange createFromRemoteSummary(IRemoteChangeSummary summary, boolean shouldRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		// The single-summary path always uses the sync context's local repository, unlike the
		// batch method, which picks the incoming repository for incoming sources.
		ITeamRepository repo = summary.getActivity().getActivitySource().getModel().localTeamRepository();
		
		// May be null when the activity has no change set; the null is passed on to the prefetch
		// and creation steps unchanged.
		IChange appropriateChange = getChange(summary);

		Set<StateId<IVersionable>> toPrefetch = NewCollection.hashSet();

		ConfigurationChangeFactory.prefetchCreateFileChange(summary.getChangeSummary(), appropriateChange, toPrefetch);

		FetchedItems<IVersionable> fetched = RepoFetcher.fetchItemsWithLinks(repo, toPrefetch, monitor);

		return ConfigurationChangeFactory.createFileChange(repo, summary.getChangeSummary(), appropriateChange, fetched);
	}

	/*
	 * Get the change for the specified remote change summary
	 * Or return null if one cannot be found
	 */
	static IChange getChange(IRemoteChangeSummary summary) {
		IChangeSet changeSet = summary.getActivity().getChangeSet();
		if (changeSet == null) return null;

		// The change is looked up by the summary's item id, so the result is the change set's
		// change for that one item.
		ItemId itemId = new ItemId(summary.getItem());
		IChange appropriateChange = ChangeSetUtil.getChangeFor(changeSet, itemId);
		return appropriateChange;
	}

	public static FileChange createFromSummary(ITeamRepository repo, IChangeSummary changeSummary, IChange change, IProgressMonitor monitor) throws TeamRepositoryException {
		Set<StateId<IVersionable>> toFetch = NewCollection.hashSet();
		ConfigurationChangeFactory.prefetchCreateFileChange(changeSummary, change, toFetch);
		FetchedItems<IVersionable> fetched = RepoFetcher.fetchItemsWithLinks(repo, toFetch, monitor);
		return ConfigurationChangeFactory.createFileChange(repo, changeSummary, change, fetched);
	}

	/**
	 * Summaries whose activity gets no change set from getChangeSets are skipped and so have no
	 * entry in the returned map; an empty input gives an empty map.
	 */
	public static Map<IRemoteChangeSummary, FileChange> createFromRemoteSummaries(Collection<IRemoteChangeSummary> summaries, boolean shouldRefresh, IProgressMonitor monitor)
		throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		{
			Map<ITeamRepository, List<IRemoteChangeSummary>> summariesByRepo = NewCollection.hashMap();
			for (IRemoteChangeSummary next : summaries) {
				IActivitySource activitySource = next.getActivity().getActivitySource();
				// Summaries from an incoming activity source are fetched from the remote incoming
				// repository and all others from the local repository; summaries that share a
				// repository are batched together.
				if (activitySource instanceof IIncomingActivitySource)
					CollectionUtil.addToMapOfLists(summariesByRepo, activitySource.getModel().getRemoteIncomingTeamRepository(), next);
				else
					CollectionUtil.addToMapOfLists(summariesByRepo, activitySource.getModel().localTeamRepository(), next);
			}
			
			Map<IRemoteChangeSummary, FileChange> fileChanges = NewCollection.hashMap();
			
			for (ITeamRepository repo : summariesByRepo.keySet()) {
				List<IRemoteChangeSummary> filteredSummaries = summariesByRepo.get(repo);
				Set<IRemoteActivity> remoteActivities = NewCollection.hashSet();
				for (IRemoteChangeSummary next : filteredSummaries) {
					remoteActivities.add(next.getActivity());
				}
				
				// Activities are first collected into a set, so an activity with many summaries is
				// looked up only once.
				Map<IRemoteActivity, IChangeSet> changeSets = ConfigurationChangeFactory.getChangeSets(remoteActivities, shouldRefresh, progress.newChild(50));
		
				Set<StateId<IVersionable>> toPrefetch = NewCollection.hashSet();
				for (IRemoteChangeSummary next : filteredSummaries) {
					IChangeSet changeSet = changeSets.get(next.getActivity());
					// The same null check guards both the prefetch loop and the creation loop, so
					// every change that gets created has had its states queued for the fetch.
					if (changeSet == null) continue;
					ConfigurationChangeFactory.prefetchCreateFileChange(
							next.getChangeSummary(),
							getChange(next),
							toPrefetch);
				}
					
				FetchedItems<IVersionable> fetched = RepoFetcher.fetchItemsWithLinks(repo, toPrefetch, progress.newChild(50));

				for (IRemoteChangeSummary next : filteredSummaries) {
					IChangeSet changeSet = changeSets.get(next.getActivity());
					if (changeSet == null) continue;
					fileChanges.put(
							next, 
							ConfigurationChangeFactory.createFileChange(
									repo, 
									next.getChangeSummary(), 
									getChange(next), 
									fetched));
							
				}
			}
			
			return fileChanges;
		}
	}

	
}
