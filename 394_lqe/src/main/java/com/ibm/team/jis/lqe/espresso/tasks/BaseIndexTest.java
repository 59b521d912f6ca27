/*
 * Runs the BaseIndex task against mock TRS endpoints from TestUtils.getMochaUrl and checks the
 * outcome in three places: the graph count in a fresh TDB dataset, the BaseIndexMetrics the task
 * returns, and the skipped, member and non-member errors recorded on the ITRSState. Every test
 * builds the same chain (description and state for one URL, a requested INITIALINDEX operation, a
 * shared HttpClient, the context factory, a TaskController and a new TDB), submits the task to a
 * single-thread executor and waits on the Future. Failing cases unwrap the ExecutionException and
 * check its cause. Each test deletes its TDB at its end, and cleanup runs after every test.
 */
package com.ibm.team.jis.lqe.espresso.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.ITRSState;
import com.ibm.team.jis.lqe.config.impl.BasicTRSDescription;
import com.ibm.team.jis.lqe.config.impl.BasicTRSState;
import com.ibm.team.jis.lqe.config.impl.Operation;
import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.espresso.common.IndexerConstants;
import com.ibm.team.jis.lqe.espresso.metrics.BaseIndexMetrics;
import com.ibm.team.jis.lqe.espresso.reader.FetchException;
import com.ibm.team.jis.lqe.espresso.reader.FetcherTest;
import com.ibm.team.jis.lqe.espresso.writer.WriterUtils;
import com.ibm.team.jis.lqe.http.client.BasicHttpContextFactory;
import com.ibm.team.jis.lqe.http.client.IHttpContextFactory;
import com.ibm.team.jis.lqe.http.client.LQEHttpClientFactory;
import com.ibm.team.jis.lqe.http.error.HttpInternalServerErrorException;
import com.ibm.team.jis.lqe.http.error.HttpNotFoundException;
import com.ibm.team.jis.lqe.testutils.TestUtils;
import com.ibm.team.jis.lqe.util.ITaskController;
import com.ibm.team.jis.lqe.util.TaskAbortedException;
import com.ibm.team.jis.lqe.util.TaskController;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.junit.After;
import org.junit.Test;

public class BaseIndexTest {
	/**
	 * Each constant is a separate mock path, and the asserted numbers depend on what that path
	 * serves; for example, the valid path is expected to produce 20 graphs.
	 */
	private static final String TrsValid1 = TestUtils.getMochaUrl("/TrsValid1"); //$NON-NLS-1$
	private static final String TrsResource404 = TestUtils.getMochaUrl("/TrsResource404"); //$NON-NLS-1$
	private static final String TrsBasePage404= TestUtils.getMochaUrl("/TrsBasePage404"); //$NON-NLS-1$
	private static final String TrsBasePage500 = TestUtils.getMochaUrl("/TrsBasePage500"); //$NON-NLS-1$
	private static final String TrsResource503 = TestUtils.getMochaUrl("/TrsResource503"); //$NON-NLS-1$
	private static final String TrsResource401 = TestUtils.getMochaUrl("/TrsResource401"); //$NON-NLS-1$
	
	/**
	 * Runs after every test, including failed ones; any exception from directory cleanup is
	 * swallowed so that it cannot replace the test's own result.
	 */
	@After
	public void cleanup() {
		try {
			WriterUtils.cleanupDirectory();
		} catch (Exception e) {
			// fallthrough
		}
	}
	
