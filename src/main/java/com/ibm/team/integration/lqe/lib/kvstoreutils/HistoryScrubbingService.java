/*
 * Runs every registered scrubber in turn on a fixed interval, but only while this node holds the
 * shared lock. The base service calls createNewRunnable with a task controller. That controller is
 * kept in a field, and each ScrubTask uses it to checkpoint before and after every scrub, so an
 * abort ends the cycle early. The configuration setters pass the same value on to each registered
 * scrubber.
 */
package com.ibm.team.integration.lqe.lib.kvstoreutils;

import com.ibm.team.integration.lqe.lib.kvstoreutils.nls.Messages;
import com.ibm.team.integration.lqe.lib.utils.ILock;
import com.ibm.team.integration.lqe.lib.utils.service.FixedIntervalService;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HistoryScrubbingService extends FixedIntervalService {
	private static final Log _logger = LogFactory.getLog(HistoryScrubbingService.class.getName());
	private final AtomicBoolean _shutdown = new AtomicBoolean(false);
	/**
	 * A copy-on-write set lets a cycle iterate over a snapshot while scrubbers are being added.
	 * Adding one that equals a registered scrubber (same store, key pattern, condenser and
	 * max-items mode) leaves the set unchanged.
	 */
	private CopyOnWriteArraySet<IScrubber> _targets = new CopyOnWriteArraySet<IScrubber>();
	public static String SCRUBBER_PERIOD = "metrics.scrubberPeriod";

	private final ILock nodeLock;

	public HistoryScrubbingService(ILock nodeLock, long scrubFrequency) {

		// The period is narrowed to int milliseconds, so it must not exceed Integer.MAX_VALUE.
		super(HistoryScrubbingService.class.getSimpleName(), (int) scrubFrequency, TimeUnit.MILLISECONDS);
		this.nodeLock = nodeLock;
	}

	public void changeScrubFrequency(long value) {
		_logger.debug("Setting scrub period to ms: " + value);
		setInterval((int) value, TimeUnit.MILLISECONDS);
	}

	public void addScrubber(IScrubber scrubber) {
		if (scrubber == null)
			throw new IllegalArgumentException("scrubber must not be null");
		_targets.add(scrubber);
	}

	private class ScrubTask implements Runnable {

		@Override
		public void run() {
			try {
				// A node that does not hold the lock, or whose lock check throws IOException,
				// skips the whole cycle.
				if (!thisNodeIsActive()) {
					return;
				}

				taskController.checkpoint();

				if (_logger.isDebugEnabled())
					_logger.debug("Starting scrubbing cycle");

				Iterator<IScrubber> it = _targets.iterator();
				while (!_shutdown.get() && it.hasNext()) {
					IScrubber target = it.next();

					target.scrub();
					taskController.checkpoint();
				}

				if (_logger.isDebugEnabled())
					_logger.debug("Exiting scrubbing cycle");
			} catch (TaskAbortedException e) {
				// this is ok
			} catch (InterruptedException e) {
				// this is ok
			} catch (Throwable e) {
				_logger.error(Messages.getServerString("HistoryScrubber.error"), e);
			}
		}

	}

	/**
	 * A null value throws NullPointerException when it is unboxed for the first scrubber; with no
	 * scrubbers registered, nothing happens.
	 */
	public void setOlderThan(Long value) {
		Iterator<IScrubber> it = _targets.iterator();
		while (!_shutdown.get() && it.hasNext()) {
			IScrubber target = it.next();
			target.setOlderThan(value);
		}
	}

	public void setMaxItems(int value) {
		Iterator<IScrubber> it = _targets.iterator();
		while (!_shutdown.get() && it.hasNext()) {
			IScrubber target = it.next();
			target.setMaxItems(value);
		}
	}

	private ITaskController taskController;

	@Override
	protected Runnable createNewRunnable(ITaskController taskController) {
		this.taskController = taskController;
		return new ScrubTask();
	}

	private synchronized boolean thisNodeIsActive() {
		try {
			return nodeLock.hasLock();
		} catch (IOException e) {

			return false;
		}
	}

}
