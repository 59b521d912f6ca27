/*
 * Records running-query metrics for one node in a key-value store, off the caller's thread. add
 * and remove only check their input and queue an Add or Remove task on a bounded queue. A single
 * dispatcher thread, started in the constructor, takes the tasks in order and runs them against
 * the store, logging any failure. A Clear task for this node is queued at construction and again
 * at shutdown. The shared AtomicBoolean blocks new calls and ends the dispatcher loop once
 * shutdown has drained the queue.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.dataset.IRunningQueryProvider;
import com.ibm.team.integration.lqe.lib.dataset.tdb.QueryMetrics;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.TempStoreId;
import com.ibm.team.integration.lqe.lib.utils.service.IBackgroundService;
import com.ibm.team.jis.lqe.config.pojo.RunningQueryKey;
import com.ibm.team.jis.lqe.nls.Messages;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;

public class RunningQueryProvider implements IRunningQueryProvider, IBackgroundService {

	private static final Log logger = LogFactory.getLog(RunningQueryProvider.class);

	private final String nodeId;
	private final IKeyValueStore<TempStoreId> store;

	/**
	 * Shared with the Dispatcher. Once it is true, add and remove throw, and the dispatcher loop
	 * ends after its current poll or task.
	 */
	private final AtomicBoolean shutdown;

	/**
	 * Holds at most 5000 pending tasks. The dispatcher is its only consumer, so tasks run one at a
	 * time in the order they were queued.
	 */
	private final ArrayBlockingQueue<Runnable> queue;
	private final Thread dispatcherThread;

	public RunningQueryProvider(final String nodeId, final IKeyValueStore<TempStoreId> store) {
		this.shutdown = new AtomicBoolean(false);
		this.queue = new ArrayBlockingQueue<Runnable>(5000);

		if (nodeId == null) {
			throw new IllegalArgumentException("nodeId can not be null");
		}

		if (store == null) {
			throw new IllegalArgumentException("temp store can not be null");
		}

		this.store = store;
		this.nodeId = nodeId;

		// The dispatcher is handed the queue and flag made at the top of the constructor. The
		// thread is named "lqe.RunningQueryProvider".
		final Dispatcher dispatcher = new Dispatcher(this.shutdown, this.queue);
		this.dispatcherThread = new Thread(dispatcher, new StringBuilder("lqe.").append(RunningQueryProvider.class.getSimpleName()).toString());
		this.dispatcherThread.start();

		logger.info(Messages.getServerString("RunningQueryProvider.started"));

		// Queued after the thread starts, on a still-empty queue. Because the queue is first-in
		// first-out, this Clear runs before any Add queued later.
		this.queue.offer(new Clear(this.nodeId, this.store));
	}

	public void add(final String id, final QueryMetrics metric) {
		if (id == null) {
			throw new IllegalArgumentException("id can not be null");
		}

		if (metric == null) {
			throw new IllegalArgumentException("metric can not be null");
		}

		if (this.isShutdown()) {
			throw new IllegalStateException("This running queries metadata updater was previously shutdown. A new instance must be used");
		}

		try {
			// Waits up to one second for room in the queue. The store write happens later on the
			// dispatcher thread, so store errors are logged there and never reach the caller.
			this.queue.offer(new Add(this.nodeId, this.store, id, metric), 1000L, TimeUnit.MILLISECONDS);
		} catch (final InterruptedException e) {
			logger.error(Messages.getServerString("RunningQueryProvider.add"), e);
		}
	}

	public void remove(final String id) {
		if (id == null) {
			throw new IllegalArgumentException("id can not be null");
		}

		if (this.isShutdown()) {
			throw new IllegalStateException("This running queries metadata updater was previously shutdown. A new instance must be used");
		}

		try {
			this.queue.offer(new Remove(this.nodeId, this.store, id), 1000L, TimeUnit.MILLISECONDS);
		} catch (final InterruptedException e) {
			logger.error(Messages.getServerString("RunningQueryProvider.remove"), e);
		}
	}

	private static final class Clear implements Runnable {

		private final String nodeId;
		private final IKeyValueStore<TempStoreId> store;

		private Clear(final String nodeId, final IKeyValueStore<TempStoreId> store) {
			this.nodeId = nodeId;
			this.store = store;
		}

		@Override
		public void run() {
			try {
				// Gives deleteAll a key built from this node id with "%" in place of the query id.
				// Failures are logged, not thrown, so the dispatcher carries on.
				this.store.deleteAll(new RunningQueryKey(this.nodeId, "%").toString(), 0);
			} catch (final KeyValueStoreException e) {
				logger.error(MessageFormat.format(Messages.getServerString("RunningQueryProvider.clear"), new Object[] { this.nodeId }), e);
			}
		}
	}

	private static final class Remove implements Runnable {

		private final String nodeId;
		private final IKeyValueStore<TempStoreId> store;

		private final String id;

		private Remove(final String nodeId, final IKeyValueStore<TempStoreId> store, final String id) {
			this.nodeId = nodeId;
			this.store = store;
			this.id = id;
		}

		@Override
		public void run() {
			try {
				this.store.forceDelete(new RunningQueryKey(this.nodeId, this.id).toString());
			} catch (final KeyValueStoreException e) {
				logger.error(MessageFormat.format(Messages.getServerString("RunningQueryProvider.remove"), new Object[] { this.id, this.nodeId }), e);
			}
		}

	}

	private static final class Add implements Runnable {

		private final String nodeId;
		private final IKeyValueStore<TempStoreId> store;

		private final String id;
		private final QueryMetrics metric;

		private Add(final String nodeId, final IKeyValueStore<TempStoreId> store, final String id, final QueryMetrics metric) {
			this.nodeId = nodeId;
			this.store = store;
			this.id = id;
			this.metric = metric;
		}

		@Override
		public void run() {
			try {
				// Stores the metric's toString text as UTF-8 bytes. A key that already exists
				// surfaces as KeyAlreadyExistsException and is logged with its own message.
				this.store.add(new RunningQueryKey(this.nodeId, this.id).toString(), this.metric.toString().getBytes(Consts.UTF_8));
			} catch (final KeyValueStoreException e) {
				logger.error(MessageFormat.format(Messages.getServerString("RunningQueryProvider.add"), new Object[] { this.id, this.nodeId }), e);
			} catch (final KeyAlreadyExistsException e) {
				logger.error(MessageFormat.format(Messages.getServerString("RunningQueryProvider.exists"), new Object[] { this.id, this.nodeId }), e);
			}
		}

	}

	@Override
	public void shutdown() {
		if (!this.isShutdown()) {
			// The final Clear goes behind any pending tasks. The loop then checks every 100 ms
			// until the dispatcher has taken them all; an interrupt stops the waiting early.
			this.queue.offer(new Clear(this.nodeId, this.store));
			while (!this.queue.isEmpty()) {
				try {
					Thread.sleep(100);
				} catch (final InterruptedException e) {
					break;
				}
			}

			// The flag is set only after the queue drains. The dispatcher checks it only between
			// tasks, so the join below returns once the last task it took has finished.
			this.shutdown.compareAndSet(false, true);

			if (this.dispatcherThread != null && this.dispatcherThread.isAlive()) {
				try {
					this.dispatcherThread.join();
				} catch (final InterruptedException e) {
					logger.error("", e);
				}
			}

			logger.info(Messages.getServerString("RunningQueryProvider.shutdown"));
		}
	}

	public boolean isShutdown() {
		return this.shutdown.get();
	}

	private static class Dispatcher implements Runnable {

		private final AtomicBoolean shutdown;
		private final ArrayBlockingQueue<Runnable> queue;

		private Dispatcher(final AtomicBoolean shutdown, final ArrayBlockingQueue<Runnable> queue) {
			this.shutdown = shutdown;
			this.queue = queue;
		}

		@Override
		public void run() {
			while (!this.shutdown.get()) {
				try {
					// Poll with a timeout so the shutdown flag is checked regularly
					final Runnable metric = this.queue.poll(1, TimeUnit.SECONDS);
					if (metric == null) {
						continue;
					}

					try {
						// Catching Throwable keeps one failing task from ending the thread.
						// Without it, the queue would have no consumer and the wait in shutdown
						// would never end.
						metric.run();
					} catch (final Throwable th) {
						logger.error(Messages.getServerString("RunningQueryProvider.write"));
						logger.debug(th);
					}
				} catch (final InterruptedException e) {
					// An interrupt is only logged. The loop goes on and exits only through the
					// shutdown flag.
					logger.error(Messages.getServerString("RunningQueryProvider.poll"), e);
				}
			}

			logger.debug("Running query writer thread exited");
		}
	}

}
