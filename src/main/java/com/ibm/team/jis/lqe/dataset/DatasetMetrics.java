/*
 * Holds an immutable snapshot of dataset statistics, which DatasetMetricsMXBean.getDatasetMetrics
 * returns. Every value is set once through the constructor and read back through a matching
 * getter; there are no setters and no logic. Because the type is returned from an MXBean
 * interface, JMX turns it into composite data through its getters. JMX rebuilds it through the
 * constructor named by @ConstructorProperties, so each listed name must match a getter's property
 * name and sit at the same position as its parameter.
 */
package com.ibm.team.jis.lqe.dataset;

import java.beans.ConstructorProperties;

public class DatasetMetrics
{
    /**
     * Location and version text are stored as given; nothing checks them, so either may be null.
     */
    private final String location;
    private final String version;

    /**
     * Triple and graph counts are held as long, like every numeric field here, so very large
     * stores do not overflow an int.
     */
    private final long tripleCount;
    private final long graphCount;

    private final long fsSize;

    /**
     * Query statistics: a total and a failure count, then a mean and a standard deviation for time
     * spent waiting and for time spent running. All are whole numbers, so a producer that holds
     * doubles must round or truncate before building the snapshot.
     */
    private final long queryCount;
    private final long queryFailureCount;
    private final long queryWaitTimeAvg;
    private final long queryWaitTimeStdDev;
    private final long queryTimeAvg;
    private final long queryTimeStdDev;

    /**
     * Read statistics follow the query pattern without the failure count.
     */
    private final long readCount;
    private final long readWaitTimeAvg;
    private final long readWaitTimeStdDev;
    private final long readTimeAvg;
    private final long readTimeStdDev;

    /**
     * Write statistics use the same five-value pattern as reads.
     */
    private final long writeCount;
    private final long writeWaitTimeAvg;
    private final long writeWaitTimeStdDev;
    private final long writeTimeAvg;
    private final long writeTimeStdDev;

    /**
     * This pair and the two pairs below each hold a mean followed by its standard deviation, for
     * graph processing, TDB sync and Lucene writes respectively.
     */
    private final long graphProcessingTimeAvg;
    private final long graphProcessingTimeStdDev;

    private final long tdbSyncTimeAvg;
    private final long tdbSyncTimeStdDev;

    private final long luceneWriteTimeAvg;
    private final long luceneWriteTimeStdDev;

    /**
     * Committed and aborted writers are counted apart, so a failure share can be derived: 90
     * committed and 10 aborted gives 10 / (90 + 10) = 10 percent.
     */
    private final long activeReaders;
    private final long activeWriters;
    private final long finishedReaders;
    private final long committedWriters;
    private final long abortedWriters;

    private final long queuedCommits;

    /**
     * The only boolean in the snapshot; the counts after it, and the heap and stack counts below,
     * tally suspension results by kind.
     */
    private final boolean suspensionPending;
    private final long suspensionCompletions;
    private final long suspensionTimeouts;
    private final long suspensionErrors;

    private final long heapSuspensions;
    private final long stackSuspensions;

    /**
     * Lists the 39 constructor parameter names in declaration order for JMX reconstruction. Adding
     * a metric means adding a field, a getter, a constructor parameter and a name here at the
     * matching position. A name out of step with its position makes JMX pass a value into the
     * wrong parameter, and a name with no matching getter stops the object from being rebuilt.
     */
    @ConstructorProperties ({"location", "version", "tripleCount", "graphCount",
                             "fsSize",
                             "queryCount", "queryFailureCount", "queryWaitTimeAvg", "queryWaitTimeStdDev", "queryTimeAvg", "queryTimeStdDev",
                             "readCount", "readWaitTimeAvg", "readWaitTimeStdDev", "readTimeAvg", "readTimeStdDev",
                             "writeCount", "writeWaitTimeAvg", "writeWaitTimeStdDev", "writeTimeAvg", "writeTimeStdDev",
                             "graphProcessingTimeAvg", "graphProcessingTimeStdDev",
                             "tdbSyncTimeAvg", "tdbSyncTimeStdDev",
                             "luceneWriteTimeAvg", "luceneWriteTimeStdDev",
                             "activeReaders", "activeWriters", "finishedReaders", "committedWriters", "abortedWriters", "queuedCommits",
                             "suspensionPending", "suspensionCompletions", "suspensionTimeouts", "suspensionErrors", "heapSuspensions", "stackSuspensions"})

