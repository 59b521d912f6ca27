/*
 * Turns the stored description and indexing state of a data source into a display status. The
 * status holds a status keyword, a localized title, optional detail text and the admin actions to
 * offer. getStatus drives everything: it checks whether any state exists, then whether the source
 * is paused, then the type and status of the latest operation. It reads the latest task metric
 * through small helpers that return null when the metric is of another kind. Matching metrics go
 * to a formatter for the title and details; when none fit, createErrorActionRequiredMessage builds
 * a count summary, optionally wrapped in a link. A separate startup check rejects states that have
 * no matching description.
 */
package com.ibm.team.jis.lqe.indexer;

import com.ibm.team.integration.lqe.lib.indexer.IDataSources;
import com.ibm.team.integration.lqe.lib.indexer.ILatestTaskMetric;
import com.ibm.team.integration.lqe.lib.indexer.ILatestTaskMetric.Type;
import com.ibm.team.integration.lqe.lib.indexer.IOperation;
import com.ibm.team.integration.lqe.lib.indexer.IOperation.OpType;
import com.ibm.team.integration.lqe.lib.indexer.IOperationStatus;
import com.ibm.team.integration.lqe.lib.indexer.IOperationStatus.OpStatus;
import com.ibm.team.integration.lqe.lib.indexer.IResourceError;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.indexer.ITrsState;
import com.ibm.team.integration.lqe.lib.indexer.metrics.AbstractDataSourceMetricFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.BaseIndexMetrics;
import com.ibm.team.integration.lqe.lib.indexer.metrics.ChangeLogTaskMetrics;
import com.ibm.team.integration.lqe.lib.indexer.metrics.ChangeLogTaskMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.DataSourceStatus;
import com.ibm.team.integration.lqe.lib.indexer.metrics.DeletionTaskMetrics;
import com.ibm.team.integration.lqe.lib.indexer.metrics.DeletionTaskMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.IDataSourceStatus;
import com.ibm.team.jis.lqe.espresso.metrics.IDataSourceStatus.Action;
import com.ibm.team.integration.lqe.lib.indexer.metrics.InitialIndexMetrics;
import com.ibm.team.integration.lqe.lib.indexer.metrics.InitialIndexMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.ReIndexMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.ReplayTaskMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.RetryTaskMetrics;
import com.ibm.team.integration.lqe.lib.utils.DateUtil;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Every member is static and the class keeps no mutable fields of its own; each call works only on
 * the arguments passed to it.
 */
public class IndexerUtil {

    /**
     * Shared logger; getStatus writes JSONException failures here instead of throwing them, so a
     * formatting problem falls back to a simpler status rather than failing the whole call.
     */
    public final static Log logger = LogFactory.getLog(IndexerUtil.class);

    /**
     * Default for the scheduled-time info and for progress details, so those parts of the status
     * carry an empty string instead of null when no time or metrics are available.
     */
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$

    /**
     * Fails fast at startup when the persisted states cannot all be paired with a description; a
     * null argument raises IllegalArgumentException before any lookup.
     */
    public static void checkDataSourceOnStartup(IDataSources dataSources) throws IOException, IllegalArgumentException {
        if (dataSources == null) {
            throw new IllegalArgumentException("Argument dataSources must not be null"); //$NON-NLS-1$
        }

        // Only state keys are checked against description keys, not the reverse. Descriptions {A,
        // B} with states {A} pass, while states {A, C} fail because C has no description. An empty
        // state map always passes.
        if (!dataSources.getTrsDescriptions().keySet().containsAll(dataSources.getTrsStates().keySet())) {
            throw new IllegalArgumentException(Messages.getServerString("IndexerUtil.restore")); //$NON-NLS-1$
        }
    }

