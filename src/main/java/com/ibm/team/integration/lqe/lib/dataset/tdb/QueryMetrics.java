/*
 * Captures the outcome of one query as a JSON object filled entirely in the constructor; the
 * getters only read keys back. Core fields go in first. If filter metrics are given, the
 * constructor then adds filter timings, quad counts, either ACP or resource-group counters, and an
 * acpReports array. That array lists failed, wrongly typed and slow ACP fetches, each kind capped
 * by a limit. Database transaction times, when given, are summarized last. A JSONException while
 * filling becomes IllegalArgumentException, and a numeric key missing on read becomes
 * IllegalStateException.
 */
package com.ibm.team.integration.lqe.lib.dataset.tdb;

import com.ibm.team.jis.lqe.acp.AcpResponseTimeWarning;
import com.ibm.team.jis.lqe.acp.InvalidAcpContentType;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class QueryMetrics extends JSONObject {

    private static final long serialVersionUID = 1L;

    public static final String STATUS = "status";

    public static final String START_TIME = "startTime";

    public static final String END_TIME = "endTime";

    public static final String NANOS = "nanos";

    public static final String USER = "user";

    public static final String PARTITION = "partition";

    public static final String QUERY_ID = "queryId";

    public static final String SPARQL = "query";

    public static final String ERROR_INFO = "errorInfo";

    public static final String IS_FTS_QUERY = "isFtsQuery";

    public static final String FTS_PATTERN = "ftsPattern";

    public static final String ACCESS_CONTROL_ENABLED = "accessControlEnabled";

    public static final String CONCURRENT_QUERIES = "concurrentQueries";

    public static final String MAX_CONCURRENT_QUERIES = "maxConcurrentQueries";

    public static final String FILTER_COUNT = "filterCount";

    public static final String FILTER_TIME_TOTAL = "filterTimeTotal";

    public static final String FILTER_TIME_MIN = "filterTimeMin";

    public static final String FILTER_TIME_AVG = "filterTimeAvg";

    public static final String FILTER_TIME_MAX = "filterTimeMax";

    public static final String FILTER_TIME_STD_DEV = "filterTimeStdDev";

    public static final String QUADS_TOTAL = "quadsTotal";

    public static final String QUADS_PUBLIC = "quadsPublic";

    public static final String QUADS_ACCEPTED = "quadsAccepted";

    public static final String QUADS_REJECTED = "quadsRejected";

    public static final String ACP_FILTER_ENABLED = "acpFilterEnabled";

    public static final String ACP_COUNT = "acpCount";

    public static final String ACP_L1_CACHE_HITS = "acpCacheHits";

    public static final String ACP_L1_CACHE_MISSES = "acpCacheMisses";

    public static final String ACP_L2_CACHE_HITS = "acpL2CacheHits";

    public static final String ACP_L2_CACHE_MISSES = "acpL2CacheMisses";

    public static final String ACP_FETCH_COUNT = "fetchCount";

    public static final String ACP_FETCH_TIME_TOTAL = "fetchTimeTotal";

    public static final String ACP_FETCH_ERROR_COUNT = "fetchErrorCount";

    public static final String ACP_FETCH_TIME_MIN = "fetchTimeMin";

    public static final String ACP_FETCH_TIME_AVG = "fetchTimeAvg";

    public static final String ACP_FETCH_TIME_MAX = "fetchTimeMax";

    public static final String ACP_FETCH_TIME_STD_DEV = "fetchTimeStdDev";

    public static final String ACP_REPORTS = "acpReports";

    public static final String ACP_REPORT_URL = "acpUrl";

    public static final String ACP_REPORT_STATUS = "status";

    public static final String ACP_REPORT_CODE = "statusCode";

    public static final String ACP_REPORT_CODE_NAME = "statusCodeName";

    public static final String SLOW_ACP_TIME = "fetchTime";

    public static final String RG_FILTER_ENABLED = "rgFilterEnabled";

    public static final String RG_FILTER_PRG_COUNT = "rgFilterPRGCount";

    public static final String RG_FILTER_URG_COUNT = "rgFilterURGCount";

    public static final String RG_FILTER_ARG_COUNT = "rgFilterARGCount";

    public static final String RG_FILTER_RRG_COUNT = "rgFilterRRGCount";

    public static final String RESULT_CACHE_HIT = "resultCacheHit";

    public static final String DB_COUNT = "dbCount";

    public static final String DB_TIME_MIN = "dbTimeMin";

    public static final String DB_TIME_AVG = "dbTimeAvg";

    public static final String DB_TIME_MAX = "dbTimeMax";

    public static final String DB_STD_DEV = "dbTimeStdDev";

    public static final String THREAD_ID = "threadId";

    /**
     * Pairs an ACP URL with its fetch time so the slowest fetches can be reported first. Equality
     * and hash use only the URL, while ordering uses only the fetch time, so two entries for one
     * URL are equal even when their times differ.
     */
    protected class SlowAcp implements Comparable<SlowAcp> {
        public final String acpUrl;
        public final Long fetchTimeMS;

        public SlowAcp(String acpUrl, long fetchTimeMS) {
            this.acpUrl = acpUrl;
            this.fetchTimeMS = fetchTimeMS;
        }

        public int hashCode() {
            return new HashCodeBuilder(15, 39).append(acpUrl).toHashCode();
        }

        public boolean equals(Object that) {
            if (that == null) {
                return false;
            }
            if (that == this) {
                return true;
            }
            if (that.getClass() != this.getClass()) {
                return false;
            }
            return new EqualsBuilder().append(this.acpUrl, ((SlowAcp) that).acpUrl).isEquals();
        }

        @Override
        public int compareTo(SlowAcp that) {
            // Ascending by fetch time. The constructor sorts with this and then reverses the list
            // to get slowest first.
            return this.fetchTimeMS.compareTo(that.fetchTimeMS);
        }
    }

    public QueryMetrics(long threadId,
                        String status,
                        long startTime,
                        long endTime,
                        long nanos,
                        Principal user,
                        String partition,
                        boolean isFtsQuery,
                        String ftsPattern,
                        String queryRef,
                        String sparql,
                        String errorInfo,
                        boolean accessControlEnabled,
                        QuadFilterMetrics filterMetrics,
                        int slowAcpThreshold,
                        int maxSlowAcpDetails,
                        int maxFailedAcpDetails,
                        long concurrentQueries,
                        long maxConcurrentQueries,
                        boolean cacheHit,
                        List<Long> transactionTimes) {
        try {
            put(THREAD_ID, threadId);
            put(STATUS, status);
            put(START_TIME, new Long(startTime));
            put(END_TIME, new Long(endTime));
            put(NANOS, new Long(nanos));
            // Only the principal's name is stored; a null principal stores null under USER.
            put(USER, user == null ? null : user.getName());
            put(IS_FTS_QUERY, isFtsQuery);
            // FTS_PATTERN and ERROR_INFO are written only when they apply, so readers must allow
            // them to be absent.
            if (isFtsQuery) {
                put(FTS_PATTERN, ftsPattern);
            }
            put(QUERY_ID, queryRef);
            put(PARTITION, partition);
            put(SPARQL, sparql);
            if (errorInfo != null) {
                put(ERROR_INFO, errorInfo);
            }
            put(CONCURRENT_QUERIES, concurrentQueries);
            put(MAX_CONCURRENT_QUERIES, maxConcurrentQueries);
            put(RESULT_CACHE_HIT, cacheHit);
            if (filterMetrics != null) {
                put(FILTER_COUNT, filterMetrics.filterStats.getSampleSize());
                // Statistics are truncated to whole numbers through longValue, so a mean of 12.7
                // is stored as 12.
                put(FILTER_TIME_TOTAL, Double.valueOf(filterMetrics.filterStats.getTotal()).longValue());
                put(FILTER_TIME_MIN, Double.valueOf(filterMetrics.filterStats.getMin()).longValue());
                put(FILTER_TIME_AVG, Double.valueOf(filterMetrics.filterStats.getMean()).longValue());
                put(FILTER_TIME_MAX, Double.valueOf(filterMetrics.filterStats.getMax()).longValue());
                put(FILTER_TIME_STD_DEV, Double.valueOf(filterMetrics.filterStats.getStandardDeviation()).longValue());
                put(QUADS_TOTAL, filterMetrics.quadsTotal);
                put(QUADS_PUBLIC, filterMetrics.quadsPublic);
                put(QUADS_ACCEPTED, filterMetrics.quadsAccepted);
                put(QUADS_REJECTED, filterMetrics.quadsRejected);
                put(ACCESS_CONTROL_ENABLED, accessControlEnabled);
                put(ACP_FILTER_ENABLED, filterMetrics.acpFilterEnabled);
                put(RG_FILTER_ENABLED, filterMetrics.rgFilterEnabled);
                // The branches are exclusive. When the ACP filter is on, resource-group counts are
                // not written even if that filter is enabled as well.
                if (filterMetrics.acpFilterEnabled) {
                    put(ACP_COUNT, filterMetrics.acpCount);
                    put(ACP_L1_CACHE_HITS, filterMetrics.acpL1CacheHits);
                    put(ACP_L1_CACHE_MISSES, filterMetrics.acpL1CacheMisses);
                    put(ACP_L2_CACHE_HITS, filterMetrics.acpL2CacheHits);
                    put(ACP_L2_CACHE_MISSES, filterMetrics.acpL2CacheMisses);
                    put(ACP_FETCH_COUNT, filterMetrics.acpFetchStats.getSampleSize());
                    put(ACP_FETCH_ERROR_COUNT, filterMetrics.acpFetchErrors);
                    put(ACP_FETCH_TIME_MIN, Double.valueOf(filterMetrics.acpFetchStats.getMin()).longValue());
                    put(ACP_FETCH_TIME_AVG, Double.valueOf(filterMetrics.acpFetchStats.getMean()).longValue());
                    put(ACP_FETCH_TIME_MAX, Double.valueOf(filterMetrics.acpFetchStats.getMax()).longValue());
                    put(ACP_FETCH_TIME_STD_DEV, Double.valueOf(filterMetrics.acpFetchStats.getStandardDeviation()).longValue());
                } else if (filterMetrics.rgFilterEnabled) {
                    put(RG_FILTER_PRG_COUNT, filterMetrics.permittedRGIds.size());
                    put(RG_FILTER_URG_COUNT, filterMetrics.utilizedRGIds.size());
                    put(RG_FILTER_ARG_COUNT, filterMetrics.attemptedRGIds.size());
                    put(RG_FILTER_RRG_COUNT, filterMetrics.rejectedRGIds.size());
                }

                // process slow ACP results (if there are reports)
                List<SlowAcp> slowAcpList = new ArrayList<SlowAcp>();

                // report ACP fetch failures
                int failedAcpDetails = 0;
                JSONArray acpReports = new JSONArray();
                // A single pass over the per-ACP metrics gathers slow candidates and failure
                // reports together.
                for (final AcpFetchMetrics acpFetchMetric : filterMetrics.acpFetchMetrics.values()) {
                    // was the ACP response too slow?
                    if (acpFetchMetric.httpFetchTimeMS >= slowAcpThreshold) {
                        slowAcpList.add(new SlowAcp(acpFetchMetric.acpUrl, acpFetchMetric.httpFetchTimeMS));
                    }

                    // Error codes 0 and 200 both count as success and produce no failure entry,
                    // though such a fetch can still be listed as slow.
                    if (acpFetchMetric.errorCode == 0 || acpFetchMetric.errorCode == 200) {
                        // ACP success report
                        continue;
                    }

                    // The counter keeps rising past the cap, so only the first maxFailedAcpDetails
                    // failures, in iteration order, become entries. A cap of 0 reports none.
                    if (++failedAcpDetails <= maxFailedAcpDetails) {
                        JSONObject failedACP = new JSONObject();
                        failedACP.put(ACP_REPORT_URL, acpFetchMetric.acpUrl);
                        failedACP.put(ACP_REPORT_STATUS, "failed");
                        failedACP.put(ACP_REPORT_CODE, acpFetchMetric.errorCode);
                        failedACP.put(ACP_REPORT_CODE_NAME, acpFetchMetric.errorName);
                        acpReports.add(failedACP);
                    }
                }

                int acpWarnings = 0;
                // Content-type warnings use their own counter against the same maxFailedAcpDetails
                // cap. Unlike the slow list below, which stops at its cap, this loop continues
                // through the remaining entries.
                for (final String warningACP : filterMetrics.invalidContentTypeACPs) {
                    if (++acpWarnings > maxFailedAcpDetails) {
                        continue;
                    }
                    JSONObject acpWarning = new JSONObject();
                    acpWarning.put(ACP_REPORT_URL, warningACP);
                    acpWarning.put(ACP_REPORT_STATUS, "warnings");
                    acpWarning.put(ACP_REPORT_CODE, 5017);
                    acpWarning.put(ACP_REPORT_CODE_NAME, InvalidAcpContentType.class.getSimpleName());
                    acpReports.add(acpWarning);
                }

                // sort descending in case there are more slow ACPs received than
                // configured max
                Collections.sort(slowAcpList);
                // Example: threshold 500 and fetches of 700, 300 and 900 ms give [700, 900].
                // Sorting keeps [700, 900], reversing yields [900, 700], and with
                // maxSlowAcpDetails 1 only the 900 ms entry is reported.
                Collections.reverse(slowAcpList);
                int slowAcpDetails = 0;
                for (final SlowAcp slowAcp : slowAcpList) {
                    if (++slowAcpDetails > maxSlowAcpDetails) {
                        break;
                    }
                    JSONObject acpWarning = new JSONObject();
                    acpWarning.put(ACP_REPORT_URL, slowAcp.acpUrl);
                    acpWarning.put(ACP_REPORT_STATUS, "warnings");
                    acpWarning.put(ACP_REPORT_CODE, 5018);
                    acpWarning.put(ACP_REPORT_CODE_NAME, AcpResponseTimeWarning.class.getSimpleName());
                    acpWarning.put(SLOW_ACP_TIME, slowAcp.fetchTimeMS);
                    acpReports.add(acpWarning);
                }
                // The array is written even when empty. Its entries follow a fixed order:
                // failures, then content-type warnings, then slow fetches.
                put(ACP_REPORTS, acpReports);
            }
            // DB_COUNT is the list size. Unlike the filter timings, these statistics are stored as
            // doubles, not truncated to longs.
            if (transactionTimes != null) {
                put(DB_COUNT, transactionTimes.size());
                SummaryStatistics stats = new SummaryStatistics();
                for (Long value : transactionTimes) {
                    stats.addValue((double) value);
                }
                put(DB_TIME_MIN, stats.getMin());
                put(DB_TIME_AVG, stats.getMean());
                put(DB_TIME_MAX, stats.getMax());
                put(DB_STD_DEV, stats.getStandardDeviation());
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }

    }

    public String getStatus() {
        return optString(STATUS);
    }

    public long getStartTime() {
        try {
            return getLong(START_TIME);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getEndTime() {
        try {
            return getLong(END_TIME);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getNanos() {
        try {
            return getLong(NANOS);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getUser() {
        return optString(USER);
    }

    public String getQueryId() {
        return optString(QUERY_ID);
    }

    public String getPartition() {
        return optString(PARTITION);
    }

    public String getQuery() {
        return optString(SPARQL);
    }

    public String getErrorInfo() {
        return optString(ERROR_INFO);
    }

    /**
     * A missing flag reads as false rather than throwing.
     */
    public boolean isResultCacheHit() {
        return optBoolean(RESULT_CACHE_HIT, false);
    }

    public long getThreadId() {
        try {
            return getLong(THREAD_ID);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
