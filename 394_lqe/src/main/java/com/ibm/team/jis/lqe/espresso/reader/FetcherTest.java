/*
 * Runs JUnit tests of Fetcher tasks inside a three-stage pipeline. Fetchers on a four-thread pool
 * read TRS base members from a mock server and put NamedModelUpdates on an update queue. A Batcher
 * on its own thread moves them, with 5 as its count argument, onto a descriptor queue. A
 * BatchWriter on a third pool drains that queue into a TDB dataset. Tests wait for the fetch pool
 * to go idle, then mark the update queue ended and wait for the Batcher. Only after that do they
 * end the descriptor queue and wait for the writer, before checking counts.
 */
package com.ibm.team.jis.lqe.espresso.reader;

import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.ITRSState;
import com.ibm.team.jis.lqe.config.impl.BasicTRSDescription;
import com.ibm.team.jis.lqe.config.impl.BasicTRSState;
import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.dataset.NamedModelUpdate;
import com.ibm.team.jis.lqe.espresso.common.EndableArrayBlockingQueue;
import com.ibm.team.jis.lqe.espresso.common.IndexerConstants;
import com.ibm.team.jis.lqe.espresso.error.ErrorReporterBaseIndexMember;
import com.ibm.team.jis.lqe.espresso.error.IErrorReporter;
import com.ibm.team.jis.lqe.espresso.error.IRetryOnErrorAdvisor;
import com.ibm.team.jis.lqe.espresso.error.RetryAdvisorForBaseIndexMembers;
import com.ibm.team.jis.lqe.espresso.trsparser.ITRS;
import com.ibm.team.jis.lqe.espresso.trsparser.InvalidTRSException;
import com.ibm.team.jis.lqe.espresso.trsparser.TRS;
import com.ibm.team.jis.lqe.espresso.writer.BatchDescriptor;
import com.ibm.team.jis.lqe.espresso.writer.BatchWriter;
import com.ibm.team.jis.lqe.espresso.writer.Batcher;
import com.ibm.team.jis.lqe.espresso.writer.WriterUtils;
import com.ibm.team.jis.lqe.http.client.BasicHttpContextFactory;
import com.ibm.team.jis.lqe.http.client.IHttpContextFactory;
import com.ibm.team.jis.lqe.http.client.LQEHttpClientFactory;
import com.ibm.team.jis.lqe.http.error.HttpNotFoundException;
import com.ibm.team.jis.lqe.http.error.HttpServiceUnavailableException;
import com.ibm.team.jis.lqe.testutils.TestUtils;
import com.ibm.team.jis.lqe.util.ITaskController;
import com.ibm.team.jis.lqe.util.TaskAbortedException;
import com.ibm.team.jis.lqe.util.TaskController;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.client.HttpClient;
import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

public class FetcherTest {

	/**
	 * Each test uses one mock endpoint; assertions below expect 20 members each, with 404 failures
	 * from TrsResource404 and 503 failures from TrsResource503.
	 */
	private static final String TrsValid1 = TestUtils.getMochaUrl("/TrsValid1"); //$NON-NLS-1$
	private static final String TrsResource404 = TestUtils.getMochaUrl("/TrsResource404"); //$NON-NLS-1$
	private static final String TrsResource503 = TestUtils.getMochaUrl("/TrsResource503"); //$NON-NLS-1$

	public static final int TEST_INTERVAL_MULTIPLIER = 2;
	public static final int TEST_INTERVAL_THRESHOLD = 60;
	public static final int TEST_NUMBER_OF_RETRIES = 3;
	/**
	 * Retry settings passed as strings to setRetryParams in the retry test, whose assertion
	 * expects 3 retries, the same as TEST_NUMBER_OF_RETRIES; double-brace initialization makes
	 * this an anonymous HashMap subclass.
	 */
	public static final Map<String, String> TEST_RETRY_PARAMS = new HashMap<String, String>() {
		{
			put("intervalMultiplier", String.valueOf(TEST_INTERVAL_MULTIPLIER)); //$NON-NLS-1$
			put("intervalThreshold", String.valueOf(TEST_INTERVAL_THRESHOLD)); //$NON-NLS-1$
			put("numberOfRetries", String.valueOf(TEST_NUMBER_OF_RETRIES)); //$NON-NLS-1$
		}
	};

	/**
	 * Swallows any exception from directory cleanup, so a cleanup failure never fails or masks a
	 * test result.
	 */
	@After
	public void cleanup() {

		try {
			WriterUtils.cleanupDirectory();
		}
		catch (Exception e) {

		}
	}

