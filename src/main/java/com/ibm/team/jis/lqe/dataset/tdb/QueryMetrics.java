package com.ibm.team.jis.lqe.dataset.tdb;

import com.ibm.team.jis.lqe.acp.AcpResponseTimeWarning;
import com.ibm.team.jis.lqe.acp.InvalidAcpContentType;
import com.ibm.team.jis.lqe.resource.json.JSONArray;
import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Wrap query execution and ACP filtering stats for logging.
 */
public class QueryMetrics extends JSONObject {
    private static final long serialVersionUID = 1L;

    /** Query completion status. */
    public static final String STATUS            = "status";
    /** Start of query execution. */
    public static final String START_TIME        = "startTime";
    /** End of query execution. */
    public static final String END_TIME          = "endTime";
    /** Duration of query (ns). */
    public static final String NANOS             = "nanos";
    /** User who submitted the query. */
    public static final String USER              = "user";
    /** Query reference. */
    public static final String QUERY_ID          = "queryId";
    /** Query error message (only present if an error occurred) */
    public static final String ERROR_INFO        = "errorInfo";
    /** True if the query is an FTS query */
    public static final String IS_FTS_QUERY      = "isFtsQuery";
    /** The FTS pattern, only present if the query is an FTS query. */
    public static final String FTS_PATTERN       = "ftsPattern";
    /** True if ACP is enabled for this dataset */
    public static final String ACP_FILTER_ENABLED= "acpFilterEnabled";
    /** Number of ACP protection constraints found for this query. */
    public static final String ACP_COUNT         = "acpCount";
    /** # of times a cache lookup found a query in the AcpMemoryCache. */
    public static final String ACP_L1_CACHE_HITS = "acpCacheHits";
    /** # of times a cache lookup did NOT find a query in the AcpMemoryCache. */
    public static final String ACP_L1_CACHE_MISSES = "acpCacheMisses";
    /** # of times a cache lookup found data for a query in the contexts L2 cache. */
    public static final String ACP_L2_CACHE_HITS = "acpL2CacheHits";
    /** # of times a cache lookup did NOT find data for a query in the contexts L2 cache. */
    public static final String ACP_L2_CACHE_MISSES = "acpL2CacheMisses";
    /** Number of L1 filtering operations as measured by the "filter" stats below. */
    public static final String ACP_FILTER_COUNT = "filterCount";
    /** Total filtering duration for the query */
    public static final String ACP_FILTER_TIME_TOTAL = "filterTimeTotal";
    /** Minimum filtering time for a single quad */
    public static final String ACP_FILTER_TIME_MIN = "filterTimeMin";
    /** Average filtering time for a single quad */
    public static final String ACP_FILTER_TIME_AVG = "filterTimeAvg";
    /** Maximum filtering time for a single quad */
    public static final String ACP_FILTER_TIME_MAX = "filterTimeMax";
    /** Standard deviation filtering time for a single quad */
    public static final String ACP_FILTER_TIME_STD_DEV = "filterTimeStdDev";
    /** Number of L1 fetching operations as measured by the "fetch" stats below. */
    public static final String ACP_FETCH_COUNT = "fetchCount";
    /** Total L1 fetch time for the query. */
    public static final String ACP_FETCH_TIME_TOTAL = "fetchTimeTotal";
    /** Total L1 fetch errors for the query. */
    public static final String ACP_FETCH_ERROR_COUNT = "fetchErrorCount";
    /** Minimum L1 fetch time for any individual ACP HTTP request */
    public static final String ACP_FETCH_TIME_MIN = "fetchTimeMin";
    /** Average L1 fetch time for any individual ACP HTTP request */
    public static final String ACP_FETCH_TIME_AVG = "fetchTimeAvg";
    /** Maximum L1 fetch time for any individual ACP HTTP request */
    public static final String ACP_FETCH_TIME_MAX = "fetchTimeMax";
    /** Standard deviation for L1 fetch times for any individual ACP HTTP request */
    public static final String ACP_FETCH_TIME_STD_DEV = "fetchTimeStdDev";
    /** Total number of quads processed through ACP filtering */
    public static final String ACP_QUADS_TOTAL = "quadsTotal";
    /** Total number of quads not under ACP protection */
    public static final String ACP_QUADS_PUBLIC = "quadsPublic";
    /** Quads allowed by ACP filter */
    public static final String ACP_QUADS_ACCEPTED = "quadsAccepted";
    /** Quads denied by ACP filter */
    public static final String ACP_QUADS_REJECTED = "quadsRejected";
    /** List of reports on failed, invalid or slow ACP HTTP requests */
    public static final String ACP_REPORTS      = "acpReports";
    /** URL of the reported ACP. */
    public static final String ACP_REPORT_URL   = "acpUrl";
    /** ACP report status (failed, warnings) */
    public static final String ACP_REPORT_STATUS= "status";
    /** ACP report status code */
    public static final String ACP_REPORT_CODE  = "statusCode";
    /** ACP report status code name */
    public static final String ACP_REPORT_CODE_NAME  = "statusCodeName";
    /** Slow ACP HTTP request duration measured in milliseconds */
    public static final String SLOW_ACP_TIME    = "fetchTime";