    public DatasetMetrics(String location, String version,
                          long tripleCount, long graphCount,
                          long fsSize,
                          long queryCount, long queryFailureCount,
                          long queryWaitTimeAvg, long queryWaitTimeStdDev,
                          long queryTimeAvg, long queryTimeStdDev,
                          long readCount,
                          long readWaitTimeAvg, long readWaitTimeStdDev,
                          long readTimeAvg, long readTimeStdDev,
                          long writeCount,
                          long writeWaitTimeAvg, long writeWaitTimeStdDev,
                          long writeTimeAvg, long writeTimeStdDev,
                          long graphProcessingTimeAvg, long graphProcessingTimeStdDev,
                          long tdbSyncTimeAvg, long tdbSyncTimeStdDev,
                          long luceneWriteTimeAvg, long luceneWriteTimeStdDev,
                          long activeReaders, long activeWriters, long finishedReaders, long committedWriters, long abortedWriters, long queuedCommits,
                          boolean suspensionPending, long suspensionCompletions, long suspensionTimeouts, long suspensionErrors, long heapSuspensions, long stackSuspensions)
    {
        // Copies each argument into its field unchanged; nothing is validated, so null strings and
        // negative counts are stored as given.
        this.location = location;
        this.version = version;

        this.tripleCount = tripleCount;
        this.graphCount = graphCount;

        this.fsSize = fsSize;

        this.queryCount = queryCount;
        this.queryFailureCount = queryFailureCount;
        this.queryWaitTimeAvg = queryWaitTimeAvg;
        this.queryWaitTimeStdDev = queryWaitTimeStdDev;
        this.queryTimeAvg = queryTimeAvg;
        this.queryTimeStdDev = queryTimeStdDev;

        this.readCount = readCount;
        this.readWaitTimeAvg = readWaitTimeAvg;
        this.readWaitTimeStdDev = readWaitTimeStdDev;
        this.readTimeAvg = readTimeAvg;
        this.readTimeStdDev = readTimeStdDev;

        this.writeCount = writeCount;
        this.writeWaitTimeAvg = writeWaitTimeAvg;
        this.writeWaitTimeStdDev = writeWaitTimeStdDev;
        this.writeTimeAvg = writeTimeAvg;
        this.writeTimeStdDev = writeTimeStdDev;

        this.graphProcessingTimeAvg = graphProcessingTimeAvg;
        this.graphProcessingTimeStdDev = graphProcessingTimeStdDev;

        this.tdbSyncTimeAvg = tdbSyncTimeAvg;
        this.tdbSyncTimeStdDev = tdbSyncTimeStdDev;

        this.luceneWriteTimeAvg = luceneWriteTimeAvg;
        this.luceneWriteTimeStdDev = luceneWriteTimeStdDev;

        this.activeReaders = activeReaders;
        this.activeWriters = activeWriters;
        this.finishedReaders = finishedReaders;
        this.committedWriters = committedWriters;
        this.abortedWriters = abortedWriters;

        this.queuedCommits = queuedCommits;

        this.suspensionPending = suspensionPending;
        this.suspensionCompletions = suspensionCompletions;
        this.suspensionTimeouts = suspensionTimeouts;
        this.suspensionErrors = suspensionErrors;

        this.heapSuspensions = heapSuspensions;
        this.stackSuspensions = stackSuspensions;
    }

    public String getLocation() {
        return location;
    }

    public String getVersion() {
        return version;
    }

    public long getTripleCount() {
        return tripleCount;
    }

    public long getGraphCount() {
        return graphCount;
    }

    public long getFsSize() {
        return fsSize;
    }

    public long getQueryCount() {
        return queryCount;
    }

    public long getQueryFailureCount() {
        return queryFailureCount;
    }

    public long getQueryWaitTimeAvg() {
        return queryWaitTimeAvg;
    }

    public long getQueryWaitTimeStdDev() {
        return queryWaitTimeStdDev;
    }

    public long getQueryTimeAvg() {
        return queryTimeAvg;
    }

    public long getQueryTimeStdDev() {
        return queryTimeStdDev;
    }

    public long getReadCount() {
        return readCount;
    }

    public long getReadWaitTimeAvg() {
        return readWaitTimeAvg;
    }

    public long getReadWaitTimeStdDev() {
        return readWaitTimeStdDev;
    }

    public long getReadTimeAvg() {
        return readTimeAvg;
    }

    public long getReadTimeStdDev() {
        return readTimeStdDev;
    }

    public long getWriteCount() {
        return writeCount;
    }

    public long getWriteWaitTimeAvg() {
        return writeWaitTimeAvg;
    }

    public long getWriteWaitTimeStdDev() {
        return writeWaitTimeStdDev;
    }

    public long getWriteTimeAvg() {
        return writeTimeAvg;
    }

    public long getWriteTimeStdDev() {
        return writeTimeStdDev;
    }

    public long getGraphProcessingTimeAvg() {
        return graphProcessingTimeAvg;
    }

    public long getGraphProcessingTimeStdDev() {
        return graphProcessingTimeStdDev;
    }

    public long getTdbSyncTimeAvg() {
        return tdbSyncTimeAvg;
    }

    public long getTdbSyncTimeStdDev() {
        return tdbSyncTimeStdDev;
    }

    public long getLuceneWriteTimeAvg() {
        return luceneWriteTimeAvg;
    }

    public long getLuceneWriteTimeStdDev() {
        return luceneWriteTimeStdDev;
    }

    public long getActiveReaders() {
        return activeReaders;
    }

    public long getActiveWriters() {
        return activeWriters;
    }

    public long getFinishedReaders() {
        return finishedReaders;
    }

    public long getCommittedWriters() {
        return committedWriters;
    }

    public long getAbortedWriters() {
        return abortedWriters;
    }

    public long getQueuedCommits() {
        return queuedCommits;
    }

    public boolean isSuspensionPending() {
        return suspensionPending;
    }

    public long getSuspensionCompletions() {
        return suspensionCompletions;
    }

    public long getSuspensionTimeouts() {
        return suspensionTimeouts;
    }

    public long getSuspensionErrors() {
        return suspensionErrors;
    }

    public long getHeapSuspensions() {
        return heapSuspensions;
    }

    public long getStackSuspensions() {
        return stackSuspensions;
    }
}
