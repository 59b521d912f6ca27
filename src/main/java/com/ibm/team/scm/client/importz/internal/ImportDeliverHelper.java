/*
 * Checks that a batch of imported change sets can be delivered, pushes them to a remote SCM and
 * then rebuilds their net effect as one new change set in the workspace. deliver drives the
 * sequence: it fetches the change sets, has checkAndInitDeliver verify predecessors and compute
 * per-item initial and final states, closes active change sets, calls the subclass's
 * commitToRemoteSCM, records delivery, and finally commits the final states. The initialStates and
 * finalStates fields are filled by checkAndInitDeliver and read by RepoItemFetcher and
 * commitFinalStates, so that method must run first. Subclasses supply the remote commit, sync-info
 * persistence and whether directories count as versioned content.
 */
package com.ibm.team.scm.client.importz.internal;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeHistoryEntryChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Keeps state per deliver, so one instance should not run two deliver calls at the same time.
 */
public abstract class ImportDeliverHelper implements IImportDeliverHelper {
    
    /**
     * Resolves items and folder children as they will look after the change sets are applied:
     * computed final states take priority over what the workspace configuration holds.
     */
    protected class RepoItemFetcher implements IItemFetcher {
        /**
         * Reads finalStates, so it can only be built after checkAndInitDeliver has set that field.
         */
        public RepoItemFetcher() {
            // Sizing by count / 0.75 keeps the map under the default load factor, e.g. 30 states
            // gives capacity 40 and no rehash.
            stateMap = new HashMap<UUID, IVersionableHandle>((int) (finalStates.size() / 0.75));
            parentMap = new HashMap<UUID, List<IVersionable>>();
            for (IVersionableHandle item : finalStates) {
                stateMap.put(item.getItemId(), item);
                // Only states with a state id are placed under their parent; deletion handles and
                // the component root folder have no parent entry here.
                if (item.hasStateId() && !item.sameItemId(participant.getComponent().getRootFolder())) {
                    IVersionable v = (IVersionable)item;
                    List<IVersionable> children = parentMap.get(v.getParent().getItemId());
                    if (children == null) {
                        children = new ArrayList<IVersionable>();
                        parentMap.put(v.getParent().getItemId(), children);
                    }
                    children.add(v);
                }
            }
        }
        
        /**
         * Item id to final state handle; a handle without a state id marks an item deleted by the
         * change sets.
         */
        private Map<UUID, IVersionableHandle> stateMap;
        /**
         * Parent folder id to the final-state children that will live in it, used to seed
         * fetchChildren.
         */
        private Map<UUID, List<IVersionable>> parentMap;
        
        /**
         * Returns one name-to-child map per input folder, in input order, combining final-state
         * children with unaffected children from the workspace configuration.
         */
        public List<Map<String, IVersionableHandle>> fetchChildren(final List<IFolderHandle> items, IProgressMonitor monitor) throws TeamRepositoryException {
            // check if we can find some entries in the affected items.
            Map<UUID, Map<String, IVersionableHandle>> resultMap = new HashMap<UUID, Map<String, IVersionableHandle>>();
            List<Map<String, IVersionableHandle>> result = new ArrayList<Map<String,IVersionableHandle>>(items.size());
            for (IFolderHandle h : items) {
                Map<String, IVersionableHandle>children = new HashMap<String, IVersionableHandle>();
                resultMap.put(h.getItemId(), children);
                result.add(children);
                // Runs the body at most once and only when the folder has known children, acting
                // as a null check.
                for(List<IVersionable> knownChildren = parentMap.get(h.getItemId()); knownChildren != null; knownChildren = null) {
                    for (IVersionable child : knownChildren) {
                        children.put(child.getName(), child);
                    }
                }
            }
            
            // The returned list is assumed to line up with items, which the iterator below depends
            // on.
            List<Map<String, IVersionableHandle>> fetched = 
                    workspace
                        .configuration(participant.getComponent())
                            .childEntries(
                                    items, monitor);
            Iterator<IFolderHandle> i = items.iterator();
            for (Map<String, IVersionableHandle> entries : fetched) {
                IFolderHandle parent = i.next();
                // The folder's map still keeps the seeded final-state children.
                if (entries == null) {
                    continue;
                }
                for (Map.Entry<String, IVersionableHandle> child : entries.entrySet()) {
                    IVersionableHandle cv = child.getValue();
                    // Items that the change sets touch are already represented by their final
                    // state, so their workspace entry is stale; a child the change sets moved out
                    // of this folder would otherwise still appear here under its old name.
                    if (!stateMap.containsKey(cv.getItemId())) {
                        // A workspace entry that shares a name with a final-state child replaces
                        // it, so callers can detect the name clash by comparing item ids.
                        resultMap.get(parent.getItemId()).put(child.getKey(), cv);
                    }
                }
            }
            return result;
        }
        
