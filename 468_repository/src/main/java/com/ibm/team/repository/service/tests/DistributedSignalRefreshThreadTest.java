/*
 * Checks that a refresh signal sent across a cluster reaches every listener thread that shares one
 * operation service. Two listeners are started, each refreshes in turn, and the test counts how
 * many refreshes each one has seen. Fixed sleeps give the listener threads time to start and to
 * receive signals before each assertion.
 */
package com.ibm.team.repository.service.tests;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.internal.tests.distributed.TestableDistributedOperationService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.DistributedSignalRefreshThread;

public class DistributedSignalRefreshThreadTest extends AbstractRemoteServiceTestCase {

    private static final String SIGNAL_NAME = "DistributedSignalRefreshThreadTest.refresh"; //$NON-NLS-1$
    private static final String THREAD_NAME = "DistributedSignalRefreshThreadTest.thread"; //$NON-NLS-1$
    /**
     * Milliseconds to wait after sending a signal before the counts are checked.
     */
    private static final int SIGNAL_WAIT_TIME = 1000;

    public DistributedSignalRefreshThreadTest(String name) {
        super(name);
    }

    public void testDistributedSignalRefreshThread() throws Exception {
        IDistributedOperationService distributedOperationService = TestableDistributedOperationService.createInstance();

        TestThread t1 = new TestThread(distributedOperationService, SIGNAL_NAME, THREAD_NAME + "1");
        TestThread t2 = new TestThread(distributedOperationService, SIGNAL_NAME, THREAD_NAME + "2");

        t1.startRefreshListenerThread();
        t2.startRefreshListenerThread();

        Thread.sleep(100);

        // Neither thread has refreshed yet, so both counts start at zero.
        assertEquals(0, t1.getCurrentState());
        assertEquals(0, t2.getCurrentState());

        Thread.sleep(100);

        t1.refreshStateInternal();
        t1.refreshStateAcrossCluster();

        Thread.sleep(SIGNAL_WAIT_TIME);

        // t1 counts its own direct call (1) plus the cluster signal (2); t2 sees only the signal
        // (1).
        assertEquals(2, t1.getCurrentState());
        assertEquals(1, t2.getCurrentState());

        Thread.sleep(100);

        t2.refreshStateInternal();
        t2.refreshStateAcrossCluster();

        Thread.sleep(SIGNAL_WAIT_TIME);

        // t2's direct call takes it to 2 and its signal adds one to each thread, giving t1 2+1=3
        // and t2 2+1=3.
        assertEquals(3, t1.getCurrentState());
        assertEquals(3, t2.getCurrentState());

        t1.stopRefreshListenerThread();
        t2.stopRefreshListenerThread();
    }

    /**
     * Counts refreshes instead of doing real work, and always reports being in a cluster so that
     * cross-cluster signalling is used.
     */
    class TestThread extends DistributedSignalRefreshThread {

        private int currentState = 0;

        public TestThread(IDistributedOperationService distributedOperationService, String refreshSignalName, String refreshThreadName) {
            super(distributedOperationService, refreshSignalName, refreshThreadName);
        }

        @Override
        public void refreshStateInternal() throws TeamRepositoryException {
            currentState++;
        }

        @Override
        protected boolean isInCluster() {
            return true;
        }

        public int getCurrentState() {
            return currentState;
        }

    }

}
