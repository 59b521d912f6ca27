package com.ibm.team.jis.lqe.maintenance;

import com.ibm.team.jis.lqe.config.IConfigPropertyListener;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.util.ThreadUtil;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <code>HistoryScrubber</code> will periodically scrub the registered stores,
 * removing data that is older than a certain threshold
 * <p>
 * At the configured frequency, {@link HistoryScrubber} will scrub each
 * registered target {@link ILQEDatabaseConfiguration store}
 * </p> 
 */
public class HistoryScrubber implements IConfigPropertyListener {

	private static final Log _logger = LogFactory.getLog(HistoryScrubber.class);

	/**
	 * True from shutdown() until the next start(). Scrubbing cycles check it between targets.
	 */
	private final AtomicBoolean _shutdown = new AtomicBoolean(false);
	private final Configuration _config;
	private long _scrubFreguency;
	private final String _scrubFreguencyProperty;

	private Object _executorLock = new Object();
	private ScheduledThreadPoolExecutor _executor;

	/**
	 * Copy-on-write, so a running cycle iterates a snapshot while addStore changes the set from
	 * other threads.
	 */
	private CopyOnWriteArraySet<ScrubTarget> _targets = new CopyOnWriteArraySet<ScrubTarget>();

	/**
	 * Create a new instance of {@link HistoryScrubber} using the provided
	 * {@link Configuration} and configurationPropertyKey to setup history
	 * scrubbing
	 * <p>
	 * When the scrubber period property changes in value,
	 * {@link HistoryScrubber#configPropertyChanged(String, Object)} will be
	 * called and the history scrubber will be restarted at the newly configured
	 * period
	 * </p>
	 *  
	 */
	public HistoryScrubber(Configuration config, String scrubFrequencyPropertyKey) {
		_config = config;
		_scrubFreguencyProperty = scrubFrequencyPropertyKey;
	}

	/**
	 * Create a new instance of {@link HistoryScrubber} using the provided scrubFrequency value 
	 * to configure the scrub period  
	 *  
	 */
	public HistoryScrubber(long scrubFrequency) {
		_config = null;
		_scrubFreguencyProperty = null;
		_scrubFreguency = scrubFrequency;
	}

	/**
	 * Restarts the scrubber with the updated frequency value if the periodPropertyKey matches
	 * and the scrubber is not shut down
	 * @param periodPropertyKey
	 * @param newVal
	 */
	@Override
	public void configPropertyChanged(String periodPropertyKey, Object newVal) {

		// The key is compared with this literal, not with _scrubFreguencyProperty.
		if ("lqe.metrics.scrubberPeriod".equals(periodPropertyKey)) {

			synchronized (_executorLock) {
				// An explicitly shut-down scrubber stays down, and property changes do not revive
				// it.
				if (_shutdown.get()) {
					return;
				}

				try {
					shutdown();
				} catch (Exception e) {
					_logger.warn("Error restarting History Scrubber", e);
				} finally {
					// Runs even if shutdown failed, so a restart always schedules at the newly
					// read frequency.
					start();
				}
			}
		}
	}

	/**
	 * Setups and executes the history scrubber based on the configured
	 * {@link HistoryScrubber#_scrubFreguency frequency}
	 */
	public void start() {
		synchronized (_executorLock) {
			// The frequency is re-read on every start when a Configuration is present, which is
			// how restarts pick up new values.
			long scrubFrequency = _config == null ? _scrubFreguency
					: _config.getLong(_scrubFreguencyProperty);
			_executor = ThreadUtil.createScheduledThreadPoolExecutor(
					HistoryScrubber.class.getSimpleName(), 1);
			// Pending delayed runs are discarded on shutdown rather than executed.
			_executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
			// An initial delay of 0 scrubs immediately. scheduleAtFixedRate rejects a period of
			// zero or less.
			_executor.scheduleAtFixedRate(new Scrubber(), 0, scrubFrequency,
					TimeUnit.MILLISECONDS);

			_logger.info("Started history scrubber to scrub every ["
					+ scrubFrequency + "ms]");
			// Cleared last so a later property change is not ignored as shut down.
			_shutdown.set(false);
		}
	}

