/*
 * Watches this node's running queries on a fixed schedule and reports those that run far past
 * their limit. Each pass reads the running-query entries for nodeId from the temp store. It
 * computes one cutoff from the query config and compares it with each entry's startTime. For each
 * entry past the cutoff it logs a warning and pushes a rogueEvt health metric. The service must
 * call createNewRunnable before run, because that call supplies the task controller. run and
 * updateQueryConfig share the monitor's lock.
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

	private final static Log logger = LogFactory.getLog(RogueQueryMonitor.class);

	private final IDispatcher<HealthMetric> metrics;
	private final IKeyValueStore<TempStoreId> store;
	/**
	 * Not final so updateQueryConfig can replace it; run reads it under the same lock, so a pass
	 * never sees a config change partway through.
	 */
	private IQueryConfig queryConfig;
	private String nodeId;
	/**
	 * Set only by createNewRunnable; run throws IllegalStateException while it is still null.
	 */
	private ITaskController taskController;

	/**
	 * @param metrics health metrics destination (must not be null)
	 * @param repeatInterval
	 * @param timeUnit
	 * @param store
	 */
	public RogueQueryMonitor(IDispatcher<HealthMetric> metrics, int repeatInterval, TimeUnit timeUnit, IQueryConfig queryConfig, String nodeId, IKeyValueStore<TempStoreId> store) {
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
	 * Takes the monitor's lock, so a swap waits for any pass in progress to finish and takes
	 * effect on the next pass.
	 */
	public synchronized void updateQueryConfig(IQueryConfig config) {
		queryConfig = config;
	}

	@Override
	protected Runnable createNewRunnable(ITaskController taskController) {
		this.taskController = taskController;
		return new Monitor(this);
	}

	/**
	 * Runnable handed to the scheduling service; it only forwards to the outer run, so the scan
	 * logic and its lock stay on the monitor.
	 */
	private static class Monitor implements Runnable {
		private final RogueQueryMonitor rogueQueryMonitor;

		private Monitor(RogueQueryMonitor rogueQueryMonitor) {
			this.rogueQueryMonitor = rogueQueryMonitor;
		}

		@Override
		public void run() {
			rogueQueryMonitor.run();
		}
	}

	public synchronized void run() {
		if (taskController == null) {
			throw new IllegalStateException();
		}

		try {
			taskController.checkpoint();

			// Looks up entries by a RunningQueryKey built from this node's id and "%"; an empty
			// result ends the pass without computing a cutoff.
			List<KeyValuePair> kvps = store.find(new RunningQueryKey(nodeId, "%").toString(), null, null);

			if (kvps.isEmpty()) { // Nothing running now
				return;
			}

			logger.debug(MessageFormat.format("Found {0} running queries to check.", kvps.size()));
			// Timeout plus rogue limit, both taken as seconds and turned into ms. A timeout of 60
			// and a limit of 240 give 300,000 ms, so a query started at T is flagged once now
			// reaches T + 300,000.
			final long rogueTime = (queryConfig.get(IQueryConfig.LQE_SPARQL_QUERY_TIMEOUT) +
										queryConfig.get(IQueryConfig.LQE_ROGUE_QUERY_LIMIT)) * 1000; // convert to ms
			// One reading of the clock for the whole pass, so every entry is measured against the
			// same instant.
			final long now = System.currentTimeMillis();
			for (KeyValuePair kvp : kvps) {
				// Checked per entry so an abort stops the scan between entries rather than after
				// all of them.
				taskController.checkpoint();

				JSONObject data = new JSONObject(new ByteArrayInputStream(kvp.value));
				// An entry without a start time cannot be aged, so it is skipped instead of
				// failing the pass.
				if (!data.containsKey("startTime")) {
					continue;
				}
				long start = data.getLong("startTime");

				logger.debug(MessageFormat.format("Checking query that started at {0}.", DateFormat.getDateTimeInstance().format(new Date(start))));
				logger.debug(MessageFormat.format("Start: {0}, Cutoff: {1}, Now: {2}", start, (start + rogueTime), now));
				if (now >= start + rogueTime) { // We've run too long!!!!
					logger.debug("Found rogue query");
					DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
					logger.warn(MessageFormat.format(Messages.getServerString("RogueQueryMonitor.rogue"),
											df.format(new Date(start)),
											DurationFormatUtils.formatDurationWords(now - start, true, true),
											data.getString("query")));
					// Changes only the parsed copy that goes into the metric; the stored entry is
					// not rewritten here.
					data.put("endTime", now);
					data.put("status", "warnings");
					metrics.push(new HealthMetric(HealthMetricType.rogueEvt, data.toString(false),
									Long.valueOf(System.currentTimeMillis())));
				}
			}
		} catch (KeyValueStoreException | JSONException e) {
			// A store or JSON error ends the whole pass, so entries after the bad one are left for
			// the next interval.
			logger.error(Messages.getServerString("RogueQueryMonitor.err"), e);
		} catch (TaskAbortedException | InterruptedException e) {
			// THIS IS SORT OF EXPECTED
		} catch (Throwable e) {
			// Any other failure is logged only at debug level and ends the pass.
			logger.debug("", e);
		}
	}
}