    /**
     * Builds the log record as JSON keys. The ACP keys and the acpReports array are added only
     * when metrics is non-null. slowAcpThreshold is in the same milliseconds as httpFetchTimeMS.
     * The two max values cap how many report entries are written, not how many problems are
     * counted.
     */
    public QueryMetrics(String status, long startTime, long endTime, long nanos, Principal user, boolean isFtsQuery,
                        String ftsPattern, String queryRef, String errorInfo, AcpQuadFilterMetrics metrics,
            int slowAcpThreshold, int maxSlowAcpDetails, int maxFailedAcpDetails) {
        put(STATUS, status);
        put(START_TIME, Long.valueOf(startTime));
        put(END_TIME, Long.valueOf(endTime));
        put(NANOS, Long.valueOf(nanos));
        // A missing principal is stored as a null value rather than leaving the key out.
        put(USER, user == null ? null : user.getName());
        // Stored as the string "true" or "false", not a Boolean, so readers must parse it.
        put(IS_FTS_QUERY, Boolean.toString(isFtsQuery));
        // ftsPattern is ignored for non-FTS queries, so the key's absence marks a non-FTS query.
        if (isFtsQuery) {
            put(FTS_PATTERN, ftsPattern);
        }
        put(QUERY_ID, queryRef);
        // The key is left out when there is no error; getErrorInfo returns null in both cases.
        if (errorInfo != null) {
            put(ERROR_INFO, errorInfo);
        }

        if (metrics != null) {
            // Like IS_FTS_QUERY, this flag is stored as a string.
            put(ACP_FILTER_ENABLED, Boolean.toString(metrics.acpFilterEnabled));
            put(ACP_COUNT, metrics.acpCount);
            put(ACP_L1_CACHE_HITS, metrics.acpL1CacheHits);
            put(ACP_L1_CACHE_MISSES, metrics.acpL1CacheMisses);
            put(ACP_L2_CACHE_HITS, metrics.acpL2CacheHits);
            put(ACP_L2_CACHE_MISSES, metrics.acpL2CacheMisses);
            put(ACP_FILTER_COUNT, metrics.acpFilterStats.getSampleSize());
            // The statistics are doubles truncated toward zero by longValue, so a mean of 12.9 is
            // logged as 12.
            put(ACP_FILTER_TIME_TOTAL, Double.valueOf(metrics.acpFilterStats.getTotal()).longValue());
            put(ACP_FILTER_TIME_MIN, Double.valueOf(metrics.acpFilterStats.getMin()).longValue());
            put(ACP_FILTER_TIME_AVG, Double.valueOf(metrics.acpFilterStats.getMean()).longValue());
            put(ACP_FILTER_TIME_MAX, Double.valueOf(metrics.acpFilterStats.getMax()).longValue());
            put(ACP_FILTER_TIME_STD_DEV, Double.valueOf(metrics.acpFilterStats.getStandardDeviation()).longValue());
            put(ACP_FETCH_COUNT, metrics.fetchStats.getSampleSize());
            put(ACP_FETCH_ERROR_COUNT, metrics.fetchErrors);
            put(ACP_FETCH_TIME_MIN, Double.valueOf(metrics.fetchStats.getMin()).longValue());
            put(ACP_FETCH_TIME_AVG, Double.valueOf(metrics.fetchStats.getMean()).longValue());
            put(ACP_FETCH_TIME_MAX, Double.valueOf(metrics.fetchStats.getMax()).longValue());
            put(ACP_FETCH_TIME_STD_DEV, Double.valueOf(metrics.fetchStats.getStandardDeviation()).longValue());
            put(ACP_QUADS_TOTAL, metrics.quadsTotal);
            put(ACP_QUADS_PUBLIC, metrics.quadsPublic);
            put(ACP_QUADS_ACCEPTED, metrics.quadsAccepted);
            put(ACP_QUADS_REJECTED, metrics.quadsRejected);

            final List<SlowAcp> slowAcpList = new ArrayList<SlowAcp>();
            int failedAcpDetails = 0;
            final JSONArray acpReports = new JSONArray();

            // Gather information on slow ACP requests and ACP requests that did not return a 200 status code.
            for (final AcpFetchMetrics acpFetchMetric : metrics.acpFetchMetrics.values()) {
                // The threshold is inclusive. Slow entries are only collected here and capped
                // after sorting, so the cap keeps the slowest rather than the first seen.
                if (acpFetchMetric.httpFetchTimeMS >= slowAcpThreshold) {
                    slowAcpList.add(new SlowAcp(acpFetchMetric.acpUrl, acpFetchMetric.httpFetchTimeMS));
                }
                // Code 0 is not reported as a failure.
                if (acpFetchMetric.errorCode != 0 && acpFetchMetric.errorCode != 200) {
                    // Don't add details on more than maxFailedAcpDetails ACP requests that returned a non-success
                    // status code.
                    if (++failedAcpDetails <= maxFailedAcpDetails) {
                        final JSONObject failedACP = new JSONObject();

                        failedACP.put(ACP_REPORT_URL, acpFetchMetric.acpUrl);
                        failedACP.put(ACP_REPORT_STATUS, "failed");
                        failedACP.put(ACP_REPORT_CODE, acpFetchMetric.errorCode);
                        failedACP.put(ACP_REPORT_CODE_NAME, acpFetchMetric.errorName);
                        acpReports.add(failedACP);
                    }
                }
            }
            int acpWarnings = 0;
            // Content-type warnings have their own counter under the same cap. With a cap of 3
            // this gives up to 3 failed entries plus 3 of these.
            for (final String warningACP : metrics.invalidContentTypeACPs) {
                // Don't add details on more than maxFailedAcpDetails ACPs with an invalid content type.
                if (++acpWarnings <= maxFailedAcpDetails) {
                    final JSONObject acpWarning = new JSONObject();

                    acpWarning.put(ACP_REPORT_URL, warningACP);
                    acpWarning.put(ACP_REPORT_STATUS, "warnings");
                    // A fixed code marks invalid content type; slow requests use 5018.
                    acpWarning.put(ACP_REPORT_CODE, 5017);
                    acpWarning.put(ACP_REPORT_CODE_NAME, InvalidAcpContentType.class.getSimpleName());
                    acpReports.add(acpWarning);
                }
            }

            // Add report details for the slowest ACPs, up to maxSlowAcpDetails.
            Collections.sort(slowAcpList);
            // Reversing the ascending sort gives slowest first, so the cap below keeps the largest
            // fetch times.
            Collections.reverse(slowAcpList);
            int slowAcpDetails = 0;
            for (final SlowAcp slowAcp : slowAcpList) {
                // Pre-increment then compare: with a cap of 2, entries 1 and 2 are added and the
                // third iteration breaks.
                if (++slowAcpDetails > maxSlowAcpDetails) {
                    break;
                }
                final JSONObject acpWarning = new JSONObject();

                acpWarning.put(ACP_REPORT_URL, slowAcp.acpUrl);
                acpWarning.put(ACP_REPORT_STATUS, "warnings");
                acpWarning.put(ACP_REPORT_CODE, 5018);
                acpWarning.put(ACP_REPORT_CODE_NAME, AcpResponseTimeWarning.class.getSimpleName());
                acpWarning.put(SLOW_ACP_TIME, slowAcp.fetchTimeMS);
                acpReports.add(acpWarning);
            }

            // The array is always present when metrics is non-null, possibly empty. Its order is
            // failed entries, then content-type warnings, then slow ones.
            put(ACP_REPORTS, acpReports);
        }

    }