	/**
	 * Happy path: the task must finish normally, commit every member it reads and leave no errors
	 * on the state.
	 */
	@Test
	public void BaseIndexTrsValid1() throws ClientProtocolException, IOException, InterruptedException, DatasetProviderException, ExecutionException {
		ITRSDescription trsDescriptor = new BasicTRSDescription(TrsValid1);
		ITRSState trsStatus = new BasicTRSState(TrsValid1);
		// The state's requested operation is set before the task is built, in this and every other
		// test.
		trsStatus.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null)); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
		IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
		ITaskController controller = new TaskController();
		IDatasetProvider tdbProvider = WriterUtils.createTDB();
		BaseIndex task = new BaseIndex(trsDescriptor, trsStatus, tdbProvider, httpClient, httpContextFactory, controller);
		// One core thread, one max thread, 60-second keep-alive and an unbounded queue; only one
		// task is submitted, and get() blocks until it ends, rethrowing any task failure wrapped
		// in ExecutionException.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		BaseIndexMetrics metrics = executor.submit(task).get();
		
		// Graph count and committed count must agree, 20 and 20, so every committed member appears
		// as a graph in the dataset.
		assertEquals(20, tdbProvider.getDatasetMetrics().getGraphCount());
		assertEquals(20, metrics.getCommitted());
		assertEquals("success", metrics.getStatus()); //$NON-NLS-1$
		
		assertEquals(0, trsStatus.getSkippedResources().size());
		assertEquals(0, trsStatus.getMemberErrors().size());
		// A null base non-member error means the base page itself was read without failure.
		assertNull(trsStatus.getBaseNonMemberError());
		
		WriterUtils.deleteTDB(tdbProvider);
	}
	
	@Test
	public void BaseIndexTestTrsValid1PauseResume() throws ClientProtocolException, IOException, InterruptedException, DatasetProviderException, ExecutionException {
		ITRSDescription trsDescriptor = new BasicTRSDescription(TrsValid1);
		ITRSState trsStatus = new BasicTRSState(TrsValid1);
		trsStatus.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null)); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
		IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
		ITaskController controller = new TaskController();
		IDatasetProvider tdbProvider = WriterUtils.createTDB();
		BaseIndex task = new BaseIndex(trsDescriptor, trsStatus, tdbProvider, httpClient, httpContextFactory, controller);
		ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		// The controller is paused before submission; the test then expects no graph written
		// during the 2-second sleep, so the task must honour the pause before any write.
		controller.pause();
		Future<BaseIndexMetrics> baseIndexFuture = executor.submit(task);
		Thread.sleep(2000);
		// These checks run while the task is still waiting, so they show that nothing was written
		// and nothing failed during the pause.
		assertEquals(0, tdbProvider.getDatasetMetrics().getGraphCount());
		assertEquals(0, trsStatus.getSkippedResources().size());
		assertEquals(0, trsStatus.getMemberErrors().size());
		assertNull(trsStatus.getBaseNonMemberError());
		// After resume, get() waits for the task to finish; the result must match the unpaused
		// run, with the same 20 graphs.
		controller.resume();
		baseIndexFuture.get();
		assertEquals(20, tdbProvider.getDatasetMetrics().getGraphCount());
		assertEquals(0, trsStatus.getSkippedResources().size());
		assertEquals(0, trsStatus.getMemberErrors().size());
		// The first argument is the assertion message, here null, so this checks only that the
		// base non-member error is null.
		assertNull(null, trsStatus.getBaseNonMemberError());
		
		WriterUtils.deleteTDB(tdbProvider);
	}
	
	@Test
	public void BaseIndexTestTrsValid1Abort() throws ClientProtocolException, IOException, InterruptedException, DatasetProviderException {
		ITRSDescription trsDescriptor = new BasicTRSDescription(TrsValid1);
		ITRSState trsStatus = new BasicTRSState(TrsValid1);
		trsStatus.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null)); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
		IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
		ITaskController controller = new TaskController();
		IDatasetProvider tdbProvider = WriterUtils.createTDB();
		BaseIndex task = new BaseIndex(trsDescriptor, trsStatus, tdbProvider, httpClient, httpContextFactory, controller);
		ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		Future<BaseIndexMetrics> baseIndexFuture = executor.submit(task);
		
		// The 60 ms sleep gives the task time to start before the abort, so the abort interrupts
		// work in progress rather than a task that has not begun.
		Thread.sleep(60);
		controller.abort();
		Exception ex = null;
		try {
			baseIndexFuture.get();
		} catch (ExecutionException e) {
			ex = e;
		} 
		assertNotNull(ex);
		// Depending on where the abort lands, the task may fail with TaskAbortedException or with
		// MemberException, so either cause is accepted.
		assertTrue(ex.getCause() instanceof TaskAbortedException || ex.getCause() instanceof MemberException);
		// After get() has thrown, the Future must report done, which shows the task does not keep
		// running past the abort.
		assertTrue(baseIndexFuture.isDone());
		
		WriterUtils.deleteTDB(tdbProvider);
	}
	
	@Test
	public void BaseIndexTestTrsResource404Skip() throws ClientProtocolException, IOException, InterruptedException, DatasetProviderException, ExecutionException {
		ITRSDescription trsDescriptor = new BasicTRSDescription(TrsResource404);
		// With skip-all enabled, failing members are recorded as skipped instead of stopping the
		// task, so get() returns metrics rather than throwing.
		trsDescriptor.setSkipAll(true);
		ITRSState trsStatus = new BasicTRSState(TrsResource404);
		trsStatus.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null)); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
		IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
		ITaskController controller = new TaskController();
		IDatasetProvider tdbProvider = WriterUtils.createTDB();
		BaseIndex task = new BaseIndex(trsDescriptor, trsStatus, tdbProvider, httpClient, httpContextFactory, controller);
		ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		BaseIndexMetrics metrics = executor.submit(task).get();
		
		// 17 graphs and 17 commits, with 3 skipped resources; the status is still "failed" even
		// though the task returned normally.
		assertEquals(17, tdbProvider.getDatasetMetrics().getGraphCount());
		assertEquals("failed", metrics.getStatus()); //$NON-NLS-1$
		assertEquals(17, metrics.getCommitted());
		assertEquals(3, trsStatus.getSkippedResources().size());
		// Skipped members go to the skipped list, not to member errors, so that list stays empty.
		assertEquals(0, trsStatus.getMemberErrors().size());
		assertNull(trsStatus.getBaseNonMemberError());
		
		WriterUtils.deleteTDB(tdbProvider);
	}
	
	@Test
	public void BaseIndexTestTrsResource401Blocking() throws ClientProtocolException, IOException, InterruptedException, DatasetProviderException {
		ITRSDescription trsDescriptor = new BasicTRSDescription(TrsResource401);
		ITRSState trsStatus = new BasicTRSState(TrsResource401);
		trsStatus.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null)); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		// Four base threads fetch members in parallel; the member failure must still surface as
		// one MemberException from the Future.
		trsDescriptor.setMaxThreadsBase(4);
		HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
		IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
		ITaskController controller = new TaskController();
		IDatasetProvider tdbProvider = WriterUtils.createTDB();
		BaseIndex task = new BaseIndex(trsDescriptor, trsStatus, tdbProvider, httpClient, httpContextFactory, controller);
		ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		Future<BaseIndexMetrics> baseIndexFuture = executor.submit(task);
		Exception ex = null;
		try {
			baseIndexFuture.get();
		} catch (ExecutionException e) {
			ex = e;
		} 
		assertNotNull(ex);
		assertTrue(ex.getCause() instanceof MemberException);
		// Only a lower bound is checked, because the test does not fix how many member errors are
		// recorded before the task stops.
		assertTrue(trsStatus.getMemberErrors().size()>=1);
		// Skip-all is not set here, so a failing member produces an error rather than a skipped
		// entry.
		assertEquals(0, trsStatus.getSkippedResources().size());
		assertNull(trsStatus.getBaseNonMemberError());
		
		WriterUtils.deleteTDB(tdbProvider);
	}
	
	@Test
	public void BaseIndexTestTrsResource503BlockingRetry() throws ClientProtocolException, IOException, InterruptedException, DatasetProviderException {
		ITRSDescription trsDescriptor = new BasicTRSDescription(TrsResource503);
		// Retry settings come from FetcherTest and the default retryable types, so the 503 member
		// failures go through the retry path before the task fails.
		trsDescriptor.setRetryParams(FetcherTest.TEST_RETRY_PARAMS);
		trsDescriptor.setRetryableErrorTypes(IndexerConstants.DEFAULT_RETRYABLES);
		ITRSState trsStatus = new BasicTRSState(TrsResource503);
		trsStatus.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null)); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		trsDescriptor.setMaxThreadsBase(4);
		HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
		IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
		ITaskController controller = new TaskController();
		IDatasetProvider tdbProvider = WriterUtils.createTDB();
		BaseIndex task = new BaseIndex(trsDescriptor, trsStatus, tdbProvider, httpClient, httpContextFactory, controller);
		ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		Future<BaseIndexMetrics> baseIndexFuture = executor.submit(task);
		Exception ex = null;
		try {
			baseIndexFuture.get();
		} catch (ExecutionException e) {
			ex = e;
		} 
		assertNotNull(ex);
		// Even with retries enabled, the 503 member failure ends the task with a MemberException
		// and leaves the base non-member error null.
		assertTrue(ex.getCause() instanceof MemberException);
		assertTrue(trsStatus.getMemberErrors().size()>0);
		assertTrue(trsStatus.getSkippedResources().size()==0);
		assertNull(trsStatus.getBaseNonMemberError());
		
		WriterUtils.deleteTDB(tdbProvider);
	}
	
	/**
	 * A failing base page, unlike a failing member, surfaces as a FetchException and is recorded
	 * as the base non-member error.
	 */
	@Test
	public void BaseIndexTestTrsBasePage404() throws IOException, InterruptedException, DatasetProviderException  {
		ITRSDescription trsDescriptor = new BasicTRSDescription(TrsBasePage404);
		trsDescriptor.setRetryParams(FetcherTest.TEST_RETRY_PARAMS);
		trsDescriptor.setRetryableErrorTypes(IndexerConstants.DEFAULT_RETRYABLES);
		ITRSState trsStatus = new BasicTRSState(TrsBasePage404);
		trsStatus.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null)); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
		IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
		ITaskController controller = new TaskController();
		IDatasetProvider tdbProvider = WriterUtils.createTDB();
		BaseIndex task = new BaseIndex(trsDescriptor, trsStatus, tdbProvider, httpClient, httpContextFactory, controller);
		ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		Future<BaseIndexMetrics> baseIndexFuture = executor.submit(task);
		Exception ex = null;
		try {
			baseIndexFuture.get();
		} catch (ExecutionException e) {
			ex = e;
		} 
		assertNotNull(ex);
		assertTrue(ex.getCause() instanceof FetchException);
		FetchException e = (FetchException)ex.getCause();
		// Zero retries are expected for the 404, unlike the 3 expected for the 500 case, even
		// though both tests configure the same retry settings.
		assertEquals(0, e.getAfterRetries());
		// The FetchException wraps the HTTP-level exception, so the status class is checked on its
		// cause.
		assertTrue(e.getCause() instanceof HttpNotFoundException);
		// The base page failure must be stored on the state as well as thrown from the task.
		assertNotNull(trsStatus.getBaseNonMemberError());
		
		WriterUtils.deleteTDB(tdbProvider);
	}
	
	@Test
	public void BaseIndexTestTrsBasePage500() throws ClientProtocolException, IOException, InterruptedException, DatasetProviderException {
		ITRSDescription trsDescriptor = new BasicTRSDescription(TrsBasePage500);
		trsDescriptor.setRetryParams(FetcherTest.TEST_RETRY_PARAMS);
		trsDescriptor.setRetryableErrorTypes(IndexerConstants.DEFAULT_RETRYABLES);
		ITRSState trsStatus = new BasicTRSState(TrsBasePage500);
		trsStatus.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null)); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
		IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
		ITaskController controller = new TaskController();
		IDatasetProvider tdbProvider = WriterUtils.createTDB();
		BaseIndex task = new BaseIndex(trsDescriptor, trsStatus, tdbProvider, httpClient, httpContextFactory, controller);
		ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		Future<BaseIndexMetrics> baseIndexFuture = executor.submit(task);
		Exception ex = null;
		try {
			baseIndexFuture.get();
		} catch (ExecutionException e) {
			ex = e;
		} 
		assertNotNull(ex);
		assertTrue(ex.getCause() instanceof FetchException);
		FetchException e = (FetchException)ex.getCause();
		// The expected count of 3 follows FetcherTest.TEST_RETRY_PARAMS; changing those parameters
		// changes this expectation.
		assertEquals(3, e.getAfterRetries());
		// The retried 500 still ends as a FetchException whose cause is the server-error
		// exception, and it is recorded as the base non-member error.
		assertTrue(e.getCause() instanceof HttpInternalServerErrorException);
		assertNotNull(trsStatus.getBaseNonMemberError());
		
		WriterUtils.deleteTDB(tdbProvider);
	}
	
}
