/*
 * Runs one outgoing synchronization pass for a single sync rule. After several gating checks, it
 * queries the items that need syncing, queues an outgoing request for each eligible item and
 * blocks until that request signals completion before moving on. Callers set the rule handle with
 * syncRuleHandle, may enable the sleep-time check, and then call synchronize. A shared map keyed
 * by rule UUID holds each rule's last completion time. While a pass runs, the entry holds a marker
 * date so that other passes skip the rule, and finishSync then writes a completion date, closes
 * the query and logs statistics.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.IExternalRepositoryConnectionHandle;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.internal.SyncRule;
import com.ibm.team.interop.service.internal.utils.ServerQueryResult;
import com.ibm.team.interop.service.internal.utils.Timer;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.Date;

public class SynchronizeOutgoingAllItems extends AbstractInteropSynchronize {

  // Synchronization in progress indicator
  private static final Date SYNC_IN_PROGRESS = new Date(0);

  /**
   * Minimum gap between two passes of the same rule, enforced only after checkSleepTime(true).
   */
  private static final int DEFAULT_OUTGOING_SLEEP_TIME_SECONDS = 60;

  private SyncRule fSyncRule;
  private boolean fCheckSleepTime;
  private Date fLastSyncTime;
  private ISyncRuleHandle fSyncRuleHandle;
  private ServerQueryResult<IItemHandle> fHandles;

  public SynchronizeOutgoingAllItems(InteropService service) {
    super(service);
  }
  
  public void checkSleepTime(boolean aFlag) {
    fCheckSleepTime = aFlag;
  }
  
  private SyncRule syncRule() throws TeamRepositoryException {
    if (fSyncRule == null) {
      // Fetched once and cached, so syncRuleHandle must be set before the first call; a later
      // handle change does not refetch.
      fSyncRule = (SyncRule) itemService().fetchItem(syncRuleHandle(), IRepositoryItemService.COMPLETE);
    }
    return fSyncRule;
  }
  
  private boolean checkSleepTime() {
    return fCheckSleepTime;
  }

  public void syncRuleHandle(ISyncRuleHandle aHandle) {
    fSyncRuleHandle = aHandle;
  }

  private ISyncRuleHandle syncRuleHandle() {
    return fSyncRuleHandle;
  }

  private ServerQueryResult<IItemHandle> handles() {
    return fHandles;
  }

  private void handles(ServerQueryResult<IItemHandle> aResult) {
    fHandles = aResult;
  }

  private boolean isSyncRuleValid() throws TeamRepositoryException {
    // Verify outgoing synchronization is configured and enabled
    final boolean isNotValid = syncRule().getSyncItemType() == null ||
                               syncRule().getItemManager() == null ||
                               syncRule().getItemManager().length() == 0 ||
                               syncRule().getExternalManager() == null ||
                               syncRule().getExternalManager().length() == 0 ||
                               !isSynchronizationEnabled(syncRule());
    if (isNotValid) {
      debug("Outgoing synchronization not configured for sync rule {0}; skipping",
            syncRule().getName());
      // Outgoing synchronization not configured or not enabled
      return false;
    }
    return true;
  }

  private boolean isOutgoingSyncDisabled() throws TeamRepositoryException {
    final IExternalRepositoryConnection externalCon = getSyncRuleExternalRepositoryConnection(syncRule());
    // A rule without an external repository is not treated as disabled.
    if (externalCon != null && externalCon.isOutgoingSyncDisabled()) {
      debug("Outgoing synchronization disabled for external repository {0}; skipping",
            externalCon.getName());
      return true;
    }
    return false;
  }

  private boolean isSyncInProgress() throws TeamRepositoryException {
    if (lastSyncRuleTimeMap().get(syncRule().getItemId().getUuidValue()) == SYNC_IN_PROGRESS) {
      debug("Outgoing synchronization in progress for sync rule {0}; skipping",
            syncRule().getName());
      return true;
    }
    return false;
  }

  private boolean isSyncTriggeredTooFrequently() throws TeamRepositoryException {
    // Check if enough time has lapsed between synchronizations
    if (checkSleepTime()) {
      int sleepTimeSeconds = DEFAULT_OUTGOING_SLEEP_TIME_SECONDS;
      // Example: if the last completion was 30 s ago, 30000 < 60000 and the pass is skipped. A
      // rule with no recorded time always proceeds. now() must be in milliseconds to compare with
      // getTime().
      if (lastSyncTime() != null && now() - lastSyncTime().getTime() < sleepTimeSeconds * 1000) {
        debug("Outgoing synchronization triggered too frequently for sync rule {0}; skipping",
              syncRule().getName());
        return true;
      }
    }
    return false;
  }


  private Date lastSyncTime() throws TeamRepositoryException {
    if (fLastSyncTime == null) {
      // Read once and cached; the same value is later used as the expected old value when claiming
      // the rule.
      fLastSyncTime = (Date) lastSyncRuleTimeMap().get(syncRule().getItemId().getUuidValue());
    }
    return fLastSyncTime;
  }

  public void synchronize() throws TeamRepositoryException {
    if (!isSyncRuleValid()) {
      return;
    }
    if (isOutgoingSyncDisabled()) {
      return;
    }
    if (isSyncInProgress()) {
      return;
    }
    if (isSyncTriggeredTooFrequently()) {
      return;
    }

    // The query runs before the rule is claimed, so its cost is paid even when the claim below
    // fails.
    FindItemsToSync filter = new FindItemsToSync(interopService(), syncRule());
    handles(filter.findItemsToSync());
    Timer t = new Timer();
    t.start();
    int n = 0;
    try {
      // There is a potential race condition; another interop server might 
      // attempt the same outgoing synchronization
      boolean updated = lastSyncRuleTimeMap().replace(syncRule().getItemId().getUuidValue(),
                                                      lastSyncTime(),
                                                      SYNC_IN_PROGRESS);
      if (!updated) {
        return;
      }
      debug("Synchronizing items for sync rule {0}", syncRule().getName());
      if (handles() != null) {
        while (handles().hasNext()) {
          IItemHandle handle = handles().next();
          if (filter.canSyncHandle(handle)) {
            // A new contributor is skipped unless all-new-contributor sync is enabled, and skipped
            // items are not counted.
            if (isNewContributor(handle) && !synchronizeAllNewContributors()) {
              debug("skipping syncing of a new Contributor");
	      continue;
            }
            ProxySyncTask.SyncRequest request = queueRequest(handle);
            // Counted before waiting, so an item whose wait throws is still included in the logged
            // total.
            n++;
            // Waiting before the next item means each pass has at most one request in flight.
            waitOn(request);
          }
        }
      }
    } finally {
      finishSync(t, n);
    }
  }

  private boolean isNewContributor(IItemHandle handle) throws TeamRepositoryException {
    IExternalProxyHandle proxyHandle = findProxyHandleForItem(handle);
    if (proxyHandle == null && syncRule().getSyncItemType().equals(IContributor.ITEM_TYPE)) {
      // item does not have a proxy and sync item type is contributor
      return true;
    }
    return false;
  }

  private ProxySyncTask.SyncRequest queueRequest(IItemHandle handle) throws TeamRepositoryException {
    //enqueue request for sync
    getLog().debug("queueing outgoing sync request");
    ProxySyncTask.SyncRequest request = queueSynchronizeOutgoing(handle,
                                                   null,
                                                   syncRuleHandle(),
                                                   false,
                                                   false);
    interopService().getLog().debug("done queueing outgoing sync request");
    return request;
  }

  private void waitOn(ProxySyncTask.SyncRequest request) throws TeamRepositoryException {
    boolean waitCompleted = false;
    // Interrupts are caught and the wait restarted, so this returns only once the signal fires or
    // getSignal/waitFor throws something else.
    do {
      try {
        // wait for sync task to signal completion
        IDistributedOperationService.IDistributedSignal signal = distributedService().getSignal(request.getSignalName());
        getLog().debug(new StringBuilder("waiting for signal ").append(request.getSignalName())
                .toString());
        signal.waitFor();
        waitCompleted = true;
      } catch (InterruptedException e) {
        // Continue waiting.
      }
    } while (!waitCompleted);
  }

  /**
   * Called from the finally block, so it runs on every exit from synchronize once the query has
   * run, including an early return after a failed claim.
   */
  private void finishSync(Timer t, int synchedItems) throws TeamRepositoryException {
    t.stop();
    Date startDate = new Date(t.startTime());
    Date stopDate = new Date(t.stopTime());

    // The query is closed before its counts and times are logged. Afterwards, the marker is
    // swapped for the stop date only if the entry still holds the marker.
    if (handles() != null) {
      handles().close();
      debug("Query for modified items query ran in {0}, fetched {1} rows in {2}",
            handles().queryTimeString(),
            handles().count(),
            handles().fetchTimeString());
      debug("Outgoing sync of {0} items out of {1} items read, took {2}",
            synchedItems,
            handles().count(),
            t.toTimeString());
    }
    // Change the items sync time map to keep track of the last completion run of any rule
    lastSyncRuleTimeMap().replace(syncRule().getItemId().getUuidValue(),
                                  SYNC_IN_PROGRESS,
                                  stopDate);

    // logging statistics...
    // log duration
    if (handles() != null && synchedItems != 0 && statsLog().isTraceEnabled()) { // for performance monitoring
      // Logged as duration/1000 seconds, so it is treated as milliseconds. Example: 2500 over 3
      // items gives duration=2 s and average=833 ms, because the long division happens before
      // widening to double.
      long duration = t.getElapsedTime();

      double perResultTime;
      if (synchedItems == 0)
        perResultTime = 0;
      else
        perResultTime = duration / synchedItems;

      // Reached only when at least one item was synced and trace logging is on, so the time per
      // item never divides by zero.
      IItemType itemType = syncRule().getSyncItemType();
      statsLog().trace(NLS.bind("Outgoing synchronization: itemType={0}, count={1}, start={2}, stop={3}, duration={4} s, average={5} ms",
        itemType.getName(),
        new Object[] {
        Integer.valueOf(synchedItems),
        SyncStatistics.DATE_LOG_FORMAT.format(startDate),
        SyncStatistics.DATE_LOG_FORMAT.format(stopDate),
        Long.valueOf(duration / 1000), perResultTime
       }));
    }
  }

  private IExternalRepositoryConnection getSyncRuleExternalRepositoryConnection(ISyncRule syncRule) throws TeamRepositoryException {
    // Find the external repository for this synchronization rule
    IExternalRepositoryConnectionHandle externalConnectionHandle = syncRule.getExternalRepository();

    if (externalConnectionHandle != null) {
      // Passes false for clearPassword when fetching the connection used by the disabled check.
      return fetchExternalRepositoryConnection(externalConnectionHandle, false);
    }
    return null;
  }

  private IExternalRepositoryConnection fetchExternalRepositoryConnection(IExternalRepositoryConnectionHandle handle,
                                                                          boolean clearPassword) throws TeamRepositoryException
  {
    if (handle == null) {
      // The only caller here already tests for null; this guard rejects a null handle from any
      // other caller before it is fetched.
      throw new IllegalArgumentException("handle must not be null");
    }
    return new Credentials().normalize((IExternalRepositoryConnection) itemService().fetchItem(handle,
                                                                                              IRepositoryItemService.COMPLETE),
                                       clearPassword);
  }

}
