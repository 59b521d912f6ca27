/*
 * Drives an IndexingAgent end to end against TRS feeds served from test URLs. Each test builds a
 * TRS description and state, requests an INITIALINDEX that has not started, then calls review() in
 * polling loops until the requested operation's status changes. Progress is read from three
 * places: the state object the agent updates, the dataset provider's graph count, and the agent's
 * metrics MXBean fetched over JMX by TRS URL. The scenarios are restart after shutdown, abort and
 * rerun, pause and resume, and feeds whose resources answer 404, 410, 401 or 503. abortIfAborted
 * turns an unexpected abort into a failure, and cleanup empties the writer directory after every
 * test.
 */
package com.ibm.team.jis.lqe.espresso;

import com.ibm.team.jis.lqe.config.IOperation;
import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.ITRSState;
import com.ibm.team.jis.lqe.config.impl.BasicTRSDescription;
import com.ibm.team.jis.lqe.config.impl.BasicTRSState;
import com.ibm.team.jis.lqe.config.impl.DefaultAppConfig;
import com.ibm.team.jis.lqe.config.impl.Operation;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.espresso.common.IndexerConstants;
import com.ibm.team.jis.lqe.espresso.metrics.IIndexingAgentMetricsMXBean;
import com.ibm.team.jis.lqe.espresso.reader.FetcherTest;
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
 * Indexing agent tests
 */
public class IndexingAgentTests {
    
	/**
	 * The resource counts in the trailing comments match the committed counts asserted below; each
	 * constant is the URL TestUtils.getMochaUrl builds for the named path.
	 */
	private static final String TrsValid1 = TestUtils.getMochaUrl("/TrsValid1"); // 20 resources
    private static final String TrsValid2 = TestUtils.getMochaUrl("/TrsValid2"); // 200 resources
    /**
     * These feeds serve resources that answer with the HTTP status in their name, and each test
     * asserts how many of those resources end up skipped, committed or failed.
     */
    private static final String TrsResource404 = TestUtils.getMochaUrl("/TrsResource404");
    private static final String TrsResource503 = TestUtils.getMochaUrl("/TrsResource503");
    private static final String TrsResource401 = TestUtils.getMochaUrl("/TrsResource401");
    private static final String TrsResource410 = TestUtils.getMochaUrl("/TrsResource410");
    
    /**
     * Cleans up directory after each test
     */
    @After
    public void cleanup() {
        // Exceptions are swallowed so that a failed directory cleanup cannot replace the outcome
        // of the test that just ran.
        try {
            WriterUtils.cleanupDirectory();
        } catch (Exception e) {
            // ignored
        }
    }
	
