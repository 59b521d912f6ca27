package com.ibm.team.enterprise.scd.internal.service;

import com.ibm.team.enterprise.scd.common.ScdCommonUtil;
import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.ScanState;
import com.ibm.team.enterprise.scd.common.model.ScanStatus;
import com.ibm.team.enterprise.scd.internal.common.IRequestDispatchService;
import com.ibm.team.enterprise.scd.internal.common.IScdQueryService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.util.ThreadHelper;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Dispatches pending scan requests in groups, one new thread per group. Groups that are not
 * startNow count against a limit of maxThreads, while startNow groups are started without using
 * that limit.
 */
public class RequestDispatchService extends AbstractScdService
        implements IRequestDispatchService {

    private IScdQueryService scdQueryService;
    private IScanService scanService;
    private IBaseServerDescriptionService baseServerDescriptionService;
    private IScdArtifactUpdateService scdArtifactUpdateService;

    private static final int MAX_THREAD_DEFAULT = 3;
    /**
     * The lock and the running count are static, so every instance shares one count; maxThreads is
     * kept per instance.
     */
    private static Object threadLock = new Object();
    private static int currentRunningThreads;
    private int maxThreads;

    @Override
    protected void activate() {
        super.activate();
        scdQueryService = (IScdQueryService) getService(IScdQueryService.class);
        scanService = (IScanService) getService(IScanService.class);
        baseServerDescriptionService = (IBaseServerDescriptionService) getService(IBaseServerDescriptionService.class);
        scdArtifactUpdateService = (IScdArtifactUpdateService) getService(IScdArtifactUpdateService.class);

        // Falls back to MAX_THREAD_DEFAULT (3) only when reading the property throws
        // NullPointerException; other exceptions propagate.
        maxThreads = getMaxThreadInConfig();
        debug("Maximum Thread Configured: " + maxThreads);
        // Every consumeThread must be matched by exactly one releaseThread in the scan thread, or
        // the count drifts and later groups stop being dispatched.
        currentRunningThreads = 0;
    }

    @Override
    public void schedule() throws TeamRepositoryException {
        enter("schedule");
        // Step 1 - Get all scan requests that needs to be scheduled
        IScanRequest[] scanRequests = scdQueryService.getAllPendingScanRequests();
        debug("Number of pending requests: " + scanRequests.length);

        // Step 2 - Check no scanRequests exists
        if (scanRequests.length == 0) {
            debug("Noop since there are no pending requests");
            exit("schedule");
            return;
        }

        // Step 3 - Start service logic
        debug("Number of thread available to process scheduled requests: "
                + getNumThreadAvailable());

        // Step 4 - Grouping Request
        // Create a HashMap of Request Group where:
        // key = IScanConfigurationHandle
        // value = List<IScanRequest>
        ItemHandleAwareHashMap<IScanConfigurationHandle, List<IScanRequest>> requestGroupMap = new ItemHandleAwareHashMap<IScanConfigurationHandle, List<IScanRequest>>();
        groupRequests(scanRequests, requestGroupMap);

        // Step 5 - Start scanning for each group
        for (IScanConfigurationHandle scanConfigurationHandle : requestGroupMap
                .keySet()) {
            List<IScanRequest> requestGroup = requestGroupMap
                    .get(scanConfigurationHandle);
            // groupRequests never stores an empty list, so this only guards against that case.
            if (requestGroup.size() == 0)
                continue;

            if (isDebugEnabled()) {
                debug("Request Group: "
                        + scanConfigurationHandle.getItemId().getUuidValue()
                        + " [");
                for (IScanRequest groupedRequest : requestGroup) {
                    debug("    " + groupedRequest);
                }
                debug("]");
            }

            // Step 6.1 For the i'th request group, if the first request does
            // not have the startNow flag enabled and if no available thread
            // to process, do not schedule them
            IScanRequest scanRequest = requestGroup.get(0);
            // The first request stands for the whole group, because canBeGroup only groups
            // requests with equal startNow. A startNow group is dispatched even when the count is
            // at zero.
            if (!scanRequest.isStartNow() && getNumThreadAvailable() == 0) {
                debug("Cannot dispatch any scheduled requests now since no more thread available");
                continue;
            }

            // Step 6.2 Request for lock - if not able to obtain lock,
            // check max wait time to conditionally fail the request
            Object scanLock = scanService
                    .obtainScanLock(scanConfigurationHandle);
            debug("Obtain scan lock: " + scanLock);
            // Another scan holds this configuration. Only requests that have waited at least their
            // max wait time are failed. The rest are neither marked nor scanned in this pass.
            if (scanLock == null) {
                // Did not get lock, set the request to fail
                failRequestThatWaitTooLong(requestGroup);
                continue;
            }

            // Step 6.3 Mark the requests in request group to be processed
            scdArtifactUpdateService.markRequestsProcessed(requestGroup);

            // Step 6.4 If not startNow, consume thread
            if (!scanRequest.isStartNow())
                consumeThread();

            // Step 6.5 schedule scan request
            executeScan(requestGroup);

        }

        exit("schedule");

    }

    protected void executeScan(final List<IScanRequest> scanRequestList)
            throws TeamRepositoryException {
        // The context is taken on the calling thread and installed in the scan thread, and the
        // scan thread's own context is restored afterwards.
        final TeamServiceContext tc = TeamServiceContext.duplicateContext();
        Thread scanThread = ThreadHelper.createThread(new Runnable() {
            @Override
            public void run() {
                TeamServiceContext savedContext = TeamServiceContext.setCurrent(tc);
                IScanRequest[] scanRequests = scanRequestList.toArray(new IScanRequest[scanRequestList
                        .size()]);
                try {
                    scanService.scan(scanRequests);
                } finally {
                    // This is in finally so a failing scan still frees its slot. It tests the same
                    // flag as consumeThread in schedule.
                    if (!scanRequests[0].isStartNow())
                        releaseThread();
                    TeamServiceContext.setCurrent(savedContext);
                }
            }
        }, "Scan Request", baseServerDescriptionService);
        scanThread.start();
    }

    /**
     * Groups a list of requests into buckets using the following criteria:
     * 
     * Requests are associated to the same scan configuration object, are of the
     * same requestor type, of the same scan type, and of the same scan
     * arguments.
     * 
     * NOTE: All requests within a single group will share the same lock,
     * therefore only one thread is allowed to service the group.
     */
    private void groupRequests(IScanRequest[] scanRequests,
            ItemHandleAwareHashMap<IScanConfigurationHandle, List<IScanRequest>> requestGroupMap) {
        // This is a linear search over the existing groups for each request. Each list is sized to
        // the total request count, so it never needs to grow.
        for (IScanRequest scanRequest : scanRequests) {
            IScanConfigurationHandle scanConfiguration = findGroup(scanRequest,
                    requestGroupMap);
            if (scanConfiguration == null) {
                List<IScanRequest> scanRequestList = new ArrayList<IScanRequest>(
                        scanRequests.length);
                scanRequestList.add(scanRequest);
                // A new group is keyed by the request's own scan configuration handle.
                requestGroupMap.put(scanRequest.getScanConfigurationInstance()
                        .getScanConfiguration(), scanRequestList);
            } else {
                List<IScanRequest> scanRequestList = requestGroupMap
                        .get(scanConfiguration);
                scanRequestList.add(scanRequest);
            }
        }
    }

    /**
     * Search through the current request map to find any existing matching group
     */
    private IScanConfigurationHandle findGroup(IScanRequest scanRequest,
            ItemHandleAwareHashMap<IScanConfigurationHandle, List<IScanRequest>> requestGroupMap) {
        for (IScanConfigurationHandle scanConfigurationHandle : requestGroupMap
                .keySet()) {
            List<IScanRequest> scanRequestList = requestGroupMap
                    .get(scanConfigurationHandle);
            if (scanRequestList.size() <= 0)
                continue;
            // Only the first member is compared, because every later member was matched against it
            // when added.
            IScanRequest currentRequest = scanRequestList.get(0);
            if (canBeGroup(currentRequest, scanRequest))
                return scanConfigurationHandle;
        }
        return null;
    }

    /**
     * A request with a null requestor never groups with anything. The requestor check is not
     * symmetric: request2's requestor class must equal or extend request1's.
     */
    protected boolean canBeGroup(IScanRequest request1, IScanRequest request2) {
        // Check 1: both requests must have a requestor
        if (request1.getRequestor() != null && request2.getRequestor() != null) {
            // Check 2: Has the same scan configuration
            if (!request1.getScanConfigurationInstance().getScanConfiguration()
                    .sameItemId(
                            request2.getScanConfigurationInstance()
                                    .getScanConfiguration()))
                return false;

            // Check 3: Same requestors
            if (!request1.getRequestor().getClass()
                    .isAssignableFrom(request2.getRequestor().getClass()))
                return false;

            /*
             * CHECK 4 - MaxWaitTime Only group requests with the same maxwait
             * time.
             */
            if (request1.getMaxWaitTimeToScan() != request2
                    .getMaxWaitTimeToScan()) {
                return false;
            }

            /*
             * CHECK 5 - ContinueOnError Only group requests that are equal for
             * the flag to continue on errors.
             */
            if (request1.isContinueOnError() != request2.isContinueOnError()) {
                return false;
            }

            /*
             * CHECK 6 - StartNow The requests all must be either all be part of
             * a foreground thread or a background thread.
             */
            if (request1.isStartNow() != request2.isStartNow()) {
                return false;
            }

            // Check 7: Same scan type
            if (request1.getType() != request2.getType())
                return false;

            // Check 8: Same scan scope
            if (request1.getScope() != request2.getScope())
                return false;

            // Check 9: Same list of components
            if (!ScdCommonUtil.sameComponentList(request1, request2))
                return false;

            // Check 10: Same scan arguments
            if (!ScdCommonUtil.sameScanArguments(request1.getScanArguments(),
                    request2.getScanArguments()))
                return false;

            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads under the same lock as the updates, so it sees the latest count.
     */
    protected int getNumThreadAvailable() {
        synchronized (threadLock) {
            return maxThreads - currentRunningThreads;
        }
    }

    protected void consumeThread() {
        synchronized (threadLock) {
            currentRunningThreads++;
        }
    }

    protected void releaseThread() {
        synchronized (threadLock) {
            currentRunningThreads--;
        }
    }

    /**
     * Wait time is measured in whole seconds from the created timestamp, and the max wait time is
     * compared in seconds. Example: created 330,999 ms ago gives 330 s, and with a max wait of 300
     * the request is failed, since equal or longer fails.
     */
    protected void failRequestThatWaitTooLong(List<IScanRequest> scanRequests)
            throws TeamRepositoryException {
        List<IScanRequest> cancelledRequests = new ArrayList<IScanRequest>(
                scanRequests.size());

        Date date = new Date();
        long currentTime = date.getTime() / 1000;

        for (IScanRequest scanRequest : scanRequests) {
            long maxWaitTime = scanRequest.getMaxWaitTimeToScan();
            long timeWaitSoFar = currentTime
                    - scanRequest.getCreated().getTime() / 1000;
            debug("Scan request '"
                    + scanRequest.getItemId()
                    + "' has been waiting for: "
                    + ScdCommonUtil.formatTimeInHMS(timeWaitSoFar * 1000));
            if (timeWaitSoFar >= maxWaitTime)
                cancelledRequests.add(scanRequest);
        }

        // Failed requests get a result marked COMPLETED with status ERROR. An empty list is still
        // passed through.
        String[] propertyNames = { IScanResult.PROPERTY_STATE,
                IScanResult.PROPERTY_STATUS };
        Object[] values = { ScanState.COMPLETED, ScanStatus.ERROR };
        scdArtifactUpdateService.updateScanResults(cancelledRequests
                .toArray(new IScanRequest[cancelledRequests.size()]),
                propertyNames, values);
    }

    private int getMaxThreadInConfig() {
        try {
            return getIntegerConfigProperty("RequestDispatchService.maxThread");
        } catch (NullPointerException e) {
            return MAX_THREAD_DEFAULT;
        }
    }
}