	/**
	 * Happy path: all 20 members fetch without error, so every stage reports 20.
	 */
	@Test
	public void FetcherTestValid() throws InvalidTRSException, IOException, DatasetProviderException, InterruptedException, ExecutionException, TaskAbortedException, FetchException {

		ITRSState trsStatus = new BasicTRSState(TrsValid1);
		HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
		IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
		ITaskController controller = new TaskController();
		ITRS trs = new TRS(TrsValid1, httpClient, httpContextFactory, controller, null);
		EndableArrayBlockingQueue<BatchDescriptor> source1 = createDescriptorQueue();
		
		IDatasetProvider tdbProvider = WriterUtils.createTDB();
		ThreadPoolExecutor executor1 = createExecutor(1);
		// The writer and batcher are submitted before any fetcher, so consumers are already
		// draining their queues when updates arrive.
		BatchWriter writer = new BatchWriter(source1, tdbProvider, controller);
		Future<Void> future1 = executor1.submit(writer);
		
		EndableArrayBlockingQueue<NamedModelUpdate> source2 = createModelUpdateQueue();
		ThreadPoolExecutor executor2 = createExecutor(1);
		Batcher batcher = new Batcher(source2, source1, 5, controller);
		Future<Void> future2 = executor2.submit(batcher);

		ThreadPoolExecutor executor3 = createExecutor(4);
		// Null error reporter and retry advisor, so fetch failures are neither reported nor
		// retried here.
		Set<Future<NamedModelUpdate>> updateFutures = processBase(getMembers(trs), executor3, source2, httpClient, httpContextFactory, TrsValid1, trsStatus, controller, null, null);

		// Futures are distinct objects, so the set size counts submissions, one per member URI.
		Assert.assertTrue(updateFutures.size() == 20);

		// Waits until nothing is queued and nothing is running in the fetch pool, so the end
		// marker goes into source2 after the fetchers' output.
		while (executor3.getQueue().size() != 0) {
			Thread.sleep(100);
		}
		while (executor3.getActiveCount() != 0) {
			Thread.sleep(100);
		}

		// Ending source2 and joining the batcher before ending source1 matters: ending source1
		// first could let the writer stop before the batcher's last batches reach it.
		source2.markEnd();
		future2.get();
		Assert.assertTrue(future2.isDone());
		Assert.assertFalse(future2.isCancelled());
		
		source1.markEnd();
		future1.get();
		Assert.assertTrue(future1.isDone());
		Assert.assertFalse(future1.isCancelled());		
		
		// get() rethrows any fetch failure as ExecutionException, which would fail this test.
		for (Future<NamedModelUpdate> updateFuture : updateFutures) {
			NamedModelUpdate update = updateFuture.get();
			Assert.assertTrue(update.isCompleted());
		}
		Assert.assertEquals(20, tdbProvider.getDatasetMetrics().getGraphCount());
		Assert.assertEquals(20, writer.getProcessedModelCount());
		Assert.assertEquals(20, batcher.getBatchedCount());

		// Core threads of these pools do not time out, so each pool is shut down explicitly.
		executor3.shutdown();
		executor2.shutdown();
		executor1.shutdown();

		WriterUtils.deleteTDB(tdbProvider);
	}