    /**
     * Checks run in a fixed priority: missing state, then paused, then no latest operation, then
     * the latest operation's type and status, and the first match returns. locales gives the
     * message lookup order, and its first entry is the display locale for scheduled times, so it
     * must then be non-empty. includeHTML goes to the formatters and also decides whether the
     * error summary gets a link. Null is returned when change log processing is running without
     * change log metrics, so callers must handle a null result.
     */
    public static IDataSourceStatus getStatus(ITrsDescription trsDescription, ITrsState trsState,
                                              boolean includeHTML, String host, List<Locale> locales, Integer msRawUtcOffset, String nodeId) {
        // With no state the source has not been processed yet, so the operation requested on the
        // description is the only clue. A requested remove shows as already successful; anything
        // else shows as scheduled.
        if (trsState == null) {
            IOperation latestOperation = trsDescription.getRequestedOperation();
            if (latestOperation.getType() == OpType.REMOVE) {
                return new DataSourceStatus("success", com.ibm.team.integration.lqe.lib.indexer.nls.Messages.getClientString("metrics.formatter.datasource.remove.success.html.status", Collections.enumeration(locales)), //$NON-NLS-1$ //$NON-NLS-2$
                        null, null);
            }
            return new DataSourceStatus("SCHEDULED", com.ibm.team.integration.lqe.lib.indexer.nls.Messages.getClientString("IndexingAgent.status.notstarted", //$NON-NLS-1$ //$NON-NLS-2$
                    Collections.enumeration(locales)), null, null);
        }

        // Pause overrides any operation outcome, and the only action offered is RESUME.
        if (trsState.isPaused()) {
            Action[] actions = new Action[1];
            actions[0] = Action.RESUME;
            return new DataSourceStatus("warnings", //$NON-NLS-1$
                    com.ibm.team.integration.lqe.lib.indexer.nls.Messages.getClientString("IndexingAgent.status.paused", //$NON-NLS-1$
                            Collections.enumeration(locales)), null, actions);
        }

        IOperationStatus latestOperation = trsState.getLatestOperation();
        // Without a recorded operation, pending initial indexing or any stored error means failed.
        // Otherwise change log metrics, if present, decide the status, and without them the source
        // still shows as failed with REINDEX and REMOVE.
        if (latestOperation == null) {
            if (trsState.isInitialIndexingRequired() || trsState.getChangeLogNonMemberError() != null || trsState.getBaseNonMemberError() != null ||
                trsState.getDeleteProcessingError() != null || trsState.getMemberErrors().size() > 0) {
                //Failed Indexing  -- this may show an action item
                return new DataSourceStatus("failed", com.ibm.team.integration.lqe.lib.indexer.nls.Messages.getClientString("IndexingAgent.status.failed", //$NON-NLS-1$ //$NON-NLS-2$
                        Collections.enumeration(locales)), null, new Action[] { Action.REINDEX, Action.REMOVE });
            }
            ChangeLogTaskMetrics changeLogTaskMetrics = getChangeLogMetrics(trsState);
            if (changeLogTaskMetrics != null) {
            	return statusFromChangeLogMetrics(trsDescription, trsState, changeLogTaskMetrics, host, locales, includeHTML, msRawUtcOffset, nodeId);
            }
            // Failed Indexing  -- this may show an action item
            return new DataSourceStatus("failed", com.ibm.team.integration.lqe.lib.indexer.nls.Messages.getClientString("IndexingAgent.status.failed", //$NON-NLS-1$ //$NON-NLS-2$
                    Collections.enumeration(locales)), null, new Action[] { Action.REINDEX, Action.REMOVE });
        }
        OpType operation = latestOperation.getType();
        OpStatus status = latestOperation.getStatus();

        String message = null;

        /* Initial indexing or reindexing */
        if ((operation == OpType.INITIAL_INDEXING) || (operation == OpType.REINDEX)) {
            // The initial indexing and reindex branches share all their logic; this flag only
            // picks between the add and reindex messages and formatter classes.
            boolean inInitialIndexing = (operation == OpType.INITIAL_INDEXING);
            if (status == OpStatus.SCHEDULED) {
                String info = EMPTY_STRING;
                // Only a scheduled time above 1 is shown; null, 0 or 1 leaves info empty. The time
                // is rendered with the first locale and the given UTC offset, then inserted into
                // the localized scheduledAt pattern.
                if (latestOperation.getScheduledTime() != null && latestOperation.getScheduledTime() > 1) {
                    info = MessageFormat.format(com.ibm.team.integration.lqe.lib.indexer.nls.Messages.getClientString("IndexingAgent.status.scheduledAt", //$NON-NLS-1$
                                                                                                                      Collections.enumeration(locales)), DateUtil.getDisplayDateTime(latestOperation.getScheduledTime().longValue(),
                                                                                                                                                                                     locales.get(0), msRawUtcOffset));
                }
                message = inInitialIndexing ? com.ibm.team.integration.lqe.lib.indexer.nls.Messages.getClientString("IndexingAgent.status.initialIndexScheduled", Collections.enumeration(locales)) : //$NON-NLS-1$
                                              com.ibm.team.integration.lqe.lib.indexer.nls.Messages.getClientString("IndexingAgent.status.reIndexScheduled",
                                                                                                                    Collections.enumeration(locales)); //$NON-NLS-1$
                return new DataSourceStatus("SCHEDULED", message, info, null); //$NON-NLS-1$
            } else if (status == OpStatus.IN_PROGRESS) {
                // The generic add or reindex title is only a fallback; when initial index metrics
                // exist, the formatter's title and details replace it.
                String message_title = inInitialIndexing ? com.ibm.team.integration.lqe.lib.indexer.nls.Messages.getClientString("IndexingAgent.status.addingDataSource", Collections.enumeration(locales)) : //$NON-NLS-1$
                        com.ibm.team.integration.lqe.lib.indexer.nls.Messages.getClientString("IndexingAgent.status.reindexingDataSource", Collections.enumeration(locales)); //$NON-NLS-1$

                String message_details = EMPTY_STRING;
                //Need to get the metrics and process them to get the more details info
                InitialIndexMetrics indexMetrics = getInitialIndexMetrics(trsState);
                if (indexMetrics != null) {
                    AbstractDataSourceMetricFormatter formatter = inInitialIndexing ? new InitialIndexMetricsFormatter(trsDescription.getUrl(), trsDescription.getLabel(), indexMetrics.toJson(), host, locales, msRawUtcOffset, nodeId)
                                                                                    : new ReIndexMetricsFormatter(trsDescription.getUrl(), trsDescription.getLabel(),  indexMetrics.toJson(), host, locales, msRawUtcOffset, nodeId);

                    //Add Data Source -- message -> Add in progress, title -> first line in details
                    message_title = formatter.titleAsTextForStatus();
                    message_details = formatter.detailsAsHtmlForStatus(includeHTML);
                }
                return new DataSourceStatus("INPROGRESS", message_title, message_details, null); //$NON-NLS-1$
            } else if (status == OpStatus.ABORTED || status == OpStatus.ABORTED_UNRECOVERABLE) {
                String operationMessage = inInitialIndexing ? com.ibm.team.integration.lqe.lib.indexer.nls.Messages.getClientString("metrics.formatter.datasource.add.failed.html.status", Collections.enumeration(locales)) :
                    com.ibm.team.integration.lqe.lib.indexer.nls.Messages.getClientString("metrics.formatter.datasource.reindex.failed.html.status", Collections.enumeration(locales));
                // The error summary is built before the metrics lookup and marked action required,
                // so it remains the detail when no metrics are found.
                String errorDetail = createErrorActionRequiredMessage(trsState, locales, includeHTML, true, trsDescription.getUrl(), host, nodeId);

                // If there are index metrics, show them instead
                InitialIndexMetrics indexMetrics = getInitialIndexMetrics(trsState);
                if (indexMetrics != null) {
                    AbstractDataSourceMetricFormatter formatter = inInitialIndexing ? new InitialIndexMetricsFormatter(trsDescription.getUrl(), trsDescription.getLabel(), indexMetrics.toJson(), host, locales, msRawUtcOffset, nodeId)
                                                                                    : new ReIndexMetricsFormatter(trsDescription.getUrl(), trsDescription.getLabel(),  indexMetrics.toJson(), host, locales, msRawUtcOffset, nodeId);

                    // TODO -- use the right label for warnings versus errors
                    operationMessage = formatter.titleAsTextForStatus();
                    errorDetail = formatter.detailsAsHtmlForStatus(includeHTML);
                }

                // An aborted add or reindex offers REINDEX and REMOVE, in that order.
                Action[] actions = new Action[2];
                actions[0] = Action.REINDEX;
                actions[1] = Action.REMOVE;

                return new DataSourceStatus("failed", operationMessage, errorDetail, actions); //$NON-NLS-1$
            } else if (status == OpStatus.COMPLETED_WITH_ERRORS) {
                // May have skipped retries
                RetryTaskMetrics replayTaskMetrics = getReplaySkippedTaskMetrics(trsState);
                // A skipped-resource replay takes priority. When one was requested and the latest
                // metric is of REPLAY_SKIPPED type, the status reads as in progress with the
                // replay formatter's text, even though the operation itself completed with errors.
                if (trsState.isReplaySkippedRequested() && replayTaskMetrics != null) {
                    ReplayTaskMetricsFormatter formatter = new ReplayTaskMetricsFormatter(trsDescription.getUrl(), trsDescription.getLabel(), replayTaskMetrics, host, locales, msRawUtcOffset, nodeId);
                    return new DataSourceStatus("INPROGRESS", formatter.titleAsTextForStatus(), formatter.detailsAsHtmlForStatus(includeHTML), null); //$NON-NLS-1$
                } else {
                // Completed with warnings
                InitialIndexMetrics indexMetrics = getInitialIndexMetrics(trsState);
                // With metrics the keyword is still failed, but the actions are CLEAR_WARNINGS and
                // IGNORE_WARNINGS. This separates a finished run with warnings from an aborted
                // one, which offers REINDEX and REMOVE.
                if (indexMetrics != null) {
                    AbstractDataSourceMetricFormatter formatter = inInitialIndexing ? new InitialIndexMetricsFormatter(trsDescription.getUrl(), trsDescription.getLabel(), indexMetrics.toJson(), host, locales, msRawUtcOffset, nodeId)
                                                                                    : new ReIndexMetricsFormatter(trsDescription.getUrl(), trsDescription.getLabel(),  indexMetrics.toJson(), host, locales, msRawUtcOffset, nodeId);
                    return new DataSourceStatus("failed", formatter.titleAsTextForStatus(), formatter.detailsAsHtmlForStatus(includeHTML), //$NON-NLS-1$
                        new Action[] { Action.CLEAR_WARNINGS, Action.IGNORE_WARNINGS });
                } else {
                    // No metrics, but still completed with errors
                    String message_title = inInitialIndexing ? com.ibm.team.integration.lqe.lib.indexer.nls.Messages.getClientString("metrics.formatter.datasource.addedWithWarn.html.status",
                                                                                                                                     Collections.enumeration(locales)) : //$NON-NLS-1$
                                   com.ibm.team.integration.lqe.lib.indexer.nls.Messages.getClientString("metrics.formatter.datasource.reindexedWithWarn.html.status",
                                                                                                         Collections.enumeration(locales)); //$NON-NLS-1$
                    // Without metrics the title is the localized added-with-warnings or
                    // reindexed-with-warnings text, and the detail is the error and warning count
                    // summary, marked action required.
                    return new DataSourceStatus("failed", message_title, //$NON-NLS-1$
                        createErrorActionRequiredMessage(trsState, locales, includeHTML, true, trsDescription.getUrl(),
                                                         host, nodeId),
                        new Action[] { Action.CLEAR_WARNINGS, Action.IGNORE_WARNINGS });
                }
                }
            } else if (status == OpStatus.COMPLETED) {
                //Check if we have skipped retries
                RetryTaskMetrics replayTaskMetrics = getReplaySkippedTaskMetrics(trsState);
                // Same replay check as the completed-with-errors branch; it runs before the change
                // log checks, so a pending replay wins over them.
                if (trsState.isReplaySkippedRequested() && replayTaskMetrics != null) {
                    ReplayTaskMetricsFormatter formatter = new ReplayTaskMetricsFormatter(trsDescription.getUrl(), trsDescription.getLabel(), replayTaskMetrics, host, locales, msRawUtcOffset, nodeId);
                    return new DataSourceStatus("INPROGRESS", formatter.titleAsTextForStatus(), formatter.detailsAsHtmlForStatus(includeHTML), null); //$NON-NLS-1$
                } else {
                // While change log processing is running, report its metrics if there are any
                ChangeLogTaskMetrics changeLogTaskMetrics = getChangeLogMetrics(trsState);
                // While change log processing runs, only change log metrics can describe it. With
                // none, this method returns null rather than falling through to the index metrics
                // or the success message.
                if (trsState.isChangeLogProcessingInProgress()) {
                	if (changeLogTaskMetrics != null) {
                		return statusFromChangeLogMetrics(trsDescription, trsState, changeLogTaskMetrics, host, locales, includeHTML, msRawUtcOffset, nodeId);
                	} else {
                		return null;
                	}
                }

                // A JSONException from the metrics update or from formatting is logged. The method
                // then falls back to index metrics, and after that to the error or success
                // messages below.
                if (changeLogTaskMetrics != null) {
                	try {
                		// Example: the metrics report skippedCount 0 while the state holds 3
                		// skipped resources, so skippedCount becomes 3 before formatting. A
                		// nonzero skippedCount in the metrics is left as is.
                		if (changeLogTaskMetrics.getSkippedCount() == 0 && trsState.getSkippedResources().size() > 0) {
                			// Report skipped resources as warnings when the metrics do not count them
                			changeLogTaskMetrics.put("skippedCount", new Long(trsState.getSkippedResources().size())); //$NON-NLS-1$
                		}
                		return statusFromChangeLogMetrics(trsDescription, trsState, changeLogTaskMetrics, host, locales, includeHTML, msRawUtcOffset, nodeId);
                	} catch (JSONException e) {
                		// Ignore this as it is not critical to the operation for status
                		logger.error("Unexpected error getting status from metrics", e);
                	}
                }
                // Reached only when there were no change log metrics or they hit a JSONException;
                // a CHANGE_LOG metric yields null here anyway.
                InitialIndexMetrics indexMetrics = getInitialIndexMetrics(trsState);
                if (indexMetrics != null) {
                    try {
                    	JSONObject json = indexMetrics.toJson();
                		JSONObject baseJson = (JSONObject)json.get("basemetric");
                    	// The operation has completed, so a base metric status of failed is
                    	// rewritten to success in the JSON before formatting. Any other status, or
                    	// a missing basemetric entry, passes through unchanged.
                    	if (baseJson != null && "failed".equals(baseJson.get("status"))) {
                    		baseJson.put("status", "success");
                    	}
                        AbstractDataSourceMetricFormatter formatter = inInitialIndexing ? new InitialIndexMetricsFormatter(trsDescription.getUrl(), trsDescription.getLabel(), json, host, locales, msRawUtcOffset, nodeId)
                                                        : new ReIndexMetricsFormatter(trsDescription.getUrl(), trsDescription.getLabel(),  json, host, locales, msRawUtcOffset, nodeId);

                        return new DataSourceStatus("success", formatter.titleAsTextForStatus(), formatter.detailsAsHtmlForStatus(includeHTML), null); //$NON-NLS-1$
                    } catch (JSONException e) {
                        // Ignore this as it is not critical to the operation for status
                        logger.error(com.ibm.team.integration.lqe.lib.indexer.nls.Messages.getServerString("error.formating.metrics"), e); //$NON-NLS-1$
                    }

                }
                // Check for change log errors
                if (trsState.getChangeLogNonMemberError() != null || trsState.getMemberErrors().size() > 0) {
                    // Change log completed -- children errors.
                    Action[] actions = new Action[2];
                    actions[0] = Action.REINDEX;
                    actions[1] = Action.REMOVE;
                    // Stored change log or member errors turn the completed operation into failed
                    // with REINDEX and REMOVE. The summary uses the action-required wording only
                    // while initial indexing is still required, otherwise the may-be-required
                    // wording.
                    return new DataSourceStatus("failed", //$NON-NLS-1$
                                                com.ibm.team.integration.lqe.lib.indexer.nls.Messages.getClientString("metrics.formatter.datasource.changelog.failed.html.status",
                                                                                                                      Collections.enumeration(locales)),
                                                createErrorActionRequiredMessage(trsState, locales, includeHTML, trsState.isInitialIndexingRequired(),
                                                                                 trsDescription.getUrl(), host, nodeId),
                                                actions); //$NON-NLS-1$
                }

                // Change log completed -- no errors
                return new DataSourceStatus("success", //$NON-NLS-1$
                                            com.ibm.team.integration.lqe.lib.indexer.nls.Messages.getClientString("metrics.formatter.datasource.changelog.success.html.status",
                                                                                                                  Collections.enumeration(locales)), null, null);
                }
            }
        } else if (operation == OpType.REMOVE) {
            // Remove mirrors the indexing branches but uses deletion metrics. A remove with any
            // status not handled here, such as completed with errors, ends in the unknown status
            // below.
            if (status == OpStatus.SCHEDULED) {
                String info = EMPTY_STRING;
                // Same rule as the indexing schedule: only a time above 1 is shown, formatted with
                // the first locale and the UTC offset.
                if (latestOperation.getScheduledTime() != null && latestOperation.getScheduledTime() > 1) {
                    String time = DateUtil.getDisplayDateTime(latestOperation.getScheduledTime(), locales.get(0), msRawUtcOffset);
                    info = MessageFormat.format(com.ibm.team.integration.lqe.lib.indexer.nls.Messages.getClientString("IndexingAgent.status.scheduledAt", //$NON-NLS-1$
                                                                                                                         Collections.enumeration(locales)), time);
                }
                return new DataSourceStatus("SCHEDULED", com.ibm.team.integration.lqe.lib.indexer.nls.Messages.getClientString("IndexingAgent.status.removeScheduled", //$NON-NLS-1$ //$NON-NLS-2$
                                                                                                                             Collections.enumeration(locales)), info, null);
            } else if (status == OpStatus.IN_PROGRESS) {
                DeletionTaskMetrics deleteMetrics = getRemoveMetrics(trsState);
                if (deleteMetrics != null) {
                    DeletionTaskMetricsFormatter formatter = new DeletionTaskMetricsFormatter(trsDescription.getUrl(), trsDescription.getLabel(), deleteMetrics, host, locales, msRawUtcOffset, nodeId);

                    // Details are requested with true rather than includeHTML, so deletion
                    // progress is always requested with HTML enabled.
                    return new DataSourceStatus("INPROGRESS", formatter.titleAsTextForStatus(), formatter.detailsAsHtmlForStatus(true), null); //$NON-NLS-1$
                } else {
                    // Remove in progress
                    return new DataSourceStatus("INPROGRESS", //$NON-NLS-1$
                            com.ibm.team.integration.lqe.lib.indexer.nls.Messages.getClientString("metrics.formatter.datasource.remove.inprogress.html.status",
                                                                                                  Collections.enumeration(locales)), null, null); //$NON-NLS-1$
                }
            } else if (status == OpStatus.ABORTED || status == OpStatus.ABORTED_UNRECOVERABLE) {
                // The summary is marked action required, and an aborted remove offers only REMOVE.
                String errorDetail = createErrorActionRequiredMessage(trsState, locales,includeHTML, true, trsDescription.getUrl(), host, nodeId);
                    // Remove failed -- action required
                Action[] actions = new Action[1];
                actions[0] = Action.REMOVE;

                return new DataSourceStatus("failed", com.ibm.team.integration.lqe.lib.indexer.nls.Messages.getClientString("metrics.formatter.datasource.remove.failed.html.status", //$NON-NLS-1$
                                                                                                                         Collections.enumeration(locales)),
                                            errorDetail, actions); //$NON-NLS-1$
            } else if (status == OpStatus.COMPLETED) {
                    // Remove completed
                return new DataSourceStatus("success", com.ibm.team.integration.lqe.lib.indexer.nls.Messages.getClientString("metrics.formatter.datasource.remove.success.html.status", //$NON-NLS-1$
                                                                                                                                 Collections.enumeration(locales)), null,
                                            null); //$NON-NLS-1$
            }
        }

        /* Unknown state */
        Action[] actions = new Action[2];
        actions[0] = Action.REINDEX;
        actions[1] = Action.REMOVE;
        // Reached for any operation type other than initial indexing, reindex or remove, and for
        // any status the branches above do not return on; it offers REINDEX and REMOVE.
        return new DataSourceStatus("unknown", com.ibm.team.integration.lqe.lib.indexer.nls.Messages.getClientString("metrics.formatter.datasource.unknown.html", //$NON-NLS-1$ //$NON-NLS-2$
                                                                                                                              Collections.enumeration(locales)), null, actions);
    }

