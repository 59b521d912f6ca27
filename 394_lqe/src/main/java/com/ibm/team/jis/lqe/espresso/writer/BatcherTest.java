/*
 * Runs a two-stage write pipeline end to end and checks how it reacts to normal completion,
 * pause/resume and abort. Updates are offered to one queue, a Batcher reads them and puts
 * BatchDescriptors on a second queue, and a BatchWriter drains that queue into a TDB-backed
 * dataset. Each stage runs on its own single-thread executor, and both share one TaskController.
 * Each test marks the end of the batcher's input first, waits for it, and only then marks the end
 * of the writer's input, or it calls abort and expects both futures to fail.
 */
package com.ibm.team.jis.lqe.espresso.writer;

import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.dataset.NamedModelUpdate;
import com.ibm.team.jis.lqe.espresso.common.EndableArrayBlockingQueue;
import com.ibm.team.jis.lqe.util.ITaskController;
import com.ibm.team.jis.lqe.util.TaskAbortedException;
import com.ibm.team.jis.lqe.util.TaskController;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

public class BatcherTest {

	/**
	 * Runs after every test and deletes the directories recorded by that test's createTDB call;
	 * any exception is swallowed so cleanup cannot replace the test's own result.
	 */
	@After
	public void cleanup() {
		try {
			WriterUtils.cleanupDirectory();
		} catch(Exception exc) {
			// ignore
		}
	}
	
	@Test
	public void BatcherTestCreate() throws IOException, DatasetProviderException, InterruptedException, ExecutionException {

		// A single controller is handed to both stages, so one pause, resume or abort call reaches
		// the batcher and the writer together.
		ITaskController controller = new TaskController();
		
		// Starts at 0 and is incremented once per generated update, so after the batch of 10 it
		// reads 10, the figure the final count assertions compare against.
		AtomicInteger counter = new AtomicInteger(0);
		
		EndableArrayBlockingQueue<BatchDescriptor> source1 = new EndableArrayBlockingQueue<BatchDescriptor>(500);
		IDatasetProvider target = WriterUtils.createTDB();
		// A single-thread pool per stage lets the batcher and writer run concurrently on separate
		// threads while the test thread feeds input and waits.
		ThreadPoolExecutor _executor1 = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		BatchWriter writer = new BatchWriter(source1, target, controller);
		Future<Void> future1 = _executor1.submit(writer);
		
		EndableArrayBlockingQueue<NamedModelUpdate> source2 = new EndableArrayBlockingQueue<NamedModelUpdate>(1000);
		ThreadPoolExecutor _executor2 = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		// The batcher's output queue is the writer's input queue, which chains the two stages.
		Batcher batcher = new Batcher(source2, source1, 5, controller);
		Future<Void> future2 = _executor2.submit(batcher);
		
		List<NamedModelUpdate> updates = WriterUtils.generateNamedModelUpdateBatch(counter, 10);
		for (NamedModelUpdate update : updates) {
			// Ten updates stay well below the capacity of 1000 given at construction.
			source2.offer(update);
		}
		
		// The end marker lets the batcher leave its loop; get() blocks until the task returns and
		// rethrows any failure wrapped in ExecutionException.
		source2.markEnd();
		future2.get();
		Assert.assertTrue(future2.isDone());
		Assert.assertFalse(future2.isCancelled());
		
		// The writer's queue is ended only after the batcher has returned, so every descriptor the
		// batcher produced is already queued before the writer sees the end.
		source1.markEnd();
		future1.get();
		Assert.assertTrue(future1.isDone());
		Assert.assertFalse(future1.isCancelled());
		
		// Every update must be marked completed, both stage counters must equal the 10 ids drawn,
		// and the store must hold 10 graphs because each update names a distinct graph.
		for (NamedModelUpdate update : updates) {
			Assert.assertTrue(update.isCompleted());
		}
		Assert.assertEquals(counter.get(), batcher.getBatchedCount());
		Assert.assertEquals(counter.get(), writer.getProcessedModelCount());
		Assert.assertEquals(10L, target.getDatasetMetrics().getGraphCount());
		
		// Both tasks have already returned, so shutdown only lets the idle worker threads end.
		_executor2.shutdown();
		_executor1.shutdown();
		WriterUtils.deleteTDB(target);
	}

	@Test
	public void BatcherTestPauseResume() throws InterruptedException, ExecutionException, IOException, DatasetProviderException {

		ITaskController controller = new TaskController();
		
		AtomicInteger counter = new AtomicInteger(0);
		
		EndableArrayBlockingQueue<BatchDescriptor> source1 = new EndableArrayBlockingQueue<BatchDescriptor>(500);
		IDatasetProvider target = WriterUtils.createTDB();
		ThreadPoolExecutor _executor1 = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		BatchWriter writer = new BatchWriter(source1, target, controller);
		Future<Void> future1 = _executor1.submit(writer);
		
		EndableArrayBlockingQueue<NamedModelUpdate> source2 = new EndableArrayBlockingQueue<NamedModelUpdate>(1000);
		ThreadPoolExecutor _executor2 = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		Batcher batcher = new Batcher(source2, source1, 5, controller);
		Future<Void> future2 = _executor2.submit(batcher);
		
		// Pausing before any input arrives means neither stage can have handled anything when the
		// zero counts below are checked.
		controller.pause();
		
		List<NamedModelUpdate> updates = WriterUtils.generateNamedModelUpdateBatch(counter, 10);
		for (NamedModelUpdate update : updates) {
			source2.offer(update);
		}
		
		// The one-second wait gives both threads time to move data if the pause were not honoured;
		// the three zero assertions then show nothing passed through.
		Thread.sleep(1000L);

		Assert.assertEquals(0L, batcher.getBatchedCount());
		Assert.assertEquals(0L, writer.getProcessedModelCount());
		Assert.assertEquals(0L, target.getDatasetMetrics().getGraphCount());

		// Resuming before the end markers lets the queued updates flow exactly as in the create
		// test, so the same final counts apply.
		controller.resume();
		
		source2.markEnd();
		future2.get();
		Assert.assertTrue(future2.isDone());
		Assert.assertFalse(future2.isCancelled());
		
		source1.markEnd();
		future1.get();
		Assert.assertTrue(future1.isDone());
		Assert.assertFalse(future1.isCancelled());
		
		for (NamedModelUpdate update : updates) {
			Assert.assertTrue(update.isCompleted());
		}
		Assert.assertEquals(counter.get(), batcher.getBatchedCount());
		Assert.assertEquals(counter.get(), writer.getProcessedModelCount());
		Assert.assertEquals(10L, target.getDatasetMetrics().getGraphCount());
		
		_executor2.shutdown();
		_executor1.shutdown();
		WriterUtils.deleteTDB(target);

	}

