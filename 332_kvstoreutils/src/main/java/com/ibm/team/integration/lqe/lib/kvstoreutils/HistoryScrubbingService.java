/*
 * Periodically runs each registered IScrubber against KVStore history, but only on the node that
 * currently holds the shared lock. The FixedIntervalService base asks createNewRunnable for a
 * ScrubTask, whose run checks the lock and then calls scrub on each target in turn, stopping early
 * once the shutdown flag is set. Settings such as the age cutoff and item limit are pushed only to
 * scrubbers already registered, so scrubbers added later do not receive earlier values.
 */
package com.ibm.team.integration.lqe.lib.kvstoreutils;

import com.ibm.team.integration.lqe.lib.kvstoreutils.nls.Messages;
import com.ibm.team.integration.lqe.lib.utils.FixedIntervalService;
import com.ibm.team.integration.lqe.lib.utils.ILock;
import com.ibm.team.integration.lqe.lib.utils.task.TaskController;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Service that cleans up (scrubs) old history records contained in a KVStore. The user must provide an
 * implementation of IScrubber to do the actual data clean up operation.
 */
public class HistoryScrubbingService extends FixedIntervalService {
	
	private static final Log _logger = LogFactory.getLog(HistoryScrubbingService.class.getName());
	private final AtomicBoolean _shutdown = new AtomicBoolean(false);
	/**
	 * Copy-on-write set: loops iterate a snapshot, so a scrubber added mid-cycle first runs on the
	 * next pass, and an equal scrubber added twice is kept once.
	 */
	private CopyOnWriteArraySet<IScrubber>  _targets = new CopyOnWriteArraySet<IScrubber>();
	
	private final ILock nodeLock;
	
	public static String SCRUBBER_PERIOD = "metrics.scrubberPeriod";
	
	public HistoryScrubbingService(ILock nodeLock, long scrubFrequency) {
		super(HistoryScrubbingService.class.getSimpleName(), (int)scrubFrequency, TimeUnit.MILLISECONDS);
		this.nodeLock = nodeLock;
	}

	public void changeScrubFrequency(long value) {
		_logger.debug("Setting scrub period to ms: " + value);
		setInterval((int)value, TimeUnit.MILLISECONDS);
	}
	
	public void addScrubber( IScrubber scrubber ) {
		if (scrubber == null) throw new IllegalArgumentException("scrubber must not be null");
		_targets.add(scrubber);
	}
	
	private class ScrubTask implements Runnable {

		@Override
		public void run() {
			
			try {
				if(!thisNodeIsActive()) return;
			
				if (_logger.isDebugEnabled()) {_logger.debug("Starting scrubbing cycle");}

				Iterator<IScrubber> it = _targets.iterator();
				while(!_shutdown.get() && it.hasNext()) {
					IScrubber target = it.next();
					// An exception from scrub skips the remaining scrubbers for this cycle, and
					// the catch below logs it instead of rethrowing.
					target.scrub();
				}

				if (_logger.isDebugEnabled()) {_logger.debug("Exiting scrubbing cycle");}
			}
			catch(Throwable t) {
				_logger.error(Messages.getServerString("HistoryScrubber.error"), t); //$NON-NLS-1$
			}
		}
	}

	public void setOlderThan(Long value) {
		Iterator<IScrubber> it = _targets.iterator();
		while(!_shutdown.get() && it.hasNext()) {
			IScrubber target = it.next();
			target.setOlderThan(value);
		}
	}

	public void setMaxItems(int value) {
		Iterator<IScrubber> it = _targets.iterator();
		while(!_shutdown.get() && it.hasNext()) {
			IScrubber target = it.next();
			target.setMaxItems(value);
		}
	}

	@Override
	protected Runnable createNewRunnable(TaskController taskController) {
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
