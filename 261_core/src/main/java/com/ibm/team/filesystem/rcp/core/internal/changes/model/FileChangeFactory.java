/*
 * Builds FileChange objects from change summaries in two phases. First,
 * ConfigurationChangeFactory.prefetchCreateFileChange collects the item states each change needs
 * into a set. Then RepoFetcher fetches that set in one call, and the fetched map goes to
 * ConfigurationChangeFactory.createFileChange. The batch method groups remote summaries by
 * repository, so each repository gets one change-set lookup and one item fetch instead of one per
 * summary. getChange links a remote summary to its change, and the remote-summary methods use it.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.common.internal.util.CollectionUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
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
    /**
     * The repository comes from the summary's activity source model. The change from getChange is
     * null when the activity has no change set, and that null is passed as is to both the prefetch
     * and the create call.
     */
    public static FileChange createFromRemoteSummary(IRemoteChangeSummary summary, boolean shouldRefresh, IProgressMonitor monitor)
            throws TeamRepositoryException {
        ITeamRepository repo = summary.getActivity().getActivitySource().getModel().teamRepository();
        IChange appropriateChange = getChange(summary);
        Set<StateId<IItem>> toPrefetch = NewCollection.hashSet();
        ConfigurationChangeFactory.prefetchCreateFileChange(summary.getChangeSummary(), appropriateChange, toPrefetch);
        Map<StateId<IItem>, IItem> fetched = RepoFetcher.fetchItems(repo, toPrefetch, monitor);
        return ConfigurationChangeFactory.createFileChange(repo, summary.getChangeSummary(), appropriateChange, fetched);
    }

    /**
     * Finds the change for the summary's item in the activity's change set, looked up by item id.
     * It returns null before any lookup when the activity has no change set.
     */
    static IChange getChange(IRemoteChangeSummary summary) {
        IChangeSet changeSet = summary.getActivity().getChangeSet();
        if (changeSet == null)
            return null;
        ItemId itemId = new ItemId(summary.getItem());
        IChange appropriateChange = ChangeSetUtil.getChangeFor(changeSet, itemId);
        return appropriateChange;
    }

    public static FileChange createFromSummary(ITeamRepository repo, IChangeSummary changeSummary, IChange change, IProgressMonitor monitor)
            throws TeamRepositoryException {
        Set<StateId<IItem>> toFetch = NewCollection.hashSet();
        ConfigurationChangeFactory.prefetchCreateFileChange(changeSummary, change, toFetch);
        Map<StateId<IItem>, IItem> fetched = RepoFetcher.fetchItems(repo, toFetch, monitor);
        return ConfigurationChangeFactory.createFileChange(repo, changeSummary, change, fetched);
    }

    /**
     * Each repository takes two 50-unit children from this 100-unit monitor: one for the
     * change-set query and one for the item fetch.
     */
    public static Map<IRemoteChangeSummary, FileChange> createFromRemoteSummaries(Collection<IRemoteChangeSummary> summaries, boolean shouldRefresh,
            IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // Grouping lets each repository be queried once. For example, five summaries spread over
        // two repositories lead to two change-set queries and two fetches, not five of each.
        Map<ITeamRepository, List<IRemoteChangeSummary>> summariesByRepo = NewCollection.hashMap();
        for (IRemoteChangeSummary next : summaries) {
            CollectionUtil.addToMapOfLists(summariesByRepo, next.getActivity().getActivitySource().getModel().teamRepository(), next);
        }
        Map<IRemoteChangeSummary, FileChange> fileChanges = NewCollection.hashMap();
        for (ITeamRepository repo : summariesByRepo.keySet()) {
            List<IRemoteChangeSummary> filteredSummaries = summariesByRepo.get(repo);

            // Summaries that share an activity collapse into one entry here, so each activity's
            // change set is requested only once.
            Set<IRemoteActivity> remoteActivities = NewCollection.hashSet();
            for (IRemoteChangeSummary next : filteredSummaries) {
                remoteActivities.add(next.getActivity());
            }
            // An activity missing from this map, or mapped to null, has its summaries skipped in
            // both loops below, so those summaries get no entry in the result.
            Map<IRemoteActivity, IChangeSet> changeSets = ConfigurationChangeFactory.getChangeSets(remoteActivities, shouldRefresh, progress.newChild(50));

            // Ids for every handled summary of this repository are gathered before the single
            // fetch. The create loop below relies on the fetched map already holding each state
            // requested here.
            Set<StateId<IItem>> toPrefetch = NewCollection.hashSet();
            for (IRemoteChangeSummary next : filteredSummaries) {
                IChangeSet changeSet = changeSets.get(next.getActivity());
                // This map only decides whether a summary is handled. getChange itself reads the
                // change set from the summary's own activity.
                if (changeSet != null) {
                    ConfigurationChangeFactory.prefetchCreateFileChange(next.getChangeSummary(), getChange(next), toPrefetch);
                }
            }
            Map<StateId<IItem>, IItem> fetched = RepoFetcher.fetchItems(repo, toPrefetch, progress.newChild(50));
            for (IRemoteChangeSummary next : filteredSummaries) {
                IChangeSet changeSet = changeSets.get(next.getActivity());
                if (changeSet != null) {
                    fileChanges.put(next, ConfigurationChangeFactory.createFileChange(repo, next.getChangeSummary(), getChange(next), fetched));
                }
            }
        }
        // An empty input gives an empty map, and summaries without a change set are absent from
        // it.
        return fileChanges;
    }
}