	@Test
	public void BatcherTestRequestAbort() throws InterruptedException, IOException, DatasetProviderException {

		ITaskController controller = new TaskController();
		
		AtomicInteger counter = new AtomicInteger(0);
		
		EndableArrayBlockingQueue<BatchDescriptor> source1 = new EndableArrayBlockingQueue<BatchDescriptor>(500);
		IDatasetProvider target = WriterUtils.createTDB();
		ThreadPoolExecutor _executor1 = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		BatchWriter writer = new BatchWriter(source1, target, controller);
		Future<Void> future1 = _executor1.submit(writer);
		
		EndableArrayBlockingQueue<NamedModelUpdate> source2 = new EndableArrayBlockingQueue<NamedModelUpdate>(1000);
		ThreadPoolExecutor _executor2 = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		Batcher batcher = new Batcher(source2, source1, 5, controller);
		Future<Void> future2 = _executor2.submit(batcher);
		
		List<NamedModelUpdate> updates = WriterUtils.generateNamedModelUpdateBatch(counter, 10);
		for (NamedModelUpdate update : updates) {
			source2.offer(update);
		}
		
		// Abort is requested while updates may still be in flight and no end marker is ever set,
		// so the stages can only finish by reacting to the abort.
		controller.abort();
		
		Exception ex = null;
		try {
			// Future.get wraps the task's exception in ExecutionException; its cause must be
			// TaskAbortedException, and isCancelled stays false because the task ended by throwing
			// rather than through Future.cancel.
			future2.get();
		} catch (ExecutionException exc) {
			ex = exc;
		}
		Assert.assertNotNull(ex);
		Assert.assertTrue(ex.getCause() instanceof TaskAbortedException);
		Assert.assertTrue(future2.isDone());
		Assert.assertFalse(future2.isCancelled());
		
		ex = null;
		try {
			// The writer must fail the same way even though its input queue never received an end
			// marker.
			future1.get();
		} catch (ExecutionException exc) {
			ex = exc;
		}
		Assert.assertNotNull(ex);
		Assert.assertTrue(ex.getCause() instanceof TaskAbortedException);
		Assert.assertTrue(future1.isDone());
		Assert.assertFalse(future1.isCancelled());

		_executor2.shutdown();
		_executor1.shutdown();
		WriterUtils.deleteTDB(target);
		
	}

	@Test
	public void BatcherTestRequestAbortDuringPause() throws InterruptedException, IOException, DatasetProviderException {

		ITaskController controller = new TaskController();
		
		AtomicInteger counter = new AtomicInteger(0);
		
		EndableArrayBlockingQueue<BatchDescriptor> source1 = new EndableArrayBlockingQueue<BatchDescriptor>(500);
		IDatasetProvider target = WriterUtils.createTDB();
		ThreadPoolExecutor _executor1 = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		BatchWriter writer = new BatchWriter(source1, target, controller);
		Future<Void> future1 = _executor1.submit(writer);
		
		EndableArrayBlockingQueue<NamedModelUpdate> source2 = new EndableArrayBlockingQueue<NamedModelUpdate>(1000);
		ThreadPoolExecutor _executor2 = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		Batcher batcher = new Batcher(source2, source1, 5, controller);
		Future<Void> future2 = _executor2.submit(batcher);
		
		controller.pause();
		
		List<NamedModelUpdate> updates = WriterUtils.generateNamedModelUpdateBatch(counter, 10);
		for (NamedModelUpdate update : updates) {
			source2.offer(update);
		}
		
		// Abort arrives while both stages are paused, so they must notice it and terminate rather
		// than keep waiting for a resume that never comes.
		controller.abort();
		
		Exception ex = null;
		try {
			future2.get();
		} catch (ExecutionException exc) {
			ex = exc;
		}
		Assert.assertNotNull(ex);
		Assert.assertTrue(ex.getCause() instanceof TaskAbortedException);
		Assert.assertTrue(future2.isDone());
		Assert.assertFalse(future2.isCancelled());
		
		ex = null;
		try {
			future1.get();
		} catch (ExecutionException exc) {
			ex = exc;
		}
		Assert.assertNotNull(ex);
		Assert.assertTrue(ex.getCause() instanceof TaskAbortedException);
		Assert.assertTrue(future1.isDone());
		Assert.assertFalse(future1.isCancelled());

		_executor2.shutdown();
		_executor1.shutdown();
		WriterUtils.deleteTDB(target);
		
	}



}