        /**
         * Returns the final state for each handle in input order, with null for items that the
         * change sets delete or that the workspace cannot supply.
         */
        public List<IVersionable> fetch(final List<IVersionableHandle> items, IProgressMonitor monitor) throws TeamRepositoryException {
            // check if we can find some items in the affected items.

            Map<UUID, IVersionable> fetched = new HashMap<UUID, IVersionable>((int)(items.size() / .75));
            List<IVersionableHandle> toFetch = new ArrayList<IVersionableHandle>(items.size());
            for (IVersionableHandle h : items) {
                IVersionableHandle item = stateMap.get(h.getItemId());
                if (item != null) {
                    // A deletion handle is left out, so its slot in the result stays null.
                    if (item.hasStateId()) {
                        fetched.put(item.getItemId(), (IVersionable)item);
                    }
                } else {
                    // Items unknown to the change sets are read from the workspace configuration
                    // unchanged.
                    toFetch.add(h);
                }
            }
            if (!toFetch.isEmpty()) {
                List<IVersionable> fetchedList = workspace.configuration(participant.getComponent()).fetchCompleteItems(toFetch, monitor);
                for (IVersionable v : fetchedList) {
                    if (v != null) {
                        fetched.put(v.getItemId(), v);
                    }
                }
            }
            // Building the result from the input list keeps duplicates and order, which
            // buildParentClosure relies on when it walks both lists together.
            List<IVersionable> result = new ArrayList<IVersionable>(items.size());
            for (IVersionableHandle h : items) {
                result.add(fetched.get(h.getItemId()));
            }
            return result;
        }
    }
    
    /**
     * Both methods must return lists the same length and order as their input, with null marking a
     * missing entry.
     */
    protected interface IItemFetcher {
        public List<IVersionable> fetch(final List<IVersionableHandle> items, IProgressMonitor monitor) throws TeamRepositoryException;
        public List<Map<String, IVersionableHandle>> fetchChildren(final List<IFolderHandle> items, IProgressMonitor monitor) throws TeamRepositoryException;
    }
    
    public ImportDeliverHelper(SyncImportParticipant participant, IWorkspaceConnection workspace) {
        this.participant = participant;
        this.workspace = workspace;
    }
    
    /**
     * Progress is split 5/20/5/55/10/5 across the steps, totalling 100.
     */
    public void deliver(List<? extends IChangeSetHandle> changeSetHandles, IProgressMonitor monitor) throws IOException,
            CoreException, TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // Uses the participant's workspace, which this method treats separately from the workspace
        // passed to the constructor.
        IWorkspaceConnection workspace = participant.getWorkspace();
        List<IChangeSet> changeSets = workspace.teamRepository().itemManager().fetchCompleteItems(changeSetHandles, 0, progress.newChild(5));
        
        // Must run before anything else reads initialStates or finalStates; if it throws, nothing
        // has been closed or committed yet.
        checkAndInitDeliver(changeSets, progress.newChild(20));
        
