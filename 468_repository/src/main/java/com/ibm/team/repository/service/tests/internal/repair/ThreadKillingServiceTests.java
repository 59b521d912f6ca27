/*
 * Tests that a long-running REST service call can be killed, either by the id of the thread
 * running it or by the id of the service call. startLongRunningServiceThread starts the call on a
 * new thread under a copy of the test's service context. It then polls ExecutingServiceMonitor
 * until the call is listed. Each test posts a kill request through IThreadKillingService, waits
 * briefly, and checks that findRootServiceDataForThread no longer finds the call. If it is still
 * listed, failTestButCheckForLongerWait always fails the test, but first checks whether the thread
 * died later.
 */
package com.ibm.team.repository.service.tests.internal.repair;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.diagnostics.ExecutingServiceMonitor;
import com.ibm.team.repository.service.internal.diagnostics.RootServiceData;
import com.ibm.team.repository.service.internal.repair.IThreadKillingService;
import com.ibm.team.repository.service.tests.AbstractRemoteServiceTestCase;
import com.ibm.team.repository.service.tests.ILongRunningRestService;

public class ThreadKillingServiceTests extends AbstractRemoteServiceTestCase {

    public ThreadKillingServiceTests(String name) {
        super(name);
    }
    
    @Secure(userid = "TestJazzAdmin1")
    public void testKillThreadByThreadId() throws InterruptedException, TeamRepositoryException {
        // Returns only after the service call is listed as executing, so the kill request below
        // has a running call to act on.
        Thread t = startLongRunningServiceThread();
        IThreadKillingService.ByThreadIdArg args = new IThreadKillingService.ByThreadIdArg();
        args.threadId = t.getId();
        // The kill is addressed by the Java thread id, which findRootServiceDataForThread also
        // matches on.
        getService(IThreadKillingService.class).postKillThreadByThreadId(args);
        // Gives the kill 500 ms to take effect before checking; the failure messages quote this
        // same half second.
        Thread.sleep(500);
        RootServiceData rootServiceData = findRootServiceDataForThread(t);
        // A non-null result means the call is still running on that thread, and the helper below
        // always fails the test.
        if (rootServiceData != null) {
            failTestButCheckForLongerWait(t);
        }
        // Reached only when the call is no longer listed; waits for the worker's run method to
        // finish, including restoring its saved context.
        t.join();
    }
    /**
     * Polls with no pause between checks until the thread's call shows up. After 30*1000 ms, fail
     * throws, which is the only other way out of the loop.
     */
    private void waitForThreadToStart(Thread t) {
        long start = System.currentTimeMillis();
        while (true) {
            RootServiceData rootServiceData = findRootServiceDataForThread(t);
            if (rootServiceData != null) {
                return;
            }
            if (System.currentTimeMillis() - start < 30*1000) {
                continue;
            }
            fail("The thread failed to start in less than 30 seconds");
        }
        
    }
    /**
     * Scans a snapshot of the currently executing root services. Returns the first one whose
     * thread id equals t's id, or null if none is running on t, for example before it starts or
     * after it is killed.
     */
    private RootServiceData findRootServiceDataForThread(Thread t) {
        RootServiceData[] datas = ExecutingServiceMonitor.getCurrentlyExecutionServices();
        for (RootServiceData rootService : datas) {
            // Make sure we are killing the correct service.
            if (t.getId() == rootService.getThread().getId()) {
                return rootService;
            }
        }
        return null;
    }
    private Thread startLongRunningServiceThread() {
        // Copied on the calling thread so the worker runs the service call under the same context,
        // such as the user set by the Secure annotation.
        final TeamServiceContext context = TeamServiceContext.duplicateContext();
        final ILongRunningRestService longRunningRestService = getService(ILongRunningRestService.class);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // setCurrent returns the worker's previous context; the finally block puts it back
                // even if the call ends abnormally.
                TeamServiceContext saved = TeamServiceContext.setCurrent(context);
                try {
                    ILongRunningRestService.TestParams parms = new ILongRunningRestService.TestParams();
                    // Asks the service to sleep for 10000, so the call stays in progress while the
                    // test sends its kill request.
                    parms.sleepValue = 10000;
                    try {
                        longRunningRestService.getLongRunningResult(parms);
                    } catch (TeamRepositoryException e) {
                        // An exception from the interrupted or killed call is only printed, so the
                        // worker thread still ends normally and join returns.
                        e.printStackTrace();
                    }
                } finally {
                    TeamServiceContext.setCurrent(saved);
                }
            }
        } );
        t.start();
        waitForThreadToStart(t);
        return t;
    }

    @Secure(userid = "TestJazzAdmin1")
    public void testKillThreadByServiceId() throws TeamRepositoryException, InterruptedException {
        Thread t = startLongRunningServiceThread();
        // Non-null here because startLongRunningServiceThread waited until this call was listed.
        RootServiceData rootServiceData = findRootServiceDataForThread(t);
        IThreadKillingService.ByServiceIdArg args = new IThreadKillingService.ByServiceIdArg();
        // The kill is addressed by the call's service UUID rather than by its thread.
        args.serviceId = rootServiceData.getServiceID().getUuidValue();
        getService(IThreadKillingService.class).postKillThreadByServiceId(args);
        Thread.sleep(500);
        rootServiceData = findRootServiceDataForThread(t);
        if (rootServiceData != null) {
            failTestButCheckForLongerWait(t);
        }
        t.join();
    }
    /**
     * Always fails. After a further 10*1000 ms sleep, it reports either that the thread died late,
     * which suggests a longer timeout, or that it never died.
     */
    private void failTestButCheckForLongerWait(Thread t) throws InterruptedException {
        Thread.sleep(10*1000);
        RootServiceData rootServiceData = findRootServiceDataForThread(t);
        if (rootServiceData == null) {
            fail("The test failed because the service thread did not die after 0.5 seconds.  However, it did eventually die.  Consider making the timeout longer.");
        } else {
            fail("The test failed because the service thread did not die after 0.5 seconds.  After waiting 10 more seconds, it still did not die.");
        }
    }
}