    /**
     * Tests that an indexing agent can perform initial index and change log processing when shutdown and resumed.
     * 
     * @throws Exception
     */
	@Test
	public void testIndexingAgentTrsValid1() throws Exception {	    	    
		// 20 resources
		ITRSDescription trsDescription = new BasicTRSDescription(TrsValid1);
		// The state is keyed by the same URL as the description; the agent updates it, and the
		// test polls it to follow progress.
		ITRSState trsState = new BasicTRSState(TrsValid1);	
		trsDescription.setLabel("TrsValid1");
		// A NOTSTARTED INITIALINDEX request is what the later loops wait on, first for the INDEX
		// task and then for a final status.
		trsState.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));
		
		// The same HTTP client and context factory are handed to the restarted agent later in this
		// test.
		HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
		IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
		
		// Creates a fresh store for this test, which deleteTDB removes at the end.
		IDatasetProvider tdbProvider = WriterUtils.createTDB();
		IndexingAgent agent = new IndexingAgent(trsDescription, trsState, tdbProvider, httpClient, httpContextFactory, DefaultAppConfig.instance(), null);
		
		// The proxy reads the agent's metrics bean live, so each getter below returns the value at
		// the moment it is called.
		IIndexingAgentMetricsMXBean mxbean = getIndexingAgentMXBean(trsDescription.getUrl());
		
		// Spins on review() without sleeping until the status is COMPLETED; abortIfAborted turns
		// an abort into a failure instead of an endless loop.
		while(true) {
			agent.review();
			
			// Break once initial index is complete
			if ("COMPLETED".equals(trsState.getRequestedOperation().getOperationStatus())) {
				// All 20 resources of TrsValid1 must be committed by the base index.
				Assert.assertEquals(20L, mxbean.getInitialIndexMetrics().getBaseMetrics().getCommitted());
				
				break;
			}
			
			// Checked after the completion test, so a completed run never reaches it.
			abortIfAborted(trsState);
		}
		
		// Wait for the resources to be written and change log processing to start		
		while (tdbProvider.getDatasetMetrics().getGraphCount() != 40L) {
			agent.review();
	        Thread.sleep(200L); 
	        Assert.assertNull(trsState.getChangeLogNonMemberError());
	        Assert.assertEquals(0, trsState.getSkippedResources().size());
	        Assert.assertEquals(0, trsState.getMemberErrors().size());
		}
		
		// One more pause and review lets pending work settle before the final counts are checked.
		Thread.sleep(200L); 
		
		agent.review();    
		
		// The initial index of this feed must delete nothing and still report 20 commits, with
		// every error field empty.
		Assert.assertEquals(0L, mxbean.getInitialIndexMetrics().getDeletionMetrics().getDeletedCount());
		Assert.assertEquals(20L, mxbean.getInitialIndexMetrics().getBaseMetrics().getCommitted());
		Assert.assertEquals(0, trsState.getSkippedResources().size());
		Assert.assertEquals(0, trsState.getMemberErrors().size());          
		Assert.assertNull(trsState.getBaseNonMemberError());
        Assert.assertNull(trsState.getChangeLogNonMemberError());
        Assert.assertNull(trsState.getDeleteProcessingError());
		
        // shutdown agent
        agent.shutdown();
        // shutdown() must leave the agent reporting shut down before a second agent is built on
        // the same state and store.
        Assert.assertTrue(agent.isShutdown());
        
        // start indexing agent again after shutdown
        agent = new IndexingAgent(trsDescription,
                                     trsState,
                                     tdbProvider,
                                     httpClient, httpContextFactory, DefaultAppConfig.instance(), null);            
        
        // The new agent reuses trsState and the store, so this checks that the state does not
        // still report change log processing from the first agent.
        Assert.assertFalse(trsState.isChangeLogProcessingInProgress());
        
        // This loop does not call review(), so this single call must be enough to start change log
        // processing on the resumed agent.
        agent.review();
                        
        // Wait for change log processing to start
        while (!trsState.isChangeLogProcessingInProgress()) {
            // Polls the shared state every 200 ms, with the same no-error and no-skip checks as
            // before.
            Thread.sleep(200L);     
            Assert.assertNull(trsState.getChangeLogNonMemberError());
            Assert.assertEquals(0, trsState.getSkippedResources().size());
            Assert.assertEquals(0, trsState.getMemberErrors().size());
        }
        
        Assert.assertTrue(trsState.isChangeLogProcessingInProgress());

        // A further review() on the running agent must not shut it down.
        agent.review();
                        
        Assert.assertFalse(agent.isShutdown());
		
        // The second agent is shut down explicitly as well, and the store is then deleted.
        agent.shutdown();
        
        Assert.assertTrue(agent.isShutdown());
        
        WriterUtils.deleteTDB(tdbProvider);
	}
	
    /**
     * Tests that aborting initial index task does not create duplicate triples
     */
	@Test
    public void testIndexingAgentTrsValid2TestAbort() throws Exception {
        
        // 200 resources
        ITRSDescription trsDescription = new BasicTRSDescription(TrsValid2);
        ITRSState trsState = new BasicTRSState(TrsValid2);    
        trsDescription.setLabel("TrsValid2");
        trsState.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));
        
        // Setup matches the first test, but against the 200-resource feed.
        HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
        IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
        
        IDatasetProvider tdbProvider = WriterUtils.createTDB();
        IndexingAgent agent = new IndexingAgent(trsDescription,
                                                trsState,
                                                tdbProvider,
                                                httpClient, httpContextFactory, DefaultAppConfig.instance(), null);
        
        // wait for the task to begin         
        while (!"INDEX".equals(trsState.getRequestedOperation().getTaskInProgress())) {
            // Reviewing until the task in progress is INDEX makes sure the shutdown below lands on
            // a running base index.
            agent.review();
            abortIfAborted(trsState);
        }
        
        // Sleep so the index task accumulates some members
        Thread.sleep(100L);
        
        // abort the task
        agent.shutdown();   
        
        // Shutting down mid-task must keep the INITIALINDEX request in place and mark it ABORTED.
        Assert.assertTrue("INITIALINDEX".equals(trsState.getRequestedOperation().getOperationType()));
        Assert.assertTrue("ABORTED".equals(trsState.getRequestedOperation().getOperationStatus()));
        
        // start a new agent and update the status of the task to NOTSTARTED
        // This will cause the indexing agent to create a new base index task
        IOperation requestedOp = trsState.getRequestedOperation();
        // Compare-and-set against the operation just read replaces it with a copy that keeps its
        // type, scheduled time and task but resets the status to NOTSTARTED.
        trsState.compareAndSetRequestedOperation(requestedOp, new Operation(requestedOp.getOperationType(), "NOTSTARTED", requestedOp.getScheduledTime(), requestedOp.getTaskInProgress()));
        agent = new IndexingAgent(trsDescription,
                                  trsState,
                                  tdbProvider,
                                  httpClient, httpContextFactory, DefaultAppConfig.instance(), null); 
        
        // Same completion loop as the first test, now driving the rerun on the new agent.
        while(true) {
            agent.review();
            
            // Break once initial index is complete
            if ("COMPLETED".equals(trsState.getRequestedOperation().getOperationStatus())) {
                
                break;
            }
            
            abortIfAborted(trsState);
        }      
        
        IIndexingAgentMetricsMXBean mxbean = getIndexingAgentMXBean(trsDescription.getUrl());
        // The metrics must report 170 committed after the rerun of this 200-resource feed.
        Assert.assertEquals(170L, mxbean.getInitialIndexMetrics().getBaseMetrics().getCommitted());  // 170 committed
        
        // Wait for the resources to be written and change log processing to start      
        while (tdbProvider.getDatasetMetrics().getGraphCount() != 200L) {
            // Polls every 200 ms until 200 graphs are stored, failing on any change log error,
            // skip or member error.
            agent.review();
            Thread.sleep(200L); 
            Assert.assertNull(trsState.getChangeLogNonMemberError());
            Assert.assertEquals(0, trsState.getSkippedResources().size());
            Assert.assertEquals(0, trsState.getMemberErrors().size());
        }
        
        // ensure no duplicate triples were created        
        Assert.assertEquals(200L, tdbProvider.getDatasetMetrics().getGraphCount());
        // The rerun must leave no base or delete error behind.
        Assert.assertNull(trsState.getBaseNonMemberError());
        Assert.assertNull(trsState.getDeleteProcessingError());
        
        // shutdown agent
        agent.shutdown();
        // Shutdown is checked before the store is removed.
        Assert.assertTrue(agent.isShutdown());
        
        WriterUtils.deleteTDB(tdbProvider);
    }
    
    /**
     * Tests that an indexing agent can be paused and resumed
     * @throws Exception
     */
    @Test
    public void testIndexingAgentTrsValid1PauseResume() throws Exception {
            
        // 20 resources
        ITRSDescription trsDescription = new BasicTRSDescription(TrsValid1);
        ITRSState trsState = new BasicTRSState(TrsValid1);  
        trsDescription.setLabel("TrsValid1");
        trsState.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));
        
        HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
        IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
        
        IDatasetProvider tdbProvider = WriterUtils.createTDB();
        // Setup matches the first test; this agent is paused once its INDEX task is running.
        IndexingAgent agent = new IndexingAgent(trsDescription,
                                                trsState,
                                                tdbProvider,
                                                httpClient, httpContextFactory, DefaultAppConfig.instance(), null);
        
        // wait for the task to begin         
        while (!"INDEX".equals(trsState.getRequestedOperation().getTaskInProgress())) {
            agent.review();
            abortIfAborted(trsState);
        }
        
        // pause the task
        agent.pause();
        
        // The committed count is sampled right after pause() and compared 3 seconds later, so any
        // commit during the pause fails the test.
        IIndexingAgentMetricsMXBean mxbean = getIndexingAgentMXBean(trsDescription.getUrl());
        long count = mxbean.getInitialIndexMetrics().getBaseMetrics().getCommitted();
        
        Thread.sleep(3000L);
        
        Assert.assertEquals(count, mxbean.getInitialIndexMetrics().getBaseMetrics().getCommitted());
        
        // resume indexing task
        agent.resume();
        
        while(true) {
            // After resume() the same base index must run to COMPLETED with all 20 resources
            // committed.
            agent.review();
            
            // Break once initial index is complete
            if ("COMPLETED".equals(trsState.getRequestedOperation().getOperationStatus())) {
                Assert.assertEquals(20L, mxbean.getInitialIndexMetrics().getBaseMetrics().getCommitted()); // 20 committed
                
                break;
            }
            
            abortIfAborted(trsState);
        }

        // Wait for the resources to be written and change log processing to start      
        while (tdbProvider.getDatasetMetrics().getGraphCount() != 40L) {
            // Same 40-graph wait as the first test, with the same error and skip checks on each
            // pass.
            agent.review();
            Thread.sleep(200L); 
            Assert.assertNull(trsState.getChangeLogNonMemberError());
            Assert.assertEquals(0, trsState.getSkippedResources().size());
            Assert.assertEquals(0, trsState.getMemberErrors().size());
        }
        
        // Pause and resume must leave no base or delete error behind.
        Assert.assertNull(trsState.getBaseNonMemberError());
        Assert.assertNull(trsState.getDeleteProcessingError());
        
        // shutdown agent
        agent.shutdown();
        Assert.assertTrue(agent.isShutdown());
        
        WriterUtils.deleteTDB(tdbProvider);
                
    }
    
    /**
     * Tests that resources will be skipped if they return a 404
     */
    @Test
    public void testIndexingAgentTrsResource404Skip() throws Exception {
            
        // A TRS that contains resources that return a 404
        ITRSDescription trsDescription = new BasicTRSDescription(TrsResource404);
        ITRSState trsState = new BasicTRSState(TrsResource404);  
        // Skip-all is on here, and the test expects the run to end COMPLETED_WITH_ERRORS rather
        // than abort.
        trsDescription.setSkipAll(true);
        trsDescription.setLabel("TrsResource404");
        trsState.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));
        
        HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
        IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
        
        IDatasetProvider tdbProvider = WriterUtils.createTDB();
        IndexingAgent agent = new IndexingAgent(trsDescription,
                trsState,
                tdbProvider,
                httpClient, httpContextFactory, DefaultAppConfig.instance(), null);
        
        // wait for the task to begin         
        while (!"INDEX".equals(trsState.getRequestedOperation().getTaskInProgress())) {
            // Waits for the INDEX task before entering the completion loop.
            agent.review();
            abortIfAborted(trsState);
        }
        
        while(true) {
            // The loop exits only through the COMPLETED_WITH_ERRORS branch; abortIfAborted fails
            // it on any abort.
            agent.review();
            
            // Break once initial index is complete
            if ("COMPLETED_WITH_ERRORS".equals(trsState.getRequestedOperation().getOperationStatus())) {
                
                IIndexingAgentMetricsMXBean mxbean = getIndexingAgentMXBean(trsDescription.getUrl());
                // 17 resources of this feed are expected to commit in the base index.
                Assert.assertEquals(17L, mxbean.getInitialIndexMetrics().getBaseMetrics().getCommitted());
                // queue a replay skipped request
                trsState.setReplaySkippedResources(true);
                // refresh mx bean
                mxbean = getIndexingAgentMXBean(trsDescription.getUrl());
                // Loops until the agent clears the replay-skipped request, checking for abort
                // first and then reviewing every 200 ms.
                while (true) {
                    abortIfAborted(trsState);
                    
                    if (!trsState.isReplaySkippedRequested()) {
                        break;
                    }
                    
                    agent.review();
                    Thread.sleep(200L);
                }
                // The replay must report 3 resources that are still skipped.
                Assert.assertEquals(3L, mxbean.getReplaySkippedTaskMetrics().getSkippedCount());
                IOperation op = trsState.getRequestedOperation();
                // Compare-and-set moves the operation from COMPLETED_WITH_ERRORS to COMPLETED,
                // keeping its type, scheduled time and task; the wait below then expects 35
                // graphs.
                trsState.compareAndSetRequestedOperation(op, new Operation(op.getOperationType(), "COMPLETED", op.getScheduledTime(), op.getTaskInProgress()));
                
                // Reviews every 200 ms until 35 graphs are stored, failing on any member error or
                // change log error.
                while (tdbProvider.getDatasetMetrics().getGraphCount() != 35L) {
                    agent.review();
                    Thread.sleep(200L); 
                    Assert.assertEquals(0, trsState.getMemberErrors().size());
                    Assert.assertNull(trsState.getChangeLogNonMemberError());
                }

                
                // Five skipped resources must remain in the state at the end, more than the 3
                // counted by the replay.
                Assert.assertEquals(5, trsState.getSkippedResources().size());
                Assert.assertNull(trsState.getBaseNonMemberError());
                Assert.assertNull(trsState.getDeleteProcessingError());
                             
                // Leaves the polling loop once the replay and write checks have passed.
                break;
            }
            
            abortIfAborted(trsState);
        }
        
        // shutdown agent
        agent.shutdown();
        // Shutdown and store removal run after the polling loop ends.
        Assert.assertTrue(agent.isShutdown());
        
        WriterUtils.deleteTDB(tdbProvider);
                
    }
    /**
     * Tests that resources will be skipped if they return a 410
     */
    @Test
    public void testIndexingAgentTrsResource410Skip() throws Exception {
            
        ITRSDescription trsDescription = new BasicTRSDescription(TrsResource410);
        // Skip-all is on, as in the 404 test, but no replay is requested here.
        trsDescription.setSkipAll(true);
        ITRSState trsState = new BasicTRSState(TrsResource410);
        trsDescription.setLabel("TrsResource410");
        trsState.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));
        
        HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
        IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
        
        IDatasetProvider tdbProvider = WriterUtils.createTDB();
        IndexingAgent agent = new IndexingAgent(trsDescription,
                trsState,
                tdbProvider,
                httpClient, httpContextFactory, DefaultAppConfig.instance(), null);
        
        // wait for the task to begin         
        while (!"INDEX".equals(trsState.getRequestedOperation().getTaskInProgress())) {
            // Waits for the INDEX task before entering the completion loop.
            agent.review();
            abortIfAborted(trsState);
        }
        
        while(true) {
            agent.review();
            
            // Break once initial index is complete
            if ("COMPLETED_WITH_ERRORS".equals(trsState.getRequestedOperation().getOperationStatus())) {
                
                IIndexingAgentMetricsMXBean mxbean = getIndexingAgentMXBean(trsDescription.getUrl());
                // The base index must report 18 committed before the status is forced to
                // COMPLETED.
                Assert.assertEquals(18L, mxbean.getInitialIndexMetrics().getBaseMetrics().getCommitted());
                
                IOperation op = trsState.getRequestedOperation();
                // Same compare-and-set as in the 404 test, which keeps type, scheduled time and
                // task and changes only the status.
                trsState.compareAndSetRequestedOperation(op, new Operation(op.getOperationType(), "COMPLETED", op.getScheduledTime(), op.getTaskInProgress()));
                
                // Reviews every 200 ms until 37 graphs are stored, failing on any member error or
                // change log error.
                while (tdbProvider.getDatasetMetrics().getGraphCount() != 37L) {
                    agent.review();
                    Thread.sleep(200L); 
                    Assert.assertEquals(0, trsState.getMemberErrors().size());
                    Assert.assertNull(trsState.getChangeLogNonMemberError());
                }
  
                Assert.assertEquals(3, trsState.getSkippedResources().size());  // 3 resources are 410    
                Assert.assertNull(trsState.getBaseNonMemberError());
                Assert.assertNull(trsState.getDeleteProcessingError());
                             
                break;
            }
            
            // Any abort fails the test before another review pass.
            abortIfAborted(trsState);
        }
        
        // shutdown agent
        agent.shutdown();
        Assert.assertTrue(agent.isShutdown());

        WriterUtils.deleteTDB(tdbProvider);
                
    }

    /**
     * Tests that the initial index aborts unrecoverably if permissions are set so exception is thrown
     */
    @Test
    public void testIndexingAgentTrsResource401() throws Exception {
            
        ITRSDescription trsDescription = new BasicTRSDescription(TrsResource401);
        ITRSState trsState = new BasicTRSState(TrsResource401);  
        trsDescription.setLabel("TrsResource401");
        trsState.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));
        // Limits base indexing to 4 threads; skip-all stays off here, unlike the 404, 410 and 503
        // tests.
        trsDescription.setMaxThreadsBase(4);
        
        HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
        
        IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
        
        IDatasetProvider tdbProvider = WriterUtils.createTDB();
        IndexingAgent agent = new IndexingAgent(trsDescription,
                trsState,
                tdbProvider,
                httpClient, httpContextFactory, DefaultAppConfig.instance(), null);
        
        // wait for the task to begin         
        while (!"INDEX".equals(trsState.getRequestedOperation().getTaskInProgress())) {
            // abortIfAborted is only used while waiting for INDEX; once the task runs,
            // ABORTED_UNRECOVERABLE is the expected outcome.
            agent.review();
            abortIfAborted(trsState);
        }
        
        while(true) {
            // This loop does not call abortIfAborted, because ABORTED_UNRECOVERABLE is its exit;
            // it fails only on a plain ABORTED.
            agent.review();
            
            // Break once initial index has aborted
            if ("ABORTED_UNRECOVERABLE".equals(trsState.getRequestedOperation().getOperationStatus())) {
                
                // At least one member error must be recorded, with nothing skipped and no base
                // non-member error.
                Assert.assertTrue(trsState.getMemberErrors().size() >= 1);
                Assert.assertEquals(0, trsState.getSkippedResources().size());
                Assert.assertNull(trsState.getBaseNonMemberError());
                // Counts review passes so that the wait below stops after at most 5 of them.
                int count = 0;
                                
                //we don't expect any more than 35 to even begin to be processed, but we need to make sure that no more than 35 make it after the exception.
                while (tdbProvider.getDatasetMetrics().getGraphCount() != 35L) {
                    // Each pass reviews and sleeps 200 ms, so the wait lasts about 1 second unless
                    // the count reaches 35 sooner.
                    agent.review();
                    Thread.sleep(200L);
                    if (++count == 5) {
                        break;
                    }
                }

                // Leaves the outer loop once the unrecoverable abort has been checked.
                break;
            }
            
            // A plain ABORTED status fails the test, so the run can only leave this loop as
            // ABORTED_UNRECOVERABLE.
            Assert.assertFalse("ABORTED".equals(trsState.getRequestedOperation().getOperationStatus()));
        }
        
        // shutdown agent
        agent.shutdown();
        Assert.assertTrue(agent.isShutdown());
        
        WriterUtils.deleteTDB(tdbProvider);
                
    }
    /**
     * Tests that resources returning retryable 503 errors are retried and then skipped
     * 
     * @throws Exception
     */
    @Test
    public void testIndexingAgentTrsResource503() throws Exception {
            
        ITRSDescription trsDescription = new BasicTRSDescription(TrsResource503);
        
        trsDescription.setSkipAll(true);
        // Retry settings come from FetcherTest and retryable error types from the IndexerConstants
        // defaults, so the 503 resources go through retry before skip-all applies.
        trsDescription.setRetryParams(FetcherTest.TEST_RETRY_PARAMS);
        trsDescription.setRetryableErrorTypes(IndexerConstants.DEFAULT_RETRYABLES);
        ITRSState trsState = new BasicTRSState(TrsResource503);  
        trsDescription.setLabel("TrsResource503");
        // Base indexing is again limited to 4 threads.
        trsDescription.setMaxThreadsBase(4);
        trsState.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));
        
        HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
        IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
        
        IDatasetProvider tdbProvider = WriterUtils.createTDB();
        IndexingAgent agent = new IndexingAgent(trsDescription,
                trsState,
                tdbProvider,
                httpClient, httpContextFactory, DefaultAppConfig.instance(), null);
        
        // wait for the task to begin         
        while (!"INDEX".equals(trsState.getRequestedOperation().getTaskInProgress())) {
            // Waits for the INDEX task, failing on any abort.
            agent.review();
            abortIfAborted(trsState);
        }
        
        while(true) {
            agent.review();
            
            // Stop once initial index is complete
            if ("COMPLETED_WITH_ERRORS".equals(trsState.getRequestedOperation().getOperationStatus())) { 
                // This test exits through the return below, so shutdown, assertions and store
                // removal all happen inside this branch.
                agent.shutdown();
                Assert.assertTrue(agent.isShutdown());
                // Retried 503 resources must end up skipped rather than recorded as member errors.
                Assert.assertTrue(trsState.getMemberErrors().size() == 0);
                Assert.assertTrue(trsState.getSkippedResources().size() == 2);  // There are two 503 resources           
                Assert.assertNull(trsState.getBaseNonMemberError());
                
                // The requested operation must still be the INITIALINDEX with status
                // COMPLETED_WITH_ERRORS after shutdown.
                Assert.assertTrue("INITIALINDEX".equals(trsState.getRequestedOperation().getOperationType()));
                Assert.assertTrue("COMPLETED_WITH_ERRORS".equals(trsState.getRequestedOperation().getOperationStatus()));
                
                WriterUtils.deleteTDB(tdbProvider);
                return;
            }
            // Any abort fails the test before another review pass.
            abortIfAborted(trsState);
        }           
    }
    
    /**
     * Creates an MBean proxy for an indexing agent
     * @param url url of the TRS
     * @return IIndexingAgentMetricsMXBean
     */
    private IIndexingAgentMetricsMXBean getIndexingAgentMXBean(String url) {
        // Looks up the agent's metrics on the platform MBean server under the name
        // ObjectNameFactory derives from the TRS URL.
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        ObjectName oname = ObjectNameFactory.objectNameForIndexingAgentMetrics(url);
        
        // JMX.newMXBeanProxy returns a proxy, so each getter on it is a live call to the
        // registered bean rather than a stored copy.
        IIndexingAgentMetricsMXBean bean = JMX.newMXBeanProxy(mbs, oname, IIndexingAgentMetricsMXBean.class);
        return bean;      
    }
    
    /**
     * Fails the calling test when the requested operation is ABORTED or ABORTED_UNRECOVERABLE; the
     * polling loops call it on each pass so that an abort ends the test instead of leaving it
     * looping.
     */
    public void abortIfAborted(ITRSState state) throws Exception {
    	if ("ABORTED".equals(state.getRequestedOperation().getOperationStatus()) || "ABORTED_UNRECOVERABLE".equals(state.getRequestedOperation().getOperationStatus())) {
    		throw new Exception("Unexpected abort");
    	}
    }
        
}