        // close active change sets
        closeActiveChangeSets(changeSets, progress.newChild(5));
        // Once the remote commit has started, a failure leaves the remote and local sides out of
        // step, so the sync info is dumped to a file for recovery.
        try {
            commitToRemoteSCM(changeSets, progress.newChild(55));
            markDelivered(changeSets, progress.newChild(10));
        } catch (Exception e) {
            StatusUtil.log("com.ibm.team.scm.client.importz", e); //$NON-NLS-1$
            try {
                File f = File.createTempFile("sync", ".txt"); //$NON-NLS-1$ //$NON-NLS-2$
                writeSyncInfo(f);
                // This exception is thrown on purpose; the IOException catch below only handles a
                // failure to create or write the temp file.
                throw new CoreException(StatusUtil.newStatus("com.ibm.team.scm.client.importz", SCMImportMessages.ImportDeliverHelper_2 + f.getAbsolutePath())); //$NON-NLS-1$
            } catch (IOException ex) {
                throw new CoreException(StatusUtil.newStatus("com.ibm.team.scm.client.importz", SCMImportMessages.ImportDeliverHelper_3, ex)); //$NON-NLS-1$
            }
        }
        // Runs only after the remote commit and the sync-info write have both succeeded.
        deliverChangeSets(changeSets, progress.newChild(5));
        monitor.done();
    }

    /**
     * Records the change sets with the participant before persisting, so the written sync info
     * includes them.
     */
    public void markDelivered(List<? extends IChangeSetHandle> changeSets, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        participant.deliveredChangeSets(changeSets);
        writeSyncInfo(monitor);
    }

    protected abstract void writeSyncInfo(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException;
    
    protected abstract void writeSyncInfo(File f) throws IOException;
    
    /**
     * Only active change sets are closed; with none to close the monitor is still begun and
     * finished so the parent's progress share is used up.
     */
    protected void closeActiveChangeSets(List<IChangeSet> changeSets, IProgressMonitor monitor) throws TeamRepositoryException {
        List<IChangeSet> toClose = new ArrayList<IChangeSet>();
        for (IChangeSet cs : changeSets) {
            if (cs.isActive()) {
                toClose.add(cs);
            }
        }
        if (!toClose.isEmpty()) {
            participant.getWorkspace().closeChangeSets(toClose, monitor);
        } else {
            monitor.beginTask("", 1);  //$NON-NLS-1$
            monitor.done();
        }
    }
    
    /**
     * Check consistency of change sets and initialise the import deliver helper state.
     */
    protected void checkAndInitDeliver(List<IChangeSet> changeSets, IProgressMonitor monitor) throws IOException, CoreException,
            TeamRepositoryException {
        // Four equal progress units, one for each checking step below.
        SubMonitor progress = SubMonitor.convert(monitor, 4);
        
        // check if we have all predecessors
        checkPredecessorStates(changeSets, progress.newChild(1));
        
        // Copied into a list because later steps pair this list position by position with the
        // fetched states.
        List<IVersionableHandle> affectedItems = new ArrayList<IVersionableHandle>(getAffectedItems(changeSets));

        List<IVersionable> affectedItemStates = getAffectedItemStates(affectedItems, progress.newChild(1));
        
        // Must be set before getFinalStates, which reads the initialStates field to avoid
        // refetching unchanged states.
        initialStates = getInitialStates(affectedItems, affectedItemStates);
        
        finalStates = getFinalStates(changeSets, affectedItems, affectedItemStates, progress.newChild(1));
        
        // The fetcher is created here because it needs the finalStates computed on the line
        // before.
        TeamRepositoryException e = checkMissingParents(affectedItems, new RepoItemFetcher(), progress.newChild(1));
        if (e != null) {
            throw e;
        }
        monitor.done();
    }

    /**
     * Every before-state or merge-state that the batch itself does not produce must be known from
     * the base revision map or, when directories are not significant, from earlier committed
     * history; otherwise delivery stops.
     */
    protected void checkPredecessorStates(List<IChangeSet> changeSets, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 1);

        Map<String, IVersionableHandle> unresolvedStates = getUnresolvedPredecessorStates(changeSets);
        Iterator<String> i = unresolvedStates.keySet().iterator();
        // try to resolve unresolved states via state revision map
        while (i.hasNext()) {
            // The map is keyed by state id string, the same key used by unresolvedStates.
            if (getStateRevisionMap().containsKey(i.next())) {
                i.remove();
            }
        }
        if (!unresolvedStates.isEmpty() && !directoriesSignificant()) {
            // try to resolve unresolved states by looking into the change set history
            ensureAllDirChanges(unresolvedStates.values());
            findDirChangesInHistory(unresolvedStates.keySet(), progress.newChild(1));
        }
        if (!unresolvedStates.isEmpty()) {
            throw new TeamRepositoryException(participant.getWorkspace().teamRepository(), SCMImportMessages.ImportDeliverHelper_5); 
        }
        monitor.done();
    }
    
    /**
     * Throws on the first handle that is not a folder, leaving the collection unchanged.
     */
    protected void ensureAllDirChanges(Collection<IVersionableHandle> unresolvedItems) throws TeamRepositoryException {
        
        for (IVersionableHandle item : unresolvedItems) {
            if (!(item instanceof IFolderHandle)) {
                throw new TeamRepositoryException(participant.getWorkspace().teamRepository(), SCMImportMessages.ImportDeliverHelper_6);
            }
        }
    }

    /**
     * Removes from the given set each state id that a previously committed change set mentions as
     * its before, after or merge state, and stops once the set is empty or the history runs out.
     */
    protected void findDirChangesInHistory(Set<String> unresolvedStates, IProgressMonitor monitor) throws TeamRepositoryException {
        // One progress unit per state to resolve, each reported as it is removed.
        SubMonitor progress = SubMonitor.convert(monitor, unresolvedStates.size());
        IWorkspaceConnection workspace = participant.getWorkspace();
        IComponent component = participant.getComponent();
        ITeamRepository repo = workspace.teamRepository();
        // Walks from the current history back through older histories until none remains.
        for (IChangeHistory history = workspace.changeHistory(component); history != null && !unresolvedStates.isEmpty(); history = history.previousHistory(progress.newChild(0))) {
            List<IChangeHistoryEntryChange> recentHist = history.recent(progress.newChild(0));
            List recent = new ArrayList<IChangeSetHandle>(recentHist.size());
            for (IChangeHistoryEntryChange historyEntry : recentHist) {
                IChangeSetHandle cs = historyEntry.changeSet();
                // Only change sets that the participant has already committed count as evidence
                // for a state.
                if (participant.getCommittedChangeSets().contains(cs.getItemId().getUuidValue())) {
                    recent.add(cs);
                }
            }
            if (recent.isEmpty()) {
                continue;
            }
            recent = repo.itemManager().fetchCompleteItems(recent, 0, progress.newChild(0));
            // Visits the fetched change sets from last to first.
            ListIterator<IChangeSet> i = recent.listIterator(recent.size());
            while (i.hasPrevious()) {
                IChangeSet cs = i.previous();
                for (IChange change : cs.changes()) {
                    // Set.remove returns true only the first time an id is found, so each id is
                    // counted once in progress.
                    if (change.afterState() != null && unresolvedStates.remove(change.afterState().getStateId().getUuidValue())) {
                        progress.worked(1);
                    }
                    if (change.beforeState() != null && unresolvedStates.remove(change.beforeState().getStateId().getUuidValue() )) {
                        progress.worked(1);
                    }
                    for (IVersionableHandle v : change.mergeStates()) {
                        if (v != null && unresolvedStates.remove(v.getStateId().getUuidValue() )) {
                            progress.worked(1);
                        }
                    }
                }
            }
        }
        monitor.done();
    }
    
    protected Map<UUID, IVersionable> getInitialStates() {
        return initialStates;
    }
    
    protected Collection<IVersionableHandle> getFinalStates() {
        return finalStates;
    }
    
    /**
     * Pairs items and states by position, so both lists must have the same length and order; a
     * null state means the item is absent from the workspace configuration.
     */
    protected Map<UUID, IVersionable> getInitialStates(List<IVersionableHandle> items, List<IVersionable> itemStates) throws TeamRepositoryException {
        // map each item id to the state fetched for it
        Map<UUID, IVersionable> itemsMap = new HashMap<UUID, IVersionable>();
        Iterator<IVersionable> i = itemStates.iterator();
        for (IVersionableHandle h : items) {
            itemsMap.put(h.getItemId(), i.next());
        }
        return itemsMap;
    }

    /**
     * Collapses each affected item to exactly one final state; more than one remaining head means
     * the change sets do not form one linear line from the workspace state, and delivery fails.
     */
    protected Collection<IVersionableHandle> getFinalStates(List<IChangeSet> changeSets, List<IVersionableHandle> affectedItems,
            List<IVersionable> affectedItemStates, IProgressMonitor monitor) throws TeamRepositoryException {
        Map<IVersionableHandle, IVersionable> affectedItemsMap = new HashMap<IVersionableHandle, IVersionable>();
        Iterator<IVersionable> i = affectedItemStates.iterator();
        for (IVersionableHandle item :affectedItems) {
            affectedItemsMap.put(item, i.next());
        }
        
        Collection<Map<UUID, IVersionableHandle>> finalStates = getFinalStates(changeSets, affectedItemsMap);
        List<IVersionableHandle> finalStatesList = new ArrayList<IVersionableHandle>(finalStates.size());
        List<IVersionableHandle> toFetch = new ArrayList<IVersionableHandle>();
        for (Map<UUID,IVersionableHandle> states : finalStates) {
            // For example, if the workspace holds S1 and the only change goes from S0 to S2, the
            // heads are S1 and S2, so the size is 2.
            if (states.size() != 1) {
                throw new TeamRepositoryException(participant.getWorkspace().teamRepository(), SCMImportMessages.ImportDeliverHelper_7);
            }
            IVersionableHandle item = states.values().iterator().next();
            if (item.hasStateId()) {
                if (item instanceof IVersionable) {
                    finalStatesList.add((IVersionable)item);
                } else {
                    // Reads the initialStates field, so getInitialStates must have been stored
                    // first.
                    IVersionable v = initialStates.get(item.getItemId());
                    // A handle equal to the current workspace state can reuse the complete item
                    // already fetched.
                    if (!item.sameStateId(v)) {
                        // we have a state that doesn't match with the initial handle, need to fetch
                        toFetch.add(item);
                    } else {
                        finalStatesList.add(v);
                    }
                }
            } else {
                // deletion
                finalStatesList.add(item);
            }
        }
        if (!toFetch.isEmpty()) {
            // Fetched states are appended after the others, so the list order does not follow
            // affectedItems.
            finalStatesList.addAll(SCMPlatform.getWorkspaceManager(workspace.teamRepository()).versionableManager().fetchCompleteStates(toFetch, monitor));
        } else {
            monitor.beginTask("", 1); //$NON-NLS-1$
            monitor.done();
        }
        return finalStatesList;
    }

    protected List<IVersionable> getAffectedItemStates(List<IVersionableHandle> affectedItems, IProgressMonitor monitor)
            throws TeamRepositoryException {
        return workspace.configuration(participant.getComponent()).fetchCompleteItems(affectedItems, monitor);
    }

    /**
     * Walks changes in batch order, recording each after-state as produced; a before-state or
     * merge-state is unresolved unless an earlier change in the batch produced it. Keys are state
     * UUID strings.
     */
    protected Map<String, IVersionableHandle> getUnresolvedPredecessorStates(List<IChangeSet> changeSets) {
        Set<UUID> knownPredecessors = new HashSet<UUID>();
        Map<String, IVersionableHandle> unresolvedPredecessors = new HashMap<String, IVersionableHandle>();
        for (IChangeSet cs : changeSets) {
            for (IChange change : cs.changes()) {
                // A state produced only by a later change stays unresolved, so the change sets
                // must be given in order.
                if (change.beforeState() != null && !knownPredecessors.contains(change.beforeState().getStateId())) {
                    unresolvedPredecessors.put(change.beforeState().getStateId().getUuidValue(), change.beforeState());
                }
                for (IVersionableHandle item : change.mergeStates()) {
                    if (item != null) {
                        if (!knownPredecessors.contains(item.getStateId())) {
                            unresolvedPredecessors.put(item.getStateId().getUuidValue(), item);
                        }
                    }
                }
                if (change.afterState() != null) {
                    knownPredecessors.add(change.afterState().getStateId());
                }
            }
        }
        return unresolvedPredecessors;
    }

    /**
     * One handle per item id; when several changes touch an item, the handle from the last change
     * wins.
     */
    protected Collection<IVersionableHandle> getAffectedItems(Collection<IChangeSet> changeSets) {
        Map<UUID, IVersionableHandle> affectedItems = new HashMap<UUID, IVersionableHandle>();
        for (IChangeSet cs : changeSets) {
            for (IChange change : cs.changes()) {
                affectedItems.put(change.item().getItemId(), change.item());
            }
        }
        return affectedItems.values();
    }
    
    /**
     * Tracks, per item id, the set of head states keyed by state id, with a null key meaning the
     * item does not exist. Each change removes its before-state and merge states and adds its
     * after-state, e.g. workspace S1, then S1 to S2, then S2 to S3, gives {S1}, {S2}, {S3}.
     */
    protected Collection<Map<UUID, IVersionableHandle>> getFinalStates(List<IChangeSet> changeSets, Map<IVersionableHandle, IVersionable> latestItemStates) {
        Map<UUID, Map<UUID, IVersionableHandle>> latestStates = new HashMap<UUID, Map<UUID, IVersionableHandle>>();
        for (Map.Entry<IVersionableHandle, IVersionable> entry : latestItemStates.entrySet()) {
            Map<UUID, IVersionableHandle> itemStates = new HashMap<UUID, IVersionableHandle>();
            IVersionableHandle item = entry.getKey();
            if (entry.getValue() != null) {
                IVersionable latestState = entry.getValue();
                itemStates.put(latestState.getStateId(), latestState);
            } else {
                // not present in the workspace configuration
                itemStates.put(null, item);
            }
            latestStates.put(item.getItemId(), itemStates);
        }
        for (IChangeSet cs : changeSets) {
            for (IChange change : cs.changes()) {
                Map<UUID, IVersionableHandle> itemStates = latestStates.get(change.item().getItemId());
                if (itemStates == null) {
                    // Every changed item must have been passed in latestItemStates, which
                    // getAffectedItems guarantees when both use the same change sets.
                    throw new IllegalStateException(SCMImportMessages.ImportDeliverHelper_9 + change.item());
                }
                if (change.beforeState() != null) {
                    itemStates.remove(change.beforeState().getStateId());
                } else {
                    itemStates.remove(null);
                }
                for (IVersionableHandle item : change.mergeStates()) {
                    if (item != null) {
                        itemStates.remove(item.getStateId());
                    } else {
                        itemStates.remove(null);
                    }
                }
                if (change.afterState() != null) {
                    itemStates.put(change.afterState().getStateId(), change.afterState());
                } else {
                    // A deletion leaves the item handle itself, which has no state id, as the
                    // head.
                    itemStates.put(null, change.item());
                }
            }
        }
        return latestStates.values();
    }

    /**
     * Returns rather than throws the first structural problem found, or null when the final tree
     * is consistent: every existing item must reach a parentless root through existing folders
     * without a cycle, it must hold its name in its parent, and an item with no final state must
     * have an empty child map.
     */
    protected TeamRepositoryException checkMissingParents(Collection<IVersionableHandle> affectedItems, IItemFetcher fetcher, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        Map<UUID, IVersionable> closure = buildParentClosure(affectedItems, fetcher, progress.newChild(50));
        List<IFolderHandle> toFetch = new ArrayList<IFolderHandle>();
        for (IVersionableHandle h : affectedItems) {
            IVersionable v = closure.get(h.getItemId());
            if (v != null) {
                if (v.getParent() != null) {
                    // The parent must itself be in the closure; buildParentClosure stores null for
                    // ancestors it could not fetch.
                    IFolder parent = (IFolder) closure.get(v.getParent().getItemId());
                    if (parent == null) {
                        TeamRepositoryException e = new TeamRepositoryException(workspace.teamRepository(), SCMImportMessages.ImportDeliverHelper_10);
                        e.fillInStackTrace();
                        return e;
                    }
                    // The direct parent is queued so the second pass can check the item's name
                    // within it.
                    toFetch.add(parent);
                    Set<UUID> seenItems = new HashSet<UUID>();
                    do {
                        // Revisiting an id means the parent chain loops, e.g. A under B and B
                        // under A.
                        if (!seenItems.add(v.getItemId())) {
                            TeamRepositoryException e = new TeamRepositoryException(workspace.teamRepository(), SCMImportMessages.ImportDeliverHelper_11);
                            e.fillInStackTrace();
                            return e;
                        }
                        v = closure.get(v.getParent().getItemId());
                        if (v == null) {
                            TeamRepositoryException e = new TeamRepositoryException(workspace.teamRepository(), SCMImportMessages.ImportDeliverHelper_12);
                            e.fillInStackTrace();
                            return e;
                        }
                    } while (v.getParent() != null);
                }
            } else {
                if (h instanceof IFolderHandle) {
                    toFetch.add((IFolderHandle)h);
                }
            }
        }
        // No folder to check means no name or emptiness test is needed.
        if (toFetch.isEmpty()) {
            monitor.done();
            return null;
        }
        List<Map<String, IVersionableHandle>> fetched = fetcher.fetchChildren(toFetch, progress.newChild(50));
        Iterator<IFolderHandle> i = toFetch.iterator();
        // Folder id to its merged children; a folder queued more than once just overwrites its own
        // entry.
        Map<UUID, Map<String, IVersionableHandle>> childMap = new HashMap<UUID, Map<String,IVersionableHandle>>((int)(fetched.size() / .75));
        for (Map<String,IVersionableHandle> entries : fetched) {
            childMap.put(i.next().getItemId(), entries);
        }
        for (IVersionableHandle h : affectedItems) {
            IVersionable v = closure.get(h.getItemId());
            if (v != null) {
                // Fails when another item holds this item's name in the final parent, because
                // RepoItemFetcher lets an unaffected workspace child replace the final-state child
                // of the same name.
                if (!v.sameItemId(childMap.get(v.getParent().getItemId()).get(v.getName()))) {
                    TeamRepositoryException e = new TeamRepositoryException(workspace.teamRepository(), SCMImportMessages.ImportDeliverHelper_13); 
                    e.fillInStackTrace();
                    return e;
                }
            } else {
                // A folder that ends up absent must not keep children, or they would be left
                // without a parent.
                if (!childMap.get(h.getItemId()).isEmpty()) {
                    TeamRepositoryException e = new TeamRepositoryException(workspace.teamRepository(), SCMImportMessages.ImportDeliverHelper_14); 
                    e.fillInStackTrace();
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Fetches items in rounds, queueing each fetched item's unknown parent for the next round
     * until no new ancestor appears. Capacity count / 0.375 leaves room for about twice the items
     * at the 0.75 load factor, e.g. 3 items give capacity 8.
     */
    protected Map<UUID, IVersionable> buildParentClosure(Collection<IVersionableHandle> items, IItemFetcher fetcher, IProgressMonitor monitor) throws TeamRepositoryException {
        // produces a map of items and their parent folders, with null entries for items that could not be fetched
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        Map<UUID, IVersionable> result = new HashMap<UUID, IVersionable>((int)(items.size() / 0.375));
        List<IVersionableHandle> toFetch = new ArrayList<IVersionableHandle>(items);
        while (!toFetch.isEmpty()) {
            // Ids in the current round stop a parent that is being fetched now from being queued
            // again.
            Set<UUID> ids = new HashSet<UUID>((int)(toFetch.size() / 0.75));
            for (IVersionableHandle  h :toFetch) {
                ids.add(h.getItemId());
            }
            List<IVersionable> fetched = fetcher.fetch(toFetch, progress.newChild(50));
            Iterator<IVersionableHandle> i = toFetch.iterator();
            // Reassigned only after the iterator over the old list was taken, so that iterator
            // still walks the round just fetched.
            toFetch = new ArrayList<IVersionableHandle>(toFetch.size());
            for (IVersionable v : fetched) {
                if (v != null) {
                    // Stored before the parent check, so an item's own id is already known if a
                    // later chain comes back to it.
                    result.put(v.getItemId(), v);
                    i.next(); // keep both lists in step
                    if (v.getParent() != null
                            && !result.containsKey(v.getParent().getItemId())
                            && !ids.contains(v.getParent().getItemId())) {
                        // parent not known yet, fetch it in the next round
                        toFetch.add(v.getParent());
                    }
                } else {
                    // The null records that the item has no final state, which checkMissingParents
                    // treats as absent.
                    result.put(i.next().getItemId(), null);
                }
            }
        }
        return result;
    }

    public boolean allowsDeliver() {
        return true;
    }
    
    protected abstract boolean directoriesSignificant();
    
    protected abstract void commitToRemoteSCM(List<IChangeSet> changeSets, IProgressMonitor monitor) throws CoreException, IOException, TeamRepositoryException;

    /**
     * Base revision map keyed by state UUID string, used to treat predecessor states as already
     * present.
     */
    protected Map<String, String> getStateRevisionMap() {
        return participant.getBaseStateRevisionMap();
    }

    protected SyncImportParticipant getParticipant() {
        return participant;
    }
    
    protected IWorkspaceConnection getWorkspace() {
        return workspace;
    }

    /**
     * The change sets are not used here; delivery is carried out by committing the final states.
     */
    protected void deliverChangeSets(List<IChangeSet> changeSets, IProgressMonitor monitor) throws TeamRepositoryException {
        commitFinalStates(monitor);
    }

    /**
     * Applies the net effect as one new change set: revert sets an item to its final state when it
     * differs from the initial one, and delete removes items that existed at first but end as
     * deletion markers.
     */
    protected void commitFinalStates(IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        List<IWorkspaceConnection.IConfigurationOp> configOps = new ArrayList<IWorkspaceConnection.IConfigurationOp>(finalStates.size());
        for (IVersionableHandle item : finalStates) {
            if (item.hasStateId()) {
                // Items already in their final state need no operation.
                if (!item.sameStateId(initialStates.get(item.getItemId()))) {
                    configOps.add(workspace.configurationOpFactory().revert(item));
                }
            } else {
                // An item created and deleted within the batch was never in the workspace, so
                // nothing is deleted.
                if (initialStates.get(item.getItemId()) != null) {
                    configOps.add(workspace.configurationOpFactory().delete(item));
                }
            }
        }
        IChangeSetHandle cs = workspace.createChangeSet(participant.getComponent(), progress.newChild(20));
        boolean success = false;
        try {
            workspace.commit(cs, configOps, progress.newChild(70));
            // The change set is closed only after the commit succeeds.
            workspace.closeChangeSets(Collections.singleton(cs), progress.newChild(10));
            success = true;
        } finally {
            // Discards the change set if commit or close failed, so no partial change set stays
            // open.
            if (!success) {
                try {
                    workspace.discardChangeSets(false, Collections.singleton(cs), progress.newChild(0));
                } catch (TeamRepositoryException e) {
                    // suppress this exception
                }
            }
        }
        monitor.done();
    }
    
    protected String getComment(IChangeSet cs) {
        String comment = cs.getComment();
        return comment;
    }
    
    /**
     * Source of the component, committed change sets, base revision map and the workspace used by
     * deliver and the predecessor check.
     */
    private SyncImportParticipant participant;

    /**
     * Workspace used for configuration reads, the parent check and committing final states.
     */
    private IWorkspaceConnection workspace;

    /**
     * Set by checkAndInitDeliver; holds complete states, or item handles without a state id for
     * deletions, one per affected item.
     */
    private Collection<IVersionableHandle> finalStates;
    /**
     * Set by checkAndInitDeliver; item id to its workspace-configuration state before delivery,
     * null when absent.
     */
    private Map<UUID, IVersionable> initialStates;
}
