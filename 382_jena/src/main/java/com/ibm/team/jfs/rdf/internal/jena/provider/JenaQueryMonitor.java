/*
 * Runs a background watchdog that, every 500 ms, scans the queries of each registered index
 * monitor and sorts them by elapsed time against a per-query user timeout, a configured abort
 * timeout and a warning threshold. Queries that pass none of these but whose actual execution time
 * exceeds the overtaking limit are collected and reset early. Index monitors are added and removed
 * through registerIndex and deRegisterIndex, which share the map's lock with the scan in run. The
 * two thresholds are read from configuration at construction and again every 20 passes, with
 * changes logged. The loop ends on its next pass after finish is called.
 */
package com.ibm.team.jfs.rdf.internal.jena.provider;

import com.ibm.team.jfs.rdf.internal.jena.JenaRdfService;
import com.ibm.team.jfs.rdf.internal.jena.nls.Messages;
import com.ibm.team.jfs.rdf.internal.jena.provider.JenaIndexQueryMonitor.DynamicLevel;
import com.ibm.team.jfs.rdf.internal.jena.provider.JenaIndexQueryMonitor.QueryOperation;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.counters.ICounterService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public final class JenaQueryMonitor implements IJenaQueryMonitor {

	/**
	 * Checked at the top of every loop pass in run; once set, the loop exits instead of scanning
	 * again.
	 */
	private boolean finish = false;
	/**
	 * Keyed by index number; every access synchronizes on this map itself.
	 */
	private final Map<Integer,JenaIndexQueryMonitor> queriesForIndex
		= new HashMap<Integer,JenaIndexQueryMonitor>();
	protected final JenaRdfService.ConfigurationPropertyReader configurationPropertyReader;
	protected final Log log;
	/**
	 * Stays -1 until readProperties runs; a negative value turns the matching check off, because
	 * every comparison first requires the value to be at least 0.
	 */
	protected long warningTimeout = -1;
	protected long abortTimeout = -1;
	protected final ICounterService counterService;
	protected final boolean advancedLocking;
	/**
	 * Both limits are -1 when advanced locking is disabled, which switches off the early-reset
	 * branch, since that branch needs a limit of at least 0.
	 */
	protected final int maxNumberOfParallelOvertakingQueries;
	protected final int maxOvertakingExecutionTime;

	/**
	 * Sleep between scans in milliseconds; with the re-read every 20 passes, thresholds refresh
	 * about every 20 × 500 = 10000 ms plus scan time.
	 */
	public static final int HEART_BEAT = 500;
	public static final int MAX_OVERTAKING_EXEC_TIME_DEFAULT = 1000;
	public static final int MAX_PARALLEL_OVERTAKING_QUERIES_DEFAULT = 5;

	public JenaQueryMonitor(final Log log, final JenaRdfService.ConfigurationPropertyReader configurationPropertyReader,
			final ICounterService counterService)
	{
		if (!JenaRdfService.inVanillaTdb()) {
			throw new RuntimeException("Binding error. The simplified jena query monitor should be used");
		}
		// Boolean.getBoolean is true only when the system property equals "true", so advanced
		// locking stays on unless it is explicitly disabled.
		this.advancedLocking = !Boolean.getBoolean("jfs.disable.advanced.locking");
		if (advancedLocking) {
			// Integer.getInteger falls back to the default when the property is absent or not a
			// valid integer.
			this.maxNumberOfParallelOvertakingQueries = Integer.getInteger("jfs.locking.max.parallel", MAX_PARALLEL_OVERTAKING_QUERIES_DEFAULT);
			this.maxOvertakingExecutionTime = Integer.getInteger("jfs.locking.max.threshold", MAX_OVERTAKING_EXEC_TIME_DEFAULT);
		} else {
			this.maxNumberOfParallelOvertakingQueries = -1;
			this.maxOvertakingExecutionTime = -1;
		}
		if (!advancedLocking) {
			log.warn(Messages.getServerString("JenaQueryMonitor.AdvancedLockingDisabled"));
		}
		// Only values that differ from the defaults are logged; -1 means disabled and is skipped.
		if (maxNumberOfParallelOvertakingQueries > -1 && maxNumberOfParallelOvertakingQueries != MAX_PARALLEL_OVERTAKING_QUERIES_DEFAULT) {
			log.info(NLS.bind(Messages.getServerString("JenaQueryMonitor.AdvancedLockingNumberOfParallelOvertakingQueries"), maxNumberOfParallelOvertakingQueries));
		}
		if (maxOvertakingExecutionTime > -1 && maxOvertakingExecutionTime != MAX_OVERTAKING_EXEC_TIME_DEFAULT) {
			log.info(NLS.bind(Messages.getServerString("JenaQueryMonitor.AdvancedLockingOvertakingExecutionTime"), maxOvertakingExecutionTime));
		}
		this.log = log;
		this.configurationPropertyReader = configurationPropertyReader;
		this.counterService = counterService;
		// Passes false because both thresholds start at -1, so a logged read would report them as
		// changed from deactivated.
		readProperties(false);
	}

	/**
	 * Runs under the lock of the index's query map. For each query, the first matching branch
	 * wins: user timeout, then abort timeout, then warning, then early reset. Early-reset
	 * candidates are only added to the caller's list, not reset here.
	 */
	private void checkForLongRunningQueries(final JenaIndexQueryMonitor indexQueryMonitor, final List<QueryOperation> earlyResetQueries)
	{
		final Map<UUID,QueryOperation> queries = indexQueryMonitor.getQueries();
		synchronized (queries) {
			for (final Map.Entry<UUID,QueryOperation> query : queries.entrySet()) {
				final QueryOperation queryOperation = query.getValue();
				// While abort is enabled on the index, every query is actively aborted and its
				// timing is not checked.
				if (indexQueryMonitor.isAbortEnabled()) {
					queryOperation.activeAbort();
					continue;
				}
				final UUID queryId = query.getKey();
				final long executionTime = System.currentTimeMillis()-queryOperation.getStartTime();
				final Long timeOut = queryOperation.getQueryContext().getTimeOut();
				final boolean userTimeOut = timeOut!=null;
				final long userTimeOutValue = userTimeOut ? timeOut.longValue() : 0l;
				final long startExecTime = queryOperation.getActualExecutionTime();
				// Time since actual execution began, or -1 when no execution start is recorded (a
				// negative value), which keeps the query out of the early-reset branch.
				final long actualExecutionTime = startExecTime<0 ? -1 : System.currentTimeMillis() - startExecTime;
				// A user timeout replaces the abort timeout. With a user timeout of 5000 and an
				// abort timeout of 3000, a query at 4000 ms is not hard-timed-out.
				if (userTimeOut && userTimeOutValue>=0l && executionTime>=userTimeOutValue) {
					// The message is produced only once per query, but userTimeout is called again
					// on every pass while the condition holds.
					if (!queryOperation.isUserTimedOut()) {
						indexQueryMonitor.produceDynamicMessage(DynamicLevel.USER_TIME_OUT, queryId, queryOperation, userTimeOutValue);
					}
					queryOperation.userTimeout();
				} else if (!userTimeOut && abortTimeout>=0l && executionTime>=abortTimeout) {
					if (!queryOperation.isHardTimedOut()) {
						indexQueryMonitor.produceDynamicMessage(DynamicLevel.HARD_TIME_OUT, queryId, queryOperation, abortTimeout);
					}
					queryOperation.hardTimeout();
				} else if (warningTimeout>=0l && executionTime >= warningTimeout) {
					if (!queryOperation.hasBeenWarned()) {
						indexQueryMonitor.produceDynamicMessage(DynamicLevel.THRESHOLD_WARNING, queryId, queryOperation, warningTimeout);
						// The query is recorded as long-running only together with its first
						// warning.
						indexQueryMonitor.addLongRunningQuery(queryId);
					}
					queryOperation.longExecutionWarn();
				} else if (
					    this.maxOvertakingExecutionTime>=0 && actualExecutionTime>=0 && actualExecutionTime>this.maxOvertakingExecutionTime
					    && !queryOperation.isReset()) {
					    earlyResetQueries.add(queryOperation);
				}
			}
		}
	}

	@Override
	public void deRegisterIndex(final int indexNumber) {
		synchronized (queriesForIndex) {
			queriesForIndex.remove(indexNumber);
		}
	}

	@Override
	public void finish() {
		finish = true;
	}

	/**
	 * Each property is read in its own try block. A failed read leaves that field at its previous
	 * value and does not stop the other read.
	 */
	private void readProperties(final boolean logChanges) {
		try {
			final long previousWarningThreshold = warningTimeout;
			warningTimeout = configurationPropertyReader.getLongConfigProperty("jena.query.log.time.threshold"); //$NON-NLS-1$
			if (warningTimeout!=previousWarningThreshold && logChanges) {
				// Logs one of three cases. A change between two negative values is not logged.
				if (warningTimeout>=0l && previousWarningThreshold>=0l) {
					log.info(NLS.bind(Messages.getServerString("JenaQueryMonitor.WarningTimeoutThresholdChanged"), previousWarningThreshold, warningTimeout));
				} else if (warningTimeout < 0l) {
					log.info(NLS.bind(Messages.getServerString("JenaQueryMonitor.WarningTimeoutThresholdChangedToDeactivated"), previousWarningThreshold));
				} else if (previousWarningThreshold < 0l) {
					log.info(NLS.bind(Messages.getServerString("JenaQueryMonitor.WarningTimeoutThresholdChangedFromDeactivated"), warningTimeout));
				}
			}
		} catch (final Exception e) {
			log.error(Messages.getServerString("JenaQueryMonitor.WarningTimeoutThresholdChangeError"), e); //$NON-NLS-1$
		}
		try {
			final long previousHardTimeout = abortTimeout;
			abortTimeout = configurationPropertyReader.getLongConfigProperty("jena.query.abort.timeout");
			if (abortTimeout!=previousHardTimeout && logChanges) {
				if (abortTimeout>=0l && previousHardTimeout>=0l) {
					log.info(NLS.bind(Messages.getServerString("JenaQueryMonitor.HardTimeoutThresholdChanged"), previousHardTimeout, abortTimeout));
				} else if (abortTimeout < 0l) {
					log.info(NLS.bind(Messages.getServerString("JenaQueryMonitor.HardTimeoutThresholdChangedToDeactivated"), previousHardTimeout));
				} else if (previousHardTimeout < 0l) {
					log.info(NLS.bind(Messages.getServerString("JenaQueryMonitor.HardTimeoutThresholdChangedFromDeactivated"), abortTimeout));
				}
			}
		} catch (final Exception e) {
			log.error(Messages.getServerString("JenaQueryMonitor.HardTimeoutThresholdChangeError"), e); //$NON-NLS-1$
		}
	}

	@Override
	public IJenaIndexQueryMonitor registerIndex(final int indexNumber, final String name) {
		synchronized (queriesForIndex) {
			JenaIndexQueryMonitor indexQueryMonitor = queriesForIndex.get(indexNumber);
			// A repeated registration keeps and returns the existing monitor; the new name is
			// ignored.
			if (indexQueryMonitor != null) {
				this.log.warn(Messages.getServerString("JenaQueryMonitor.IndexRegistersMoreThanOnce"));
			} else {
				indexQueryMonitor = new JenaIndexQueryMonitor(indexNumber, name, this);
				this.queriesForIndex.put(indexNumber, indexQueryMonitor);
			}
			return indexQueryMonitor;
		}
	}

	@Override
	public void run() {
		// Incremented in the finally block, so the first re-read happens on the 21st pass, and
		// failing passes still count.
		int iterationCount = 0;
		// Shared across indices and emptied after each index, so each scan starts with an empty
		// list.
		final List<QueryOperation> earlyResetQueries = new ArrayList<>();
		while(true) {
			if (finish) break;
			try {
				if (iterationCount == 20) {
					readProperties(true);
					iterationCount = 0;
				}
				synchronized (queriesForIndex) {
					for (final Map.Entry<Integer,JenaIndexQueryMonitor> queriesForIndexEntry : queriesForIndex.entrySet()) {
					   checkForLongRunningQueries(queriesForIndexEntry.getValue(), earlyResetQueries);
					   final Iterator<QueryOperation> iterator = earlyResetQueries.iterator();
					   while (iterator.hasNext()) {
						   final QueryOperation queryOperation = iterator.next();
						   // earlyReset runs outside the query map's lock but still inside the
						   // lock on queriesForIndex.
						   queryOperation.earlyReset();
						   iterator.remove();
					   }
					}
				}
				Thread.sleep(HEART_BEAT);
			} catch (final InterruptedException e) {
			} catch (final Exception e) {
				log.error(Messages.getServerString("JenaQueryMonitor.QueryMonitorLoopError"), e); //$NON-NLS-1$
			} finally {
				iterationCount++;
			}
		}
	}
}