    /**
     * Returns change log metrics only when the latest task metric is of CHANGE_LOG type; a null
     * state, no metric or any other type gives null. Each call builds a new wrapper around the
     * stored metric JSON.
     */
    private static ChangeLogTaskMetrics getChangeLogMetrics(ITrsState trsState) {
        if (trsState != null) {
            ILatestTaskMetric latestTaskMetric = trsState.getLatestTaskMetric();
            if ((latestTaskMetric != null) && (latestTaskMetric.getType() == Type.CHANGE_LOG)) {
                return new ChangeLogTaskMetrics(latestTaskMetric.getMetric());
            }
        }
        return null;
    }

    /**
     * Wraps either kind of metric in one InitialIndexMetrics. An INITIAL_INDEX metric fills the
     * base part and leaves the deletion part null, a REMOVE metric does the reverse, and every
     * other type returns null. After a remove, callers therefore still get a non-null result and
     * pass it to the add or reindex formatter.
     */
    private static InitialIndexMetrics getInitialIndexMetrics(ITrsState trsState) {
        if (trsState != null) {
            ILatestTaskMetric latestTaskMetric = trsState.getLatestTaskMetric();
            if (latestTaskMetric != null) {
                DeletionTaskMetrics deleteMetrics = null;
        	    BaseIndexMetrics indexMetric = null;
        	    JSONObject metrics = latestTaskMetric.getMetric();
                if (latestTaskMetric.getType() == Type.INITIAL_INDEX) {
                    indexMetric = new BaseIndexMetrics(metrics);
                } else if (latestTaskMetric.getType() == Type.REMOVE) {
                    deleteMetrics = new DeletionTaskMetrics(metrics);
                } else {
                    return null;
                }
                return new InitialIndexMetrics(deleteMetrics, indexMetric);
            }
        }
        return null;
    }