	/**
	 * 404 case without a retry advisor: the assertions expect 3 members to fail and be skipped,
	 * and 17 to be stored, adding up to 20.
	 */
	@Test
	public void FetcherTestNoRetries() throws InterruptedException, InvalidTRSException, IOException, DatasetProviderException, TaskAbortedException, ExecutionException, FetchException {

		ITRSDescription trsDescription = new BasicTRSDescription(TrsResource404);
		// With skip-all set, the failed members are expected to appear in trsStatus as skipped
		// resources (3 below), not as stopping the run.
		trsDescription.setSkipAll(true);

		ITRSState trsStatus = new BasicTRSState(TrsResource404);
		HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
		IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
		ITaskController controller = new TaskController();
		ITRS trs = new TRS(TrsResource404, httpClient, httpContextFactory, controller, null);
		EndableArrayBlockingQueue<BatchDescriptor> source1 = createDescriptorQueue();
		
		IDatasetProvider tdbProvider = WriterUtils.createTDB();
		ThreadPoolExecutor executor1 = createExecutor(1);
		BatchWriter writer = new BatchWriter(source1, tdbProvider, controller);
		Future<Void> future1 = executor1.submit(writer);
		
		EndableArrayBlockingQueue<NamedModelUpdate> source2 = createModelUpdateQueue();
		ThreadPoolExecutor executor2 = createExecutor(1);
		Batcher batcher = new Batcher(source2, source1, 5, controller);
		Future<Void> future2 = executor2.submit(batcher);
		

		ThreadPoolExecutor executor3 = createExecutor(4);
		AtomicLong skippedCount = new AtomicLong();
		// The reporter increments skippedCount, which the test reads afterward to count failed
		// members.
		IErrorReporter errorReporter = new ErrorReporterBaseIndexMember(trsDescription, trsStatus, null, skippedCount);
		Set<Future<NamedModelUpdate>> updateFutures = processBase(getMembers(trs), executor3, source2, httpClient, httpContextFactory, TrsResource404, trsStatus, controller, errorReporter, null);

		Assert.assertTrue(updateFutures.size() == 20);

		while (executor3.getQueue().size() != 0) {
			Thread.sleep(100);
		}
		while (executor3.getActiveCount() != 0) {
			Thread.sleep(100);
		}
		
		source2.markEnd();
		future2.get();
		Assert.assertTrue(future2.isDone());
		Assert.assertFalse(future2.isCancelled());
		
		source1.markEnd();
		future1.get();
		Assert.assertTrue(future1.isDone());
		Assert.assertFalse(future1.isCancelled());		

		for (Future<NamedModelUpdate> updateFuture : updateFutures) {
            // A failing member's future throws ExecutionException wrapping a FetchException whose
            // cause is HttpNotFoundException; successful ones must be completed.
            try {
				NamedModelUpdate update = updateFuture.get();
				Assert.assertTrue(update.isCompleted());
			}
			catch (ExecutionException e) {
				Assert.assertTrue(e.getCause() instanceof FetchException);
				FetchException ex = (FetchException) e.getCause();
				Assert.assertTrue(ex.getCause() instanceof HttpNotFoundException);
			}
		}

		// 3 skipped plus 17 graphs gives the 20 members; graph count, writer count and batcher
		// count must all agree.
		Assert.assertEquals(3, skippedCount.get());
		Assert.assertEquals(17, tdbProvider.getDatasetMetrics().getGraphCount());
		Assert.assertEquals(17, writer.getProcessedModelCount());
		Assert.assertEquals(17, batcher.getBatchedCount());

		Assert.assertTrue(trsStatus.getSkippedResources().size() == 3);

		executor3.shutdown();
		executor2.shutdown();
		executor1.shutdown();

		WriterUtils.deleteTDB(tdbProvider);
	}

	/**
	 * 503 case with retryable error types and a retry advisor: 2 members exhaust their retries and
	 * 18 are stored.
	 */
	@Test
	public void FetcherTestWithRetries() throws InterruptedException, InvalidTRSException, IOException, DatasetProviderException, TaskAbortedException, FetchException {

		ITRSDescription trsDescription = new BasicTRSDescription(TrsResource503);
		trsDescription.setSkipAll(true);
		trsDescription.setRetryableErrorTypes(IndexerConstants.RETRY_CANDIDATES);
		trsDescription.setRetryParams(TEST_RETRY_PARAMS);

		ITRSState trsStatus = new BasicTRSState(TrsResource503);
		HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
		IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
		ITaskController controller = new TaskController();
		ITRS trs = new TRS(TrsResource503, httpClient, httpContextFactory, controller, null);
		EndableArrayBlockingQueue<BatchDescriptor> source1 = createDescriptorQueue();
		
		IDatasetProvider tdbProvider = WriterUtils.createTDB();
		ThreadPoolExecutor executor1 = createExecutor(1);
		BatchWriter writer = new BatchWriter(source1, tdbProvider, controller);
		executor1.submit(writer);
		
		EndableArrayBlockingQueue<NamedModelUpdate> source2 = createModelUpdateQueue();
		ThreadPoolExecutor executor2 = createExecutor(1);
		Batcher batcher = new Batcher(source2, source1, 5, controller);
		executor2.submit(batcher);

		ThreadPoolExecutor executor3 = createExecutor(4);
		AtomicLong skippedCount = new AtomicLong();
		IErrorReporter errorReporter = new ErrorReporterBaseIndexMember(trsDescription, trsStatus, null, skippedCount);
		RetryAdvisorForBaseIndexMembers retryAdvisor = new RetryAdvisorForBaseIndexMembers(trsDescription);
		
		/*
		 * pause the controller so that all twenty tasks are submitted before the first one is executed, then check
		 * the executor state before resuming
		 */
		Set<String> members = getMembers(trs);
		controller.pause();
		Set<Future<NamedModelUpdate>> updateFutures = processBase(members, executor3, source2, httpClient, httpContextFactory, TrsResource503, trsStatus, controller, errorReporter, retryAdvisor);
		Assert.assertTrue(updateFutures.size() == 20);
		// The one-second sleep gives the four worker threads time to take their first tasks and
		// block on the paused controller.
		Thread.sleep(1000);
		// Worked state: 4 threads each hold one blocked task, 16 of the 20 wait in the unbounded
		// queue, and none has completed.
		Assert.assertTrue(executor3.getActiveCount() == 4);
		Assert.assertTrue(executor3.getCompletedTaskCount() == 0);
		Assert.assertTrue(executor3.getQueue().size() == 16);
		controller.resume();
		
		int retriedResourceCount = 0;
		for (Future<NamedModelUpdate> updateFuture : updateFutures) {
			try {
				NamedModelUpdate update = updateFuture.get();
				// The returned update is polled until its completion flag turns true, rather than
				// asserted at once.
				while (!update.isCompleted()) {
					Thread.sleep(100);
				}
				Assert.assertTrue(update.isCompleted());
			}
			catch (ExecutionException e) {
				Assert.assertTrue(e.getCause() instanceof FetchException);
				Assert.assertTrue(e.getCause().getCause() instanceof HttpServiceUnavailableException);
				FetchException fe = (FetchException) e.getCause();
				Assert.assertEquals(3, fe.getAfterRetries());
				retriedResourceCount++;
			}
		}

		// 2 retried failures plus 18 graphs gives 20; the failures are recorded as skipped
		// resources and none as member errors.
		Assert.assertEquals(retriedResourceCount, 2);
		Assert.assertEquals(18, tdbProvider.getDatasetMetrics().getGraphCount());
		Assert.assertEquals(18, writer.getProcessedModelCount());
		Assert.assertEquals(18, batcher.getBatchedCount());

		Assert.assertTrue(trsStatus.getSkippedResources().size() == 2);
		Assert.assertTrue(trsStatus.getMemberErrors().size() == 0);

		executor3.shutdown();
		executor2.shutdown();
		executor1.shutdown();

		WriterUtils.deleteTDB(tdbProvider);
	}

