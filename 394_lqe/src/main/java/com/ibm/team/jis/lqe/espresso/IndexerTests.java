/*
 * Drives an Indexer end to end against a set of feed URLs, then checks what it writes to a
 * temporary dataset and what it reports through platform MXBeans. Each test builds a
 * BasicDataSources and, for each feed URL, a description and a state with an INITIALINDEX request
 * in NOTSTARTED status. It adds a shared HTTP client and a fresh dataset from
 * WriterUtils.createTDB, then starts the indexer. The test thread then polls values the running
 * indexer updates: the requested operation's status or task, the dataset's graph count and the
 * per-feed metrics MXBean, with abortIfAborted failing early. Each test ends by stopping the
 * indexer and deleting its dataset, and cleanup runs as a fallback.
 */
package com.ibm.team.jis.lqe.espresso;

import com.ibm.team.jis.lqe.config.IDataSources;
import com.ibm.team.jis.lqe.config.IOperation;
import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.ITRSState;
import com.ibm.team.jis.lqe.config.impl.BasicDataSources;
import com.ibm.team.jis.lqe.config.impl.BasicTRSDescription;
import com.ibm.team.jis.lqe.config.impl.BasicTRSState;
import com.ibm.team.jis.lqe.config.impl.DefaultAppConfig;
import com.ibm.team.jis.lqe.config.impl.Operation;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.espresso.metrics.IIndexingAgentMetricsMXBean;
import com.ibm.team.jis.lqe.espresso.writer.WriterUtils;
import com.ibm.team.jis.lqe.http.client.BasicHttpContextFactory;
import com.ibm.team.jis.lqe.http.client.IHttpContextFactory;
import com.ibm.team.jis.lqe.http.client.LQEHttpClientFactory;
import com.ibm.team.jis.lqe.testutils.TestUtils;
import com.ibm.team.jis.lqe.util.ObjectNameFactory;

import java.lang.management.ManagementFactory;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.http.client.HttpClient;
import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

/**
 * Wait loops here have no time limit of their own; each ends only when its condition holds, when
 * an assertion inside it fails, or when abortIfAborted throws.
 */
public class IndexerTests {

    /**
     * Each field holds the URL that TestUtils.getMochaUrl returns for one feed path. The same
     * string is passed to both the description and the state, and it is also used to look up the
     * feed's metrics MXBean.
     */
    private final String TrsValid1              = TestUtils.getMochaUrl("/TrsValid1");
    private final String TrsValid2              = TestUtils.getMochaUrl("/TrsValid2");
    /**
     * Used only in testIndexerMetrics, where it runs with skip-all set and its base ends with
     * errors: 17 committed and 3 skipped.
     */
    private final String TrsResource404         = TestUtils.getMochaUrl("/TrsResource404");
    /**
     * Used alone with four base threads in testIndexerTrsValid3Base10000, and together with
     * TrsValid4ChangeLog10000 in testCompleteAndShutdown.
     */
    private final String TrsValid3Base10000     = TestUtils.getMochaUrl("/TrsValid3Base10000");
    private final String TrsValid4ChangeLog10000  = TestUtils.getMochaUrl("/TrsValid4ChangeLog10000");
    /**
     * Used only by testIndexerTrsValid5Base10000NoChanges, which expects 1000 committed base
     * resources.
     */
    private final String TrsValid5Base1000NoChanges  = TestUtils.getMochaUrl("/TrsValid5Base1000NoChanges");
    private final String TrsValid6BNodeBase  = TestUtils.getMochaUrl("/TrsValid6BNodeBase");

    /**
     * Runs after every test, including one that failed before reaching its own
     * WriterUtils.deleteTDB call. Any exception is swallowed, so a cleanup problem cannot replace
     * the test's own result.
     */
    @After
    public void cleanup() {
        try {
            WriterUtils.cleanupDirectory();
        }
        catch (Exception e) {};
    }