    /**
     * Returns the REPLAY_SKIPPED metric as RetryTaskMetrics, or null for a null state, no metric
     * or any other type. getStatus also checks isReplaySkippedRequested before using it.
     */
    private static RetryTaskMetrics getReplaySkippedTaskMetrics(ITrsState trsState) {
        if (trsState != null) {
            ILatestTaskMetric latestTaskMetric = trsState.getLatestTaskMetric();
            if ((latestTaskMetric != null) && (latestTaskMetric.getType() == Type.REPLAY_SKIPPED)) {
                return new RetryTaskMetrics(latestTaskMetric.getMetric());
            }
        }
        return null;
    }

    /**
     * Returns deletion metrics only for a REMOVE metric. The remove in-progress branch uses it,
     * while getInitialIndexMetrics wraps the same metric type in a different object.
     */
    private static DeletionTaskMetrics getRemoveMetrics(ITrsState trsState) {
        if (trsState != null) {
            ILatestTaskMetric latestTaskMetric = trsState.getLatestTaskMetric();
            if ((latestTaskMetric != null) && (latestTaskMetric.getType() == Type.REMOVE)) {
                return new DeletionTaskMetrics(latestTaskMetric.getMetric());
            }
        }
        return null;
    }

    /**
     * Builds the status from change log metrics alone. The status keyword comes from the metrics
     * object, and the formatter receives isInitialIndexingRequired to shape its text.
     */
    private static IDataSourceStatus statusFromChangeLogMetrics(ITrsDescription trsDescription, ITrsState trsState, ChangeLogTaskMetrics  changeLogTaskMetrics, String host, List<Locale> locales, boolean includeHTML, Integer msRawUtcOffset, String nodeId) {
    	ChangeLogTaskMetricsFormatter formatter = new ChangeLogTaskMetricsFormatter(trsDescription.getUrl(), trsDescription.getLabel(), changeLogTaskMetrics, host,
                trsState.isInitialIndexingRequired(), locales, msRawUtcOffset, nodeId);
        Action[] actions = null;
        // Example: errorCount 2 with endTime 0 gives no actions, and errorCount 2 with a positive
        // endTime offers REINDEX then REMOVE. With errorCount 0, no actions are ever offered.
        if (changeLogTaskMetrics.getErrorCount() > 0 && changeLogTaskMetrics.getEndTime() > 0) {
            // Change log processing action required if we have changes in error and we are not in progress
            actions = new Action[2];
            actions[0] = Action.REINDEX;
            actions[1] = Action.REMOVE;
        }
        return new DataSourceStatus(changeLogTaskMetrics.getStatus(), formatter.titleAsTextForStatus(),
                                    formatter.detailsAsHtmlForStatus(includeHTML), actions);
    }

