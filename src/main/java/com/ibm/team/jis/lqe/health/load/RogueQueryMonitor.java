/*
 * Scans the key-value store on a fixed interval for this node's running-query records and reports
 * each one that has run past the query timeout plus the rogue limit. The service calls
 * createNewRunnable, which stores the task controller; the returned Monitor calls run on each
 * tick. Every overdue record gets a localized warning log and a rogueEvt health metric on the
 * dispatcher, carrying the record's JSON plus endTime and status. run and updateQueryConfig are
 * synchronized, so a config swap never lands in the middle of a scan.
 */
package com.ibm.team.jis.lqe.health.load;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.TempStoreId;
import com.ibm.team.integration.lqe.lib.utils.service.FixedIntervalService;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;
import com.ibm.team.jis.lqe.config.pojo.RunningQueryKey;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public final class RogueQueryMonitor extends FixedIntervalService {

	private static final Log logger = LogFactory.getLog(RogueQueryMonitor.class);

	
	private final IDispatcher<HealthMetric> metrics;
	private final IKeyValueStore<TempStoreId> store;	
	/**
	 * Can be replaced through updateQueryConfig. Its timeout and rogue limit are read once at the
	 * start of each scan.
	 */
	private IQueryConfig queryConfig;	
	private String nodeId;	
	/**
	 * Stays null until createNewRunnable runs, and run throws IllegalStateException while it is
	 * null.
	 */
	private ITaskController taskController;
	
	public RogueQueryMonitor(IDispatcher<HealthMetric> metrics, int repeatInterval, 
			TimeUnit timeUnit,
			IQueryConfig queryConfig,
			String nodeId,
			IKeyValueStore<TempStoreId> store) {		
		super(RogueQueryMonitor.class.getSimpleName(), repeatInterval, timeUnit);
		if (metrics == null) {
			throw new IllegalArgumentException("Argument metrics must not be null");
		}
		if (store == null) {
			throw new IllegalArgumentException("Argument store must not be null");
		}
		if (queryConfig == null) {
			throw new IllegalArgumentException("Argument queryConfig must not be null");
		}
		if (nodeId == null || nodeId.isEmpty()) {
			throw new IllegalArgumentException("Argument nodeId must not be null or empty");
		}
		this.metrics = metrics;
		this.store = store;
		this.queryConfig = queryConfig;
		this.nodeId = nodeId;
	}
	
	/**
	 * @param queryConfig the queryConfig to set
	 */
	public synchronized void updateQueryConfig(IQueryConfig queryConfig) {
		this.queryConfig = queryConfig;
	}

	/**
	 * Must be called before run, because it stores the controller whose checkpoints let the
	 * service abort a scan.
	 */
	protected Runnable createNewRunnable(ITaskController taskController) {
		this.taskController = taskController;
		return new Monitor(this);
	}
	
	/**
	 * Holds the monitor and calls its synchronized run, so each tick takes the monitor's lock.
	 */
	private static class Monitor implements Runnable {
		private final RogueQueryMonitor queryMonitor;
		private Monitor(RogueQueryMonitor queryMonitor) {
			this.queryMonitor = queryMonitor;
		}
		@Override
		public void run() {
			this.queryMonitor.run();
		}
	}
	
	public synchronized void run() {
		if (this.taskController == null) {
			throw new IllegalStateException();
		}
		try {
			this.taskController.checkpoint();
			// Builds a RunningQueryKey for this node with "%" as its second part and asks the
			// store for the matching entries.
			List<KeyValuePair> kvps = this.store.find(new RunningQueryKey(this.nodeId, "%").toString(), null, null); //$NON-NLS-1$
			if (kvps.isEmpty()) {
				return;
			}
			// Both settings are cast to Integer; any other value type throws ClassCastException,
			// which ends up in the Throwable catch. Example: timeout 60 and limit 240 give (60 +
			// 240) * 1000 = 300000 ms.
			logger.debug(MessageFormat.format("Found {0} running queries to check.", kvps.size())); //$NON-NLS-1$
			// query timeout plus rogue limit, converted from seconds to milliseconds
			long rogueTime = (((Integer)this.queryConfig.get(IQueryConfig.LQE_SPARQL_QUERY_TIMEOUT)).intValue() + 
					((Integer)this.queryConfig.get(IQueryConfig.LQE_ROGUE_QUERY_LIMIT)).intValue()) * 1000;
			// Takes one "now" for the whole pass, so every record is judged against the same
			// instant.
			long now = System.currentTimeMillis();
			for (KeyValuePair kvp : kvps) {
				// Checks for abort before each record, so a long list can be stopped part way
				// through.
				this.taskController.checkpoint();
				JSONObject data = new JSONObject(new ByteArrayInputStream(kvp.value));
				// Records without a start time cannot be timed and are skipped.
				if (!data.containsKey("startTime")) { //$NON-NLS-1$
					continue;
				}
				long start = data.getLong("startTime"); //$NON-NLS-1$
				logger.debug(MessageFormat.format("Checking query that started at {0}.", DateFormat.getDateTimeInstance().format(new Date(start)))); //$NON-NLS-1$
				logger.debug(MessageFormat.format("Start: {0}, Cutoff: {1}, Now: {2}", start, start + rogueTime, now)); //$NON-NLS-1$
				// The comparison is inclusive. With start 1000000, rogueTime 300000 and now
				// 1300000, the query counts as rogue. Nothing here removes the record, so it is
				// reported again on every later pass while it stays in the store.
				if (now >= start + rogueTime) {
					logger.debug("Found rogue query");					
					DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
					logger.warn(MessageFormat.format(
							Messages.getServerString("RogueQueryMonitor.rogue"), //$NON-NLS-1$
							df.format(new Date(start)),
							DurationFormatUtils.formatDurationWords(now - start, true, true),
							data.getString("query") //$NON-NLS-1$
							));
					// Sets endTime to the scan instant, so the formatter's end minus start equals
					// the time the query had run when it was caught.
					data.put("endTime", now); //$NON-NLS-1$
					data.put("status", "warnings"); //$NON-NLS-1$ //$NON-NLS-2$
					this.metrics.push(new HealthMetric(HealthMetricType.rogueEvt, data.toString(false), 
							Long.valueOf(System.currentTimeMillis())));
				}
			}
		} catch (KeyValueStoreException e) {
			// Store and JSON failures are logged as errors and end this pass; the next interval
			// tries again.
			logger.error(Messages.getServerString("RogueQueryMonitor.err"), e); //$NON-NLS-1$
		} catch (JSONException e) {
			logger.error(Messages.getServerString("RogueQueryMonitor.err"), e); //$NON-NLS-1$
		} catch (TaskAbortedException e) {			
		} catch (InterruptedException e) {			
		} catch (Throwable e) {		
			// Aborts and interrupts end the pass silently; any other failure is logged only at
			// debug level.
			logger.debug("", e); //$NON-NLS-1$
		}
	}

}
