package com.ibm.team.filesystem.client.internal.era;

import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.internal.filesystem.ui.configuration.ClientEraDescriptor;
import com.ibm.team.internal.filesystem.ui.configuration.EmptyEraDescriptor;
import com.ibm.team.filesystem.client.internal.namespace.impl.EraCache;
import com.ibm.team.internal.filesystem.ui.configuration.EraRootComputer;
import com.ibm.team.internal.filesystem.ui.configuration.LiveChangeHistoryCache;
import com.ibm.team.internal.filesystem.ui.configuration.StaticEraDescriptor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.NullUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.IRemoteFunction;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * An era descriptor, is an immutable value that represents a coherent set of changes, in the form of
 * change sets, fetched from the repository.  The change sets may have been fetched or not.  
 * 
 * For most uses, client code should use {@link #fetchChangeSet(int, boolean, IProgressMonitor)} and 
 * {@link #fetchChildren(ItemId, IProgressMonitor)}, as these methods provide access to the deep change sets 
 * and the items within the era, without risking long delays in client access operations.  Fetching on 
 * demand a small number of change sets is much preferrable to fetching a large number of change sets at 
 * one time.
 *
 */
public abstract class EraDescriptor {
    
    /**
     * Used as the cache key for fetchChildren: equality and hash use only the era and the folder.
     * Two requests for the same folder of equal eras therefore compare equal. The fields are set
     * only in the constructor.
     */
    private static final class ChildComputer implements IRemoteFunction<Map<String,ItemId<IVersionable>>> {
        private EraDescriptor era;
        private ItemId<IFolder> parent;
        public ChildComputer(EraDescriptor era, ItemId<IFolder> parent) {
            this.era = era;
            this.parent = parent;
        }
        
        /**
         * Built from the same fields as equals and null-safe. The two methods must stay in step,
         * or equal keys would hash apart.
         */
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((this.era == null) ? 0 : this.era.hashCode());
            result = prime * result + ((this.parent == null) ? 0 : this.parent.hashCode());
            return result;
        }

        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            ChildComputer other = (ChildComputer) obj;
            if (this.era == null) {
                if (other.era != null)
                    return false;
            } else if (!this.era.equals(other.era))
                return false;
            if (this.parent == null) {
                if (other.parent != null)
                    return false;
            } else if (!this.parent.equals(other.parent))
                return false;
            return true;
        }

        public Map<String, ItemId<IVersionable>> compute(IProgressMonitor monitor) throws TeamRepositoryException {
            return this.era.doFetchChildren(this.parent, monitor);
        }
        
    } 
    
    /**
     * Get the component of this era.
     * @return the component
     */
    public abstract ItemId<IComponent> getComponent();
    
    /**
     * Get the repository for this era
     * @return the repository
     */
    public abstract ITeamRepository getRepository();
    
    /**
     * Get the previous snapshot of the delivered state.  In the case of the first metadata-era, this might be null (for newly-created component
     * streams, this might be an empty era with no changes).  A descriptor might return null if fetching the previous era is too
     * lengthy, and the descriptor thereofre dows not contain enough information to compare that snapshot to any other. 
     * 
     * @param monitor
     * @return the previous availabe snapshot
     * @throws TeamRepositoryException 
     * @see {@link #compare(EraDescriptor, IProgressMonitor)} for a discussion of the "nulls"
     *      {@link #createEmptyEra(ITeamRepository, ItemId)}
     */
    public abstract EraDescriptor getPreviousEra(IProgressMonitor monitor) throws TeamRepositoryException;
    
    /**
     * Get the delivered change sets for this snapshot.
     * @param monitor
     * @return the list of change sets, in order, from latest to soonest.
     * @throws TeamRepositoryException 
     */
    public final List<ItemId<IChangeSet>> getChangeSets(IProgressMonitor monitor) throws TeamRepositoryException {
        // Derived from getDeliveries, so the result has the same order and length.
        return DeliveryInfo.getChangeSetList(getDeliveries(monitor));
    }
    
    /**
     * Get the list of deliveryInfo objects for this snapshot.
     * @param monitor the progress monitor to use
     * @return a list of workspace change sets
     * @throws TeamRepositoryException if anything goes wrong
     * @see #getChangeSets(IProgressMonitor)
     */
    public abstract List<DeliveryInfo> getDeliveries(IProgressMonitor monitor) throws TeamRepositoryException;
    
    /**
     * Get currently active change sets as of this history
     * @return the map of active changesets to their associated states
     */
    public abstract Map<ItemId<IChangeSet>, StateId<IChangeSet>> getActiveChangeSetStates(); 
    
    /**
     * Create an EraDescriptor as a delta upon a previous era.
     * @param repository the repository
     * @param previous the previous snapshot
     * @param changeSets a list of active change sets to deliver
     * @param component the component 
     * @param rootComputer a computer for the root namespace (must have a correct equality method to
     *         aid caching.)
     * @return an implementation of this descriptor intended for client-side use.
     */
    public static EraDescriptor create(ITeamRepository repository, EraDescriptor previous, List<DeliveryInfo> changeSets, ItemId<IComponent> component, IRemoteFunction<ItemId<IFolder>> rootComputer) {
        // No change set is treated as active, and the full delivery range from 0 to size is used.
        return ClientEraDescriptor.createDescriptor(repository, previous, changeSets, Collections.<ItemId<IChangeSet>, StateId<IChangeSet>>emptyMap(),0,changeSets.size(), component, rootComputer);
    }
    

    /**
     * Create an empty history without a previous era.
     * @param repository the repository
     * @param component the component
     * @return an empty EraDescriptor representing the condition of an empty component 
     */
    public static EraDescriptor createEmptyEra(ITeamRepository repository, ItemId<IComponent> component) {
        return new EmptyEraDescriptor(repository, component);
    }
    
    /**
     * Get access to the underlying change history, only if an implementation use change histories.  Otherwise, this method will return null.
     * @return a change history or null.
     * @see EraRootComputer
     */
    public abstract IChangeHistory getChangeHistory();
    
    /**
     * Discard the most recent changeset.
     * @param monitor the progress monitor
     * @return the given descriptor with the most recent item discarded, or a new empty descriptor if all changesets have been discarded.
     * @throws TeamRepositoryException 
     */
    public final EraDescriptor discardLast(IProgressMonitor monitor) throws TeamRepositoryException {
        return discardLast(1, monitor);
    }
    
    /*
     * Create a static descriptor from a change history
     */
    public static EraDescriptor createStaticDescriptor(IChangeHistory history) {
        if (history == null) {
            throw new IllegalArgumentException("history must not be null"); //$NON-NLS-1$
        }
        // Only a non-live history can back a static descriptor. Live histories go through
        // createLiveHistory.
        if (history.isLive()) {
            throw new IllegalArgumentException("Era must not be live"); //$NON-NLS-1$
        }
        return new StaticEraDescriptor(history);
    }
    
    /**
     * Create an era descriptor for a live history as of a given time.  This method should not be used to create *past* eras:  Only the most recent changesets
     * may have a live history anyway. 
     * @param workspace the current workspace namespace 
     * @param refresh if set to true, force a refresh of the history coming from the server,
     *                otherwise a locally cached version can be returned  
     * @param monitor the progress monitor to use
     * @return an era descriptor containing descriptors for a shared snapshot and active, not yet delivered changes
     * @throws TeamRepositoryException if anything goes wrong
     */
    public static EraDescriptor createLiveHistory(WorkspaceNamespace workspace, boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        if (workspace == null) {
            throw new IllegalArgumentException("history must not be null"); //$NON-NLS-1$
        }
        try {
            ITeamRepository repo = workspace.getRepository();
            LiveChangeHistoryCache.CachedChangeHistory cachedHistory = LiveChangeHistoryCache.fetchRecent(workspace, monitor);
            List<DeliveryInfo> changeSets = cachedHistory.getRecent();
            IChangeHistory previous = cachedHistory.getPrevious();
            IChangeHistory history = cachedHistory.getCurrent();
            // With no previous history, the snapshot under the live changes is an empty era for
            // the workspace's component.
            EraDescriptor previousSnapshot = previous == null ? createEmptyEra(repo, workspace.getComponentId()) : createStaticDescriptor(previous);
            // With no recent change sets or no current history, the live era is simply the
            // previous snapshot.
            if (changeSets.isEmpty() || history == null) {
                return previousSnapshot;
            } else {
                return createWithActiveChanges(changeSets, repo, previousSnapshot, workspace.getComponentId(), refresh, new EraRootComputer(history), progress);
            }
        } catch (ComponentNotInWorkspaceException e) {
            // A component missing from the workspace yields an empty era instead of an exception.
            return createEmptyEra(workspace.getRepository(), workspace.getComponentId());
        }
    }
    
    /**
     * Create a era which contains, deliberately, the active change sets provided.
     * @param repository the repository to use
     * @param previousSnapshot the previous snapshot
     * @param changeSets the changesets to deliver
     * @param component the component
     * @param rootComputer a computer for the root namespace (must have a correct equality method to
     *         aid caching.)
     * @param monitor the progress monitor to use
     * @return the result descriptor
     * @throws TeamRepositoryException if anything goes wrong
     */
    public static EraDescriptor createWithActiveChanges(ITeamRepository repository, EraDescriptor previousSnapshot, List<DeliveryInfo> changeSets, ItemId<IComponent> component, IRemoteFunction<ItemId<IFolder>> rootComputer, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        Map<ItemId<IChangeSet>, IChangeSet> fetched  = RepoFetcher.fetchCurrents(repository, DeliveryInfo.getChangeSetList(changeSets), progress.newChild(100));
        Map<ItemId<IChangeSet>, StateId<IChangeSet>> activeChangeStates = new HashMap<ItemId<IChangeSet>, StateId<IChangeSet>>();
        // Only change sets present in the fetch result are examined, so any missing from it count
        // as inactive. Unlike the private overload, every listed change set is fetched and
        // checked.
        for (IChangeSet next : fetched.values()) {
            if (next.isActive()) {
                activeChangeStates.put(ItemId.forItem(next), StateId.forItem(next));
            }
        }
        return createWithActiveChanges(repository, previousSnapshot, changeSets, activeChangeStates, component, rootComputer);
    }
    
    
    /**
     * Create a era which contains, deliberately, the active change sets provided.
     * @param repository the repository to use
     * @param previousSnapshot the previous snapshot
     * @param changeSets the changesets to deliver
     * @param activeChanges a list of active change sets, with their states.
     * @param component the component
     * @param rootComputer a computer for the root namespace (must have a correct equality method to
     *         aid caching.)
     * @return the result descriptor
     * 
     */
    public static EraDescriptor createWithActiveChanges(ITeamRepository repository, EraDescriptor previousSnapshot, List<DeliveryInfo> changeSets, Map<ItemId<IChangeSet>, StateId<IChangeSet>> activeChanges, ItemId<IComponent> component, IRemoteFunction<ItemId<IFolder>> rootComputer) {
        return ClientEraDescriptor.createDescriptor(repository, previousSnapshot, changeSets, activeChanges, 0,changeSets.size(), component, rootComputer);
    }
    
    private static EraDescriptor createWithActiveChanges(List<DeliveryInfo> changeSets, ITeamRepository repository, EraDescriptor previousSnapshot, ItemId<IComponent> component, boolean refresh, IRemoteFunction<ItemId<IFolder>> rootComputer, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 10);
        Map<ItemId<IChangeSet>, StateId<IChangeSet>> activeChangeSets = NewCollection.hashMap();
        SubMonitor activeChangeSetsProgress = progress.newChild(10);
        //Fetch the change sets from newest backwards, two at a time,
        //and stop at the first one that is not active.
        Map<ItemId<IChangeSet>, IChangeSet> fetchedChanges = NewCollection.hashMap();
        List<ItemId<IChangeSet>> changeSetList = DeliveryInfo.getChangeSetList(changeSets);
        for (int idx = changeSetList.size() - 1; idx >= 0; idx--) {
            // The number of steps is not known in advance, so work is reset to 2 on every step and
            // each fetch takes half of what remains.
            activeChangeSetsProgress.setWorkRemaining(2);
            ItemId<IChangeSet> nextChange = changeSetList.get(idx);
            IChangeSet changeSet = fetchedChanges.get(nextChange);
            if (changeSet == null) {
                // Fetches idx and the index just below it in one call, so the next iteration
                // usually finds its change set already in fetchedChanges. Example: idx 5 fetches 4
                // and 5, then idx 4 needs no fetch. At idx 0 only index 0 is fetched.
                List<ItemId<IChangeSet>> changeSetsToFetch = changeSetList.subList(Math.max(0,idx-1),idx+1);
                fetchedChanges.putAll(RepoFetcher.fetchCurrents(repository, changeSetsToFetch, refresh, activeChangeSetsProgress.newChild(1)));
                changeSet = fetchedChanges.get(nextChange);
            } 
            // The walk stops at the first change set that is inactive or missing from the fetch
            // result. Only the unbroken active run at the end of the list is recorded, and
            // anything before that run is never fetched.
            if (changeSet != null && changeSet.isActive()) {
                StateId<IChangeSet> state = new StateId<IChangeSet>(changeSet);
                activeChangeSets.put(state.getItemId(), state);
            } else {
                break;
            }
        }
        return ClientEraDescriptor.createDescriptor(repository, previousSnapshot, changeSets, activeChangeSets, 0,changeSets.size(), component, rootComputer);
    }
    
    /**
     * Use the era cache to fetch a given change set associated with the given index into this era's get(Deep)ChangeSets() list.  This is the preferred way of accessing a 
     * change set, as this method centralizes usage to ensure that only one task is active per change set. This method should be used sparingly, and should always be used within
     * a job. 
     * @param index the index in the <code>getChangeSet(exclude)</code> list to fetch
     * @param sharedItem passed on to the era cache when fetching the change set
     * @param monitor the progress monitor
     * @return the fetched change set in the selection
     */
    public final IChangeSet fetchChangeSet(int index, boolean sharedItem, IProgressMonitor monitor) throws TeamRepositoryException {
        return EraCache.getDefault().fetchChangeSet(this, index, sharedItem, monitor);
    }
    
    /**
     * Fetch a given delivery entry, given its index in the list returned by {@link #getDeliveries(IProgressMonitor)}. This is the preferred way of accessing a 
     * delivery record, as this method centralizes usage to ensure that only one task is active per delivery record. This method should be used sparingly, and should always be used within
     * a job. 
     * @param index the index in the <code>getChangeSet(exclude)</code> list to fetch
     * @param monitor the progress monitor
     * @return the fetched delivery info
     * @see #fetchChangeSet(int, boolean, IProgressMonitor)
     */
    public final DeliveryInfo fetchDelivery(int index, IProgressMonitor monitor) throws TeamRepositoryException {
        return EraCache.getDefault().fetchDelivery(this, index, monitor);
    }
    
    /**
     * Fetch the children map from a given item handle.  This method caches children computations, so the
     * caller should not modify the returned map.
     * @param handle the folder handle from which to compute children
     * @param monitor the progress monitor to use
     * @return the map from names to handles
     * @throws TeamRepositoryException if anything goes wrong
     */
    public final Map<String, ItemId<IVersionable>> fetchChildren(ItemId<IFolder> handle, IProgressMonitor monitor) throws TeamRepositoryException {
        // A new key is built on every call, so a cache match depends entirely on ChildComputer
        // equality.
        return EraCache.getDefault().compute(new ChildComputer(this, handle), false, monitor);
    }

    /**
     * Compute the children of a given folder
     * @param folder the folder whose children to fetch
     * @param monitor the progress monitor
     * @return a map from names to versionable item IDs
     */
    protected abstract Map<String, ItemId<IVersionable>> doFetchChildren(ItemId<IFolder> folder, IProgressMonitor monitor) throws TeamRepositoryException; 
    
    
    /**
     * @return true if this era descriptor represents a non-existant era (ie. at time of component creation.)
     */
    public abstract boolean isEmpty();
    
    /**
     * Compare this descriptor with another descriptor.  Note that this comparison will not terminate with the natural termination of either descriptor's
     * {@link #getPreviousEra(IProgressMonitor)} chain. 
     * @param other the other descriptor 
     * @param monitor the progress monitor to use
     * @return a report of the changes between snapshots.
     * @throws TeamRepositoryException
     */
    public final EraSyncReport compare(EraDescriptor other, IProgressMonitor monitor) throws TeamRepositoryException {
        return compare(this, other, monitor);
    }
    
    /**
     * Compare two descriptors, of possibly different types.  This code makes minimal assumptions about the nature of the given descriptors, so the
     * value may be memory-intensive or slow to compute for some combinations of descriptors.
     * @param snapshot1 the first snapshot to use
     * @param snapshot2 the second snapshot to use
     * @param monitor the progress monitor to use
     * @return the list of change sets arriving between the two snapshots
     * @throws TeamRepositoryException
     * @see {@link EraSyncReport} for a discussion of smallest-merge-base vs. comprehensive change set lists.
     */
    public static EraSyncReport compare(EraDescriptor snapshot1, EraDescriptor snapshot2, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // Descriptors that are equal per NullUtil.equals give an empty report without walking
        // either chain.
        if (NullUtil.equals(snapshot1,snapshot2)) {
            return new EraSyncReport();
        }
        
        // Each side is split at its nearest static ancestor. The static parts are compared through
        // their change histories, and the eras above them are collected by walking back to that
        // ancestor.
        StaticEraDescriptor static1 = findStaticAncestor(snapshot1, null, progress.newChild(10));
        StaticEraDescriptor static2 = findStaticAncestor(snapshot2, null, progress.newChild(10));
        
        EraSyncReport staticReport = compareStaticSnapshots(static1, static2, progress.newChild(50));
        List additionalIncoming = computeAllChangeSets(snapshot2, static2, progress.newChild(10));
        List additionalOutgoing = computeAllChangeSets(snapshot1, static1, progress.newChild(10));
        
        Map<ItemId<IChangeSet>, StateId<IChangeSet>> incomingActiveStateSelections = computeActiveStateSelections(snapshot2, static2, progress.newChild(5));
        Map<ItemId<IChangeSet>, StateId<IChangeSet>> outgoingActiveStateSelections = computeActiveStateSelections(snapshot1, static1, progress.newChild(5));
        
        
        HashSet allIncoming = new HashSet();
        allIncoming.addAll(staticReport.getIncomingIds());
        allIncoming.addAll(additionalIncoming);
        
        HashSet allOutgoing = new HashSet();
        allOutgoing.addAll(staticReport.getOutgoingIds());
        allOutgoing.addAll(additionalOutgoing);
        
        // This copy is needed because allIncoming is changed by the next removeAll, while the
        // outgoing subtraction must still use the unreduced incoming set.
        HashSet oldIncoming= NewCollection.hashSet();
        oldIncoming.addAll(allIncoming);
        allIncoming.removeAll(allOutgoing);
        // allOutgoing is reduced by oldIncoming, the copy taken before allIncoming was reduced, so
        // a change set listed on both sides drops out of both. Example: incoming {a,b} and
        // outgoing {b,c} give incoming {a} and outgoing {c}. Subtracting the already reduced
        // incoming set would leave b counted as outgoing.
        allOutgoing.removeAll(oldIncoming);
        
        HashMap<ItemId<IChangeSet>,StateId<IChangeSet>> incomingChanges = NewCollection.hashMap();
        HashMap<ItemId<IChangeSet>,StateId<IChangeSet>> outgoingChanges = NewCollection.hashMap();
        HashSet<ItemId<IChangeSet>> incomingCloses = NewCollection.hashSet();
        HashSet<ItemId<IChangeSet>> outgoingCloses = NewCollection.hashSet();
        for (StateId<IChangeSet> next : incomingActiveStateSelections.values()) {
            ItemId<IChangeSet> nextId = next.getItemId();
            if (allIncoming.contains(nextId)) {
                incomingChanges.put(nextId, next);
            } else {
                //Check to see if it's disjoint
                StateId<IChangeSet> outgoingState = outgoingActiveStateSelections.get(nextId);
                // This change set is active on both sides: it is reported only if the two states
                // differ. If it is active only on the incoming side, it is recorded as an outgoing
                // close.
                if (outgoingState != null) {
                    if (!outgoingState.equals(next)) {
                        incomingChanges.put(nextId, next);
                    }
                } else {
                    outgoingCloses.add(nextId);
                }
            }
        }
        for (StateId<IChangeSet> next : outgoingActiveStateSelections.values()) {
            ItemId<IChangeSet> nextId = next.getItemId();
            if (allOutgoing.contains(nextId)) {
                outgoingChanges.put(nextId, next);
            } else {
                //Check to see if it's disjoint
                StateId<IChangeSet> incomingState = incomingActiveStateSelections.get(nextId);
                // This is the mirror of the incoming case: report the change set if both states
                // exist and differ. If it is active only on the outgoing side, it is recorded as
                // an incoming close.
                if (incomingState != null) {
                    if (!incomingState.equals(next)) {
                        outgoingChanges.put(nextId, next);
                    }
                } else {
                    incomingCloses.add(nextId);
                }
            }
        }
        
        EraSyncReport additionalChanges = new EraSyncReport(additionalIncoming, additionalOutgoing, incomingCloses, outgoingCloses, incomingChanges, outgoingChanges);
        // Changes from the eras above the static ancestors are appended to the static comparison.
        return staticReport.append(additionalChanges);
    }
    
    private static Map<ItemId<IChangeSet>, StateId<IChangeSet>> computeActiveStateSelections(EraDescriptor era, EraDescriptor ancestor, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        HashMap<ItemId<IChangeSet>, StateId<IChangeSet>> result = new HashMap<ItemId<IChangeSet>, StateId<IChangeSet>>();
        LinkedList eraStack = new LinkedList();
        SubMonitor eraProgress = progress.newChild(50); //assume that getPreviousEra takes roughly 50% of the time
        // The walk stops on reference identity with ancestor, not equals. It runs to the end of
        // the previous-era chain when ancestor is null or is not in the chain. The ancestor's own
        // states are not included.
        for (EraDescriptor current = era; current != null && (current != ancestor); current = current.getPreviousEra(eraProgress.newChild(1))) {
            eraProgress.setWorkRemaining(2);
            // addFirst reverses the walk order, so the era nearest the ancestor ends up at the
            // head of the stack.
            eraStack.addFirst(current);
        }
        SubMonitor changeSetProgress = progress.newChild(50);
        changeSetProgress.setWorkRemaining(eraStack.size());
        for (Iterator iter = eraStack.iterator(); iter.hasNext();) {
            EraDescriptor next = (EraDescriptor) iter.next();
            // eraStack holds eras oldest first, so putAll lets a newer era's state for the same
            // change set replace an older one.
            result.putAll(next.getActiveChangeSetStates());
        }
        return result;
    }
    
    private static List computeAllChangeSets(EraDescriptor snapshot, EraDescriptor start, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ArrayList result = new ArrayList();
        LinkedList eraStack = new LinkedList();
        SubMonitor eraProgress = progress.newChild(50); //assume that getPreviousEra takes roughly 50% of the time
        // The walk stops on reference identity with start and excludes it. A null start walks the
        // whole chain.
        for (EraDescriptor current = snapshot; current != null && (current != start); current = current.getPreviousEra(eraProgress.newChild(1))) {
            eraProgress.setWorkRemaining(2);
            eraStack.addFirst(current);
        }
        SubMonitor changeSetProgress = progress.newChild(50);
        changeSetProgress.setWorkRemaining(eraStack.size());
        for (Iterator iter = eraStack.iterator(); iter.hasNext();) {
            EraDescriptor next = (EraDescriptor) iter.next();
            // Change sets are appended era by era, oldest era first, each era in its getChangeSets
            // order. An id appearing in several eras appears several times.
            result.addAll(next.getChangeSets(changeSetProgress.newChild(1)));
        }
        return result;
    }
    
    private static EraSyncReport compareStaticSnapshots(StaticEraDescriptor snapshot1, StaticEraDescriptor snapshot2, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // If one side has no static ancestor, the other side's whole chain counts as incoming or
        // outgoing, collected with a null start.
        if (snapshot1 == null && snapshot2 == null) {
            return new EraSyncReport();
        } else if (snapshot1 == null) {
            return new EraSyncReport(computeAllChangeSets(snapshot2, null, progress.newChild(100)),Collections.EMPTY_LIST);
        } else if (snapshot2 == null) {
            return new EraSyncReport(Collections.EMPTY_LIST, computeAllChangeSets(snapshot1, null, progress.newChild(100)));
        } else if (snapshot1.equals(snapshot2)) {
            return new EraSyncReport();
        } else {
            IChangeHistory changeHistory1 = snapshot1.getChangeHistory();
            IChangeHistory changeHistory2 = snapshot2.getChangeHistory();
            IChangeHistorySyncReport syncReport = changeHistory1.compareChangeHistories(changeHistory2, progress.newChild(100));
            List incoming = ItemLists.handlesToIds(syncReport.incomingChangeSets());
            List outgoing = ItemLists.handlesToIds(syncReport.outgoingChangeSets());
            return new EraSyncReport(incoming, outgoing);         
        }
    }
    
    
    private static StaticEraDescriptor findStaticAncestor(EraDescriptor snapshot1, ItemId componentId, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // The search starts with the snapshot itself, so a static descriptor is its own ancestor.
        // It returns null if the chain holds no static era.
        for (EraDescriptor current = snapshot1; current != null;current = current.getPreviousEra(progress.newChild(1))) {
            if (current instanceof StaticEraDescriptor) {
                StaticEraDescriptor staticEra = (StaticEraDescriptor) current;
                // A null componentId accepts any component. Both calls in compare pass null.
                if (componentId == null || staticEra.getComponent().equals(componentId)) {
                    return staticEra;
                }
            } 
            // The chain length is unknown, so each step takes half of the remaining work.
            progress.setWorkRemaining(2);
        }
        return null;
    }
    
    /**
     * Get an era descriptor that represents this snapshot excluding the last changeSetsToDiscard change sets.
     * @param changeSetsToDiscard the number of changesets to discard
     * @param monitor the progress monitor to use
     * @return the descriptor without the discarded changesets
     */
    public EraDescriptor discardLast(int changeSetsToDiscard, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 1);
        // Zero returns this without fetching any deliveries.
        if (changeSetsToDiscard == 0) {
            return this;
        }
        //Default implementation just plain old fetchs changes.
        int remainToDiscard = changeSetsToDiscard;
        EraDescriptor current = this;
        while (current != null && !current.isEmpty()) {
            progress.setWorkRemaining(100);
            List<DeliveryInfo> changes = current.getDeliveries(progress.newChild(40));
            // The cut happens in the first era with more deliveries than remain to discard. An era
            // with at most that many is skipped whole and its size is subtracted. Example: eras of
            // 2 and then 5 deliveries with 3 to discard: the first era is skipped, leaving 1, and
            // the 5-entry era is cut.
            if (changes.size() > remainToDiscard) {
                if (remainToDiscard == 0) {
                    // This is reached when earlier eras used up the count exactly, so this era is
                    // kept whole. An era with no deliveries never gets here, because 0 is not
                    // greater than 0, and is skipped instead.
                    return current;
                } else if (current != this) {
                    progress.setWorkRemaining(1);
                    // Cutting inside an earlier era is delegated to that era's own discardLast, so
                    // any override for that era's type applies.
                    return current.discardLast(remainToDiscard, progress.newChild(1));
                } else {
                    Map<ItemId<IChangeSet>, StateId<IChangeSet>> activeChangeSets = current.getActiveChangeSetStates();
                    // The discarded entries are the final remainToDiscard entries of the delivery
                    // list. With 5 deliveries and 2 to discard, indices 3 and 4 go and indices 0
                    // to 2 stay.
                    List<DeliveryInfo> toRemoveList = changes.subList(changes.size() - remainToDiscard, changes.size());
                    if (!activeChangeSets.isEmpty()) {
                        // The map returned by getActiveChangeSetStates is copied rather than
                        // edited, so this descriptor stays unchanged. Discarded change sets no
                        // longer count as active in the result.
                        Map<ItemId<IChangeSet>, StateId<IChangeSet>> newActiveChangeSets = NewCollection.hashMap();
                        newActiveChangeSets.putAll(activeChangeSets);
                        for (DeliveryInfo toRemove : toRemoveList) {
                            newActiveChangeSets.remove(toRemove.getChangeSet());
                        }
                        activeChangeSets = newActiveChangeSets;   
                    }
                    progress.setWorkRemaining(1);
                    ArrayList<DeliveryInfo> resultList = NewCollection.arrayList();
                    resultList.addAll(changes.subList(0,changes.size()-remainToDiscard));
                    // The new descriptor keeps this era's previous era, repository, component and
                    // root computer. Only the delivery list and the active map differ.
                    return ClientEraDescriptor.createDescriptor(getRepository(), current.getPreviousEra(progress.newChild(1)), resultList, activeChangeSets, 0, resultList.size(), getComponent(), getRootComputer());
                }
            } else {
                progress.setWorkRemaining(remainToDiscard+1);
                // A null previous era or an empty era ends the loop, which leads to the empty-era
                // result below.
                current = current.getPreviousEra(progress.newChild(changes.size()));
                remainToDiscard-=changes.size();
            }
        }
        //if we get here, the result is an empty era
        return createEmptyEra(getRepository(), getComponent());
    }


    /**
     * Compute the root computer for this history
     * @return an era root computer 
     */
    protected abstract IRemoteFunction<ItemId<IFolder>> getRootComputer();
    
    /**
     * Try to find the index number, starting with zero, that contains a given deep changeset
     * @param cs the changeset to try to locate
     * @param monitor the progress monitor to use
     * @return -1 if the changeset cannot be found, or the index in the unified change history list for this history
     */
    public final int findIndexOf(ItemId<IChangeSet> cs, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        EraDescriptor currentEra = this;
        int index = 0;
        try {
            // Cache flushes stay off for the whole walk. They are turned back on in finally, even
            // when a fetch throws or a match returns early.
            EraCache.getDefault().enableFlushes(false);
            while (!currentEra.isEmpty()) {
                progress.setWorkRemaining(100);
                List<DeliveryInfo> changes = EraCache.getDefault().fetchDeliveries(currentEra, progress.newChild(10));
                index+=changes.size();
                int eraIndex = 0;
                for (;eraIndex < changes.size(); eraIndex++) {
                    DeliveryInfo next = changes.get(eraIndex);
                    if (next.getChangeSet().equals(cs)) {
                        break;
                    }
                }
                if (eraIndex < changes.size()) {
                    // index counts every delivery up to and including this era, so a match is
                    // numbered from the end of its era's list. Example: a first era of 3 entries
                    // with no match leaves index at 3. A match at position 1 of a 4-entry second
                    // era gives 7 - 1 - 1 = 5. A match at position 0 of the first era would give 3
                    // - 0 - 1 = 2.
                    return index - eraIndex - 1;
                }
                currentEra = currentEra.getPreviousEra(progress.newChild(10));
            }
            // -1 is returned once the walk reaches an empty era without a match.
            return -1;
        } finally {
            EraCache.getDefault().enableFlushes(true);
        }
    }
    
    
    /**
     * Find all the change sets, in order of oldest to newest, that affected the given item.
     * @param item the item which is being modified
     * @param maxResults the maximum number of results to return
     * @param monitor the progress monitor to use
     * @return a list of deep change sets affecting the given item.
     * @throws TeamRepositoryException 
     */
    public abstract List<DeliveryInfo> findChangeSetsAffecting(ItemId<?> item, int maxResults, IProgressMonitor monitor) throws TeamRepositoryException;


    /**
     * Get the root folder for this descriptor
     * @param monitor the progress monitor to use
     * @return a folder ID
     * @throws TeamRepositoryException
     */
    public abstract ItemId<IFolder> getRoot(IProgressMonitor monitor)  throws TeamRepositoryException;

    /**
     * Get the last 'n'  deliveryInfos composing this snapshot
     * @param entryCount the number of entries to return
     * @param monitor the progress monitor
     * @return the list of delivery entries
     * @throws TeamRepositoryException
     * @see #getDeliveries(IProgressMonitor)
     */
    public final List<DeliveryInfo> getLastDeliveries(int entryCount, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        LinkedList<DeliveryInfo> result = new LinkedList<DeliveryInfo>();
        List<EraDescriptor> previousEras = getPreviousEras(entryCount, progress.newChild(100));
        // Iterates previousEras from its last element to its first.
        for (ListIterator<EraDescriptor> iter = previousEras.listIterator(previousEras.size()); iter.hasPrevious();) {
            EraDescriptor currentEra = iter.previous();
            progress.setWorkRemaining(100);
            List<DeliveryInfo> next = currentEra.getDeliveries(progress.newChild(1));
            ArrayList<DeliveryInfo> arrayList = new ArrayList<DeliveryInfo>();
            arrayList.addAll(next);
            Collections.reverse(arrayList);
            // result never grows past entryCount, so spaceRemain is never negative.
            int spaceRemain = entryCount - result.size();
            for (DeliveryInfo nextInfo : arrayList) {
                if (spaceRemain == 0) {
                    break;
                }
                // Reversing the list and then using addFirst places each era's deliveries at the
                // front of result in their original order, ahead of eras already added. When space
                // runs out, the front of that era's list is what gets dropped. Example: entryCount
                // 3 with eras processed as [a0,a1] then [b0,b1]: result becomes [a0,a1], then only
                // b1 fits, giving [b1,a0,a1].
                result.addFirst(nextInfo);
                spaceRemain--;
            }
        }
        return result;
    }

    /**
     * Get the previous 'n' eras in descending order (thus inverted order for delivery info)
     * @param entryCount the number of eras to accumulate 
     * @param monitor the progress monitor to use
     * @return a list of EraDescriptors
     * @throws TeamRepositoryException if something goes wrong
     */
    public List<EraDescriptor> getPreviousEras(int entryCount, IProgressMonitor monitor) throws TeamRepositoryException {
        // Zero returns an empty list without calling doGetPreviousEras.
        if (entryCount == 0) {
            return Collections.emptyList();
        }
        return doGetPreviousEras(entryCount, monitor);
    }
  
    /**
     * Implements the actual computation of the previous eras back
     * @param maxEras the maximum number of eras to get
     * @param monitor the progress monitor
     * @return the list of eras in descending order
     * @throws TeamRepositoryException 
     */
    protected abstract List<EraDescriptor> doGetPreviousEras(int maxEras, IProgressMonitor monitor) throws TeamRepositoryException;
    
    /**
     * Try to fetch the list of delivery information for the given 
     * item in the change history, in time order from oldest to newest.
     * @param changeHistory the change history for all change sets
     * @param item the item which is being modified
     * @param maxResults the maximum number of results to return
     * @param monitor the progress monitor to use
     * @return a list of deep change sets affecting the given item.
     * @throws TeamRepositoryException 
     */
    public static List<DeliveryInfo> getDeliveryInfo(IChangeHistory changeHistory, ItemId<?> item, int maxResults, IProgressMonitor monitor) throws TeamRepositoryException {
        // Zero or negative limits return an empty list without querying the history.
        if (maxResults <= 0) {
            return Collections.emptyList();
        }
        // The cast requires item to produce a versionable handle; any other kind throws
        // ClassCastException.
        List<DeliveryInfo> reversedResult = DeliveryInfo.createFromChangeHistory(changeHistory.getHistoryFor((IVersionableHandle) item.toHandle(), maxResults, true, monitor));
        List<DeliveryInfo> result = NewCollection.arrayList(reversedResult.size());
        result.addAll(reversedResult); //Create a copy since the reverse does not.
        Collections.reverse(result);
        return result;
    }

    /**
     * Resolve the given set of item IDs into a path 
     * @param versionables the list of items to resolve
     * @param monitor the progress monitor
     * @return a map to the corresponding paths, for all paths which could be resolved
     */
    public final Map<ItemId<IVersionable>, VersionablePath> resolve(Collection<ItemId<IVersionable>> versionables, IProgressMonitor monitor) throws TeamRepositoryException {
        return doResolve(versionables, monitor);
    }

    /**
     * Actual path resolution for this descriptor.
     * @param versionables the items to resolve
     * @param monitor the progress monitor
     * @return map of versionabvles to paths.
     * @throws TeamRepositoryException if anything goes wrong. 
     */
    protected abstract Map<ItemId<IVersionable>, VersionablePath> doResolve(Collection<ItemId<IVersionable>> versionables, IProgressMonitor monitor) throws TeamRepositoryException;

}