    /**
     * Builds a one-line summary: error text, then skipped-resource warning text, then the action
     * wording. createHyperLink receives getStatus's includeHTML. Example: 2 skipped resources, a
     * base error and 3 member errors give errorCount 4 and warningCount 2.
     */
    private static String createErrorActionRequiredMessage(ITrsState trsState, List<Locale> locales, boolean createHyperLink, boolean action_required, String feedUrl, String host, String nodeId) {
        int warningCount = trsState.getSkippedResources().size();
        int errorCount = 0;

    	// Each of the four single error slots counts once when set; member errors add one per map
    	// entry, and a null map adds nothing.
    	if (trsState.getBaseNonMemberError() != null) {
            errorCount++;
        }
        if (trsState.getChangeLogNonMemberError() != null) {
            errorCount++;
        }
        if (trsState.getDeleteProcessingError() != null) {
            errorCount++;
        }
        if (trsState.getIndexingError() != null) {
            errorCount++;
        }
        Map<String, IResourceError> memberErrors = trsState.getMemberErrors();
        if (memberErrors != null) {
            errorCount += memberErrors.size();
        }
        // The checks below append a period and space only to non-empty parts, so any part that
        // comes back empty adds nothing to the result.
        String warningMessage = AbstractDataSourceMetricFormatter.getSkippedMessage(warningCount, locales);
        String errorMessage = AbstractDataSourceMetricFormatter.getErrorMessage(errorCount, locales);
        String action_message = action_required ?  com.ibm.team.integration.lqe.lib.indexer.nls.Messages.getClientString("metrics.formatter.actionRequired.html.status", Collections.enumeration(locales)) :
                                                   com.ibm.team.integration.lqe.lib.indexer.nls.Messages.getClientString("metrics.formatter.actionMaybeRequired.html.status", Collections.enumeration(locales));


        if (warningMessage.length() > 0) {
            warningMessage += ". ";
        }
        if (errorMessage.length() > 0) {
            errorMessage += ". ";
        }
        if (action_message.length() > 0) {
            action_message += ". ";
        }

        // A link is added only when there is something to see, HTML was requested and a host is
        // known. The anchor opens before the error text and closes after the action text, so all
        // three parts sit inside one link even when the error part is empty.
        if (((warningCount > 0) || (errorCount > 0)) && createHyperLink && (host != null)) {
            // Each query value is URL-encoded on its own, and a null nodeId becomes the text null
            // via String.valueOf. Example: host H, feed "a b&c" and node n1 give
            // H/web/admin/data-source-details?url=a+b%26c&nodeId=n1.
            String href = host + "/web/admin/data-source-details?url=" + encodeQueryValue(feedUrl) + "&nodeId=" + encodeQueryValue(nodeId);
            // The finished href is HTML-escaped for the single-quoted attribute, so the & between
            // query parameters appears as &amp; in the markup. The percent escapes from URL
            // encoding are left untouched.
            errorMessage = "<a class='important-link' href='" + escapeHtmlAttribute(href) + "'>" + errorMessage;
            action_message += "</a>";
        }

        return errorMessage + warningMessage + action_message;
    }

    /**
     * Encodes with UTF-8, a charset every Java platform must support, so the IllegalStateException
     * only satisfies the checked exception.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8"); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Escapes the five characters that are special in HTML attributes. Each character is replaced
     * once, in a single pass, so nothing is escaped twice. For example, "a&b'c" becomes
     * "a&amp;b&#39;c". A null value throws NullPointerException.
     */
    private static String escapeHtmlAttribute(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break; //$NON-NLS-1$
                case '<': sb.append("&lt;"); break; //$NON-NLS-1$
                case '>': sb.append("&gt;"); break; //$NON-NLS-1$
                case '"': sb.append("&quot;"); break; //$NON-NLS-1$
                case '\'': sb.append("&#39;"); break; //$NON-NLS-1$
                // Every other character, including non-ASCII ones, is copied unchanged.
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
