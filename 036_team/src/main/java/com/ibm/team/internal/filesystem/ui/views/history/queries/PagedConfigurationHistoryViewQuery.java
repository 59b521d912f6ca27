/*
 * Pages through one workspace component's change history for a history view, building an entry for
 * each change set and, unless baselines are hidden, for each baseline attached to it.
 * fetchNextPage creates the item context on first use, then pulls chunks of at most 512 from the
 * workspace connection using a stored page token, bulk-fetches the referenced change sets and
 * baselines, and appends new entries to a cache that is returned whole. Entries of each kind are
 * chained through previous links, and a page's first entry is relinked when the next page arrives.
 * Two listeners call refresh on history or baseline changes, and doFlushCache resets paging.
 */
package com.ibm.team.internal.filesystem.ui.views.history.queries;

import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.filesystem.client.internal.namespace.EraNamespace;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.history.entries.AbstractHistoryEntry;
import com.ibm.team.internal.filesystem.ui.views.history.entries.BaselineHistoryEntry;
import com.ibm.team.internal.filesystem.ui.views.history.entries.ChangeInWorkspaceHistoryEntry;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.query.PagedQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.internal.ChangeHistoryEntry;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.HistoricBasis;
import com.ibm.team.scm.common.internal.ScmFactory;
import com.ibm.team.scm.common.internal.dto.ChangeHistoryWithBaselinesResult;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

@SuppressWarnings("restriction")
public class PagedConfigurationHistoryViewQuery extends PagedQuery<AbstractHistoryEntry> {

  /**
   * Its component id scopes both the history fetch and the baseline listener.
   */
  private WorkspaceNamespace workspaceNamespace;

  /**
   * Created lazily by the first fetch and kept across cache flushes, so the history listener is
   * added to it only once.
   */
  private IItemContext context;

  /**
   * Server token for the next page; null before the first fetch and after the last page, which is
   * how paging ends.
   */
  private ChangeHistoryHandle nextPageToken;

  /**
   * Every entry fetched since the last flush, in fetch order; null until the first page arrives.
   */
  private List<AbstractHistoryEntry> cachedEntries;

  /**
   * Ceiling for numbering the next page: entries are numbered upward from index minus the page's
   * entry count, then index drops below that start. From MAX_VALUE, a 3-entry page gets MAX-3 to
   * MAX-1 and index becomes MAX-4, so later pages always sort below earlier ones.
   */
  private int index = Integer.MAX_VALUE;

  /**
   * First baseline entry of the latest page that had baselines; its previous link is filled in
   * with the last baseline of the next such page.
   */
  private BaselineHistoryEntry baselineEntryToFix = null;

  /**
   * First change set entry of the latest non-empty page, relinked to the last change set entry of
   * the following page.
   */
  private ChangeInWorkspaceHistoryEntry changeSetEntryToFix = null;

  private boolean isHidingBaselines = false;

  private IChangeListener changeSetListener = new IChangeListener() {
      public void changed(Object source, Object property) {
          // Identity comparison, so only the PROP_HISTORY constant itself triggers a refresh.
          if (property == IItemContext.PROP_HISTORY) {
            refresh();
          }
      }
  };
  /*
   * Track baseline changes so the list will be refreshed when
   * a baseline of this component changes.
   */
  private ISharedItemChangeListener baselineListener = new ISharedItemChangeListener() {

    // Refreshes at most once per batch: it returns at the first baseline whose component matches
    // this namespace, and ignores other events and item types.
    public void itemsChanged(List events) {
      for (Object o : events) {
        if (o instanceof ISharedItemChangeEvent) {
          ISharedItemChangeEvent event = (ISharedItemChangeEvent) o;
          IItem item = event.getSharedItem();
          if (item instanceof IBaseline) {
              IBaseline baseline = (IBaseline)item;
              ItemId componentId = new ItemId(baseline.getComponent());
              if (componentId.equals(workspaceNamespace.getComponentId())) {
                  refresh();
                  return;
              }
          }
        }
      }
    }
  };

  public PagedConfigurationHistoryViewQuery(WorkspaceNamespace workspaceNamespace, int pageSize, boolean isHidingBaselines, IOperationRunner runner) {
    super(workspaceNamespace.getRepository(), runner);
    this.workspaceNamespace = workspaceNamespace;
    this.isHidingBaselines = isHidingBaselines;
    // The inherited page size is written under the lock on this, as goMore does for
    // nextPageRequested.
    synchronized(this) {
      this.pageSize = pageSize;
    }
  }