	/**
	 * Core and maximum sizes are equal with an unbounded LinkedBlockingQueue, so extra tasks queue
	 * instead of adding threads or being rejected; this is why 16 tasks sit queued in the retry
	 * test.
	 */
	private ThreadPoolExecutor createExecutor(int threads) {
		return new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	}

	private EndableArrayBlockingQueue<BatchDescriptor> createDescriptorQueue() {
		// Bounded queue of 500 between Batcher and BatchWriter; a full queue blocks the producer.
		return new EndableArrayBlockingQueue<BatchDescriptor>(500);
	}
	
	private EndableArrayBlockingQueue<NamedModelUpdate> createModelUpdateQueue() {
		// Bounded queue of 1000 between the fetchers and the Batcher.
		return new EndableArrayBlockingQueue<NamedModelUpdate>(1000);
	}
	
	/**
	 * Submits one Fetcher per member URI, all sharing the same update queue, client, state and
	 * controller; the returned HashSet keeps no submission order.
	 */
	private Set<Future<NamedModelUpdate>> processBase(Set<String> members, ThreadPoolExecutor executor, ArrayBlockingQueue<NamedModelUpdate> namedModelUpdateQueue, HttpClient httpClient,
			IHttpContextFactory httpContextFactory, String trsUrl, ITRSState trsStatus, ITaskController controller, IErrorReporter errorReporter, IRetryOnErrorAdvisor retryAdvisor) {

		Set<Future<NamedModelUpdate>> updateFutures = new HashSet<Future<NamedModelUpdate>>();

		for (String uri : members) {
			Fetcher fetcher = new Fetcher(uri, namedModelUpdateQueue, httpClient, httpContextFactory, trsUrl, trsStatus, controller, errorReporter, retryAdvisor, null);
			updateFutures.add(executor.submit(fetcher));
		}
		return updateFutures;
	}

	/**
	 * Accumulates pages from getMembers(null) until a null page arrives; the HashSet drops URIs
	 * repeated across pages, and if no page is ever null the loop never ends.
	 */
	private Set<String> getMembers(ITRS trs) throws InvalidTRSException, InterruptedException, IOException, TaskAbortedException, FetchException {
		Set<String> all = new HashSet<String>();
		Set<String> page = trs.getBaseResourcesHandle().getMembers(null);
		while (page != null) {
			all.addAll(page);
			page = trs.getBaseResourcesHandle().getMembers(null);
		}
		return all;
	}

	
}
