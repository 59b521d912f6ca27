/*
 * Lists the change sets that share a source id with the original of one given change set in a
 * component, up to a maximum count, and keeps that list current. fetchResult fetches the full
 * change set. If it has an original, fetchResult builds and stores search criteria and pages
 * through findChangeSets in blocks of 512. If it has none, it returns the change set on its own.
 * fListener receives item change events from a FilteredFetcher, checks them against the stored
 * criteria, and then either runs the query again or removes nodes on the query's realm.
 * enableAutoRefresh and setMaxResults change listening and the result limit after construction.
 * fCounter is read under the instance lock so that event handling can be dropped if the counter
 * has moved.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.rcp.core.internal.FilteredFetcher;
import com.ibm.team.filesystem.rcp.core.internal.ItemChangeEvent;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesChangeSetNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.common.IRemoteFunction;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IChangeSetSearchCriteria;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class EquivalentChangeSetsQuery extends RepositoryQuery<StructuralChangesChangeSetNode> {

    private IComponentHandle fComponentHandle;
    private IChangeSetHandle fChangeSetHandle;
    /** The type associated with the change sets */
    private FlowType fType;
    private IRemoteFunction<ItemNamespace> fNamespaceFunction;
    /**
     * The constructor overwrites this value; it limits how many change sets fetchResult asks for
     * and decides when the listener must requery.
     */
    private int fMaxResults = 100;
    private boolean fAutoRefresh = true;
    private FilteredFetcher fFetcher;
    /**
     * Set by fetchResult from the fetched handle; its original change set decides between a search
     * and a single result.
     */
    private IChangeSet fFullChangeSet;
    /**
     * Stays null until a fetch finds a change set with an original; while null, mayPassFilter
     * rejects every item, so the listener does nothing.
     */
    private IChangeSetSearchCriteria fSearchCriteria;
    private long fCounter = 0;

    public EquivalentChangeSetsQuery(ITeamRepository repository, IComponentHandle componentHandle, IChangeSetHandle changeSetHandle,
            FlowType type, IRemoteFunction<ItemNamespace> namespaceFunction, int maxResults, IOperationRunner runner) {
        super(repository, runner);
        this.fComponentHandle = componentHandle;
        this.fChangeSetHandle = changeSetHandle;
        this.fType = type;
        this.fNamespaceFunction = namespaceFunction;
        this.fMaxResults = maxResults;
        fFetcher = new FilteredFetcher(repository);
    }

    /**
     * Returns true only for a non-null change set that matches the stored search criteria; event
     * states that are null or of another type count as outside the result.
     */
    private boolean mayPassFilter(IItem item) {
        if (item == null) {
            return false;
        }
        if (!(item instanceof IChangeSet)) {
            return false;
        }
        IChangeSet changeSet = (IChangeSet)item;

        if (fSearchCriteria != null && fSearchCriteria.matches(changeSet)) {
            return true;
        }
        return false;
    }

    public void enableAutoRefresh(boolean enabled) {
        // Asking for the state already in effect returns without touching the listeners.
        if (enabled == fAutoRefresh) {
            // this does nothing. it's already set that way
            return;
        }
        fAutoRefresh = enabled;
        // Listeners are switched only while the query is allocated. Turning refresh back on also
        // calls update, so changes made while it was off are picked up.
        if (isAllocated()) {
            if (fAutoRefresh) {
                attachListeners();
                update();
            } else {
                detachListeners();
            }
        }
    }

    /**
     * Update the max number of results to return. A full refresh is performed if the current results were
     * limited by the old maximum or exceed the new one.
     * This permits the max results to be changed after construction.
     *
     * @param newMaxResults
     */
    public void setMaxResults(int newMaxResults) {
        int oldMaxResults = fMaxResults;
        this.fMaxResults = newMaxResults;

        // Worked cases: old max 100 with 100 nodes means the list may have been cut off, so it
        // refreshes. New max 50 with 80 nodes exceeds the new limit, so it refreshes. Old max 100
        // with 40 nodes and new max 200 was already complete, so nothing happens.
        int oldSize = computeElements().size();

        if (oldSize >= oldMaxResults || oldSize > newMaxResults) {
            update();
        }
    }

    private IChangeListener<FilteredFetcher, List<ItemChangeEvent>> fListener = new IChangeListener<FilteredFetcher, List<ItemChangeEvent>>() {
        @Override
        public void changed(final FilteredFetcher source, final List<ItemChangeEvent> events) {

            long timestamp;
            // The counter is read before classifying the events so the runnable can tell whether
            // it still belongs to the same query state.
            synchronized (EquivalentChangeSetsQuery.this) {
                timestamp = fCounter;
            }

            final Set<IChangeSet> possibleRemovals = NewCollection.hashSet();
            final Set<IChangeSet> possibleAdditions = NewCollection.hashSet();
            final Set<IChangeSet> unknownChanges = NewCollection.hashSet();

            // Each event moves its change set into exactly one of the three sets and takes it out
            // of the other two, so the last event for an item wins. For example, an event that
            // enters the filter followed by one that leaves it leaves the item only in
            // possibleRemovals. Events that are outside the filter both before and after are
            // ignored.
            for (ItemChangeEvent event : events) {
                boolean beforeWasIncluded = mayPassFilter(event.getBeforeState());
                boolean afterWasIncluded = mayPassFilter(event.getAfterState());

                if (beforeWasIncluded && !afterWasIncluded) {
                    IChangeSet toRemove = (IChangeSet)event.getSharedItem();
                    possibleRemovals.add(toRemove);
                    possibleAdditions.remove(toRemove); // cancel possible add
                    unknownChanges.remove(toRemove); // cancel possible change
                }

                if (afterWasIncluded && !beforeWasIncluded) {
                    IChangeSet toAdd = (IChangeSet)event.getSharedItem();
                    possibleAdditions.add(toAdd);
                    possibleRemovals.remove(toAdd); // cancel possible remove
                    unknownChanges.remove(toAdd); // cancel possible change
                }

                if (beforeWasIncluded && afterWasIncluded) {
                    IChangeSet toAdd = (IChangeSet)event.getSharedItem();
                    unknownChanges.add(toAdd); // possible change
                    possibleRemovals.remove(toAdd); // cancel possible remove
                    possibleAdditions.remove(toAdd); // cancel possible add
                }
            }

            // When no event touched the filtered set, the realm is not involved at all.
            if (possibleAdditions.isEmpty() && possibleRemovals.isEmpty() && unknownChanges.isEmpty()) {
                return;
            }

            // The decision needs computeElements, update and removeElements, so it runs on the
            // query's realm rather than on the thread that delivered the events.
            SWTUtil.greedyExec(getRealm(), new Runnable() {
                @Override
                public void run() {
                    synchronized (EquivalentChangeSetsQuery.this) {
                        if (fCounter != timestamp) {
                            return;// newer query
                        }
                    }

                    // A change set that stays matched may still have changed its content, so the
                    // whole query is rerun rather than patching a node.
                    if (!unknownChanges.isEmpty()) {
                        update();
                        return;
                    }

                    final Collection<StructuralChangesChangeSetNode> currentValue = computeElements();

                    // Additions force a requery only while the list holds fewer than fMaxResults
                    // nodes; when the list is full, additions alone cause no update.
                    if (possibleAdditions.isEmpty() == false && currentValue.size() < fMaxResults) {
                        update();
                        return;
                    }

                    if (possibleRemovals.isEmpty() == false) {
                        // find out if any of these items are actually present in the query results. If not, do
                        // nothing.
                        HashMap<ItemId<IChangeSet>, StructuralChangesChangeSetNode> currentChangeSets = NewCollection.hashMap();
                        for (StructuralChangesChangeSetNode next : currentValue) {
                            currentChangeSets.put(ItemId.forItem(next.getWrapper().getChangeSet()), next);
                        }
                        List<StructuralChangesChangeSetNode> realRemovals = NewCollection.arrayList();
                        for (IChangeSet removal : possibleRemovals) {
                            ItemId<IChangeSet> nextId = ItemId.forItem(removal);
                            StructuralChangesChangeSetNode wrapper = currentChangeSets.get(nextId);
                            if (wrapper != null) {
                                realRemovals.add(wrapper);
                            }
                        }
                        if (realRemovals.isEmpty()) {
                            return;// we were not previously displaying these anyway
                        }

                        // if previous size is smaller than max then we can just remove
                        if (currentValue.size() >= fMaxResults) {
                            // the more expensive option of requerying
                            update();
                            return;
                        }
                        removeElements(realRemovals);
                        return;
                    }
                }
            });
        }
    };

    @Override
    protected void attachListeners() {
        // Only change set events are subscribed to, because those are the only items the filter
        // can accept.
        fFetcher.addListener(IChangeSet.ITEM_TYPE, fListener);
    }

    @Override
    protected void detachListeners() {
        fFetcher.removeListener(IChangeSet.ITEM_TYPE, fListener);
    }

    @Override
    protected List<StructuralChangesChangeSetNode> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        List<StructuralChangesChangeSetNode> result = NewCollection.arrayList();
        ITeamRepository repo = getRepository();
        int refreshFlag = needsRefresh ? 1 : 0;
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IFetchResult fetchedLinks =
                repo.itemManager().fetchCompleteItemsPermissionAware(Arrays.asList(new IChangeSetHandle[] { fChangeSetHandle }), refreshFlag, progress.newChild(20));
        for (Object item : fetchedLinks.getRetrievedItems()) {
            if (item instanceof IChangeSet) {
                IChangeSet changeSet = (IChangeSet)item;
                fFullChangeSet = changeSet;
                break; // we expect to fetch a single change set anyway
            }
        }

        if (fFullChangeSet == null) {
            progress.done();
            return result;
        }

        // The namespace is computed before the branch, so both the searched nodes and the
        // single-node result use it.
        ItemNamespace namespace = fNamespaceFunction.compute(progress.newChild(10));
        if (fFullChangeSet.getOriginalChangeSet() != null) {
            // The criteria match change sets in the component whose source id is the original's
            // item id; storing them makes the listener filter by the same rule as the search.
            IChangeSetSearchCriteria searchCriteria = IChangeSetSearchCriteria.FACTORY.newInstance();
            searchCriteria.setComponent(fComponentHandle);
            searchCriteria.setSourceId(fFullChangeSet.getOriginalChangeSet().getItemId());
            fSearchCriteria = searchCriteria;

            // find-with-paging
            int toFetch = fMaxResults;
            // Each page needs two progress units, one for the find and one for the fetch, plus two
            // spare. For example, fMaxResults 100 gives 1 batch and 4 units, and 1200 gives 3
            // batches and 8 units.
            int batches = toFetch / 512 + 1;
            SubMonitor changeSetQueryProgress = SubMonitor.convert(progress, 70).setWorkRemaining(2 * batches + 2);

            IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(getRepository());
            // A copy is paged so that the date bounds added below never change fSearchCriteria,
            // which mayPassFilter still uses.
            IChangeSetSearchCriteria pagingCriteria = (IChangeSetSearchCriteria) EcoreUtil.copy((EObject) searchCriteria);
            ArrayList<IChangeSet> fetchResult = new ArrayList<IChangeSet>(toFetch);

            List<IChangeSetHandle> findResult =
                    mgr.findChangeSets(pagingCriteria, toFetch, changeSetQueryProgress.newChild(1));
            List<IChangeSet> changeSets = fetchCurrentsInOrder(findResult, changeSetQueryProgress.newChild(1));

            fetchResult.addAll(changeSets);

            // A full page of 512 while more than 512 are still wanted means more may exist. With
            // fMaxResults 1200 and full pages, the calls ask for 1200 and then 688; after the
            // second page toFetch is 176, so the loop ends.
            while (toFetch > 512 && findResult.size() == 512) {
                toFetch -= findResult.size();

                // The last change date of the page's final change set becomes the next boundary,
                // after it when sorting oldest first and before it otherwise.
                IChangeSet lastChangeSet = changeSets.get(changeSets.size() - 1);

                if (pagingCriteria.isOldestFirst()) {
                    pagingCriteria.setModifiedAfter(new Timestamp(lastChangeSet.getLastChangeDate().getTime()));
                } else {
                    pagingCriteria.setModifiedBefore(new Timestamp(lastChangeSet.getLastChangeDate().getTime()));
                }

                findResult =
                        mgr.findChangeSets(pagingCriteria, toFetch, changeSetQueryProgress
                                .newChild(1));
                changeSets = fetchCurrentsInOrder(findResult, changeSetQueryProgress.newChild(1));
                fetchResult.addAll(changeSets);
            }

            // The index counts down from the size of the whole list; null entries are skipped but
            // their index values are still used up.
            int counter = fetchResult.size() - 1;
            for (IChangeSet changeSet : fetchResult) {
                if (changeSet == null) {
                    continue;
                }
                ChangeSetWrapper nextWrapper = new ChangeSetWrapper(getRepository(), changeSet);
                result.add(new StructuralChangesChangeSetNode(counter--, fType, namespace, nextWrapper));
            }
        } else {
            // Without an original there is nothing to search for, so the change set is shown alone
            // with index 0.
            ChangeSetWrapper changeSetWrapper = new ChangeSetWrapper(getRepository(), fFullChangeSet);
            result.add(new StructuralChangesChangeSetNode(0, fType, namespace, changeSetWrapper));
        }
        progress.done();
        return result;
    }

    private List<IChangeSet> fetchCurrentsInOrder(List<IChangeSetHandle> handles,
            IProgressMonitor monitor) throws TeamRepositoryException {
        // Fetches without refresh through the shared FilteredFetcher and rebuilds the list in
        // handle order. Ids missing from the fetched map become null entries, so the output always
        // has one entry per handle, and repeated handles give repeated entries.
        List<ItemId<IChangeSet>> changeSetIds = ItemLists.handlesToIds(handles);
        Map<ItemId<IChangeSet>, IChangeSet> currents =
                fFetcher.fetchCurrents(changeSetIds, false, monitor);
        ArrayList<IChangeSet> results = new ArrayList<IChangeSet>(currents.size());
        for (ItemId<IChangeSet> id : changeSetIds) {
            results.add(currents.get(id));
        }
        return results;
    }

    @Override
    public String getName() {
        return Messages.EquivalentChangeSetsQuery_QUERY_NAME;
    }
}
