/*
 * Builds ConfigurationChange and ChangeDescription values, in which each changed item gets a
 * FileState before the change and a FileState after it. The inputs can be local changes, change
 * summaries, conflict items or remote summaries. The local-change path first reduces the changes
 * to one per target item and groups them by repository. It then fetches each repository's before
 * states in one batch through RepoFetcher and builds a FileChange per change from the fetched
 * items. The summary helpers work as a pair: prefetchCreateFileChange collects the state ids to
 * fetch, and createFileChange later looks them up in the resulting FetchedItems. The description
 * methods fetch change sets, resolve their work item links, and merge one description per change
 * set in the caller's order.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.ClientFileStateFactory;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.filesystem.common.changemodel.ChangeDescription;
import com.ibm.team.filesystem.common.changemodel.ConfigurationChange;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.common.internal.util.ChangeSummaryUtil;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.patches.FileStateFactory;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.scm.client.internal.ClientProviderFactory;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.internal.FetchedItems;
import com.ibm.team.scm.common.internal.ItemWithLinks;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.ItemProviderUtil;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.SiloedItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Holds only static methods and no fields, so calls share nothing beyond what the caller passes
 * in.
 */
@SuppressWarnings("restriction")
public class ConfigurationChangeFactory {
    /**
     * Turns local changes into one ConfigurationChange. The first 50 progress units cover the
     * share lookup for each change, and the remaining units are spread over the repositories. A
     * change whose share or repository can't be found is reported in problems instead of being
     * thrown, so the result can hold fewer file changes than the input. With includeFolders false,
     * only targets that are file or symbolic link handles are kept.
     */
    public static ConfigurationChange createChange(Collection<ILocalChange> unorderedLocalChanges,
            boolean includeFolders, List<IStatus> problems, boolean getVersionIds, IProgressMonitor monitor)
            throws TeamRepositoryException, FileSystemException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        List<FileChange> fileChanges;
        // Reduces the input to at most one change per target item before any lookup, so the same
        // item is not fetched or built twice.
        unorderedLocalChanges = normalizeChanges(unorderedLocalChanges);
        fileChanges = NewCollection.arrayList();
        Map<ITeamRepository, List<ILocalChange>> groupByRepo = NewCollection.hashMap();
        // Gives one unit to each change, and each share lookup gets its own child monitor.
        SubMonitor subProgress = progress.newChild(50).setWorkRemaining(unorderedLocalChanges.size());
        for (ILocalChange next : unorderedLocalChanges) {
            ISharingDescriptor desc = getSharingDescriptor(next, subProgress.newChild(1));
            if (desc == null) {
                // A missing shareable or share becomes a status naming the change's path, and the
                // change takes no part in any later step.
                problems.add(FileSystemStatusUtil.getStatusFor(
                        2, NLS.bind(
                                Messages.ConfigurationChangeFactory_0, next.getPath())));
                // We can't retrieve the repository so skip the processing
                continue;
            }
            // Resolving the repository can fail for one change; the failure is recorded and the
            // loop goes on with the rest.
            try {
                ITeamRepository repo = RepositoryUtils.getTeamRepository(desc);
                CollectionUtil.addToMapOfLists(groupByRepo, repo, next);
            } catch (TeamRepositoryException e) {
                problems.add(FileSystemStatusUtil.getStatusFor(e));
            }
        }
        boolean componentFound = false;
        ItemId<IComponent> componentId = ItemId.getNullItem(IComponent.ITEM_TYPE);
        Set<StateId<IVersionable>> toFetch = NewCollection.hashSet();
        // Splits the remaining work evenly across repositories; for example, with two repositories
        // each gets 25 of the original 100 units.
        progress.setWorkRemaining(groupByRepo.size());
        for (ITeamRepository repo : groupByRepo.keySet()) {
            SubMonitor iterationProgress = progress.newChild(1).setWorkRemaining(100);
            List<ILocalChange> localChanges = groupByRepo.get(repo);
            // Collects the before states first, so that one batched fetch serves every change of
            // this repository.
            for (ILocalChange next : localChanges) {
                prefetchCreateFileChange(next, toFetch);
            }
            FetchedItems<IVersionable> fetched = RepoFetcher.fetchItemsWithLinks(repo, toFetch,
                    iterationProgress.newChild(50));
            // Spreads the rest of this repository's budget at one unit per local change, and
            // skipped changes use up their unit too.
            iterationProgress.setWorkRemaining(localChanges.size());
            for (ILocalChange next : localChanges) {
                // Only files and symbolic links unless folders are requested
                if (!includeFolders && !(next.getTarget() instanceof IFileItemHandle)
                        && !(next.getTarget() instanceof ISymbolicLinkHandle)) {
                    continue;
                }
                ItemId<IComponent> nextComponentId = CoreShareablesUtil.getComponent(next);
                // The first kept change sets componentId, and any later change with a different
                // component resets it to the null item.
                if (!componentFound) {
                    componentId = nextComponentId;
                    componentFound = true;
                } else {
                    if (!componentId.equals(nextComponentId)) {
                        componentId = ItemId.getNullItem(IComponent.ITEM_TYPE);
                    }
                }
                // createFileChange looks up the before state in fetched, which holds it because
                // the prefetch loop added it for this change.
                fileChanges.add(createFileChange(repo, next, fetched, getVersionIds, iterationProgress.newChild(1)));
            }
        }
        return new ConfigurationChange(fileChanges);
    }

    /**
     * Same as the five-argument form with getVersionIds false.
     */
    public static ConfigurationChange createChange(Collection<ILocalChange> unorderedLocalChanges,
            boolean includeFolders, List<IStatus> problems, IProgressMonitor monitor)
            throws TeamRepositoryException, FileSystemException {
        return ConfigurationChangeFactory.createChange(unorderedLocalChanges, includeFolders, problems, false, monitor);
    }

    /**
     * Returns null instead of throwing when the change has no shareable or the shareable has no
     * share; the caller turns null into a problem status.
     */
    private static ISharingDescriptor getSharingDescriptor(ILocalChange next, SubMonitor subProgress)
            throws FileSystemException {
        IShareable shareable = next.getShareable();
        if (shareable == null) {
            return null;
        }
        IShare share = shareable.getShare(subProgress);
        if (share == null) {
            return null;
        }
        return share.getSharingDescriptor();
    }

    /**
     * Each change is first swapped for its counterpart where getFromChange chooses one, and the
     * chosen change's target item id is used as the key. When two changes have the same key, the
     * later one replaces the earlier. The returned values follow HashMap iteration order, not the
     * input order.
     */
    private static Collection<ILocalChange> normalizeChanges(Collection<ILocalChange> localChanges) {
        HashMap<UUID, ILocalChange> map = NewCollection.hashMap();
        ILocalChange next;
        for (ILocalChange element : localChanges) {
            next = element;
            next = getFromChange(next);
            map.put(next.getTarget().getItemId(), next);
        }
        return map.values();
    }

    /**
     * A change of type 8 is replaced by its counterpart when it has one. Any other change, or a
     * type 8 change with no counterpart, is returned unchanged.
     */
    private static ILocalChange getFromChange(ILocalChange nextChange) {
        if (nextChange.isType(8)) {
            // use the counterpart change when there is one
            ILocalChange result = nextChange.getCounterpart();
            if (result == null) {
                return nextChange;
            }
            return result;
        }
        return nextChange;
    }

    /**
     * Builds a FileChange from a change summary and an optional IChange, splitting progress evenly
     * between the two states. Both states are read from fetchedWithLinks. The caller must
     * therefore have passed the same summary and change to prefetchCreateFileChange and fetched
     * the collected ids first.
     */
    static FileChange createFileChange(ITeamRepository repo, IChangeSummary changeSummary, IChange change,
            FetchedItems<IVersionable> fetchedWithLinks, boolean getVersionIds, IProgressMonitor monitor) {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        FileState beforeState = getBeforeState(repo, changeSummary, change, fetchedWithLinks, getVersionIds,
                progress.newChild(50));
        FileState afterState = getAfterState(repo, changeSummary, change, fetchedWithLinks, getVersionIds,
                progress.newChild(50));
        FileChange result = new FileChange(beforeState, afterState, ChangeSummaryUtil.getSiloedItem(changeSummary));
        return result;
    }

    /**
     * The before state comes from the prefetched items. When the change is type 4, the after state
     * is a deleted state of the same item type. Otherwise the after state is read from the local
     * shareable, which takes 90 of the 100 progress units.
     */
    private static FileChange createFileChange(ITeamRepository repo, ILocalChange next,
            FetchedItems<IVersionable> fetchedWithLinks, boolean getVersionIds, IProgressMonitor monitor)
            throws FileSystemException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        FileState afterState;
        // Resolves the same change that prefetchCreateFileChange used, so beforeStateId matches a
        // key that was fetched.
        next = getFromChange(next);
        StateId beforeStateId = CoreShareablesUtil.getBeforeState(next);
        ItemWithLinks<IVersionable> item = fetchedWithLinks.getItemWithLinks(beforeStateId);
        FileState beforeState = ClientFileStateFactory.create(repo, beforeStateId.getItemType(), item, getVersionIds,
                progress.newChild(10));
        if (next.isType(4)) {
            afterState = FileState.getDeletedState(beforeStateId.getItemType(), null);
        } else {
            IShareable shareable = next.getShareable();
            afterState = FileStateFactory.create(shareable, progress.newChild(90));
        }
        return new FileChange(beforeState, afterState, CoreShareablesUtil.getSiloedItem(next));
    }

    private static FileState getAfterState(ITeamRepository repo, IChangeSummary changeSummary, IChange change,
            FetchedItems<IVersionable> fetchedWithLinks, boolean getVersionIds, IProgressMonitor monitor) {
        // The state id comes from the IChange when one is given and from the summary otherwise.
        StateId afterState = getAfterState(changeSummary, change);
        ItemWithLinks<IVersionable> item = fetchedWithLinks.getItemWithLinks(afterState);
        return ClientFileStateFactory.create(repo, afterState.getItemType(), item, getVersionIds, monitor);
    }

    private static FileState getBeforeState(ITeamRepository repo, IChangeSummary changeSummary, IChange change,
            FetchedItems<IVersionable> fetchedWithLinks, boolean getVersionIds, IProgressMonitor monitor) {
        // The state id comes from the last before state of the IChange when one is given and from
        // the summary otherwise.
        StateId beforeState = getBeforeState(changeSummary, change);
        ItemWithLinks<IVersionable> item = fetchedWithLinks.getItemWithLinks(beforeState);
        return ClientFileStateFactory.create(repo, beforeState.getItemType(), item, getVersionIds, monitor);
    }

    /**
     * With an IChange, the last of its before states is used; for example, with before states [s1,
     * s2] the result is s2. Without one, the summary's own before state is used. An empty
     * before-state list makes get(-1) throw IndexOutOfBoundsException.
     */
    private static StateId getBeforeState(IChangeSummary changeSummary, IChange appropriateChange) {
        StateId beforeState;
        if (appropriateChange != null) {
            List<StateId<IVersionable>> beforeStates = ChangeSetUtil.getBeforeStates(appropriateChange);
            beforeState = beforeStates.get(beforeStates.size() - 1);
        } else {
            beforeState = ChangeSummaryUtil.getBeforeState(changeSummary);
        }
        return beforeState;
    }

    /**
     * Takes the IChange's after state when one is given and otherwise falls back to the summary's
     * after state.
     */
    private static StateId getAfterState(IChangeSummary changeSummary, IChange appropriateChange) {
        StateId afterState;
        if (appropriateChange != null) {
            afterState = ChangeSetUtil.getAfterState(appropriateChange);
        } else {
            afterState = ChangeSummaryUtil.getAfterState(changeSummary);
        }
        return afterState;
    }

    /**
     * Adds only the before state, because the after state of a local change is built from the
     * local shareable and not from fetched items.
     */
    private static void prefetchCreateFileChange(ILocalChange next, Set<StateId<IVersionable>> toFetch) {
        next = getFromChange(next);
        toFetch.add(CoreShareablesUtil.getBeforeState(next));
    }

    /**
     * Adds both ids that the summary form of createFileChange will later look up; the set drops
     * duplicates when several changes share a state.
     */
    static void prefetchCreateFileChange(IChangeSummary next, IChange changeSet, Set<StateId<IVersionable>> toFetch) {
        toFetch.add(getAfterState(next, changeSet));
        toFetch.add(getBeforeState(next, changeSet));
    }

    /**
     * Maps each activity to its change set, grouping activities by repository so that each
     * repository needs one fetch. Unless refresh is set, a change set the activity already holds
     * is reused instead of fetched. Every other id goes to fetchCurrents. An activity with no
     * change set handle is keyed by the null item id and gets whatever the map holds for it, which
     * may be null.
     */
    static Map<IRemoteActivity, IChangeSet> getChangeSets(Collection<IRemoteActivity> unsortedActivities,
            boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
        Map<IRemoteActivity, IChangeSet> result = NewCollection.hashMap();
        Map<ITeamRepository, List<IRemoteActivity>> byRepository = groupActivitiesByRepository(unsortedActivities);
        for (ITeamRepository nextRepository : byRepository.keySet()) {
            List<IRemoteActivity> activities = byRepository.get(nextRepository);
            Map<ItemId<IChangeSet>, IChangeSet> fetchedChangeSets = NewCollection.hashMap();
            Set<ItemId<IChangeSet>> neededChangeSets = NewCollection.hashSet();
            for (IRemoteActivity next : activities) {
                ItemId<IChangeSet> nextChangeSet = getChangeSet(next);
                if (!refresh) {
                    IChangeSet changeSet = next.getChangeSet();
                    if (changeSet != null) {
                        fetchedChangeSets.put(ItemId.forItem(changeSet), changeSet);
                        continue;
                    }
                }
                neededChangeSets.add(nextChangeSet);
            }
            // Fetched values are merged over reused ones, so an id that was both reused and
            // fetched ends up with the fetched copy.
            fetchedChangeSets.putAll(RepoFetcher.fetchCurrents(nextRepository, neededChangeSets, refresh, monitor));
            for (IRemoteActivity next : activities) {
                ItemId<IChangeSet> nextChangeSet = getChangeSet(next);
                result.put(next, fetchedChangeSets.get(nextChangeSet));
            }
        }
        return result;
    }

    /**
     * A missing handle gives the change-set null item, so such activities all share one key.
     */
    private static ItemId<IChangeSet> getChangeSet(IRemoteActivity remoteActivity) {
        IChangeSetHandle cs = remoteActivity.getChangeSetHandle();
        if (cs == null) {
            return ItemId.getNullItem(IChangeSet.ITEM_TYPE);
        }
        return new ItemId(cs);
    }

    private static Map<ITeamRepository, List<IRemoteActivity>> groupActivitiesByRepository(
            Collection<IRemoteActivity> activities) {
        Map<ITeamRepository, List<IRemoteActivity>> resultMap = NewCollection.hashMap();
        for (IRemoteActivity next : activities) {
            // The repository is taken from the activity source's model.
            ITeamRepository nextRepository = next.getActivitySource().getModel().localTeamRepository();
            CollectionUtil.addToMapOfLists(resultMap, nextRepository, next);
        }
        return resultMap;
    }

    /**
     * Builds file changes for pending merges, using each conflict's common ancestor state as the
     * before state and its proposed contributor state as the after state. Only items that are file
     * item handles are included, and other items are skipped without a status. Items are grouped
     * by the repository of their outgoing activity source. Each group's states are fetched in one
     * batch before any FileState is built.
     */
    public static ConfigurationChange createChangeFromConflicts(Collection<IConflictItem> pendingMerges,
            boolean getVersionIds, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        Map<ITeamRepository, List<IConflictItem>> itemsByRepository = NewCollection.hashMap();
        ItemId<IComponent> componentId = ItemId.getNullItem(IComponent.ITEM_TYPE);
        boolean isFirst = true;
        for (IConflictItem next : pendingMerges) {
            if (next.getItem() instanceof IFileItemHandle) {
                IItemConflictReport report = next.getItemConflictReport();
                ItemId<IComponent> nextComponent = new ItemId(report.getComponent());
                if (isFirst) {
                    componentId = nextComponent;
                    isFirst = false;
                } else {
                    // Check this component is equal with the rest
                    if (!componentId.equals(nextComponent)) {
                        nextComponent = ItemId.getNullItem(IComponent.ITEM_TYPE);
                    }
                }
                CollectionUtil.addToMapOfLists(itemsByRepository, next.getOutgoingActivitySource().getModel()
                        .localTeamRepository(), next);
            }
        }
        List<FileChange> fileChanges = NewCollection.arrayList();
        // Spreads 98 of the 100 units evenly over repositories; within one repository, 90 units go
        // to the fetch and 5 to each state built.
        SubMonitor loopProgress = progress.newChild(98).setWorkRemaining(itemsByRepository.size());
        for (Map.Entry<ITeamRepository, List<IConflictItem>> next : itemsByRepository.entrySet()) {
            ITeamRepository repo = next.getKey();
            SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);
            // A fresh set for each repository, so each fetch asks only for its own group's states.
            Set<StateId<IVersionable>> toFetch = NewCollection.hashSet();
            for (IConflictItem nextItem : next.getValue()) {
                IItemConflictReport report = nextItem.getItemConflictReport();
                StateId<IVersionable> before = new StateId(report.getCommonAncestorState());
                StateId<IVersionable> after = new StateId(report.getProposedContributorState());
                toFetch.add(before);
                toFetch.add(after);
            }
            FetchedItems<IVersionable> fetched = RepoFetcher.fetchItemsWithLinks(repo, toFetch,
                    iterationProgress.newChild(90));
            for (IConflictItem nextItem : next.getValue()) {
                IItemConflictReport report = nextItem.getItemConflictReport();
                // Rebuilds the same StateIds as the fetch loop so that they match the keys in
                // fetched.
                StateId<IVersionable> before = new StateId(report.getCommonAncestorState());
                StateId<IVersionable> after = new StateId(report.getProposedContributorState());
                ItemWithLinks<IVersionable> beforeItem = ItemWithLinks.create(fetched.get(before),
                        fetched.getLinks(before));
                ItemWithLinks<IVersionable> afterItem = ItemWithLinks.create(fetched.get(after),
                        fetched.getLinks(after));
                FileState beforeState = ClientFileStateFactory.create(repo, before.getItemType(), beforeItem,
                        getVersionIds, iterationProgress.newChild(5));
                FileState afterState = ClientFileStateFactory.create(repo, after.getItemType(), afterItem,
                        getVersionIds, iterationProgress.newChild(5));
                // The siloed id pairs the item with the component of its outgoing activity
                // source's model.
                IComponentHandle component = nextItem.getOutgoingActivitySource().getModel().getComponent();
                fileChanges.add(new FileChange(beforeState, afterState, SiloedItemId.create(nextItem.getItem(),
                        component)));
            }
        }
        return new ConfigurationChange(fileChanges);
    }

    /**
     * Fetches the change sets with refresh on, puts them back in the order of changeSetHandle, and
     * merges their descriptions. The fetch gets 10 units, and the whole monitor is then passed on
     * to getDescription.
     */
    public static ChangeDescription getDescriptionForHandles(ITeamRepository repo,
            List<ItemId<IChangeSet>> changeSetHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        Map<ItemId<IChangeSet>, IChangeSet> fetched = RepoFetcher.fetchCurrents(repo, changeSetHandle, true,
                progress.newChild(10));
        List<IChangeSet> ordered = CollectionUtil.reorderValues(fetched, changeSetHandle);
        return getDescription(repo, ordered, progress);
    }

    /**
     * Resolves the work item links of every change set in one call, then builds one description
     * per change set. Each description holds the comment, the linked work items, the component,
     * the change set's id, the last change date and the author. A change set with no links gets an
     * empty list.
     */
    public static Map<ItemId<IChangeSet>, ChangeDescription> getDescriptions(ITeamRepository repo,
            Collection<IChangeSet> changeSet, IProgressMonitor newChild) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(newChild, 100);
        Map<ItemId<IChangeSet>, List<ItemId<IAuditable>>> workItems = ItemProviderUtil.resolveLinks(
                new ClientProviderFactory(repo), ItemLists.itemsToIds(changeSet),
                "com.ibm.team.filesystem.workitems.change_set", progress.newChild(100));
        Map<ItemId<IChangeSet>, ChangeDescription> result = new HashMap<ItemId<IChangeSet>, ChangeDescription>();
        for (IChangeSet next : changeSet) {
            ItemId<IChangeSet> nextId = ItemId.forItem(next);
            List<ItemId<IAuditable>> wiList = workItems.get(nextId);
            if (wiList == null) {
                wiList = Collections.emptyList();
            }
            ChangeDescription nextDescription = new ChangeDescription(next.getComment(), wiList, ChangeSetUtil
                    .getComponent(next), Collections.singleton(nextId), next.getLastChangeDate(), Collections
                    .singleton(ChangeSetUtil.getAuthor(next)));
            // Port data is set only when the change set has an original change set, and it records
            // the source change set together with the original.
            if (next.getOriginalChangeSet() != null) {
                nextDescription.setPortData(new ItemId(next.getSourceChangeSet()), new ItemId(next
                        .getOriginalChangeSet()));
            }
            result.put(nextId, nextDescription);
        }
        return result;
    }

    public static ChangeDescription getDescription(ITeamRepository repo, List<IChangeSet> changeSet,
            IProgressMonitor newChild) throws TeamRepositoryException {
        // The order of changeSet decides the order in which descriptions reach merge;
        // reorderValues reads the map by the list's ids.
        Map<ItemId<IChangeSet>, ChangeDescription> descriptions = getDescriptions(repo, changeSet, newChild);
        List<ChangeDescription> orderedDescriptions = CollectionUtil.reorderValues(descriptions, ItemLists
                .handlesToIds(changeSet));
        return ChangeDescription.merge(orderedDescriptions);
    }

    public static ConfigurationChange createChangeForSummaries(List<IRemoteChangeSummary> summaries,
            boolean shouldRefresh, boolean getVersionIds, IProgressMonitor monitor) throws TeamRepositoryException {
        // Wraps the file change of each summary built by FileChangeFactory; the
        // ConfigurationChange takes the map's values in that map's iteration order.
        Map<IRemoteChangeSummary, FileChange> fileChanges = FileChangeFactory.createFromRemoteSummaries(summaries,
                shouldRefresh, getVersionIds, monitor);
        return new ConfigurationChange(fileChanges.values());
    }

    public static ConfigurationChange createChangeForSummaries(List<IRemoteChangeSummary> summaries,
            boolean shouldRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        // Delegates with getVersionIds false.
        return ConfigurationChangeFactory
                .createChangeForSummaries(summaries, shouldRefresh, false, monitor);
    }

}