    /**
     * Equality and hashing use the URL only, while ordering uses fetch time only. Sorting a list
     * is fine, but sorted sets or maps would treat them inconsistently.
     */
    protected class SlowAcp implements Comparable<SlowAcp> {
        public final String acpUrl;

        /**
         * Boxed so compareTo can use Long.compareTo.
         */
        public final Long fetchTimeMS;

        public SlowAcp(final String acpUrl, final long fetchTimeMS) {
            this.acpUrl = acpUrl;
            this.fetchTimeMS = Long.valueOf(fetchTimeMS);
        }
        @Override
        public int hashCode() {
            // Hashes the URL only, to agree with equals.
            return new HashCodeBuilder(15, 39).append(acpUrl).toHashCode();
        }

        @Override
        public boolean equals(final Object that) {
            if (that == null) {
                return false;
            }
            if (that == this) {
                return true;
            }
            // An exact class check, so a subclass instance is never equal to this class.
            if (that.getClass() == this.getClass()) {
                return new EqualsBuilder().append(acpUrl, ((SlowAcp) that).acpUrl).isEquals();
            }
            return false;
        }

        @Override
        public int compareTo(final SlowAcp that) {
            return fetchTimeMS.compareTo(that.fetchTimeMS);
        }
    }

    /**
     * Logged status.
     */
    public String getStatus() {
        return (String)get(STATUS);
    }

    /**
     * Start time.
     */
    public long getStartTime() {
        // The constructor always stores a Long here, so the cast and unboxing hold.
        return ((Long)get(START_TIME)).longValue();
    }

    /**
     * End time.
     */
    public long getEndTime() {
        return ((Long)get(END_TIME)).longValue();
    }

    /**
     * Duration of query in nanoseconds.
     */
    public long getNanos() {
        return ((Long)get(NANOS)).longValue();
    }

    /**
     * User who submitted query.
     */
    public String getUser() {
        return get(USER).toString();
    }

    /**
     * Query reference.
     */
    public String getQueryId() {
        return get(QUERY_ID).toString();
    }

    /**
     * ErrorInfo (only present if applicable).
     */
    public String getErrorInfo() {
        return (get(ERROR_INFO) != null ? (String)get(ERROR_INFO) : null);
    }

}
