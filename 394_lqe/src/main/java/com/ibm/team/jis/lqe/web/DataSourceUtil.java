/*
 * Assembles JSON responses that describe a data source's indexing state for the web layer, all
 * through static methods whose only shared state is the logger. getDataSourceStatusSummary reads
 * live status from an indexing-agent MXBean, looked up by an object name built from the data
 * source URL. getDataSourceStatusDetails wraps that summary and adds history, warnings and errors.
 * History comes from JSON strings in the metrics store, which getAggregatedChangeLogMetrics
 * buckets into fixed time blocks with the ChangeLogMetric holder and mergeMetrics.
 * getEditDataSourceArgs draws instead on servlet-context attributes, the description and the state
 * to fill an edit form.
 */
package com.ibm.team.jis.lqe.web;

import com.ibm.team.jis.lqe.config.IOperation;
import com.ibm.team.jis.lqe.config.IResourceError;
import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.ITRSState;
import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.espresso.IIndexer;
import com.ibm.team.jis.lqe.espresso.metrics.DataSourceStatus;
import com.ibm.team.jis.lqe.espresso.metrics.IDataSourceStatus;
import com.ibm.team.jis.lqe.espresso.metrics.IIndexingAgentMetricsMXBean;
import com.ibm.team.jis.lqe.metrics.IMetricsStore;
import com.ibm.team.jis.lqe.resource.json.JSONArray;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.ErrorMessageHelper;
import com.ibm.team.jis.lqe.util.ObjectNameFactory;

