package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.namespace.impl.RepositoryContext;
import com.ibm.team.filesystem.client.util.ConnectionUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.configuration.compononthistory.BaselineHistoryEntry;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentInfo;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * This query performs the preliminary steps common to searching for
 * and computing history entries for baselines in a component.  It 
 * uses caching provided by its super-class.
 */
@SuppressWarnings("restriction")
public class BaselinesInRepositoryQuery extends RepositoryQuery {

    /**
     * Only creations and deletions (one state is null) of baselines in this component trigger an
     * update; changes to existing baselines are ignored.
     */
    private ISharedItemChangeListener itemListener = new ISharedItemChangeListener() {
        public void itemsChanged(List events) {
            for (Iterator i = events.iterator(); i.hasNext();) {
                final ISharedItemChangeEvent event = (ISharedItemChangeEvent) i.next();
                if (event.getAfterState() == null || event.getBeforeState() == null) {
                    IItem item = event.getSharedItem();
                    ItemLocator itemId = ItemLocator.forItem(item);
                    if (itemId.equals(component)) {
                        update();
                        return; // already scheduled an update so we don't need to care about the remaining events
                    }
                }
            }
        }
    };

    private ItemId<IComponent> component;

    public BaselinesInRepositoryQuery(ITeamRepository repository, ItemId<IComponent> component, IOperationRunner runner) {
        super(repository, runner);
        // The component is required because the listener compares every changed item against it.
        Assert.isNotNull(component);
        this.component = component;
    }

    public String getName() {
        return NLS.bind(Messages.BaselinesInRepositoryQuery_queryName, NullUtil.safeString(getRepository().getName())); 
    }

    /**
     * Attach listeners
     */
    protected void attachListeners() {
        // Must register the same listener instance and item type that detachListeners removes, or
        // the listener stays registered.
        getRepository().itemManager().addItemChangeListener(IBaseline.ITEM_TYPE, itemListener);
    }

    /**
     * Detach listeners
     */
    protected void detachListeners() {
        getRepository().itemManager().removeItemChangeListener(IBaseline.ITEM_TYPE, itemListener);
    }

    /**
     * Fetch a list of all the baselines
     * in the component sorted by creation date.
     */
    @SuppressWarnings("boxing")
    public List fetchResult(boolean shouldRefresh, IProgressMonitor reporter) throws TeamRepositoryException {
        // Two equal units: one for the search, one for fetching the baseline items.
        SubMonitor progress = SubMonitor.convert(reporter, 2);
        ITeamRepository repo = getRepository();
        IWorkspaceManager manager = SCMPlatform.getWorkspaceManager(repo);
        // Integer.MAX_VALUE as the limit means the search is not capped by count.
        List<ItemId<IBaseline>> baselineHandles = ItemLists.handlesToIds(manager.findBaselines(IBaselineSearchCriteria.FACTORY.newInstance().setComponentRequired((IComponentHandle) component.toHandle()), Integer.MAX_VALUE, progress.newChild(1)));
        // Results come back as map values with no promised order, hence the explicit sort below.
        final Collection<IBaseline> fetchedBaselines = RepoFetcher.fetchCurrents(repo, baselineHandles, progress.newChild(1)).values();
        ArrayList<IBaseline> sortedBaselines = NewCollection.arrayList();
        sortedBaselines.addAll(fetchedBaselines);
        Collections.sort(sortedBaselines, new Comparator<IBaseline>() {
            public int compare(IBaseline o1, IBaseline o2) {
                // Sorts by creation date, which convertToHistoryEntries expects.
                return NullUtil.compare(o1.getCreationDate(), o2.getCreationDate());
            }});
        IItemContext dynContext = new RepositoryContext(repo);
        // reverse is false, so index 0 goes to the first baseline in the sorted list.
        return convertToHistoryEntries(dynContext, sortedBaselines, false);
    }

