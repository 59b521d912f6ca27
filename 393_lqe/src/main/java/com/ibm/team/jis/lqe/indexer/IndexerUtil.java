/*
 * Turns a data source's persisted description and TRS state into a localized status record (a
 * status code, a short title, optional HTML details and the actions to offer), and checks on
 * startup that the persisted states line up with their descriptions. getStatus is the entry point.
 * It first handles a missing or paused state, then branches on the latest operation's type and
 * status. It reads the state's latest task metric through the get...Metrics helpers, and each
 * helper returns null unless the metric has its own type. When a helper returns a metric, a
 * formatter built from it supplies the title and details; otherwise fixed message keys and
 * createErrorActionRequiredMessage build the text. Every method is static and the class keeps no
 * mutable state.
 */
package com.ibm.team.jis.lqe.indexer;

import com.ibm.team.integration.lqe.lib.indexer.IDataSources;
import com.ibm.team.integration.lqe.lib.indexer.ILatestTaskMetric;
import com.ibm.team.integration.lqe.lib.indexer.ILatestTaskMetric.Type;
import com.ibm.team.integration.lqe.lib.indexer.INodeOperation.NodeOpType;
import com.ibm.team.integration.lqe.lib.indexer.INodeOperationStatus;
import com.ibm.team.integration.lqe.lib.indexer.IOperation;
import com.ibm.team.integration.lqe.lib.indexer.IOperation.OpType;
import com.ibm.team.integration.lqe.lib.indexer.IOperationStatus;
import com.ibm.team.integration.lqe.lib.indexer.IOperationStatus.OpStatus;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.indexer.ITrsState;
import com.ibm.team.integration.lqe.lib.indexer.metrics.AbstractDataSourceHealthMetricFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.BaseIndexHealthMetrics;
import com.ibm.team.integration.lqe.lib.indexer.metrics.ChangeLogTaskHealthMetrics;
import com.ibm.team.integration.lqe.lib.indexer.metrics.ChangeLogTaskHealthMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.DataSourceStatus;
import com.ibm.team.integration.lqe.lib.indexer.metrics.DeletionTaskHealthMetrics;
import com.ibm.team.integration.lqe.lib.indexer.metrics.DeletionTaskHealthMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.IDataSourceStatus;
import com.ibm.team.integration.lqe.lib.indexer.metrics.IDataSourceStatus.Action;
import com.ibm.team.integration.lqe.lib.indexer.metrics.InitialIndexHealthMetrics;
import com.ibm.team.integration.lqe.lib.indexer.metrics.InitialIndexHealthMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.ReIndexHealthMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.ReplayTaskHealthMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.RetryTaskHealthMetrics;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.utils.DateUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class IndexerUtil {

	/**
	 * Used only to record JSON errors met while formatting metrics in getStatus; those errors are
	 * logged, not rethrown.
	 */
	public static final Log logger = LogFactory.getLog(IndexerUtil.class);
	private static final String EMPTY_STRING = "";

	/**
	 * Checks that every persisted TRS state has a matching persisted description.
	 * Throws an IllegalArgumentException if a state exists without a description.
	 */
	public static void checkDataSourceOnStartup(IDataSources dataSources) throws IOException, IllegalArgumentException {
		// The null check runs before any lookup, so a null argument fails with a clear message and
		// not a NullPointerException.
		if (dataSources == null)
			throw new IllegalArgumentException ("Argument dataSources must not be null");

		Map<String,ITrsDescription> descriptions = dataSources.getTrsDescriptions();
		Map<String,ITrsState> states = dataSources.getTrsStates();
		// Only states need a description, not the reverse: descriptions {a,b} with states {a}
		// passes, because getStatus treats a description with no state as scheduled or removed.
		// States {a,c} fails because c has no description. An empty state map always passes.
		if (! descriptions.keySet().containsAll(states.keySet())) {
			throw new IllegalArgumentException (com.ibm.team.jis.lqe.nls.Messages.getServerString("IndexerUtil.restore"));
		}
	}

	/**
	 * The result depends on the order of the checks: missing state, then paused, then no recorded
	 * operation, then the operation's type and status. Each combination not matched below falls
	 * through to the "unknown" status at the end. The method returns null in one case: change log
	 * processing is in progress but there is no change log metric. Callers must handle that null.
	 * When a scheduled time is shown, locales must hold at least one entry, because its first
	 * entry picks the date format.
	 */
	static public IDataSourceStatus getStatus(ITrsDescription trsDescription, ITrsState trsState, boolean createLinks, String rootUrl, List<Locale> locales, Integer timezoneOffset, String nodeId) {


		if (trsState == null) { //scheduled or removed
			// With no state, only the requested operation is left to go on, so trsDescription and
			// its requested operation must be non-null here. Any type other than REMOVE is
			// reported as not yet started.
			IOperation requestedOp = trsDescription.getRequestedOperation();
			if (requestedOp.getType() == IOperation.OpType.REMOVE) {
				/*
				 * A remove was requested but no state exists for the data source,
				 * so it is reported as removed.
				 */
				return new DataSourceStatus ("success", Messages.getClientString("metrics.formatter.datasource.remove.success.html.status", //$NON-NLS-1$
						Collections.enumeration(locales)), null, null);
			}
			else {
				return new DataSourceStatus ("SCHEDULED", Messages.getClientString("IndexingAgent.status.notstarted", //$NON-NLS-1$
						Collections.enumeration(locales)), null, null);
			}
		}
		// The paused check comes before any operation is examined. A paused source therefore shows
		// warnings with only RESUME offered, even if its latest operation failed.
		if (trsState.isPaused()) {
			return new DataSourceStatus ("warnings", Messages.getClientString("IndexingAgent.status.paused", //$NON-NLS-1$
					Collections.enumeration(locales)), null, new Action[] {Action.RESUME});
		}

		IOperationStatus latestOp = trsState.getLatestOperation();
		INodeOperationStatus latestNodeOp = trsState.getLatestNodeOperation();

		/*
		 * The state exists but no operation has been recorded for it.
		 */
		if (latestOp == null) {
			// Any recorded error, or a pending initial indexing, marks the source as failed
			// without reading metrics. The user is offered REINDEX and REMOVE.
			if (trsState.isInitialIndexingRequired()                             ||
					trsState.getChangeLogNonMemberError() != null                ||
					trsState.getBaseNonMemberError() != null                     ||
					trsState.getDeleteProcessingError() != null                  ||
					trsState.getMemberErrorsCount() > 0) {
				return new DataSourceStatus ("failed", Messages.getClientString("IndexingAgent.status.failed", Collections.enumeration(locales)), null, new Action[] {Action.REINDEX, Action.REMOVE}); //$NON-NLS-1$
			}
			// With no errors, only a change log metric can give a detailed status. Any other
			// metric type, or no metric, ends in the generic failed status below.
			ChangeLogTaskHealthMetrics clTaskHealthMetrics = getChangeLogMetrics(trsState);
			if (clTaskHealthMetrics != null) {
				return statusFromChangeLogMetrics (trsDescription, trsState, clTaskHealthMetrics, rootUrl, locales, createLinks, timezoneOffset, nodeId);
			}
			else {
				return new DataSourceStatus ("failed", Messages.getClientString("IndexingAgent.status.failed", Collections.enumeration(locales)), null, new Action[] {Action.REINDEX, Action.REMOVE}); //$NON-NLS-1$
			}
		}

		OpType type = latestOp.getType();
		// With no node operation, nodeOpType is null, so isInitialIndex depends only on whether
		// the operation type is INITIAL_INDEXING.
		NodeOpType nodeOpType = (latestNodeOp == null) ? null : latestNodeOp.getType();
		OpStatus status = latestOp.getStatus();
		if (type == OpType.INITIAL_INDEXING || type == OpType.REINDEX) {
			// An initial indexing whose node operation is REINDEX is reported as a reindex.
			boolean isInitialIndex = (type == OpType.INITIAL_INDEXING) && (nodeOpType != NodeOpType.REINDEX);
			if (status == OpStatus.SCHEDULED) {
				String message = "";
				// Times of 0 or 1 (and null) count as "no time set", so the details stay empty.
				// For example, a scheduled time of 0 yields a SCHEDULED status whose details are
				// "".
				if (latestOp.getScheduledTime() != null && latestOp.getScheduledTime() > 1) {
					message = MessageFormat.format(Messages.getClientString("IndexingAgent.status.scheduledAt", //$NON-NLS-1$
							Collections.enumeration(locales)), DateUtil.getDisplayDateTime(latestOp.getScheduledTime(), locales.get(0), timezoneOffset));
				}
				String shortDescr = (isInitialIndex) ? Messages.getClientString("IndexingAgent.status.initialIndexScheduled", //$NON-NLS-1$
						Collections.enumeration(locales)) : Messages.getClientString("IndexingAgent.status.reIndexScheduled", //$NON-NLS-1$
								Collections.enumeration(locales));
				return new DataSourceStatus ("SCHEDULED", shortDescr, message, null);
			}
			else if (status == OpStatus.IN_PROGRESS) {
				String shortDescr = (isInitialIndex) ? Messages.getClientString("IndexingAgent.status.addingDataSource", //$NON-NLS-1$
						Collections.enumeration(locales)) : Messages.getClientString("IndexingAgent.status.reindexingDataSource", //$NON-NLS-1$
								Collections.enumeration(locales));
				String explanation = "";
				// This helper returns metrics only when the latest metric is INITIAL_INDEX or
				// REMOVE. When metrics exist, the formatter's title and details replace the
				// generic title and empty details.
				InitialIndexHealthMetrics initialIndexMetrics = getInitialIndexMetrics (trsState);
				if (initialIndexMetrics != null) {
					AbstractDataSourceHealthMetricFormatter formatter = (isInitialIndex) ?
							new InitialIndexHealthMetricsFormatter  (trsDescription.getUrl(), trsDescription.getLabel(), initialIndexMetrics.toJson(), rootUrl, locales, timezoneOffset, nodeId, null) :
							new ReIndexHealthMetricsFormatter  (trsDescription.getUrl(), trsDescription.getLabel(), initialIndexMetrics.toJson(), rootUrl, locales, timezoneOffset, nodeId);
					shortDescr = formatter.titleAsTextForStatus();
					explanation = formatter.detailsAsHtmlForStatus(createLinks);
				}
				return new DataSourceStatus ("INPROGRESS", shortDescr, explanation, null);
			}
			else if (status == OpStatus.ABORTED || status == OpStatus.ABORTED_UNRECOVERABLE || status == OpStatus.ABORTED_RETRY) {

				String shortDescr = (isInitialIndex) ? Messages.getClientString("metrics.formatter.datasource.add.failed.html.status", //$NON-NLS-1$
						Collections.enumeration(locales)) : Messages.getClientString("metrics.formatter.datasource.reindex.failed.html.status", //$NON-NLS-1$
								Collections.enumeration(locales));
				// The message is built first as a fallback. If metrics exist below, the
				// formatter's details overwrite it.
				String message = createErrorActionRequiredMessage (trsState, locales, createLinks, true, trsDescription.getUrl(), rootUrl, nodeId);

				InitialIndexHealthMetrics initialIndexMetrics = getInitialIndexMetrics (trsState);
				if (initialIndexMetrics != null) {
					// A retry delay is derived only for ABORTED_RETRY: the refresh rate in seconds
					// becomes milliseconds, so 60 gives 60000. Only the initial index formatter
					// takes this delay; the reindex formatter has no such argument.
					Long nextScheduleRetryDelay = status == OpStatus.ABORTED_RETRY ? Long.valueOf(TimeUnit.SECONDS.toMillis(trsDescription.getRefreshRate())) : null;
					AbstractDataSourceHealthMetricFormatter formatter = (isInitialIndex) ?
							new InitialIndexHealthMetricsFormatter  (trsDescription.getUrl(), trsDescription.getLabel(), initialIndexMetrics.toJson(), rootUrl, locales, timezoneOffset, nodeId, nextScheduleRetryDelay) :
							new ReIndexHealthMetricsFormatter  (trsDescription.getUrl(), trsDescription.getLabel(), initialIndexMetrics.toJson(), rootUrl, locales, timezoneOffset, nodeId);
					shortDescr = formatter.titleAsTextForStatus();
					message = formatter.detailsAsHtmlForStatus(createLinks);
				}
				return new DataSourceStatus ("failed", shortDescr, message, new Action[] {Action.REINDEX, Action.REMOVE});

			}
			else if (status == OpStatus.COMPLETED_WITH_ERRORS) {
				// A pending replay of skipped resources wins over the warning status. If a replay
				// was requested and the latest metric is a REPLAY_SKIPPED metric, the source shows
				// as in progress.
				RetryTaskHealthMetrics replaySkippedTaskMetrics = getReplaySkippedTaskMetrics (trsState);
				//do we still need to replay skipped artifacts and we've shown progress?
				if (trsState.isReplaySkippedRequested() && replaySkippedTaskMetrics != null) {
					ReplayTaskHealthMetricsFormatter formatter = new ReplayTaskHealthMetricsFormatter (trsDescription.getUrl(), trsDescription.getLabel(), replaySkippedTaskMetrics, rootUrl, locales, timezoneOffset, nodeId);
					return new DataSourceStatus ("INPROGRESS", formatter.titleAsTextForStatus(), formatter.detailsAsHtmlForStatus(createLinks), null);
				}
				InitialIndexHealthMetrics initialIndexMetrics = getInitialIndexMetrics (trsState);
				if (initialIndexMetrics != null) {
					AbstractDataSourceHealthMetricFormatter formatter = (isInitialIndex) ?
							new InitialIndexHealthMetricsFormatter  (trsDescription.getUrl(), trsDescription.getLabel(), initialIndexMetrics.toJson(), rootUrl, locales, timezoneOffset, nodeId, null) :
							new ReIndexHealthMetricsFormatter  (trsDescription.getUrl(), trsDescription.getLabel(), initialIndexMetrics.toJson(), rootUrl, locales, timezoneOffset, nodeId);
					// For a run that completed with errors, the actions offered are to clear or
					// ignore the warnings, not to reindex or remove.
					return new DataSourceStatus ("failed", formatter.titleAsTextForStatus(), formatter.detailsAsHtmlForStatus(createLinks), new Action[] {Action.CLEAR_WARNINGS, Action.IGNORE_WARNINGS});

				}
				String shortDescr = (isInitialIndex) ? Messages.getClientString("metrics.formatter.datasource.addedWithWarn.html.status", //$NON-NLS-1$
						Collections.enumeration(locales)) : Messages.getClientString("metrics.formatter.datasource.reindexedWithWarn.html.status", //$NON-NLS-1$
								Collections.enumeration(locales));
				// actionIsRequired is true, so the message uses the "action required" wording
				// rather than "may be required".
				String message = createErrorActionRequiredMessage (trsState, locales, createLinks, true, trsDescription.getUrl(), rootUrl, nodeId);

				return new DataSourceStatus ("failed", shortDescr, message, new Action[] {Action.CLEAR_WARNINGS, Action.IGNORE_WARNINGS});

			}
			else if (status == OpStatus.COMPLETED) {
				RetryTaskHealthMetrics replaySkippedTaskMetrics = getReplaySkippedTaskMetrics (trsState);
				//do we still need to replay skipped artifacts and we've shown progress?
				if (trsState.isReplaySkippedRequested() && replaySkippedTaskMetrics != null) {
					ReplayTaskHealthMetricsFormatter formatter = new ReplayTaskHealthMetricsFormatter (trsDescription.getUrl(), trsDescription.getLabel(), replaySkippedTaskMetrics, rootUrl, locales, timezoneOffset, nodeId);
					return new DataSourceStatus ("INPROGRESS", formatter.titleAsTextForStatus(), formatter.detailsAsHtmlForStatus(createLinks), null);
				}

				ChangeLogTaskHealthMetrics lastChangeLogMetrics = getChangeLogMetrics(trsState);
				/*
				 * While the change log is being processed, the status is taken from
				 * the change log metrics.
				 */
				if (trsState.isChangeLogProcessingInProgress()) {
					if (lastChangeLogMetrics != null) {
						return statusFromChangeLogMetrics (trsDescription, trsState, lastChangeLogMetrics, rootUrl, locales, createLinks, timezoneOffset, nodeId);
					} else {
						// No change log metric exists yet to describe the progress, so no status
						// is produced and the caller receives null.
						return null;
					}		
				}			

				if (lastChangeLogMetrics != null) { 
					try {
						/*
						 * Fill in the skipped count from the state when the metrics
						 * do not carry one.
						 */
						if (lastChangeLogMetrics.getSkippedCount() == 0 &&
								trsState.getSkippedResourcesCount() > 0) {
							// The count is written into the metrics object before formatting, so
							// the formatter reports the state's skipped count. For example,
							// metrics skippedCount 0 and state count 4 are shown as 4 skipped.
							lastChangeLogMetrics.put ("skippedCount", new Long(trsState.getSkippedResourcesCount())); //$NON-NLS-1$
						}
						return statusFromChangeLogMetrics (trsDescription, trsState, lastChangeLogMetrics, rootUrl, locales, createLinks, timezoneOffset, nodeId);
					} catch (JSONException e) {
						// On a JSON error the method goes on. Because the latest metric here is
						// CHANGE_LOG, getInitialIndexMetrics then returns null, so the error check
						// or the plain success status below decides the result.
						logger.error("Unexpected error getting status from metrics", e); //$NON-NLS-1$
					}
				}
				InitialIndexHealthMetrics initialIndexMetrics = getInitialIndexMetrics (trsState);
				if (initialIndexMetrics != null) {
					try {
						JSONObject metrics = initialIndexMetrics.toJson();
						// The "basemetric" entry is read from the JSON produced by toJson, and
						// that same object is modified and handed to the formatter.
						JSONObject baseMetricJson = (JSONObject) metrics.get("basemetric");
						// the operation completed, so a failed base metric is shown as success
						if (baseMetricJson != null && "failed".equals(
								baseMetricJson.get("status"))) {
							baseMetricJson.put("status", "success");
						}
						AbstractDataSourceHealthMetricFormatter formatter = (isInitialIndex) ?
								new InitialIndexHealthMetricsFormatter  (trsDescription.getUrl(), trsDescription.getLabel(), metrics, rootUrl, locales, timezoneOffset, nodeId, null) :
								new ReIndexHealthMetricsFormatter  (trsDescription.getUrl(), trsDescription.getLabel(), metrics, rootUrl, locales, timezoneOffset, nodeId);
						// This path returns a success status with no actions, even after a failed
						// base metric has been rewritten.
						return new DataSourceStatus ("success", formatter.titleAsTextForStatus(), formatter.detailsAsHtmlForStatus(createLinks), null);
					}
					catch (JSONException e) {
						logger.error(Messages.getServerString("error.formating.metrics"),e); //$NON-NLS-1$
					}
				}
				// Reached when neither kind of metric produced a status. Change log or member
				// errors still mark the source as failed. The "action required" wording is used
				// only if initial indexing is required; otherwise the message says action may be
				// required.
				if (trsState.getChangeLogNonMemberError() != null || trsState.getMemberErrorsCount() > 0) {
					return new DataSourceStatus ("failed", Messages.getClientString("metrics.formatter.datasource.changelog.failed.html.status", //$NON-NLS-1$
							Collections.enumeration(locales)), createErrorActionRequiredMessage (trsState, locales, createLinks, trsState.isInitialIndexingRequired(), trsDescription.getUrl(), rootUrl, nodeId), new Action[] {Action.REINDEX, Action.REMOVE});
				}

				return new DataSourceStatus ("success", Messages.getClientString("metrics.formatter.datasource.changelog.success.html.status", //$NON-NLS-1$
						Collections.enumeration(locales)), null, null);
			}
		}
		else if (type == OpType.REMOVE) {
			// This mirrors the scheduled branch for indexing, with the same rule that times of 0
			// or 1 mean no time.
			if (status == OpStatus.SCHEDULED) {
				String message = "";
				if (latestOp.getScheduledTime() != null && latestOp.getScheduledTime() > 1) {
					message = MessageFormat.format(Messages.getClientString("IndexingAgent.status.scheduledAt", //$NON-NLS-1$
							Collections.enumeration(locales)), DateUtil.getDisplayDateTime(latestOp.getScheduledTime(), locales.get(0), timezoneOffset));
				}
				return new DataSourceStatus ("SCHEDULED", Messages.getClientString("IndexingAgent.status.removeScheduled", //$NON-NLS-1$
						Collections.enumeration(locales)), message, null);
			}
			else if (status == OpStatus.IN_PROGRESS ) {
				DeletionTaskHealthMetrics deletionTaskHealthMetrics = getRemoveMetrics (trsState);
				if (deletionTaskHealthMetrics != null) {
					DeletionTaskHealthMetricsFormatter formatter = new DeletionTaskHealthMetricsFormatter (trsDescription.getUrl(), trsDescription.getLabel(), deletionTaskHealthMetrics, rootUrl, locales, timezoneOffset, nodeId); 
					// The deletion details are always requested with links, whatever createLinks
					// says.
					return new DataSourceStatus ("INPROGRESS", formatter.titleAsTextForStatus(), formatter.detailsAsHtmlForStatus(true), null);
				}
				return new DataSourceStatus ("INPROGRESS", Messages.getClientString("metrics.formatter.datasource.remove.inprogress.html.status", //$NON-NLS-1$
						Collections.enumeration(locales)), null, null);
			}
			else if (status == OpStatus.ABORTED || status == OpStatus.ABORTED_UNRECOVERABLE) {
				String message = createErrorActionRequiredMessage (trsState, locales, createLinks, true, trsDescription.getUrl(), rootUrl, nodeId);

				// Only REMOVE is offered, so the user can retry the removal.
				return new DataSourceStatus ("failed", Messages.getClientString("metrics.formatter.datasource.remove.failed.html.status", //$NON-NLS-1$
						Collections.enumeration(locales)), message, new Action[] {Action.REMOVE});

			}
			else if (status == OpStatus.COMPLETED) {
				return new DataSourceStatus ("success", Messages.getClientString("metrics.formatter.datasource.remove.success.html.status", //$NON-NLS-1$
						Collections.enumeration(locales)), null, null);
			}
		}

		// This is the catch-all for operation types other than INITIAL_INDEXING, REINDEX and
		// REMOVE, and for statuses that no branch above handles.
		return new DataSourceStatus ("unknown", Messages.getClientString("metrics.formatter.datasource.unknown.html", //$NON-NLS-1$
				Collections.enumeration(locales)), null, new Action[] {Action.REINDEX, Action.REMOVE});
	}

	/**
	 * Returns wrapped metrics only when the state's latest task metric is of type CHANGE_LOG. A
	 * null state, a missing metric or any other type gives null.
	 */
	private static ChangeLogTaskHealthMetrics getChangeLogMetrics (ITrsState trsState) {
		if (trsState != null) {
			ILatestTaskMetric metric = trsState.getLatestTaskMetric();
			if (metric != null && metric.getType() == Type.CHANGE_LOG) {
				JSONObject json = metric.getMetric();
				return new ChangeLogTaskHealthMetrics(json);

			}
		}
		return null;
	}
	/**
	 * An INITIAL_INDEX metric fills the base slot and a REMOVE metric fills the deletion slot, and
	 * the other slot stays null. Any other metric type, a missing metric or a null state gives
	 * null. The combined object is what the initial index and reindex formatters read through
	 * toJson.
	 */
	private static InitialIndexHealthMetrics getInitialIndexMetrics (ITrsState trsState) {
		if (trsState != null) {
			ILatestTaskMetric metric = trsState.getLatestTaskMetric();
			DeletionTaskHealthMetrics deletionMetrics = null; 
			BaseIndexHealthMetrics baseMetrics = null;

			if (metric != null) {
				JSONObject json = metric.getMetric();
				if (metric.getType() == Type.INITIAL_INDEX) {
					baseMetrics = new BaseIndexHealthMetrics (json);
				} 
				else if (metric.getType() == Type.REMOVE) {
					deletionMetrics = new DeletionTaskHealthMetrics (json);
				} 
				else
					return null;
				return new InitialIndexHealthMetrics (deletionMetrics, baseMetrics);
			}
		}

		return null;
	}

	/**
	 * Returns metrics only for a REPLAY_SKIPPED latest metric. getStatus uses this to detect a
	 * replay of skipped resources that is still running.
	 */
	private static RetryTaskHealthMetrics getReplaySkippedTaskMetrics (ITrsState trsState) {
		if (trsState != null) {
			ILatestTaskMetric metric = trsState.getLatestTaskMetric();
			if (metric != null && metric.getType() == Type.REPLAY_SKIPPED) {
				JSONObject json = metric.getMetric();
				return new RetryTaskHealthMetrics (json);

			}
		}
		return null;
	}

	/**
	 * Returns metrics only for a REMOVE latest metric. It is used solely to describe a removal in
	 * progress.
	 */
	private static DeletionTaskHealthMetrics getRemoveMetrics (ITrsState trsState) {
		if (trsState != null) {
			ILatestTaskMetric metric = trsState.getLatestTaskMetric();
			if (metric != null && metric.getType() == Type.REMOVE) {
				JSONObject json = metric.getMetric();
				return new DeletionTaskHealthMetrics (json);

			}
		}
		return null;
	}

	/**
	 * The title and details come from the formatter. Actions are offered only when the change log
	 * task has errors and has finished (end time above 0): errorCount 2 with endTime 0 gives no
	 * actions. A "success" status is downgraded to "warnings" when the state has skipped
	 * resources: "success" with 3 skipped becomes "warnings". Any other status is passed through
	 * as the metrics give it.
	 */
	private static IDataSourceStatus statusFromChangeLogMetrics (ITrsDescription trsDescription, ITrsState trsState, ChangeLogTaskHealthMetrics metrics, String rootUrl, List<Locale> locales, boolean createLinks, Integer timezoneOffset, String nodeId) {
		ChangeLogTaskHealthMetricsFormatter formatter = new ChangeLogTaskHealthMetricsFormatter (trsDescription.getUrl(), trsDescription.getLabel(), metrics, rootUrl, trsState.isInitialIndexingRequired(), locales, timezoneOffset, nodeId); 
		Action[] actions = null;
		if (metrics.getErrorCount() > 0 && metrics.getEndTime() > 0) {
			actions = new Action[] {Action.REINDEX, Action.REMOVE};
		}
		String status = metrics.getStatus();
		if ("success".equals(status) && trsState.getSkippedResourcesCount() != 0) {
			status = "warnings";
		}
		return new DataSourceStatus (status, formatter.titleAsTextForStatus(), formatter.detailsAsHtmlForStatus(createLinks), actions);
	}

	/*
	 * Each TRS-level error (base, change log, delete processing, indexing) counts as one error;
	 * member errors are added individually. Skipped resources are reported as warnings.
	 */
	private static String createErrorActionRequiredMessage (ITrsState trsState, List<Locale> locales, boolean createLinks, boolean actionIsRequired, String dataSourceUrl, String rootUrl, String nodeId) {
		// Skipped resources are the only source of warnings, so warnCount is just the state's
		// skipped count.
		long warnCount = trsState.getSkippedResourcesCount();
		int errorCount = 0;
		//count the TRS errors, i.e. the ones associated with the TRS as a whole.
		if (trsState.getBaseNonMemberError() != null)
			errorCount++;
		if (trsState.getChangeLogNonMemberError() != null) 
			errorCount++;
		if (trsState.getDeleteProcessingError() != null) 
			errorCount++;
		if (trsState.getIndexingError()!= null) 
			errorCount++;
		//count the NON TRS errors, i.e. the ones associated directly with a resource.
		errorCount = (int) (errorCount + trsState.getMemberErrorsCount());

		// These may return empty text; the length checks below drop an empty part, so no stray ".
		// " appears.
		String warnings = AbstractDataSourceHealthMetricFormatter.getSkippedMessage(warnCount, locales);
		String errors = AbstractDataSourceHealthMetricFormatter.getErrorMessage(errorCount, locales);
		String actionMsg = (actionIsRequired ? 
				Messages.getClientString("metrics.formatter.actionRequired.html.status", Collections.enumeration(locales)) : Messages.getClientString("metrics.formatter.actionMaybeRequired.html.status", Collections.enumeration(locales)));
		// Each non-empty part gets a ". " suffix. The parts are joined in the order errors,
		// warnings, action: for example "2 errors. 1 skipped. Action required. " when the message
		// texts read that way.
		String extra1 = (warnings.length() > 0) ? "" + warnings + ". " : "";  //$NON-NLS-1$
		String extra2 = (errors.length() > 0) ? "" + errors + ". " : "";  //$NON-NLS-1$
		String extra3 = (actionMsg.length() > 0) ? "" + actionMsg + ". " : "";  //$NON-NLS-1$
		String message = null;
		// A link to the details page is built only when there is something to report and links are
		// wanted and possible. With no warnings and no errors, the result is plain text holding
		// just the action sentence.
		if ((warnCount > 0 || errorCount > 0) && createLinks && rootUrl != null) {
			// Both query values are URL-encoded, so a data source URL with its own '?', '&' or '='
			// cannot break the link's query string.
			message = "<a class='important-link' href='" + rootUrl + "/web/admin/data-source-details?url=" + encodeQueryValue(dataSourceUrl) + "&nodeId=" +  encodeQueryValue(nodeId) + "'>"  + extra2 +  extra1 + extra3 +  "</a>";//$NON-NLS-1$ //$NON-NLS-2$
		} else {
			message = extra2 + extra1 + extra3;
		}

		return message;
	}

	/**
	 * String.valueOf turns a null value into the text "null" rather than throwing. UTF-8 must be
	 * supported by every Java platform, so the checked exception is rethrown unchecked instead of
	 * being declared.
	 */
	private static String encodeQueryValue (String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