    /**
     * Single-feed case: the TrsValid1 base must commit 20 resources. Change-log processing must
     * then take the dataset to exactly 40 graphs, with no skipped resources, member errors or
     * non-member errors seen along the way.
     */
    @Test
    public void testIndexerTrsValid1() throws Exception {
        IDataSources bds = new BasicDataSources();
        ITRSDescription trsDescription = new BasicTRSDescription(TrsValid1);
        ITRSState trsState = new BasicTRSState(TrsValid1);

        trsDescription.setLabel("TrsValid1");
        // Operation's arguments are type, status, scheduled time and task in progress, as the copy
        // built in testIndexerMetrics shows; the two nulls give no scheduled time and no task.
        trsState.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));

        // Every test builds these collaborators the same way. The dataset from createTDB is the
        // one whose graph count the test later polls, and it is removed with deleteTDB at the end.
        HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
        IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
        IDatasetProvider tdbProvider = WriterUtils.createTDB();
        IIndexer indexer = new Indexer(bds, tdbProvider, httpClient, httpContextFactory, DefaultAppConfig.instance(), null);

        // From here on the test only reads state that the indexer updates while it works, so every
        // check after this point is a poll.
        indexer.start();

        // Wait for base to be done
        while (!"COMPLETED".equals(trsState.getRequestedOperation().getOperationStatus())) {
            // Polls every 100 ms until the requested operation reports COMPLETED. abortIfAborted
            // turns an ABORTED or ABORTED_UNRECOVERABLE status into an exception, so a failed run
            // fails the test instead of polling on.
            Thread.sleep(100);
            abortIfAborted(trsState);
        }
        // check mbean data counts
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        // Unlike getIndexingAgentMXBean, this path builds the proxy without an isRegistered check,
        // so an unregistered name shows up only when the getter call below fails.
        ObjectName oname = ObjectNameFactory.objectNameForIndexingAgentMetrics(TrsValid1);
        IIndexingAgentMetricsMXBean bean = JMX.newMXBeanProxy(mbs, oname, IIndexingAgentMetricsMXBean.class);
        Assert.assertEquals(20, bean.getInitialIndexMetrics().getBaseMetrics().getCommitted());

        // Wait for change log to be done
        while (tdbProvider.getDatasetMetrics().getGraphCount() != 40) {
            // The wait compares the count with != , so the dataset must land on exactly 40 graphs.
            // Each pass also asserts that nothing was skipped and that no member or change-log
            // non-member error was recorded, failing as soon as one appears.
            Thread.sleep(200);
            Assert.assertEquals(0, trsState.getSkippedResources().size());
            Assert.assertEquals(0, trsState.getMemberErrors().size());
            Assert.assertNull(trsState.getChangeLogNonMemberError());
        }

        // Base and delete-processing errors are checked only once, after the graph count has been
        // reached.
        Assert.assertNull(trsState.getBaseNonMemberError());
        Assert.assertNull(trsState.getDeleteProcessingError());

        indexer.shutdownNow();

        // deleteTDB is reached only if every assertion above passed; otherwise the cleanup
        // method's cleanupDirectory call is the remaining step.
        WriterUtils.deleteTDB(tdbProvider);
    }

    /**
     * Two feeds share one indexer and one dataset: TrsValid1 commits 20 base resources and
     * TrsValid2 commits 170, and together they reach 240 graphs. The test then pauses and resumes
     * both descriptions.
     */
    @Test
    public void testIndexerTrsValid1TrsValid2() throws Exception {
        IDataSources bds = new BasicDataSources();
        ITRSDescription trsDescription1 = new BasicTRSDescription(TrsValid1);
        trsDescription1.setLabel("TrsValid1");
        ITRSState trsState1 = new BasicTRSState(TrsValid1);
        trsState1.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));
        ITRSDescription trsDescription2 = new BasicTRSDescription(TrsValid2);
        trsDescription2.setLabel("TrsValid2");
        ITRSState trsState2 = new BasicTRSState(TrsValid2);
        trsState2.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));

        HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
        IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
        IDatasetProvider tdbProvider = WriterUtils.createTDB();
        IIndexer indexer = new Indexer(bds, tdbProvider, httpClient, httpContextFactory, DefaultAppConfig.instance(), null);

        indexer.start();

        // Wait for base to be done
        while (!"COMPLETED".equals(trsState1.getRequestedOperation().getOperationStatus())) {
            // The two base waits run in order, TrsValid1 first. Both requests were made before
            // start, so TrsValid2 may already be COMPLETED when its own loop begins, and then that
            // loop body never runs.
            Thread.sleep(100);
            abortIfAborted(trsState1);
        }
        // check mbean data counts
        IIndexingAgentMetricsMXBean mxbean1 = getIndexingAgentMXBean(trsDescription1.getUrl());
        // getIndexingAgentMXBean returns null for an unregistered name, so a missing MXBean here
        // surfaces as a NullPointerException on this line rather than as an assertion failure.
        Assert.assertEquals(20, mxbean1.getInitialIndexMetrics().getBaseMetrics().getCommitted());

        // Wait for base to be done
        while (!"COMPLETED".equals(trsState2.getRequestedOperation().getOperationStatus())) {
            Thread.sleep(100);
            abortIfAborted(trsState2);
        }
        // check mbean data counts
        IIndexingAgentMetricsMXBean mxbean2 = getIndexingAgentMXBean(trsDescription2.getUrl());
        Assert.assertEquals(170, mxbean2.getInitialIndexMetrics().getBaseMetrics().getCommitted());

        // Wait for change log to be done
        while (tdbProvider.getDatasetMetrics().getGraphCount() != 240) {
            // Both feeds write into the same dataset, so the single count of 240 covers both of
            // them; the per-feed checks run on every pass for each state.
            Thread.sleep(200);
            Assert.assertEquals(0, trsState1.getSkippedResources().size());
            Assert.assertEquals(0, trsState1.getMemberErrors().size());
            Assert.assertNull(trsState1.getChangeLogNonMemberError());
            Assert.assertEquals(0, trsState2.getSkippedResources().size());
            Assert.assertEquals(0, trsState2.getMemberErrors().size());
            Assert.assertNull(trsState2.getChangeLogNonMemberError());
        }
        Assert.assertNull(trsState1.getBaseNonMemberError());
        Assert.assertNull(trsState1.getDeleteProcessingError());
        Assert.assertNull(trsState2.getBaseNonMemberError());
        Assert.assertNull(trsState2.getDeleteProcessingError());

        // check pause/resume
        indexer.pause(trsDescription1);
        indexer.pause(trsDescription2);
        Assert.assertTrue(indexer.isPaused(trsDescription1));
        Assert.assertTrue(indexer.isPaused(trsDescription2));

        // Pause and resume are checked only through the isPaused flags. The 5 second sleeps keep
        // the indexer in each state for a while, but nothing in the dataset is asserted during or
        // after them.
        Thread.sleep(5000);

        // Resuming must clear isPaused right away for both descriptions. The second sleep keeps
        // the indexer running in the resumed state for 5 seconds before shutdownNow.
        indexer.resume(trsDescription1);
        indexer.resume(trsDescription2);
        Assert.assertFalse(indexer.isPaused(trsDescription1));
        Assert.assertFalse(indexer.isPaused(trsDescription2));

        Thread.sleep(5000);

        indexer.shutdownNow();

        WriterUtils.deleteTDB(tdbProvider);
    }

    /**
     * Indexes TrsValid1 and TrsValid2 to 240 graphs and then removes TrsValid2. It checks that the
     * dataset is back to 40 graphs and one data source, then indexes TrsValid2 again from a new
     * description and state and expects 240 graphs once more.
     */
    @Test
    public void testIndexerRemoveTrsValid2() throws Exception {
        IDataSources bds = new BasicDataSources();
        ITRSDescription trsDescription1 = new BasicTRSDescription(TrsValid1);
        ITRSState trsState1 = new BasicTRSState(TrsValid1);
        trsDescription1.setLabel("TrsValid1");
        trsState1.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));
        ITRSDescription trsDescription2 = new BasicTRSDescription(TrsValid2);
        ITRSState trsState2 = new BasicTRSState(TrsValid2);
        trsDescription2.setLabel("TrsValid2");
        trsState2.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));

        HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
        IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
        IDatasetProvider tdbProvider = WriterUtils.createTDB();
        IIndexer indexer = new Indexer(bds, tdbProvider, httpClient, httpContextFactory, DefaultAppConfig.instance(), null);

        indexer.start();

        // Wait for base to be done
        while (!"COMPLETED".equals(trsState1.getRequestedOperation().getOperationStatus())) {
            Thread.sleep(100);
            abortIfAborted(trsState1);
        }
        // check mbean data counts
        IIndexingAgentMetricsMXBean mxbean1 = getIndexingAgentMXBean(trsDescription1.getUrl());
        Assert.assertEquals(20, mxbean1.getInitialIndexMetrics().getBaseMetrics().getCommitted());

        // Wait for base to be done
        while (!"COMPLETED".equals(trsState2.getRequestedOperation().getOperationStatus())) {
            Thread.sleep(100);
            abortIfAborted(trsState2);
        }
        // check mbean data counts
        IIndexingAgentMetricsMXBean mxbean2 = getIndexingAgentMXBean(trsDescription2.getUrl());
        Assert.assertEquals(170, mxbean2.getInitialIndexMetrics().getBaseMetrics().getCommitted());

        // Wait for change log to be done
        while (tdbProvider.getDatasetMetrics().getGraphCount() != 240) {
            Thread.sleep(200);
            Assert.assertEquals(0, trsState1.getSkippedResources().size());
            Assert.assertEquals(0, trsState1.getMemberErrors().size());
            Assert.assertNull(trsState1.getChangeLogNonMemberError());
            Assert.assertEquals(0, trsState2.getSkippedResources().size());
            Assert.assertEquals(0, trsState2.getMemberErrors().size());
            Assert.assertNull(trsState2.getChangeLogNonMemberError());
        }
        Assert.assertNull(trsState1.getBaseNonMemberError());
        Assert.assertNull(trsState1.getDeleteProcessingError());
        Assert.assertNull(trsState2.getBaseNonMemberError());
        Assert.assertNull(trsState2.getDeleteProcessingError());

        // test remove
        trsState2.setRequestedOperation(new Operation("REMOVE", "NOTSTARTED", null, null));
        // Wait for remove to be done
        while (!"COMPLETED".equals(trsState2.getRequestedOperation().getOperationStatus())) {
            // The remove is requested by replacing the requested operation on the existing state,
            // and this loop waits for that REMOVE operation to report COMPLETED. After it, the
            // graph count must be exactly 40, the count TrsValid1 reaches alone in
            // testIndexerTrsValid1. After a further 2 second sleep, bds must list exactly one data
            // source.
            Thread.sleep(100);
            abortIfAborted(trsState2);
        }
        // check graph counts
        Assert.assertEquals(40, tdbProvider.getDatasetMetrics().getGraphCount());
        // Wait for dataset to be removed
        Thread.sleep(2000);
        // check data sources
        Assert.assertEquals(1, bds.getDataSources().size());

        // re-index TrsValid2
        trsDescription2 = new BasicTRSDescription(TrsValid2);
        // TrsValid2 is requested again with new description and state objects rather than the
        // removed ones. Its base must again commit 170, and the shared dataset must climb from 40
        // back to exactly 240 graphs.
        trsState2 = new BasicTRSState(TrsValid2);
        trsDescription2.setLabel("TrsValid2");
        trsState2.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));
        // Wait for base to be done
        while (!"COMPLETED".equals(trsState2.getRequestedOperation().getOperationStatus())) {
            // This loop can begin while the new state still reports NOTSTARTED; it keeps polling
            // until the indexer has taken up the new request and completed it.
            Thread.sleep(100);
            abortIfAborted(trsState2);
        }
        // check mbean data
        mxbean2 = getIndexingAgentMXBean(trsDescription2.getUrl());
        Assert.assertEquals(170, mxbean2.getInitialIndexMetrics().getBaseMetrics().getCommitted());

        // Wait for change log to be done
        while (tdbProvider.getDatasetMetrics().getGraphCount() != 240) {
            // Only TrsValid2's state is checked in this wait, since TrsValid1's graphs were
            // already counted before the removal.
            Thread.sleep(200);
            Assert.assertEquals(0, trsState2.getSkippedResources().size());
            Assert.assertEquals(0, trsState2.getMemberErrors().size());
            Assert.assertNull(trsState2.getChangeLogNonMemberError());
        }
        Assert.assertNull(trsState2.getBaseNonMemberError());
        Assert.assertNull(trsState2.getDeleteProcessingError());

        indexer.shutdownNow();

        WriterUtils.deleteTDB(tdbProvider);
    }

    /**
     * Interrupts a first indexer with shutdownNow as soon as TrsValid1's base is under way, then
     * restarts both feeds on a new indexer over the same data sources and dataset. The restarted
     * run must reach the same results as an uninterrupted one: 20 and 170 committed, and 240
     * graphs.
     */
    @Test
    public void testIndexerTrsValid1TrsValid2Shutdown() throws Exception {
        IDataSources bds = new BasicDataSources();
        ITRSDescription trsDescription1 = new BasicTRSDescription(TrsValid1);
        ITRSState trsState1 = new BasicTRSState(TrsValid1);
        trsDescription1.setLabel("TrsValid1");
        trsState1.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));
        ITRSDescription trsDescription2 = new BasicTRSDescription(TrsValid2);
        ITRSState trsState2 = new BasicTRSState(TrsValid2);
        trsDescription2.setLabel("TrsValid2");
        trsState2.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));

        HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
        IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
        IDatasetProvider tdbProvider = WriterUtils.createTDB();
        IIndexer indexer = new Indexer(bds, tdbProvider, httpClient, httpContextFactory, DefaultAppConfig.instance(), null);

        indexer.start();

        // Wait for base to start
        while (!"INDEX".equals(trsState1.getRequestedOperation().getTaskInProgress())) {
            // Polls every 50 ms on the task in progress rather than the status, so shutdownNow is
            // issued soon after the INDEX task is seen running.
            Thread.sleep(50);
            abortIfAborted(trsState1);
        }

        indexer.shutdownNow();

        // The one second pause lets the stopped indexer wind down before the requests are reset
        // and a new indexer is built over the same bds and dataset.
        Thread.sleep(1000);

        // Both requests are reset to INITIALINDEX in NOTSTARTED because the first run may have
        // changed them. TrsValid2 is reset too, whether or not it had started.
        trsState1.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));
        trsState2.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));
        // The new indexer reuses bds, the HTTP client and tdbProvider, so whatever the interrupted
        // run wrote stays in the dataset. The later wait for exactly 240 graphs requires the
        // restarted run to end at the same count as an uninterrupted one.
        indexer = new Indexer(bds, tdbProvider, httpClient, httpContextFactory, DefaultAppConfig.instance(), null);
        indexer.start();

        // Wait for base to be done
        while (!"COMPLETED".equals(trsState1.getRequestedOperation().getOperationStatus())) {
            Thread.sleep(100);
            abortIfAborted(trsState1);
        }
        // check mbean data counts
        IIndexingAgentMetricsMXBean mxbean1 = getIndexingAgentMXBean(trsDescription1.getUrl());
        Assert.assertEquals(20, mxbean1.getInitialIndexMetrics().getBaseMetrics().getCommitted());

        // Wait for base to be done
        while (!"COMPLETED".equals(trsState2.getRequestedOperation().getOperationStatus())) {
            Thread.sleep(100);
            abortIfAborted(trsState2);
        }
        // check mbean data counts
        IIndexingAgentMetricsMXBean mxbean2 = getIndexingAgentMXBean(trsDescription2.getUrl());
        Assert.assertEquals(170, mxbean2.getInitialIndexMetrics().getBaseMetrics().getCommitted());

        // Wait for change log to be done
        while (tdbProvider.getDatasetMetrics().getGraphCount() != 240) {
            Thread.sleep(200);
            Assert.assertEquals(0, trsState1.getSkippedResources().size());
            Assert.assertEquals(0, trsState1.getMemberErrors().size());
            Assert.assertNull(trsState1.getChangeLogNonMemberError());
            Assert.assertEquals(0, trsState2.getSkippedResources().size());
            Assert.assertEquals(0, trsState2.getMemberErrors().size());
            Assert.assertNull(trsState2.getChangeLogNonMemberError());
        }
        Assert.assertNull(trsState1.getBaseNonMemberError());
        Assert.assertNull(trsState1.getDeleteProcessingError());
        Assert.assertNull(trsState2.getBaseNonMemberError());
        Assert.assertNull(trsState2.getDeleteProcessingError());

        indexer.shutdownNow();

        WriterUtils.deleteTDB(tdbProvider);
    }

    /**
     * Adds a third feed, TrsResource404 with skip-all set, alongside TrsValid1 and TrsValid2. It
     * then checks the metrics each feed's MXBean reports once change-log metrics are present.
     */
    @Test
    public void testIndexerMetrics() throws Exception {
        IDataSources bds = new BasicDataSources();
        ITRSDescription trsDescription1 = new BasicTRSDescription(TrsValid1);
        trsDescription1.setLabel("TrsValid1");
        ITRSState trsState1 = new BasicTRSState(TrsValid1);
        trsState1.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));

        ITRSDescription trsDescription2 = new BasicTRSDescription(TrsValid2);
        trsDescription2.setLabel("TrsValid2");
        ITRSState trsState2 = new BasicTRSState(TrsValid2);
        trsState2.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));

        ITRSDescription trsDescription3 = new BasicTRSDescription(TrsResource404);
        // With skip-all set, this feed's base is expected to end COMPLETED_WITH_ERRORS, with 17
        // resources committed and 3 counted as skipped.
        trsDescription3.setSkipAll(true);
        trsDescription3.setLabel("TrsResource404");
        ITRSState trsState3 = new BasicTRSState(TrsResource404);
        trsState3.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));

        HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
        IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
        IDatasetProvider tdbProvider = WriterUtils.createTDB();
        IIndexer indexer = new Indexer(bds, tdbProvider, httpClient, httpContextFactory, DefaultAppConfig.instance(), null);

        indexer.start();

        // Wait for base to be done
        while (!"COMPLETED".equals(trsState1.getRequestedOperation().getOperationStatus())) {
            Thread.sleep(100);
            abortIfAborted(trsState1);
        }
        // check mbean data counts
        IIndexingAgentMetricsMXBean mxbean1 = getIndexingAgentMXBean(trsDescription1.getUrl());
        Assert.assertEquals(20, mxbean1.getInitialIndexMetrics().getBaseMetrics().getCommitted());

        // Wait for base to be done
        while (!"COMPLETED".equals(trsState2.getRequestedOperation().getOperationStatus())) {
            Thread.sleep(100);
            abortIfAborted(trsState2);
        }
        // check mbean data counts
        IIndexingAgentMetricsMXBean mxbean2 = getIndexingAgentMXBean(trsDescription2.getUrl());
        Assert.assertEquals(170, mxbean2.getInitialIndexMetrics().getBaseMetrics().getCommitted());

        // Wait for base to be done
        while (!"COMPLETED_WITH_ERRORS".equals(trsState3.getRequestedOperation().getOperationStatus())) {
            // The third feed waits for COMPLETED_WITH_ERRORS instead of COMPLETED. It still passes
            // through abortIfAborted, so an ABORTED status fails the test rather than being
            // treated as an error outcome.
            Thread.sleep(100);
            abortIfAborted(trsState3);
        }
        // check mbean data counts
        IIndexingAgentMetricsMXBean mxbean3 = getIndexingAgentMXBean(trsDescription3.getUrl());
        Assert.assertEquals(17, mxbean3.getInitialIndexMetrics().getBaseMetrics().getCommitted());

        // switch state to COMPLETED
        IOperation op = trsState3.getRequestedOperation();
        // The replacement keeps op's type, scheduled time and task in progress and changes only
        // the status, to COMPLETED. op, read just above, is passed as the operation being
        // replaced.
        trsState3.compareAndSetRequestedOperation(op, new Operation(op.getOperationType(), "COMPLETED", op.getScheduledTime(), op.getTaskInProgress()));

        // Wait for change log to be done
        while (tdbProvider.getDatasetMetrics().getGraphCount() != 275) {
            // Three feeds share the dataset, and the wait needs exactly 275 graphs, 35 more than
            // the 240 the two valid feeds reach together in the other tests. Skipped resources are
            // not checked for the third feed, because its base already skipped 3.
            Thread.sleep(200);
            Assert.assertEquals(0, trsState1.getSkippedResources().size());
            Assert.assertEquals(0, trsState1.getMemberErrors().size());
            Assert.assertNull(trsState1.getChangeLogNonMemberError());
            Assert.assertEquals(0, trsState2.getSkippedResources().size());
            Assert.assertEquals(0, trsState2.getMemberErrors().size());
            Assert.assertNull(trsState2.getChangeLogNonMemberError());
            Assert.assertEquals(0, trsState3.getMemberErrors().size());
            Assert.assertNull(trsState3.getChangeLogNonMemberError());
        }
        // Wait for changelog to be done for trs1
        while (trsState1.isChangeLogProcessingInProgress()) {
            // Each of the three loops runs only while its feed reports change-log processing in
            // progress, and leaves once that feed's MXBean has last change-log metrics. If
            // processing is not in progress on entry, the loop is skipped and the later
            // assertNotNull on those metrics decides the result.
            Thread.sleep(200);
            Assert.assertNull(trsState1.getIndexingError());
            if (mxbean1.getLastChangeLogMetrics() != null) {
                // done
                break;
            }
        }
        // Wait for changelog to be done for trs2
        while (trsState2.isChangeLogProcessingInProgress()) {
            Thread.sleep(200);
            Assert.assertNull(trsState2.getIndexingError());
            if (mxbean2.getLastChangeLogMetrics() != null) {
                // done
                break;
            }
        }
        // Wait for changelog to be done for trs3
        while (trsState3.isChangeLogProcessingInProgress()) {
            Thread.sleep(200);
            Assert.assertNull(trsState3.getIndexingError());
            if (mxbean3.getLastChangeLogMetrics() != null) {
                // done
                break;
            }
        }
        // verify some metrics
        Assert.assertEquals(0, mxbean1.getInitialIndexMetrics().getDeletionMetrics().getDeletedCount());
        // For each valid feed the fetch count equals the committed count, nothing was deleted or
        // skipped, and the average fetch time is positive. There are no remove metrics, because no
        // REMOVE was requested.
        Assert.assertEquals(20, mxbean1.getInitialIndexMetrics().getBaseMetrics().getCommitted());
        Assert.assertEquals(20, mxbean1.getInitialIndexMetrics().getBaseMetrics().getFetchCount());
        Assert.assertTrue(mxbean1.getInitialIndexMetrics().getBaseMetrics().getFetchTimeAvg() > 0);
        Assert.assertEquals(0, mxbean1.getInitialIndexMetrics().getBaseMetrics().getSkippedCount());
        Assert.assertNotNull(mxbean1.getLastChangeLogMetrics());
        Assert.assertNull(mxbean1.getRemoveMetrics());

        Assert.assertEquals(0, mxbean2.getInitialIndexMetrics().getDeletionMetrics().getDeletedCount());
        Assert.assertEquals(170, mxbean2.getInitialIndexMetrics().getBaseMetrics().getCommitted());
        Assert.assertEquals(170, mxbean2.getInitialIndexMetrics().getBaseMetrics().getFetchCount());
        Assert.assertTrue(mxbean2.getInitialIndexMetrics().getBaseMetrics().getFetchTimeAvg() > 0);
        Assert.assertEquals(0, mxbean2.getInitialIndexMetrics().getBaseMetrics().getSkippedCount());
        Assert.assertNotNull(mxbean2.getLastChangeLogMetrics());
        Assert.assertNull(mxbean2.getRemoveMetrics());

        // For the skip-all feed, 17 resources were committed and 17 fetched, and 3 were skipped;
        // there are still no deletions and no remove metrics.
        Assert.assertEquals(0, mxbean3.getInitialIndexMetrics().getDeletionMetrics().getDeletedCount());
        Assert.assertEquals(17, mxbean3.getInitialIndexMetrics().getBaseMetrics().getCommitted());
        Assert.assertEquals(17, mxbean3.getInitialIndexMetrics().getBaseMetrics().getFetchCount());
        Assert.assertTrue(mxbean3.getInitialIndexMetrics().getBaseMetrics().getFetchTimeAvg() > 0);
        Assert.assertEquals(3, mxbean3.getInitialIndexMetrics().getBaseMetrics().getSkippedCount());
        Assert.assertNotNull(mxbean3.getLastChangeLogMetrics());
        Assert.assertNull(mxbean3.getRemoveMetrics());

        indexer.shutdownNow();

        WriterUtils.deleteTDB(tdbProvider);
    }

    /**
     * A large base run with four base threads: all 10000 resources must be committed, and the
     * dataset must then hold exactly 10002 graphs.
     */
    @Test
    public void testIndexerTrsValid3Base10000() throws Exception {
        IDataSources bds = new BasicDataSources();
        ITRSDescription trsDescription = new BasicTRSDescription(TrsValid3Base10000);
        ITRSState trsState = new BasicTRSState(TrsValid3Base10000);

        trsDescription.setLabel("TrsValid3Base10000");
        // Only the base thread count is raised, to 4; the change-log thread count is left as
        // BasicTRSDescription sets it.
        trsDescription.setMaxThreadsBase(4);
        trsState.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));

        HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
        IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
        IDatasetProvider tdbProvider = WriterUtils.createTDB();
        IIndexer indexer = new Indexer(bds, tdbProvider, httpClient, httpContextFactory, DefaultAppConfig.instance(), null);

        indexer.start();

        // Wait for base to be done
        while (!"COMPLETED".equals(trsState.getRequestedOperation().getOperationStatus())) {
            Thread.sleep(100);
            abortIfAborted(trsState);
        }
        // check mbean data counts
        IIndexingAgentMetricsMXBean mxbean1 = getIndexingAgentMXBean(trsDescription.getUrl());
        Assert.assertEquals(10000, mxbean1.getInitialIndexMetrics().getBaseMetrics().getCommitted());

        // Wait for change log to be done
        while (tdbProvider.getDatasetMetrics().getGraphCount() != 10002) {
            // The target of 10002 is 2 graphs more than the 10000 committed base resources; the
            // per-pass checks match those in the smaller tests.
            Thread.sleep(200);
            Assert.assertEquals(0, trsState.getSkippedResources().size());
            Assert.assertEquals(0, trsState.getMemberErrors().size());
            Assert.assertNull(trsState.getChangeLogNonMemberError());
        }

        Assert.assertNull(trsState.getBaseNonMemberError());
        Assert.assertNull(trsState.getDeleteProcessingError());

        indexer.shutdownNow();

        WriterUtils.deleteTDB(tdbProvider);
    }

    /**
     * A small base and a large change log with four change-log threads: 200 base resources are
     * committed, and the dataset then reaches 10200 graphs, 10000 more than the base count.
     */
    @Test
    public void testIndexerTrsValid4ChangeLog10000() throws Exception {
        IDataSources bds = new BasicDataSources();
        ITRSDescription trsDescription = new BasicTRSDescription(TrsValid4ChangeLog10000);
        ITRSState trsState = new BasicTRSState(TrsValid4ChangeLog10000);

        trsDescription.setLabel("TrsValid4ChangeLog10000");
        // This time only the change-log thread count is raised to 4, the reverse of the setting in
        // the previous test.
        trsDescription.setMaxThreadsChangeLog(4);
        trsState.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));

        HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
        IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
        IDatasetProvider tdbProvider = WriterUtils.createTDB();
        IIndexer indexer = new Indexer(bds, tdbProvider, httpClient, httpContextFactory, DefaultAppConfig.instance(), null);

        indexer.start();

        // Wait for base to be done
        while (!"COMPLETED".equals(trsState.getRequestedOperation().getOperationStatus())) {
            Thread.sleep(100);
            abortIfAborted(trsState);
        }
        // check mbean data counts
        IIndexingAgentMetricsMXBean mxbean1 = getIndexingAgentMXBean(trsDescription.getUrl());
        Assert.assertEquals(200, mxbean1.getInitialIndexMetrics().getBaseMetrics().getCommitted());

        // Wait for change log to be done
        while (tdbProvider.getDatasetMetrics().getGraphCount() != 10200) {
            Thread.sleep(200);
            Assert.assertEquals(0, trsState.getSkippedResources().size());
            Assert.assertEquals(0, trsState.getMemberErrors().size());
            Assert.assertNull(trsState.getChangeLogNonMemberError());
        }

        Assert.assertNull(trsState.getBaseNonMemberError());
        Assert.assertNull(trsState.getDeleteProcessingError());

        indexer.shutdownNow();

        WriterUtils.deleteTDB(tdbProvider);
    }

    /**
     * Runs both large feeds and stops the indexer with the graceful shutdown once both operations
     * are INPROGRESS, then checks the dataset. It then starts a new indexer on the same sources
     * and dataset and checks the count again after a second graceful shutdown.
     */
    @Test
    public void testCompleteAndShutdown() throws Exception {
        IDataSources basicDataSources = new BasicDataSources();

        ITRSDescription trsDescription1 = new BasicTRSDescription(TrsValid3Base10000);
        ITRSState trsState1 = new BasicTRSState(TrsValid3Base10000);
        trsDescription1.setLabel("TrsValid3Base10000");
        trsDescription1.setMaxThreadsBase(4);
        trsState1.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));

        ITRSDescription trsDescription2 = new BasicTRSDescription(TrsValid4ChangeLog10000);
        ITRSState trsState2 = new BasicTRSState(TrsValid4ChangeLog10000);
        trsDescription2.setLabel("TrsValid4ChangeLog10000");
        trsDescription2.setMaxThreadsChangeLog(4);
        trsState2.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));

        HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
        IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
        IDatasetProvider tdbProvider = WriterUtils.createTDB();
        IIndexer indexer = new Indexer(basicDataSources, tdbProvider, httpClient, httpContextFactory, DefaultAppConfig.instance(), null);

        indexer.start();

        // wait for TrsValid3Base10000 to have started
        Thread.sleep(5000);
        // wait for TrsValid3Base10000 to be changed to INPROGRESS
        while (!"INPROGRESS".equals(trsState1.getRequestedOperation().getOperationStatus())) {
            // After the fixed 5 second sleep, this loop and the next wait for each operation to
            // report INPROGRESS, so shutdown is requested only while both are mid-run.
            Thread.sleep(100);
            abortIfAborted(trsState1);
        }
        // wait for TrsValid4ChangeLog10000 to be changed to INPROGRESS
        while (!"INPROGRESS".equals(trsState2.getRequestedOperation().getOperationStatus())) {
            Thread.sleep(100);
            abortIfAborted(trsState2);
        }
        // Unlike the shutdownNow used elsewhere, shutdown is followed by polling isShutdown every
        // 200 ms, so the graph count is read only after the indexer reports it has stopped.
        indexer.shutdown();
        while (!indexer.isShutdown()) {
            Thread.sleep(200);
        }
        // At this point the dataset must hold exactly 10200 graphs, the same count
        // testIndexerTrsValid4ChangeLog10000 ends with.
        Assert.assertEquals(10200, tdbProvider.getDatasetMetrics().getGraphCount());
        // The new indexer uses the same basicDataSources and tdbProvider. Unlike in
        // testIndexerTrsValid1TrsValid2Shutdown, the states' requested operations are not reset
        // before it starts.
        indexer = new Indexer(basicDataSources, tdbProvider, httpClient, httpContextFactory, DefaultAppConfig.instance(), null);
        indexer.start();
        // Waits until TrsValid3Base10000 reports change-log processing in progress, or until its
        // MXBean exists and has last change-log metrics. getIndexingAgentMXBean returns null while
        // the name is unregistered, hence the null check.
        while (!trsState1.isChangeLogProcessingInProgress()) {
            Thread.sleep(100);
            Assert.assertNull(trsState1.getIndexingError());
            IIndexingAgentMetricsMXBean mxbean1 = getIndexingAgentMXBean(trsDescription1.getUrl());
            if (mxbean1 != null && mxbean1.getLastChangeLogMetrics() != null) {
                // done
                break;
            }
        }
        // The same wait for TrsValid4ChangeLog10000. It starts only after the first loop ends, so
        // this feed may already have reached its condition.
        while (!trsState2.isChangeLogProcessingInProgress()) {
            Thread.sleep(100);
            Assert.assertNull(trsState2.getIndexingError());
            IIndexingAgentMetricsMXBean mxbean2 = getIndexingAgentMXBean(trsDescription2.getUrl());
            if (mxbean2 != null && mxbean2.getLastChangeLogMetrics() != null) {
                // done
                break;
            }
        }
        indexer.shutdown();
        while (!indexer.isShutdown()) {
            Thread.sleep(100);
        }
        // 20202 is 10002 + 10200, the final counts of the two single-feed tests for these feeds
        // added together.
        Assert.assertEquals(20202, tdbProvider.getDatasetMetrics().getGraphCount());
        WriterUtils.deleteTDB(tdbProvider);
    }

    /**
     * A base of 1000 resources with no wait on the graph count or the change log: once the base
     * reports COMPLETED, every state check is made at once and the test ends.
     */
    @Test
    public void testIndexerTrsValid5Base10000NoChanges() throws Exception {
        IDataSources bds = new BasicDataSources();
        ITRSDescription trsDescription = new BasicTRSDescription(TrsValid5Base1000NoChanges);
        ITRSState trsState = new BasicTRSState(TrsValid5Base1000NoChanges);
        trsDescription.setLabel("TrsValid5Base1000NoChanges");
        trsState.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));

        HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
        IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
        IDatasetProvider tdbProvider = WriterUtils.createTDB();
        IIndexer indexer = new Indexer(bds, tdbProvider, httpClient, httpContextFactory, DefaultAppConfig.instance(), null);

        indexer.start();

        // Wait for base to be done
        while (!"COMPLETED".equals(trsState.getRequestedOperation().getOperationStatus())) {
            Thread.sleep(100);
            abortIfAborted(trsState);
        }
        // check mbean data counts
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        ObjectName oname = ObjectNameFactory.objectNameForIndexingAgentMetrics(TrsValid5Base1000NoChanges);
        IIndexingAgentMetricsMXBean bean = JMX.newMXBeanProxy(mbs, oname, IIndexingAgentMetricsMXBean.class);
        Assert.assertEquals(1000, bean.getInitialIndexMetrics().getBaseMetrics().getCommitted());

        Assert.assertEquals(0, trsState.getSkippedResources().size());
        Assert.assertEquals(0, trsState.getMemberErrors().size());
        Assert.assertNull(trsState.getBaseNonMemberError());
        Assert.assertNull(trsState.getChangeLogNonMemberError());
        Assert.assertNull(trsState.getDeleteProcessingError());

        indexer.shutdownNow();

        WriterUtils.deleteTDB(tdbProvider);
    }

    /**
     * Same shape as the previous test, for TrsValid6BNodeBase, which must commit 100 base
     * resources with no skipped resources and no recorded errors.
     */
    @Test
    public void testIndexerTrsValid6BNodeBase() throws Exception {
        IDataSources bds = new BasicDataSources();
        ITRSDescription trsDescription = new BasicTRSDescription(TrsValid6BNodeBase);
        ITRSState trsState = new BasicTRSState(TrsValid6BNodeBase);
        trsDescription.setLabel("TrsValid6BNodeBase");
        trsState.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));

        HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
        IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
        IDatasetProvider tdbProvider = WriterUtils.createTDB();
        IIndexer indexer = new Indexer(bds, tdbProvider, httpClient, httpContextFactory, DefaultAppConfig.instance(), null);

        indexer.start();

        // Wait for base to be done
        while (!"COMPLETED".equals(trsState.getRequestedOperation().getOperationStatus())) {
            Thread.sleep(100);
            abortIfAborted(trsState);
        }
        // check mbean data counts
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        ObjectName oname = ObjectNameFactory.objectNameForIndexingAgentMetrics(TrsValid6BNodeBase);
        IIndexingAgentMetricsMXBean bean = JMX.newMXBeanProxy(mbs, oname, IIndexingAgentMetricsMXBean.class);
        Assert.assertEquals(100, bean.getInitialIndexMetrics().getBaseMetrics().getCommitted());

        Assert.assertEquals(0, trsState.getSkippedResources().size());
        Assert.assertEquals(0, trsState.getMemberErrors().size());
        Assert.assertNull(trsState.getBaseNonMemberError());
        Assert.assertNull(trsState.getChangeLogNonMemberError());
        Assert.assertNull(trsState.getDeleteProcessingError());

        indexer.shutdownNow();

        WriterUtils.deleteTDB(tdbProvider);
    }

    /**
     * Builds a proxy for a feed's indexing-metrics MXBean on the platform MBean server. It returns
     * null when nothing is registered under the name ObjectNameFactory derives from url. The check
     * matters because JMX.newMXBeanProxy does not verify that the MBean exists, and a proxy for a
     * missing name fails only when a getter is called. The polling loops in
     * testCompleteAndShutdown rely on the null to keep waiting.
     */
    private IIndexingAgentMetricsMXBean getIndexingAgentMXBean(String url) {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        ObjectName oname = ObjectNameFactory.objectNameForIndexingAgentMetrics(url);
        if (!mbs.isRegistered(oname)) {
            return null;
        }
        IIndexingAgentMetricsMXBean bean = JMX.newMXBeanProxy(mbs, oname, IIndexingAgentMetricsMXBean.class);
        return bean;
    }

    /**
     * Throws when the requested operation's status is ABORTED or ABORTED_UNRECOVERABLE and
     * otherwise returns; every status wait loop calls it on each pass. Any other status passes,
     * including COMPLETED_WITH_ERRORS.
     */
    public void abortIfAborted(ITRSState state) throws Exception {
        if ("ABORTED".equals(state.getRequestedOperation().getOperationStatus()) || "ABORTED_UNRECOVERABLE".equals(state.getRequestedOperation().getOperationStatus())) {
            throw new Exception("Unexpected abort");
        }
    }
}