    /**
     * Constructs a {@link BaselineHistoryEntry} for each baseline in the baselinesInOrder list
     * and returns them as a list. To do this requires a dynamic context to enable determination of which baseline is
     * currently selected (typically the baseline to which the workspace was last reset).
     * @param dynamicContext the context to be used for any required dynamic state (e.g. current ERA baseline).
     * @param baselinesInOrder a list of baselines in creation date order.
     * @param reverse whether to walk the list from the last baseline to the first
     * @return a list of history entries
     */
    public static List<BaselineHistoryEntry> convertToHistoryEntries(IItemContext dynamicContext, List<IBaseline> baselinesInOrder, boolean reverse) {
        // index counts only kept entries, so indices have no gaps even when duplicates are
        // skipped.
        int index = 0;
        BaselineHistoryEntry prev = null;
        ArrayList<BaselineHistoryEntry> result = NewCollection.arrayList();
        Map<UUID, IBaselineHandle> seenBaselines = new HashMap<UUID, IBaselineHandle>();
        
        // The step is at the end of the body because its direction depends on reverse.
        for (int i = reverse ? baselinesInOrder.size()-1 : 0; reverse ? i>=0 : i<baselinesInOrder.size(); ) {
            final IBaseline baseline = baselinesInOrder.get(i);
            // The first occurrence of an item id wins. For [A, B, A, C], forward gives A=0, B=1,
            // C=2; reversed gives C=0, A=1, B=2.
            if (!seenBaselines.containsKey(baseline.getItemId())) {
                // Each entry is linked to the previously kept entry, or to null for the first one.
                prev = new BaselineHistoryEntry(dynamicContext, baseline, prev, index);
                ++index;
                result.add(prev);
                seenBaselines.put(baseline.getItemId(), baseline);
            }
            if (reverse)
                --i;
            else
                ++i;
        }
        return result;
    }

    /**
     * Constructs a {@link BaselineHistoryEntry} for each baseline in the componentInfo list
     * and returns them as a list. To do this requires a dynamic context to enable determination of which baseline is
     * currently selected (typically the baseline to which the workspace was last reset).
     * @param dynamicContext the context to be used for any required dynamic state (e.g. current ERA baseline).
     * @param componentInfo component info for a set of baselines in creation date order.
     * @param monitor the progress monitor
     * @return a list of history entries
     */
    public static List<BaselineHistoryEntry> convertToHistoryEntries(IItemContext dynamicContext, List<IComponentInfo> componentInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        // 10 units for the component id and 90 for the batched baseline fetch.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ITeamRepository repo = dynamicContext.getNamespace().getRepository();
        List<ItemId<IBaseline>> baselines = NewCollection.arrayList();
        ItemId<IComponent> component = dynamicContext.getNamespace().fetchComponentId(progress.newChild(10));
        for (IComponentInfo next : componentInfo) {
            // Ids are collected first so that all baselines are fetched in a single call.
            baselines.add(ConnectionUtil.getBaseline(next));
        }
        Map<ItemId<IBaseline>, IBaseline> fetchedBaselines = RepoFetcher.fetchCurrents(repo, baselines, progress.newChild(90));
        int index = 0;
        BaselineHistoryEntry  prev = null;
        ArrayList<BaselineHistoryEntry> result = NewCollection.arrayList();
        for (IComponentInfo baselineInfo : componentInfo) {
            final ItemId<IBaseline> baselineId = ConnectionUtil.getBaseline(baselineInfo);
            final IBaseline baseline = fetchedBaselines.get(baselineId);
            // Unlike the other overload, there is no de-duplication: every info yields one entry.
            // Deliverer and date come from the audit info, not from the baseline.
            prev = new BaselineHistoryEntry(dynamicContext, baseline, prev, new ItemId<IContributor>(baselineInfo.deliveredBy()), baselineInfo.deliveryDate(), component, index);
            ++index;
            result.add(prev);
        }
        return result;
    }
}