import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataSourceUtil {

	private static final Log logger = LogFactory.getLog(DataSourceUtil.class);

	/**
	 * Returns label and url, plus the status fields the metrics bean reports when that bean is
	 * registered. trsDesc and trsState are checked first and raise IllegalArgumentException when
	 * null, and request and mbs must also be non-null.
	 */
	public static final JSONObject getDataSourceStatusSummary(ITRSDescription trsDesc, ITRSState trsState, boolean createLinks, HttpServletRequest request, MBeanServer mbs) {
		if (trsDesc == null || trsState == null) {
			throw new IllegalArgumentException("trsDesc and trsState must not be null");
		}

		JSONObject json = new JSONObject();

		// A failure reading label or url is only logged, so the method carries on with a partly
		// filled object.
		try {
			json.put("label", trsDesc.getLabel());
			json.put("url", trsDesc.getUrl());
		} catch (Exception e) {
			logger.warn("An exception occurred while fetching DataSource status", e);
		}

		// An absent timezone_offset stays null and is passed to the bean as null. A non-integer
		// value throws NumberFormatException out of this method, because the conversion sits
		// outside any try.
		String offset = request.getParameter("timezone_offset");
		Integer timezoneOffset = null;
		if (offset != null) {
			timezoneOffset = Integer.valueOf(offset);
		}

		ObjectName oname = ObjectNameFactory.objectNameForIndexingAgentMetrics(trsDesc.getUrl());
		// With no bean registered under that name, the result holds just label and url.
		if (mbs.isRegistered(oname)) {
			IIndexingAgentMetricsMXBean bean = JMX.newMXBeanProxy(mbs, oname, IIndexingAgentMetricsMXBean.class);
			// Throwable is caught below, so any failure in the proxied call, checked or not,
			// leaves the summary without status instead of failing the request.
			try {
				IDataSourceStatus status = bean.getStatus(createLinks, request.getContextPath(), request.getLocale().toString(), timezoneOffset);
				JSONObject statusJson = DataSourceStatus.toJson(status);
				if (logger.isDebugEnabled()) {
					logger.debug("getDataSourceStatusSummary(): status=" + statusJson);
				}
				json.putAll(statusJson);
			} catch (Throwable e) {
				logger.warn(MessageFormat.format("Unable to determine status of data source [{0}]", trsDesc.getUrl()), e);
			}
		}

		return json;
	}

	/**
	 * Combines the summary (built without links) with history, warnings and errors, in that order.
	 * An exception in any step is logged, and the object comes back with whatever keys were added
	 * before it.
	 */
	public static final JSONObject getDataSourceStatusDetails(ITRSDescription trsDesc, ITRSState trsState, IMetricsStore metricsStore, String graphType, String since, HttpServletRequest request, MBeanServer mbs) {
		if (trsDesc == null || trsState == null) {
			throw new IllegalArgumentException("trsDesc and trsState must not be null");
		}

		JSONObject json = new JSONObject();

		try {
			// Put the summary in.
			json.putAll(getDataSourceStatusSummary(trsDesc, trsState, false, request, mbs));

			// History
			json.put("history", getHistory(trsDesc.getUrl(), trsDesc.getLabel(), metricsStore, graphType, since));

			// Warnings
			json.put("warnings", getWarnings(trsState, trsDesc.getLabel(), request));

			// Errors
			json.put("errors", getErrors(trsState, trsDesc.getLabel(), request));

		} catch (Exception e) {
			logger.warn("An exception occurred while fetching DataSource status details", e);
		}

		return json;
	}

	/**
	 * Fills the edit form from three servlet-context attributes plus the description and state.
	 * The configuration attribute must be present, since getString is called on it
	 * unconditionally. A missing discovery helper makes isDiscoverable false, and a missing
	 * indexer makes both indexer flags false.
	 */
	public static final JSONObject getEditDataSourceArgs(ServletContext sc, ITRSDescription trsDesc, ITRSState trsState) throws IOException {
		JSONObject json = new JSONObject();

		// Configuration
		Configuration config = (Configuration) sc.getAttribute("lqe.configuration");

		// Discovery helper
		IDiscoveryHelper dh = ((IDiscoveryHelper) sc.getAttribute("lqe.discoveryHelper"));

		// Indexer
		IIndexer indexer = (IIndexer) sc.getAttribute("lqe.indexer");

		// Coverage map
		json.put("coverageMap", JlipUtil.getCoverageMap(sc));

		// Indexer status
		json.put("indexerAvailable", indexer != null && !indexer.isShutdown());
		// indexerPreparing is true while the indexer is terminating, independent of
		// indexerAvailable above, which turns false once it is shut down.
		json.put("indexerPreparing", indexer != null && indexer.isTerminating());

		// Is JLIP enabled?
		json.put("isJlipEnabled", "lqe.auth.type.jlipdelegated".equals(config.getString("lqe.authType")));

		// Is this a discovered data source?
		json.put("isDiscoverable", (dh == null ? false : dh.getTrsUrlTitleMap().containsKey(trsDesc.getUrl())));

		// Basic info
		json.put("dataSourceUrl", trsDesc.getUrl());
		json.put("dataSourceLabel", trsDesc.getLabel());

		// Authentication type and its properties; the consumer secret is masked
		Map<String, String> authProps = trsDesc.getAuthProperties();
		// Maps the stored auth-type onto form constants; an unrecognised or missing value leaves
		// authType out of the result.
		String authType = authProps.get("auth-type");
		if ("jlip-sso".equals(authType)) {
			json.put("authType", "JLIP_SSO");
		} else if ("jlip-proxy".equals(authType)) {
			json.put("authType", "JLIP_PROXY");
		} else if ("jts-preconfigured".equals(authType)) {
			json.put("authType", "JTS_PRECONFIGURED");
		} else if ("oauth10a".equals(authType)) {
			json.put("authType", "OAUTH");
		} else if ("noauth".equals(authType)) {
			json.put("authType", "NO_AUTH");
		}

		// OAuth properties are copied only for oauth10a and only when present. The secret's value
		// is never copied, only a fixed mask that shows a secret exists.
		if ("oauth10a".equals(authType)) {
			if (authProps.containsKey("oauth-consumer-key")) json.put("oauthConsumerKey", authProps.get("oauth-consumer-key"));
			if (authProps.containsKey("oauth-consumer-secret")) json.put("oauthConsumerSecret", "********");
			if (authProps.containsKey("oauth-request-token-url")) json.put("oauthRequestTokenUrl", authProps.get("oauth-request-token-url"));
			if (authProps.containsKey("oauth-user-authorization-url")) json.put("oauthUserAuthorizationUrl", authProps.get("oauth-user-authorization-url"));
			if (authProps.containsKey("oauth-access-token-url")) json.put("oauthAccessTokenUrl", authProps.get("oauth-access-token-url"));
		}

		// Indexing settings
		json.put("refreshRate", trsDesc.getRefreshRate());
		json.put("baseThreads", trsDesc.getMaxThreadsBase());
		json.put("changelogThreads", trsDesc.getMaxThreadsChangeLog());
		json.put("continueAfterSkipped", trsDesc.isContinueWithUpdate());
		json.put("isPaused", trsState.isPaused());

		// Reindex/remove?
		IOperation op = trsState.getRequestedOperation();
		// Turns the requested operation into at most one key. REINDEX, NOTSTARTED with no schedule
		// gives reindexInProgress true. REINDEX, SCHEDULED with schedule 5000 gives
		// reindexScheduled 5000. NOTSTARTED with a schedule reaches the second branch and reports
		// that schedule too. SCHEDULED without a schedule, or any other type or status, adds
		// nothing.
		if (op != null) {
			String type = op.getOperationType();
			String status = op.getOperationStatus();
			Long schedule = op.getScheduledTime();
			if ("REINDEX".equals(type)) {
				if ("INPROGRESS".equals(status) || ("NOTSTARTED".equals(status) && schedule == null)) {
					json.put("reindexInProgress", true);
				} else if ("NOTSTARTED".equals(status) || "SCHEDULED".equals(status) && schedule != null) {
					json.put("reindexScheduled", schedule);
				}
			} else if ("REMOVE".equals(type)) {
				if ("INPROGRESS".equals(status) || ("NOTSTARTED".equals(status) && schedule == null)) {
					json.put("removeInProgress", true);
				} else if ("NOTSTARTED".equals(status) || "SCHEDULED".equals(status) && schedule != null) {
					json.put("removeScheduled", schedule);
				}
			}
		}

		return json;
	}

	/**
	 * Returns the backup metric with the greatest endTime, or an empty object when none exists. On
	 * equal endTimes the first one seen wins, and entries with endTime 0 or below never replace
	 * the empty default. Unparsable entries are logged and skipped.
	 */
	public static final JSONObject getLatestBackupMetrics(IMetricsStore metricsStore) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("type", "backup");
		LinkedHashMap<String, Object> backupMetrics = metricsStore.getMetrics("metric", params);
		long latest = 0;
		JSONObject latestJson = new JSONObject();
		for (String key : backupMetrics.keySet()) {
			try {
				JSONObject metricJson = JSONObject.parse(new StringReader((String) backupMetrics.get(key)));
				long time = (Long) metricJson.get("endTime");
				if (time > latest) {
					latest = time;
					latestJson = metricJson;
				}
			} catch (IOException e) {
				logger.error("An exception occured while parsing backup metrics", e);
			}
		}
		return latestJson;
	}

	/**
	 * Parses every stored change-log entry for the data source into an array in the store's order,
	 * logging and skipping any that fail to parse.
	 */
	public static final JSONArray getRawChangeLogMetrics(String trsUrl, String trsLabel, IMetricsStore metricsStore) {
		JSONArray json = new JSONArray();

		LinkedHashMap<String, String> changeLogParams = new LinkedHashMap<String, String>();
		changeLogParams.put("datasource", trsUrl);
		changeLogParams.put("datasource_label", trsLabel);
		changeLogParams.put("type", "changelog");
		LinkedHashMap<String, Object> changeLogMetrics = metricsStore.getMetrics("metric", changeLogParams);
		for (String key : changeLogMetrics.keySet()) {
			try {
				json.add(JSONObject.parse(new StringReader((String) changeLogMetrics.get(key))));
			} catch (IOException e) {
				logger.error("An exception occured while parsing change log metrics", e);
			}
		}

		return json;
	}

	/**
	 * initialIndex holds the first stored initial-index entry that parses. changeLog depends on
	 * graphType: null or hour gives 60 one-minute blocks, day gives 96 fifteen-minute blocks and
	 * week gives 168 one-hour blocks; any other value omits changeLog.
	 */
	private static final JSONObject getHistory(String trsUrl, String trsLabel, IMetricsStore metricsStore, String graphType, String since) {
		JSONObject json = new JSONObject();

		LinkedHashMap<String, String> initialIndexParams = new LinkedHashMap<String, String>();
		initialIndexParams.put("datasource", trsUrl);
		initialIndexParams.put("datasource_label", trsLabel);
		initialIndexParams.put("type", "initialindex");
		LinkedHashMap<String, Object> initialIndexMetrics = metricsStore.getMetrics("metric", initialIndexParams);
		if (initialIndexMetrics != null && initialIndexMetrics.size() > 0) {
			for (String key : initialIndexMetrics.keySet()) {
				try {
					json.put("initialIndex", JSONObject.parse(new StringReader((String) initialIndexMetrics.get(key))));
					// Only one initial-index entry is used; a failed parse skips this break and
					// tries the next key.
					break;
				} catch (Exception e) {
					logger.error("An exception occurred while parsing initial indexing metrics", e);
				}
			}
		}

		if (graphType == null || graphType.equals("hour")) {
			// The value put here is null when since is null and the store holds no change-log
			// entries.
			json.put("changeLog", getAggregatedChangeLogMetrics(trsUrl, trsLabel, metricsStore, 60000L, 60, since));
		} else if (graphType.equals("day")) {
			json.put("changeLog", getAggregatedChangeLogMetrics(trsUrl, trsLabel, metricsStore, 900000L, 24 * 4, since));
		} else if (graphType.equals("week")) {
			json.put("changeLog", getAggregatedChangeLogMetrics(trsUrl, trsLabel, metricsStore, 3600000L, 24 * 7, since));
		}

		return json;
	}

	/**
	 * Buckets change-log metrics into numberOfBlocks consecutive blocks of blockSizeMillis that
	 * end at the current time. It returns data plus, where known, a cutoff key and an afterCutoff
	 * count. With since null it reads all stored change-log entries and returns null when there
	 * are none. With since set, it passes since to the store query and skips blocks already
	 * covered by that entry's endTime.
	 */
	private static final JSONObject getAggregatedChangeLogMetrics(String trsUrl, String trsLabel, IMetricsStore metricsStore, long blockSizeMillis, int numberOfBlocks, String since) {
		JSONObject json = new JSONObject();
		JSONArray jsonData = new JSONArray();

		LinkedHashMap<String, String> changeLogParams = new LinkedHashMap<String, String>();
		changeLogParams.put("datasource", trsUrl);
		changeLogParams.put("datasource_label", trsLabel);
		changeLogParams.put("type", "changelog");
		LinkedHashMap<String, Object> changeLogMetrics = (since == null ? metricsStore.getMetrics("metric", changeLogParams) : metricsStore.getMetrics("metric", changeLogParams, since));
		if (since == null && changeLogMetrics.size() == 0) {
			return null;
		}

		JSONObject boundaryMetric = null;
		try {
			boundaryMetric = (since == null ? null : JSONObject.parse(new StringReader((String) metricsStore.getMetric(since))));
		} catch (IOException e) {
			logger.error("An exception occurred while parsing aggregated change log metrics", e);
		}
		// A missing or unparsable since entry gives a boundary of 0, which skips no blocks because
		// every block starts well after time 0.
		long boundaryTime = (boundaryMetric == null ? 0 : (Long) boundaryMetric.get("endTime"));

		long now = System.currentTimeMillis();
		// The window starts on a block boundary, so every block but the last is full. With
		// blockSizeMillis 60000, 60 blocks and now 3725000, now % 60000 is 5000 and start is
		// 3720000 - 59*60000 = 180000. That gives 59 full blocks from 180000 to 3720000 and a
		// final partial block [3720000, 3725000].
		long start = now - (now % blockSizeMillis) - ((numberOfBlocks - 1) * blockSizeMillis);
		long blockStart = start;
		long blockEnd = Math.min(blockStart + blockSizeMillis, now);
		// Advances past every block whose start is at or before the boundary, so blocks already
		// returned for since are not repeated. With a boundary of 200000 in the example above, the
		// first block kept is [240000, 300000].
		while (blockStart <= boundaryTime) {
			blockStart = blockEnd;
			blockEnd = Math.min(blockStart + blockSizeMillis, now);
		}
		ChangeLogMetric currentMetric = new ChangeLogMetric(blockStart, blockEnd);
		String prevKey = null;
		String cutoff = null;
		int afterCutoff = 0;
		// Entries are walked in the store's order. Blocks only move forward, so the loop drops
		// entries before start and stops at the first entry later than now.
		for (String key : changeLogMetrics.keySet()) {
			try {
				JSONObject metricJson = JSONObject.parse(new StringReader((String) changeLogMetrics.get(key)));
				long time = (Long) metricJson.get("endTime");
				if (time <= now) {
					if (time < start) {
						continue;
					}
					// Emits the current block and opens the next until the entry falls inside one,
					// so an endTime equal to a block's end lands in the following block. The
					// blockStart != blockEnd check stops advancing once blocks reach now, where a
					// new block would be empty.
					while (time >= blockEnd && blockStart != blockEnd) {
						// When a full block (one not ending at now) is closed, cutoff records the
						// key of the last entry seen and afterCutoff restarts so that this block
						// counts as 0. Each later emitted block adds one. If entry k1 ends in the
						// first full block and nothing follows, cutoff becomes k1 and afterCutoff
						// ends equal to the number of blocks emitted after that one.
						if (blockEnd != now && prevKey != null && (cutoff == null || !cutoff.equals(prevKey))) {
							cutoff = prevKey;
							afterCutoff = -1;
						}
						afterCutoff++;
						jsonData.add(currentMetric.toJson());
						blockStart = blockEnd;
						blockEnd = Math.min(blockStart + blockSizeMillis, now);
						currentMetric = new ChangeLogMetric(blockStart, blockEnd);
					}
					if (time <= blockEnd) {
						// The stored entry becomes a ChangeLogMetric and is folded into the
						// current block's totals.
						currentMetric = mergeMetrics(currentMetric, new ChangeLogMetric(metricJson));
					}
					prevKey = key;
				} else {
					break;
				}
			} catch (IOException e) {
				// An unparsable entry is logged and skipped without updating prevKey.
				logger.error("An exception occured while parsing change log metrics", e);
			}
		}

		// Flushes the current block and then empty blocks up to now under the same cutoff rule. It
		// ends when a block would start and end at now, so the partial last block is emitted but
		// never sets cutoff.
		while (blockStart != blockEnd) {
			if (blockEnd != now && prevKey != null && (cutoff == null || !cutoff.equals(prevKey))) {
				cutoff = prevKey;
				afterCutoff = -1;
			}
			afterCutoff++;
			jsonData.add(currentMetric.toJson());
			blockStart = blockEnd;
			blockEnd = Math.min(blockStart + blockSizeMillis, now);
			currentMetric = new ChangeLogMetric(blockStart, blockEnd);
		}

		// With no new cutoff, the since branch below keeps the caller's key; if neither applies,
		// the result carries only data.
		if (cutoff != null) {
			json.put("cutoff", cutoff);
			json.put("afterCutoff", afterCutoff);
		} else if (since != null) {
			// This is either the same key we had before, right at the end, or we're caught up and we
			// have no new data.  Either way, keep the same cutoff point.
			json.put("cutoff", since);
			json.put("afterCutoff", afterCutoff);
		}
		json.put("data", jsonData);

		return json;
	}

	/**
	 * Skipped resources are reported as warnings, in sorted key order.
	 */
	private static final JSONArray getWarnings(ITRSState trsState, String dataSourceLabel, HttpServletRequest request) {
		return getResourceErrors(trsState.getSkippedResources(), dataSourceLabel, request);
	}

	/**
	 * Errors come in a fixed order: base, change-log, delete-processing and indexing errors, each
	 * only if set, followed by member errors sorted by key.
	 */
	private static final JSONArray getErrors(ITRSState trsState, String dataSourceLabel, HttpServletRequest request) {
		JSONArray json = new JSONArray();

		IResourceError err = trsState.getBaseNonMemberError();
		if (err != null) {
			json.add(getResourceError(err, dataSourceLabel, request));
		}

		err = trsState.getChangeLogNonMemberError();
		if (err != null) {
			json.add(getResourceError(err, dataSourceLabel, request));
		}

		err = trsState.getDeleteProcessingError();
		if (err != null) {
			json.add(getResourceError(err, dataSourceLabel, request));
		}

		err = trsState.getIndexingError();
		if (err != null) {
			json.add(getResourceError(err, dataSourceLabel, request));
		}

		json.addAll(getResourceErrors(trsState.getMemberErrors(), dataSourceLabel, request));

		return json;
	}

	/**
	 * Sorting the keys gives a stable order whatever the map's own iteration order; null or empty
	 * input gives an empty array.
	 */
	private static final JSONArray getResourceErrors(Map<String, IResourceError> errs, String dataSourceLabel, HttpServletRequest request) {
		JSONArray json = new JSONArray();

		if (errs != null && errs.size() > 0) {
			String[] keys = errs.keySet().toArray(new String[errs.size()]);
			Arrays.sort(keys);

			for (String key : keys) {
				json.add(getResourceError(errs.get(key), dataSourceLabel, request));
			}
		}

		return json;
	}

	/**
	 * causeMsg and errorMsg are both resolved from the error id through ErrorMessageHelper with
	 * the request, and the cause message also receives the label.
	 */
	private static final JSONObject getResourceError(IResourceError err, String dataSourceLabel, HttpServletRequest request) {
		JSONObject json = new JSONObject();
		json.put("url", err.getUrl());
		json.put("statusCode", err.getStatusCode());
		json.put("description", err.getDescription());
		json.put("causeMsg", ErrorMessageHelper.getCauseMessage(err.getErrorId(), request, dataSourceLabel));
		json.put("errorMsg", ErrorMessageHelper.getErrorMessage(err.getErrorId(), request));
		json.put("retries", err.getAfterRetries());
		json.put("timestamp", err.getTimestamp());
		return json;
	}

	/**
	 * Combines two metrics as if their fetches formed one sample set. Counts add, the time span
	 * widens to cover both, and the average and standard deviation are pooled with weights by
	 * fetchCount. For example, 2 fetches averaging 10 with std 0 merged with 2 averaging 20 with
	 * std 0 give average 15 and std sqrt(0.5*100 + 0.5*400 - 225) = 5.
	 */
	private static ChangeLogMetric mergeMetrics(ChangeLogMetric metric1, ChangeLogMetric metric2) {
		long startTime = Math.min(metric1.startTime, metric2.startTime);
		long endTime = Math.max(metric1.endTime, metric2.endTime);
		long fetchCount = metric1.fetchCount + metric2.fetchCount;
		long committed = metric1.committed + metric2.committed;
		long skippedCount = metric1.skippedCount + metric2.skippedCount;
		long deleteCount = metric1.deleteCount + metric2.deleteCount;
		double n1 = metric1.fetchCount;
		double n2 = metric2.fetchCount;
		double m1 = metric1.fetchTimeAvg;
		double m2 = metric2.fetchTimeAvg;
		double o1 = metric1.fetchTimeStd;
		double o2 = metric2.fetchTimeStd;
		double m = 0;
		long fetchTimeAvg;
		// Zero total fetches would make the weights divide by zero, so the average is set to 0
		// directly.
		if (fetchCount == 0) {
			fetchTimeAvg = 0;
		} else {
			m = (n1 / (n1 + n2)) * m1 + (n2 / (n1 + n2)) * m2;
			fetchTimeAvg = Math.round(m);
		}
		long fetchTimeStd;
		// A side with no fetches contributes nothing, so the other side's std is taken directly.
		// This also covers both sides being zero, where the weights would be 0/0.
		if (metric1.fetchCount == 0) {
			fetchTimeStd = metric2.fetchTimeStd;
		} else if (metric2.fetchCount == 0) {
			fetchTimeStd = metric1.fetchTimeStd;
		} else {
			// Square root of the weighted mean of (std squared plus mean squared), minus the
			// pooled mean squared, using the unrounded m from above.
			fetchTimeStd = Math.round(Math.sqrt((n1 / (n1 + n2)) * (Math.pow(o1, 2) + Math.pow(m1, 2)) + (n2 / (n1 + n2)) * (Math.pow(o2, 2) + Math.pow(m2, 2)) - Math.pow(m, 2)));
		}
		// An empty side holds min 0, so it is left out rather than letting 0 win the minimum. The
		// maximum needs no such check while times are not negative.
		long fetchTimeMin = (metric1.fetchCount == 0 ? metric2.fetchTimeMin : (metric2.fetchCount == 0 ? metric1.fetchTimeMin : Math.min(metric1.fetchTimeMin, metric2.fetchTimeMin)));
		long fetchTimeMax = Math.max(metric1.fetchTimeMax, metric2.fetchTimeMax);

		return new ChangeLogMetric(startTime, endTime, fetchCount, committed, skippedCount, deleteCount, fetchTimeAvg, fetchTimeStd, fetchTimeMin, fetchTimeMax);
	}

	/**
	 * Immutable change-log figures for one block or one stored entry. The two-argument constructor
	 * makes an empty block, the JSON constructor reads a stored entry, and toJson writes the same
	 * ten keys back out.
	 */
	private static class ChangeLogMetric {

		public final long startTime;
		public final long endTime;

		public final long fetchCount;
		public final long committed;
		public final long skippedCount;
		public final long deleteCount;

		public final long fetchTimeAvg;
		public final long fetchTimeStd;
		public final long fetchTimeMin;
		public final long fetchTimeMax;

		public ChangeLogMetric(long startTime, long endTime) {
			this.startTime = startTime;
			this.endTime = endTime;
			this.fetchCount = 0;
			this.committed = 0;
			this.skippedCount = 0;
			this.deleteCount = 0;
			this.fetchTimeAvg = 0;
			this.fetchTimeStd = 0;
			this.fetchTimeMin = 0;
			this.fetchTimeMax = 0;
		}

		/**
		 * Missing keys default to 0. Present values are cast to Long, so a stored number of any
		 * other type throws ClassCastException.
		 */
		public ChangeLogMetric(JSONObject json) {
			this.startTime = (json.containsKey("startTime") ? (Long) json.get("startTime") : 0);
			this.endTime = (json.containsKey("endTime") ? (Long) json.get("endTime") : 0);
			this.fetchCount = (json.containsKey("fetchCount") ? (Long) json.get("fetchCount") : 0);
			this.committed = (json.containsKey("committed") ? (Long) json.get("committed") : 0);
			this.skippedCount = (json.containsKey("skippedCount") ? (Long) json.get("skippedCount") : 0);
			this.deleteCount = (json.containsKey("deleteCount") ? (Long) json.get("deleteCount") : 0);
			this.fetchTimeAvg = (json.containsKey("fetchTimeAvg") ? (Long) json.get("fetchTimeAvg") : 0);
			this.fetchTimeStd = (json.containsKey("fetchTimeStd") ? (Long) json.get("fetchTimeStd") : 0);
			this.fetchTimeMin = (json.containsKey("fetchTimeMin") ? (Long) json.get("fetchTimeMin") : 0);
			this.fetchTimeMax = (json.containsKey("fetchTimeMax") ? (Long) json.get("fetchTimeMax") : 0);
		}

		public ChangeLogMetric(long startTime, long endTime, long fetchCount, long committed, long skippedCount, long deleteCount, long fetchTimeAvg, long fetchTimeStd, long fetchTimeMin,
				long fetchTimeMax) {
			this.startTime = startTime;
			this.endTime = endTime;
			this.fetchCount = fetchCount;
			this.committed = committed;
			this.skippedCount = skippedCount;
			this.deleteCount = deleteCount;
			this.fetchTimeAvg = fetchTimeAvg;
			this.fetchTimeStd = fetchTimeStd;
			this.fetchTimeMin = fetchTimeMin;
			this.fetchTimeMax = fetchTimeMax;
		}

		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			json.put("startTime", this.startTime);
			json.put("endTime", this.endTime);
			json.put("fetchCount", this.fetchCount);
			json.put("committed", this.committed);
			json.put("skippedCount", this.skippedCount);
			json.put("deleteCount", this.deleteCount);
			json.put("fetchTimeAvg", this.fetchTimeAvg);
			json.put("fetchTimeStd", this.fetchTimeStd);
			json.put("fetchTimeMin", this.fetchTimeMin);
			json.put("fetchTimeMax", this.fetchTimeMax);
			return json;
		}
	}
}