  /**
   * Loops until pageSize entries are created or the server has no more pages, then returns the
   * whole cache with a has-more flag taken from the page token.
   */
  protected QueryResult<AbstractHistoryEntry> fetchNextPage(int pageSize, IProgressMonitor monitor) throws TeamRepositoryException {
    SubMonitor progress = SubMonitor.convert(monitor, 100);
    if (context == null) {
        // Context creation takes 10 of the 100 work units; the rest covers the paging loop.
        context = workspaceNamespace.createContext(progress.newChild(10));
        progress.setWorkRemaining(90);
        context.addHistoryListener(changeSetListener);
    }
    boolean isWritable = AbstractHistoryViewQuery.isWritable(context);
    IConnection connection = context.getConnection();
    // A non-workspace connection yields an empty result without touching the cache or token.
    if (!(connection instanceof IWorkspaceConnection)) {
        return QueryResult.emptyResult();
    }
    
    IWorkspaceConnection workspaceConnection = (IWorkspaceConnection) connection;
    IComponentHandle componentHandle = (IComponentHandle) workspaceNamespace.getComponentId().toHandle();
    
    int requestedRemaining = pageSize;
    while (requestedRemaining > 0) {
        // Each request is capped at 512. Asking for 1000 sends 512 first; if that page yields 512
        // entries and a token, the next request is 488.
        pageSize = Math.min(requestedRemaining, 512);
        ChangeHistoryWithBaselinesResult changeHistoryResult = workspaceConnection.fetchChangeHistoryWithBaselines(componentHandle, nextPageToken, pageSize, progress.newChild(20));
        // Stored before processing so the following chunk, or the next call, continues from here.
        nextPageToken = changeHistoryResult.getNextPageToken();
        
        // create items to fetch
        List<ItemId<IChangeSet>> changeSetsToFetch = new ArrayList<ItemId<IChangeSet>>();
        // Change set ids are gathered first so they can all be fetched in a single call.
        for (Object obj : changeHistoryResult.getChangeHistoryEntries()) {
            ChangeHistoryEntry changeHistoryEntry = (ChangeHistoryEntry) obj;
            changeSetsToFetch.add(new ItemId(changeHistoryEntry.getChangeSet()));
        }
        
        Map<ItemId<IChangeSet>, IChangeSet> fetchedChangeSets = RepoFetcher.fetchCurrents(getRepository(), changeSetsToFetch, progress.newChild(20));
        
        List<AbstractHistoryEntry> historyEntries = new ArrayList<AbstractHistoryEntry>();
        // Uses the full count of change sets and mapped baselines, even when baselines are hidden.
        int startIndex = index - numberOfEntries(changeHistoryResult);
        int currentIndex = startIndex;
        ChangeInWorkspaceHistoryEntry nextChangeSetEntryToFix = null;
        ChangeInWorkspaceHistoryEntry previousChangeSetEntry = null;
        BaselineHistoryEntry nextBaselineEntryToFix = null;
        BaselineHistoryEntry previousBaselineEntry = null;
        
        // Each history entry gets 100 units: 10 for its era descriptor and 90 for fetching
        // baselines.
        SubMonitor loopProgress = progress.newChild(50).setWorkRemaining(changeHistoryResult.getChangeHistoryEntries().size() * 100);
        
        for (Object obj : changeHistoryResult.getChangeHistoryEntries()) {
            ChangeHistoryEntry changeHistoryEntry = (ChangeHistoryEntry) obj;
            IChangeSet changeSet = fetchedChangeSets.get(new ItemId(changeHistoryEntry.getChangeSet()));
            
            // create namespace
            ChangeHistoryHandle changeHistory = ScmFactory.eINSTANCE.createChangeHistoryHandle();
            changeHistory.setItemId(changeHistoryEntry.getChangeHistoryId());
            // Each entry gets a static era namespace pinned to its own change history.
            EraDescriptor staticEraDescriptor = EraDescriptor.createStaticDescriptor((WorkspaceNamespace)context.getNamespace(), changeHistory, loopProgress.newChild(10));
            EraNamespace staticNamespace = EraNamespace.create(staticEraDescriptor);
            
            //create current change set entry
            ChangeInWorkspaceHistoryEntry currentChangeSetEntry = new ChangeInWorkspaceHistoryEntry(context, staticNamespace, changeHistoryEntry, previousChangeSetEntry, changeSet, isWritable, currentIndex++);
            
            historyEntries.add(currentChangeSetEntry);
            
            if (previousChangeSetEntry == null) {
                nextChangeSetEntryToFix = currentChangeSetEntry;
            }
            previousChangeSetEntry = currentChangeSetEntry;
            
            Map<ItemId<IBaseline>, IBaseline> fetchedBaselines = null;
            if (!isHidingBaselines) {
                //fetch baselines and add baseline entries
                fetchedBaselines = fetchBaselines(changeHistoryResult.getChangeSetToBaselinesMap(), loopProgress.newChild(90));

                // The map is keyed by change set item id and holds the baselines attached to that
                // change set.
                List<HistoricBasis> historicBases = (List<HistoricBasis>) changeHistoryResult.getChangeSetToBaselinesMap().get(changeSet.getItemId());
                
                if (historicBases != null && !historicBases.isEmpty()) {                     
                    for (HistoricBasis historyEntry : historicBases) {
                        IBaseline baseline = fetchedBaselines.get(new ItemId(historyEntry.getBasis()));
                        
                        Timestamp deliveryTime = null; 
                        
                        ItemId<IContributor> deliveredBy;
                        // With no deliverer, a null contributor id is used and the delivery time
                        // stays null.
                        if (historyEntry.getDeliveredBy() == null) {
                            deliveredBy = ItemId.getNullItem(IContributor.ITEM_TYPE);
                        } else {
                            deliveredBy = new ItemId(historyEntry.getDeliveredBy());
                            deliveryTime = historyEntry.getDeliveryDate();
                        }
                        
                        // create current baseline history entry
                        
                        BaselineHistoryEntry currentBaselineEntry =  new BaselineHistoryEntry(context, baseline, previousBaselineEntry, deliveredBy, deliveryTime, workspaceNamespace.getComponentId(), currentIndex++);
                        
                        historyEntries.add(currentBaselineEntry);
                        
                        if (previousBaselineEntry == null) {
                            nextBaselineEntryToFix = currentBaselineEntry;
                        }
                        previousBaselineEntry = currentBaselineEntry;
                    }
                }
            }
            
        }
        // Skipped when the page created no change set entries, so the pending entry waits for a
        // later page.
        if (previousChangeSetEntry != null) {
            //fix next change set entry to point to the last change set in this page
            if (changeSetEntryToFix != null) {
                changeSetEntryToFix.setPrevious(previousChangeSetEntry);
            }
            changeSetEntryToFix = nextChangeSetEntryToFix;
        }
        // Same relinking for baselines, skipped when this page produced none.
        if (previousBaselineEntry != null) {
            //fix next baseline entry to point to the last baseline in this page
            if (baselineEntryToFix != null) {
                baselineEntryToFix.setPrevious(previousBaselineEntry);
            }
            baselineEntryToFix = nextBaselineEntryToFix;
        }
        if (cachedEntries == null) {
            cachedEntries = new ArrayList<AbstractHistoryEntry>();
        }
        cachedEntries.addAll(historyEntries);
        // Places the next page's numbers below this page's start.
        index = startIndex -1;
        
        // A null token ends the loop even if fewer entries than requested were created.
        if (nextPageToken == null) {
            requestedRemaining = 0;
        } else {
            requestedRemaining -= historyEntries.size();
        }
    }
    // The total passed is 0L; more remain only while a page token is held.
    QueryResult<AbstractHistoryEntry> result = new QueryResult<AbstractHistoryEntry>(cachedEntries, 0L, nextPageToken != null);
    return result;
  }

