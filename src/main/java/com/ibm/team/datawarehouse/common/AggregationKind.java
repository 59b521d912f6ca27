package com.ibm.team.datawarehouse.common;

/**
 * Enumeration describing the possible kinds of aggregation.
 * <p>
 * Aggregation kinds are potentially supported by fields, allowing result rows to be aggregated by
 * the database. Internally this translates into an aggregation function using the <code>SQL</code>
 * standard function with the same name.
 * <p>
 * Applying the aggregation expressed by the <code>AggregationKind</code> in the query is at
 * discretion of the client.
 */
public enum AggregationKind {

    /**
     * expresses the absence of any aggregation kind
     */
    NONE,

    /**
     * expresses the computing of the statistical average
     */
    AVG,

    /**
     * expresses the computing of the statistical maximum
     */
    MAX,

    /**
     * expresses the computing of the statistical minimum
     */
    MIN,

    /**
     * expresses the computing of the statistical summation
     */
    SUM,

    /**
     * expresses the computing of the result set size
     */
    COUNT

}