	/**
	 * Add a new store to be scrubbed by the history scrubber.
	 * <p>Stores will be scrubbed if they are older than the defined age, identified by the key prefix 
	 * and restricted to the maximum allowed number of elements</p>
	 * Any target previously added with the same {@code key} is replaced
	 * 
	 * @param key - the unique identifier of this entity
	 * @param store
	 *            the target store to be scrubbed
	 * @param keyPrefix
	 *            - restrictions on the store key name
	 * @param olderThan - restricts entries that have not been updated within the last defined time window (ms)
	 * @param maxEntries - restricts the maximum number of elements within the specified key prefix     
	 */
	public void addStore(String key, ILQEDatabaseConfiguration store, String keyPrefix, long olderThan, int maxEntries) {
		
		if (store == null) {
			throw new IllegalArgumentException("config must not be null");
		}

		final ScrubTarget target = new ScrubTarget(key, store, keyPrefix, olderThan, maxEntries);
		
		// Set.add keeps an existing equal element. Targets are equal by key alone, so the old one
		// must be removed for the new limits to apply. The key must be non-null, because hashCode
		// dereferences it.
		_targets.remove(target); // remove the old version
		_targets.add(target);
	}

	/**
	 * Shutdown the history scrubber
	 * 
	 * @throws InterruptedException
	 *             if a thread is interrupted while waiting for the history
	 *             scrubber to shutdown
	 */
	public void shutdown() throws InterruptedException {
		synchronized (_executorLock) {
			// Marks the scrubber shut down even when it was never started.
			_shutdown.compareAndSet(false, true);
			if (_executor != null) {
				ThreadUtil.shutdownExecutor(_executor, 2, 300,
						"history scrubber executor");
				_logger.info("History scrubber is shutdown");
			}
		}
	}

	private class ScrubTarget {
		public final String key;
		ILQEDatabaseConfiguration _targetStore;
		String _keyLike;
		long _olderThan;
		int _maxItems;
		
		public ScrubTarget(String key, ILQEDatabaseConfiguration targetStore, String keyLike, long olderThan, int maxItems){
			this.key = key;
			_targetStore = targetStore;
			_keyLike = keyLike;
			_olderThan = olderThan;
			_maxItems = maxItems;
		}

		@Override
		public boolean equals(Object obj) {
			// Equality and hash depend only on key, so store, prefix and limits do not affect
			// identity.
			return (obj instanceof ScrubTarget) && key.equals(((ScrubTarget) obj).key) ;
		}
		
		@Override
		public int hashCode(){
			int hash = 0x01;
			hash = hash * 0x1f + key.hashCode();
			return hash;
		}
		
	}
	
	/**
	 * Scrubs the configured {@code _targetStore} of all elements that exceed the configured {@code _olderThan} and/or {@code _maxItems} restrictions.
	 *  
	 */
	private class Scrubber implements Runnable {
		
		@Override
		public void run() {
			
			try {

				if (_logger.isDebugEnabled()) {
					_logger.debug("Starting scrubbing cycle");
				}
				
				final Iterator<ScrubTarget> it = _targets.iterator();
				// Shutdown is checked between targets, so the target already being cleared
				// finishes first.
				while (!_shutdown.get() && it.hasNext()) {
					
					ScrubTarget target = it.next();
				
					// A null prefix is replaced by "%", so clearProperties always receives a
					// pattern.
					final String keyLike = target._keyLike == null ? "%" : target._keyLike;
					if (_logger.isDebugEnabled()) {
						_logger.debug("Starting scrubbing of " + keyLike + " like data from " + target._targetStore.toString());
					}

					/*
					 * Entries last updated before this cutoff are cleared
					 */
					final long currentTime = System.currentTimeMillis();
					
					// With olderThan 86400000 the cutoff is one day before the current time.
					final Timestamp ts = new Timestamp(currentTime - target._olderThan);

					try {
						target._targetStore.clearProperties(keyLike, ts);

						// -1 disables the count limit. The count-based clear is passed olderThan
						// itself, not the cutoff timestamp.
						if (target._maxItems != -1) {
							target._targetStore.clearProperties(keyLike,
									target._maxItems, target._olderThan);
						}
						 
					} catch (Exception e) {
						// A failing target is logged and the loop moves on to the next one.
						_logger.error(
								"History scrubber encountered an error during scrubbing of "
										+ keyLike + " data from " + target._targetStore.toString()
										+ ". Will retry on next scrubbing cycle",
								e);
					}
				}

				if (_logger.isDebugEnabled()) {
					_logger.debug("Exiting scrubbing cycle");
				}

			} catch (Throwable e) {
				// Catching Throwable keeps run() from throwing, which would cancel all later runs
				// of a fixed-rate task.
				_logger.error("History scrubber encountered an error. Will retry on next scrubbing cycle", e);
			}
		}
	}
}