  /**
   * Collects baseline ids from every list in the map and fetches their current states in one call.
   */
  private Map<ItemId<IBaseline>, IBaseline> fetchBaselines(Map changeSetToBaselinesMap, IProgressMonitor monitor) throws TeamRepositoryException {        

      List<ItemId<IBaseline>> baselinesToFetch = new ArrayList<ItemId<IBaseline>>();

      Collection<List<HistoricBasis>> values = changeSetToBaselinesMap.values();

      for (List<HistoricBasis> list : values) {
          for (HistoricBasis historicBasis : list) {
              baselinesToFetch.add(new ItemId(historicBasis.getBasis()));
          }
      }
      return RepoFetcher.fetchCurrents(getRepository(), baselinesToFetch, monitor);
   }

  /**
   * Counts change set entries plus all baselines in the map; 4 change sets with baseline lists of
   * 2 and 1 give 7.
   */
  private int numberOfEntries(ChangeHistoryWithBaselinesResult result) {
      int size = result.getChangeHistoryEntries().size();
      for (Object obj : result.getChangeSetToBaselinesMap().values()) {
          size += ((Collection)obj).size();
      }
      return size;
  }

  protected void attachListeners() {
    // Registered repository-wide for baselines; the listener filters by component itself.
    getRepository().itemManager().addItemChangeListener(IBaseline.ITEM_TYPE, baselineListener);
  }

  protected void detachListeners() {
    getRepository().itemManager().removeItemChangeListener(IBaseline.ITEM_TYPE, baselineListener);
    // The context exists only after a fetch, so the history listener may never have been added.
    if (context != null) {
        context.removeHistoryListener(changeSetListener);
    }
  }

  public String getName() {
    return Messages.HistoryViewQuery_queryName;
  }
  
  /**
   * Resets paging so the next fetch starts from the first page at MAX_VALUE; the context and its
   * listener are kept.
   */
  protected void doFlushCache(IProgressMonitor monitor) throws TeamRepositoryException {
      super.doFlushCache(monitor);
      cachedEntries = null;
      nextPageToken = null;
      index = Integer.MAX_VALUE;
      baselineEntryToFix = null;
      changeSetEntryToFix = null;
  }
  
  public void goMore() {
      // Does nothing when the superclass reports no more pages.
      if (!internalHasMore()) {
          return;
      }
      synchronized (this) {
          nextPageRequested = true;
      }
      update();
  }

}
