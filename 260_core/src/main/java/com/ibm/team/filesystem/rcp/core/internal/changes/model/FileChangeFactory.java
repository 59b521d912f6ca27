/*
 * Builds FileChange objects from change summaries in two phases. First it collects the versionable
 * states a summary needs with ConfigurationChangeFactory.prefetchCreateFileChange. It fetches
 * those states in one RepoFetcher batch, then hands the fetched items to
 * ConfigurationChangeFactory.createFileChange. The single-summary methods split progress 90 for
 * the fetch and 10 for the create. The batch method groups summaries by repository so each
 * repository gets one change-set lookup and one fetch. getChange links a summary's item to its
 * IChange inside the activity's change set.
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

    public static FileChange createFromRemoteSummary(IRemoteChangeSummary remoteChangeSummary, boolean shouldRefresh, boolean getVersionIds,
        IProgressMonitor monitor) throws TeamRepositoryException {
        final SubMonitor progress = SubMonitor.convert(monitor, 100);
        // The repository here always comes from localTeamRepository(). The batch method instead
        // uses the remote incoming repository for incoming sources.
        ITeamRepository repo = remoteChangeSummary.getActivity().getActivitySource().getModel().localTeamRepository();

        // May be null when the activity has no change set. The null goes straight on to prefetch
        // and create.
        IChange appropriateChange = getChange(remoteChangeSummary);
        Set<StateId<IVersionable>> toPrefetch = NewCollection.hashSet();

        // Fills toPrefetch with the state ids createFileChange will later read from fetched, so it
        // must run before the fetch.
        ConfigurationChangeFactory.prefetchCreateFileChange(remoteChangeSummary.getChangeSummary(), appropriateChange, toPrefetch);

        // The fetch takes 90 of the 100 ticks, and the create gets the remaining 10.
        FetchedItems<IVersionable> fetched = RepoFetcher.fetchItemsWithLinks(repo, toPrefetch, progress.newChild(90));

        return ConfigurationChangeFactory.createFileChange(repo, remoteChangeSummary.getChangeSummary(),
            appropriateChange, fetched, getVersionIds, progress.newChild(10));
    }

    /**
     * Convenience overload that always passes getVersionIds as false.
     */
    public static FileChange createFromRemoteSummary(IRemoteChangeSummary remoteChangeSummary, boolean shouldRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        return createFromRemoteSummary(remoteChangeSummary, shouldRefresh, false, monitor);
    }

    /**
     * Package-private helper shared by both remote paths. It returns null when getChangeSet()
     * yields null.
     */
    static IChange getChange(IRemoteChangeSummary summary) {
        IChangeSet changeSet = summary.getActivity().getChangeSet();
        if (changeSet == null)
            return null;
        // The summary's item is wrapped as an ItemId to find its matching change within the change
        // set.
        ItemId itemId = new ItemId(summary.getItem());
        IChange appropriateChange = ChangeSetUtil.getChangeFor(changeSet, itemId);
        return appropriateChange;
    }

    /** Alternative to above method that just takes repo, ChangeSummary, and IChange */
    public static FileChange createFromSummary(ITeamRepository repo, IChangeSummary changeSummary, IChange change, boolean getVersionIds,
        IProgressMonitor monitor) throws TeamRepositoryException {
        // Same prefetch, fetch and create sequence as the remote variant, but the caller supplies
        // the repository and the IChange directly.
        final SubMonitor progress = SubMonitor.convert(monitor, 100);

        Set<StateId<IVersionable>> toFetch = NewCollection.hashSet();
        ConfigurationChangeFactory.prefetchCreateFileChange(changeSummary, change, toFetch);

        FetchedItems<IVersionable> fetched = RepoFetcher.fetchItemsWithLinks(repo, toFetch, progress.newChild(90));

        return ConfigurationChangeFactory.createFileChange(repo, changeSummary, change, fetched, getVersionIds, progress.newChild(10));
    }

    public static Map<IRemoteChangeSummary, FileChange> createFromRemoteSummaries(Collection<IRemoteChangeSummary> remoteChangeSummaries,
        boolean shouldRefresh, boolean getVersionIds, IProgressMonitor monitor) throws TeamRepositoryException {

        // group the summaries by repository
        Map<ITeamRepository, List<IRemoteChangeSummary>> summariesByRepo = NewCollection.hashMap();
        // A source that is an IIncomingActivitySource is grouped under the model's remote incoming
        // repository. Every other source goes under the local repository.
        for (IRemoteChangeSummary next : remoteChangeSummaries) {
            IActivitySource activitySource = next.getActivity().getActivitySource();
            if (activitySource instanceof IIncomingActivitySource) {
                CollectionUtil.addToMapOfLists(summariesByRepo, activitySource.getModel()
                    .getRemoteIncomingTeamRepository(), next);
            } else {
                CollectionUtil.addToMapOfLists(summariesByRepo, activitySource.getModel().localTeamRepository(), next);
            }
        }

        // Each repository gets 100 ticks: 45 to resolve change sets, 45 to fetch and 10 to create.
        // With two repositories the total is 200.
        SubMonitor progress = SubMonitor.convert(monitor, summariesByRepo.keySet().size() * 100);

        // realize the change sets
        // build up my batched fetch
        Map<IRemoteChangeSummary, FileChange> fileChanges = NewCollection.hashMap();

        for (ITeamRepository repo : summariesByRepo.keySet()) {
            List<IRemoteChangeSummary> filteredSummaries = summariesByRepo.get(repo);
            // The set removes duplicate activities shared by several summaries, so each change set
            // is requested once.
            Set<IRemoteActivity> remoteActivities = NewCollection.hashSet();
            for (IRemoteChangeSummary next : filteredSummaries) {
                remoteActivities.add(next.getActivity());
            }
            Map<IRemoteActivity, IChangeSet> changeSets = ConfigurationChangeFactory.getChangeSets(remoteActivities, shouldRefresh, progress
                .newChild(45));

            // group the fetches for each repository
            Set<StateId<IVersionable>> toPrefetch = NewCollection.hashSet();
            for (IRemoteChangeSummary next : filteredSummaries) {
                IChangeSet changeSet = changeSets.get(next.getActivity());
                // A summary whose activity has no entry in changeSets is skipped here and again at
                // creation, so it is left out of the result map.
                if (changeSet != null) {
                    // getChange reads the change set from the activity itself, not from the
                    // changeSets map, though the map entry must exist to reach this line.
                    ConfigurationChangeFactory.prefetchCreateFileChange(next.getChangeSummary(), getChange(next), toPrefetch);
                }
            }

            // One fetch per repository covers every summary grouped under it.
            FetchedItems<IVersionable> fetched = RepoFetcher.fetchItemsWithLinks(repo, toPrefetch, progress.newChild(45));

            // do the creates
            SubMonitor loopProgress = progress.newChild(10).setWorkRemaining(filteredSummaries.size());
            // loopProgress has one tick per summary. A skipped summary's tick is never consumed.
            for (IRemoteChangeSummary next : filteredSummaries) {
                IChangeSet changeSet = changeSets.get(next.getActivity());
                if (changeSet != null) {
                    // Results are keyed by the original summary object. Entries from different
                    // repositories go into the same map.
                    fileChanges.put(
                        next,
                        ConfigurationChangeFactory.createFileChange(repo, next.getChangeSummary(), getChange(next), fetched, getVersionIds,
                            loopProgress.newChild(1)));
                }
            }
        }

        // An empty input collection yields an empty map and a monitor with zero work.
        return fileChanges;
    }
}
