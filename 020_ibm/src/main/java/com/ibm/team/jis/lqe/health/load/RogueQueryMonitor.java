/*
 * Periodically scans the temporary store for the running-query entries recorded for one node and
 * flags each query whose age has reached the SPARQL timeout plus the rogue-query allowance. Each
 * flagged query is logged and pushed as a rogueEvt health metric. When the rogue-restart setting
 * is on, the thread of each flagged query that recorded one is aborted and that query's entries
 * are deleted from the store. The scheduler must call createNewRunnable before any pass runs,
 * because that is where the task controller used for checkpoints is captured.
 */
package com.ibm.team.jis.lqe.health.load;

import com.hp.hpl.jena.sparql.engine.iterator.QueryIteratorBase;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.TempStoreId;
import com.ibm.team.integration.lqe.lib.utils.LqeJsonObject;
import com.ibm.team.integration.lqe.lib.utils.service.FixedIntervalService;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;
import com.ibm.team.jis.lqe.config.pojo.RunningQueryKey;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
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
	 * Not final because updateQueryConfig replaces it between passes.
	 */
	private IQueryConfig queryConfig;

	private final String nodeId;

	/**
	 * Set only by createNewRunnable; run refuses to start while it is still null.
	 */
	private ITaskController taskController;

	public RogueQueryMonitor(IDispatcher<HealthMetric> metrics, int repeatInterval, TimeUnit timeUnit, IQueryConfig queryConfig, String nodeId, IKeyValueStore<TempStoreId> store) {
		super(RogueQueryMonitor.class.getSimpleName(), repeatInterval, timeUnit);
		if (metrics == null) {
			throw new IllegalArgumentException("Argument metrics must not be null"); //$NON-NLS-1$
		}

		if (store == null) {
			throw new IllegalArgumentException("Argument store must not be null"); //$NON-NLS-1$
		}

		if (queryConfig == null) {
			throw new IllegalArgumentException("Argument queryConfig must not be null"); //$NON-NLS-1$
		}

		if (nodeId == null || nodeId.isEmpty()) {
			throw new IllegalArgumentException("Argument nodeId must not be null or empty"); //$NON-NLS-1$
		}

		this.metrics = metrics;
		this.store = store;
		this.queryConfig = queryConfig;
		this.nodeId = nodeId;

	}

	/**
	 * Synchronized with run, so a new config never lands partway through a pass and both config
	 * reads in one pass see the same object.
	 */
	public synchronized void updateQueryConfig(IQueryConfig config) {
		this.queryConfig = config;
	}

	@Override
	protected Runnable createNewRunnable(ITaskController taskController) {
		// Kept on the monitor rather than handed to Monitor, so run depends on this call having
		// happened first.
		this.taskController = taskController;
		return new Monitor(this);
	}

	/**
	 * Delegates to the outer run so each scheduled pass holds the outer instance's lock.
	 */
	private static class Monitor implements Runnable {

		private final RogueQueryMonitor lm;

		private Monitor(RogueQueryMonitor lm) {
			this.lm = lm;
		}

		@Override
		public void run() {
			lm.run();
		}
	}

	public synchronized void run() {

		if (this.taskController == null) {
			throw new IllegalStateException();
		}

		try {

			// Lets an abort end the pass before the store is read; the abort exception is
			// swallowed below.
			this.taskController.checkpoint();

			// The query-hash slot of the key holds '%', and that string is the pattern passed to
			// find for this node's entries.
			List<KeyValuePair> kvps = this.store.find(new RunningQueryKey(this.nodeId, "%").toString(), null,
					null);

			if (kvps.isEmpty()) {
				return;
			}

			logger.debug(MessageFormat.format(
					"Found {0} running queries to check.",
					kvps.size()));

			// Timeout plus allowance, taken as seconds and turned into milliseconds: a timeout of
			// 60 and a limit of 30 give 90000 ms.
			long rogueTime = (this.queryConfig.get(IQueryConfig.LQE_SPARQL_QUERY_TIMEOUT).intValue() +
					this.queryConfig.get(IQueryConfig.LQE_ROGUE_QUERY_LIMIT).intValue()) * 1000;

			long now = System.currentTimeMillis();

			@SuppressWarnings("boxing")
			Set<JSONObject> rogueQueries = new HashSet<JSONObject>(kvps.size());

			for (KeyValuePair kvp : kvps) {

				this.taskController.checkpoint();

				// Each stored value is JSON; an entry without startTime is skipped and never
				// counts as rogue.
				JSONObject data = new LqeJsonObject(new ByteArrayInputStream(kvp.value));
				if (data.containsKey("startTime")) {
					long start = data.getLong("startTime");
					logger.debug(MessageFormat.format(
							"Checking query that started at {0}.",
							DateFormat.getDateTimeInstance().format(new Date(start))));
					logger.debug(MessageFormat.format(
							"Start: {0}, Cutoff: {1}, Now: {2}", start, start + rogueTime, now));
					// The cutoff is inclusive: with rogueTime 90000, a query started at 1000 is
					// flagged once now reaches 91000.
					if (now >= start + rogueTime) {
						logger.debug("Found rogue query");
						DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
						String uuid = RunningQueryKey.fromKey(kvp.key).getQueryHash();
						logger.warn(MessageFormat.format(Messages.getServerString("RogueQueryMonitor.rogue"), //$NON-NLS-1$
								df.format(new Date(start)),
								DurationFormatUtils.formatDurationWords(now - start, true, true),
								data.getString("query"), //$NON-NLS-1$
								uuid));
						// The pushed payload carries endTime and status. While the entry stays in
						// the store, the same query is reported again on each later pass.
						data.put("endTime", now); //$NON-NLS-1$
						data.put("status", "warnings"); //$NON-NLS-1$ //$NON-NLS-2$
						this.metrics.push(new HealthMetric(HealthMetricType.rogueEvt, data.toString(false), System.currentTimeMillis()));
						// uuid is added after the push, so it is not in the metric payload but is
						// available for cleanup below.
						data.put("uuid", uuid);
						rogueQueries.add(data);
					}
				}
			}

			if (!rogueQueries.isEmpty()) {
				if (this.queryConfig.get(IQueryConfig.LQE_ROGUE_QUERY_RESTART)) {
					for (JSONObject metric : rogueQueries) {
						// A missing threadId defaults to 0, so such a query is not aborted and its
						// store entry is left in place.
						Long threadId = metric.optLong("threadId", 0l); //$NON-NLS-1$
						if (threadId > 0) {
							QueryIteratorBase.lqeAbortThread(threadId);
							String uuid = metric.optString("uuid"); //$NON-NLS-1$
							// clear stats from kvstore
							this.store.deleteAll(new RunningQueryKey(this.nodeId, uuid).toString(), 0);
							logger.info(MessageFormat.format(Messages.getServerString("RogueQueryMonitor.cancelled"), uuid)); //$NON-NLS-1$
						}
					}
				}
			}
		} catch (KeyValueStoreException e) {
			logger.error(Messages.getServerString("RogueQueryMonitor.err"), e); //$NON-NLS-1$
		} catch (JSONException e) {
			logger.error(Messages.getServerString("RogueQueryMonitor.err"), e); //$NON-NLS-1$
		} catch (TaskAbortedException | InterruptedException e) {
			// task being terminated
		} catch (Throwable e) {
			// Any other failure ends the pass with only a debug-level log entry.
			logger.debug("", e);
		}
	}
}
