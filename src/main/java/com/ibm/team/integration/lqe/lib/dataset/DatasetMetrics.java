package com.ibm.team.integration.lqe.lib.dataset;

import java.beans.ConstructorProperties;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Snapshot object of dataset metrics.  This object is a JSONObject and can be serialized
 * in several ways (e.g. via {@link #toString()}.
 */
public class DatasetMetrics extends JSONObject
{
    /**
     * Kept fixed so serialized snapshots stay compatible while the class layout stays the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Each key is also the JSON field name. The public keys can be used by callers to read fields
     * from the map directly. Renaming a key without changing the matching ConstructorProperties
     * entry and getter breaks the round trip.
     */
    private static final String LOCATION = "location";
    private static final String VERSION = "version";
    private static final String MODE = "mode";
    
    /**
     * tripleCount is never set by the field-value constructor and is not in ConstructorProperties.
     * Only the JSON constructor carries it over, so a snapshot built from field values reads it as
     * the optLong default.
     */
    public static final String TRIPLE_COUNT = "tripleCount";
    public static final String GRAPH_COUNT = "graphCount";
    public static final String FS_SIZE = "fsSize";

    private static final String QUERY_COUNT = "queryCount";
    private static final String QUERY_FAILURE_COUNT = "queryFailureCount";
    public static final String QUERY_WAIT_TIME_AVG = "queryWaitTimeAvg";
    private static final String QUERY_WAIT_TIME_STDDEV = "queryWaitTimeStdDev";
    public static final String QUERY_TIME_AVG = "queryTimeAvg";
    private static final String QUERY_TIME_STDDEV = "queryTimeStdDev";

    private static final String READ_COUNT = "readCount";
    public static final String READ_WAIT_TIME_AVG = "readWaitTimeAvg";
    private static final String READ_WAIT_TIME_STDDEV = "readWaitTimeStdDev";
    public static final String READ_TIME_AVG = "readTimeAvg";
    private static final String READ_TIME_STDDEV = "readTimeStdDev";

    private static final String WRITE_COUNT = "writeCount";
    public static final String WRITE_WAIT_TIME_AVG = "writeWaitTimeAvg";
    private static final String WRITE_WAIT_TIME_STDDEV = "writeWaitTimeStdDev";
    public static final String WRITE_TIME_AVG = "writeTimeAvg";
    private static final String WRITE_TIME_STDDEV = "writeTimeStdDev";

    public static final String GRAPH_PROCESSING_TIME_AVG = "graphProcessingTimeAvg";
    private static final String GRAPH_PROCESSING_TIME_STDDEV = "graphProcessingTimeStdDev";
    public static final String TDB_SYNC_TIME_AVG = "tdbSyncTimeAvg";
    private static final String TDB_SYNC_TIME_STDDEV = "tdbSyncTimeStdDev";
    public static final String LUCENE_WRITE_TIME_AVG = "luceneWriteTimeAvg";
    private static final String LUCENE_WRITE_TIME_STDDEV = "luceneWriteTimeStdDev";

    public static final String ACTIVE_READERS = "activeReaders";
    public static final String ACTIVE_WRITERS = "activeWriters";
    public static final String FINISHED_READERS = "finishedReaders";
    public static final String COMMITTED_WRITERS = "committedWriters";
    public static final String ABORTED_WRITERS = "abortedWriters";
    public static final String QUEUED_COMMITS = "queuedCommits";

    private static final String SUSPENSION_PENDING = "suspensionPending";
    private static final String SUSPENSION_COMPLETIONS = "suspensionCompletions";
    private static final String SUSPENSION_TIMEOUTS = "suspensionTimeouts";
    private static final String SUSPENSION_ERRORS = "suspensionErrors";
    private static final String HEAP_SUSPENSIONS = "heapSuspensions";
    private static final String STACK_SUSPENSIONS = "stackSuspensions";

    private static final String CONCURRENT_QUERIES = "concurrentQueries";
    public static final String MAX_CONCURRENT_QUERIES = "maxConcurrentQueries";

    /**
     * The names here must match the parameter order one for one and the getter property names, so
     * the MXBean framework can rebuild a DatasetMetrics from its open-type form. "mode" comes last
     * here even though it is stored third.
     */
    @ConstructorProperties( {
        "location",
        "version",
        "graphCount",
        "fsSize",
        "queryCount",
        "queryFailureCount",
        "queryWaitTimeAvg",
        "queryWaitTimeStdDev",
        "queryTimeAvg",
        "queryTimeStdDev",
        "readCount",
        "readWaitTimeAvg",
        "readWaitTimeStdDev",
        "readTimeAvg",
        "readTimeStdDev",
        "writeCount",
        "writeWaitTimeAvg",
        "writeWaitTimeStdDev",
        "writeTimeAvg",
        "writeTimeStdDev",
        "graphProcessingTimeAvg",
        "graphProcessingTimeStdDev",
        "tdbSyncTimeAvg",
        "tdbSyncTimeStdDev",
        "luceneWriteTimeAvg",
        "luceneWriteTimeStdDev",
        "activeReaders",
        "activeWriters",
        "finishedReaders",
        "committedWriters",
        "abortedWriters",
        "queuedCommits",
        "suspensionPending",
        "suspensionCompletions",
        "suspensionTimeouts",
        "suspensionErrors",
        "heapSuspensions",
        "stackSuspensions",
        "concurrentQueries",
        "maxConcurrentQueries",
        "mode"
    } )
    public DatasetMetrics(
        String location,
        String version,
        long graphCount,
        long fsSize,
        long queryCount,
        long queryFailureCount,
        long queryWaitTimeAvg,
        long queryWaitTimeStdDev,
        long queryTimeAvg,
        long queryTimeStdDev,
        long readCount,
        long readWaitTimeAvg,
        long readWaitTimeStdDev,
        long readTimeAvg,
        long readTimeStdDev,
        long writeCount,
        long writeWaitTimeAvg,
        long writeWaitTimeStdDev,
        long writeTimeAvg,
        long writeTimeStdDev,
        long graphProcessingTimeAvg,
        long graphProcessingTimeStdDev,
        long tdbSyncTimeAvg,
        long tdbSyncTimeStdDev,
        long luceneWriteTimeAvg,
        long luceneWriteTimeStdDev,
        long activeReaders,
        long activeWriters,
        long finishedReaders,
        long committedWriters,
        long abortedWriters,
        long queuedCommits,
        boolean suspensionPending,
        long suspensionCompletions,
        long suspensionTimeouts,
        long suspensionErrors,
        long heapSuspensions,
        long stackSuspensions,
        long concurrentQueries,
        long maxConcurrentQueries,
        String mode
    )
    {
        // Every value lives in the inherited JSON map, and the getters read it back from there. A
        // key not put here is answered with the opt* default instead of an exception.
        try
        {
            put(LOCATION, location);
            put(VERSION, version);
            put(MODE, mode);
            put(GRAPH_COUNT, graphCount);
            put(FS_SIZE, fsSize);
            put(QUERY_COUNT, queryCount);
            put(QUERY_FAILURE_COUNT, queryFailureCount);
            put(QUERY_WAIT_TIME_AVG, queryWaitTimeAvg);
            put(QUERY_WAIT_TIME_STDDEV, queryWaitTimeStdDev);
            put(QUERY_TIME_AVG, queryTimeAvg);
            put(QUERY_TIME_STDDEV, queryTimeStdDev);
            put(READ_COUNT, readCount);
            put(READ_WAIT_TIME_AVG, readWaitTimeAvg);
            put(READ_WAIT_TIME_STDDEV, readWaitTimeStdDev);
            put(READ_TIME_AVG, readTimeAvg);
            put(READ_TIME_STDDEV, readTimeStdDev);
            put(WRITE_COUNT, writeCount);
            put(WRITE_WAIT_TIME_AVG, writeWaitTimeAvg);
            put(WRITE_WAIT_TIME_STDDEV, writeWaitTimeStdDev);
            put(WRITE_TIME_AVG, writeTimeAvg);
            put(WRITE_TIME_STDDEV, writeTimeStdDev);
            put(GRAPH_PROCESSING_TIME_AVG, graphProcessingTimeAvg);
            put(GRAPH_PROCESSING_TIME_STDDEV, graphProcessingTimeStdDev);
            put(TDB_SYNC_TIME_AVG, tdbSyncTimeAvg);
            put(TDB_SYNC_TIME_STDDEV, tdbSyncTimeStdDev);
            put(LUCENE_WRITE_TIME_AVG, luceneWriteTimeAvg);
            put(LUCENE_WRITE_TIME_STDDEV, luceneWriteTimeStdDev);
            put(ACTIVE_READERS, activeReaders);
            put(ACTIVE_WRITERS, activeWriters);
            put(FINISHED_READERS, finishedReaders);
            put(COMMITTED_WRITERS, committedWriters);
            put(ABORTED_WRITERS, abortedWriters);
            put(QUEUED_COMMITS, queuedCommits);
            // Stored as a boolean and read back with optBoolean, unlike the long-valued fields
            // around it.
            put(SUSPENSION_PENDING, suspensionPending);
            put(SUSPENSION_COMPLETIONS, suspensionCompletions);
            put(SUSPENSION_TIMEOUTS, suspensionTimeouts);
            put(SUSPENSION_ERRORS, suspensionErrors);
            put(HEAP_SUSPENSIONS, heapSuspensions);
            put(STACK_SUSPENSIONS, stackSuspensions);
            put(CONCURRENT_QUERIES, concurrentQueries);
            put(MAX_CONCURRENT_QUERIES, maxConcurrentQueries);
        }
        catch(JSONException e)
        {
            // The checked JSONException is rethrown unchecked, so callers of this constructor need
            // no throws clause.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Construct from json
     * @param json
     */
    public DatasetMetrics(JSONObject json)
    {
        // Only the keys listed below are copied, and any other key in json is dropped. json must
        // not be null, or the first opt call throws NullPointerException.
        try
        {
            put(LOCATION, json.opt(LOCATION));
            put(VERSION, json.opt(VERSION));
            put(MODE, json.opt(MODE));
            // This is the only place tripleCount enters a DatasetMetrics.
            put(TRIPLE_COUNT, json.opt(TRIPLE_COUNT));
            put(GRAPH_COUNT, json.opt(GRAPH_COUNT));
            put(FS_SIZE, json.opt(FS_SIZE));
            put(QUERY_COUNT, json.opt(QUERY_COUNT));
            put(QUERY_FAILURE_COUNT, json.opt(QUERY_FAILURE_COUNT));
            put(QUERY_WAIT_TIME_AVG, json.opt(QUERY_WAIT_TIME_AVG));
            put(QUERY_WAIT_TIME_STDDEV, json.opt(QUERY_WAIT_TIME_STDDEV));
            put(QUERY_TIME_AVG, json.opt(QUERY_TIME_AVG));
            put(QUERY_TIME_STDDEV, json.opt(QUERY_TIME_STDDEV));
            put(READ_COUNT, json.opt(READ_COUNT));
            put(READ_WAIT_TIME_AVG, json.opt(READ_WAIT_TIME_AVG));
            put(READ_WAIT_TIME_STDDEV, json.opt(READ_WAIT_TIME_STDDEV));
            put(READ_TIME_AVG, json.opt(READ_TIME_AVG));
            put(READ_TIME_STDDEV, json.opt(READ_TIME_STDDEV));
            put(WRITE_COUNT, json.opt(WRITE_COUNT));
            put(WRITE_WAIT_TIME_AVG, json.opt(WRITE_WAIT_TIME_AVG));
            put(WRITE_WAIT_TIME_STDDEV, json.opt(WRITE_WAIT_TIME_STDDEV));
            put(WRITE_TIME_AVG, json.opt(WRITE_TIME_AVG));
            put(WRITE_TIME_STDDEV, json.opt(WRITE_TIME_STDDEV));
            put(GRAPH_PROCESSING_TIME_AVG, json.opt(GRAPH_PROCESSING_TIME_AVG));
            put(GRAPH_PROCESSING_TIME_STDDEV, json.opt(GRAPH_PROCESSING_TIME_STDDEV));
            put(TDB_SYNC_TIME_AVG, json.opt(TDB_SYNC_TIME_AVG));
            put(TDB_SYNC_TIME_STDDEV, json.opt(TDB_SYNC_TIME_STDDEV));
            put(LUCENE_WRITE_TIME_AVG, json.opt(LUCENE_WRITE_TIME_AVG));
            put(LUCENE_WRITE_TIME_STDDEV, json.opt(LUCENE_WRITE_TIME_STDDEV));
            put(ACTIVE_READERS, json.opt(ACTIVE_READERS));
            put(ACTIVE_WRITERS, json.opt(ACTIVE_WRITERS));
            put(FINISHED_READERS, json.opt(FINISHED_READERS));
            put(COMMITTED_WRITERS, json.opt(COMMITTED_WRITERS));
            put(ABORTED_WRITERS, json.opt(ABORTED_WRITERS));
            put(QUEUED_COMMITS, json.opt(QUEUED_COMMITS));
            put(SUSPENSION_PENDING, json.opt(SUSPENSION_PENDING));
            put(SUSPENSION_COMPLETIONS, json.opt(SUSPENSION_COMPLETIONS));
            put(SUSPENSION_TIMEOUTS, json.opt(SUSPENSION_TIMEOUTS));
            put(SUSPENSION_ERRORS, json.opt(SUSPENSION_ERRORS));
            put(HEAP_SUSPENSIONS, json.opt(HEAP_SUSPENSIONS));
            put(STACK_SUSPENSIONS, json.opt(STACK_SUSPENSIONS));
            put(CONCURRENT_QUERIES, json.opt(CONCURRENT_QUERIES));
            put(MAX_CONCURRENT_QUERIES, json.opt(MAX_CONCURRENT_QUERIES));
        }
        catch(JSONException e)
        {
            // A failure while copying a field is reported as a bad argument, not as a checked
            // exception.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Get the on-disk location this dataset was open against
     * @return the on-disk location this dataset was open against
     */
    public String getLocation()
    {
        // optString declares no checked exception, so the string getters need no wrapping.
        return optString(LOCATION);
    }

    /**
     * Get the version which the dataset has been upgraded to
     * @return the version which the dataset has been upgraded to
     */
    public String getVersion()
    {
        return optString(VERSION);
    }

    /**
     * Get the mode, indicates the kind of process operating on the dataset
     * @return the mode, indicates the kind of process operating on the dataset
     */
    public String getMode()
    {
        return optString(MODE);
    }

    /**
     * Get the total number of triples in the quad store
     * @return the total number of triples in the quad store
     */
    public long getTripleCount()
    {
        // optLong declares JSONException, so every long getter wraps it unchecked to keep a plain
        // signature. An absent key reads as 0.
        try
        {
            return optLong(TRIPLE_COUNT);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the number of resource graphs in the dataset
     * @return the number of resource graphs in the dataset
     */
    public long getGraphCount()
    {
        try
        {
            return optLong(GRAPH_COUNT);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * This returns the amount of space (in bytes) used by the dataset, not counting logs
     * @return the amount of space (in bytes) used by the dataset, not counting logs
     */
    public long getFsSize()
    {
        try
        {
            // Bytes on disk, excluding logs; this is a separate value from sizeOf on the provider.
            return optLong(FS_SIZE);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    // QUERIES

    /**
     * Get the total number of queries launched
     * @return the total number of queries launched
     */
    public long getQueryCount()
    {
        try
        {
            // Totals like this one count since the last resetDatasetMetrics, so two snapshots
            // taken across a reset cannot be subtracted.
            return optLong(QUERY_COUNT);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the total number of queries that failed
     * @return the total number of queries that failed
     */
    public long getQueryFailureCount()
    {
        try
        {
            return optLong(QUERY_FAILURE_COUNT);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the average amount of time (ms) spent waiting for query launch
     * @return the average amount of time (ms) spent waiting for query launch
     */
    public long getQueryWaitTimeAvg()
    {
        try
        {
            // Held as a whole number of milliseconds, so any fraction of a millisecond is not
            // represented.
            return optLong(QUERY_WAIT_TIME_AVG);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the population standard deviation of the amount of time (ms) spent waiting for queries
     * launch
     * @return the population standard deviation of the amount of time (ms) spent waiting for queries
     */
    public long getQueryWaitTimeStdDev()
    {
        try
        {
            // Population, not sample, deviation. For example, wait times of 10 and 30 ms give an
            // average of 20 and a deviation of 10, where a sample deviation would be about 14.
            return optLong(QUERY_WAIT_TIME_STDDEV);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the average amount of time (ms) spent running queries (not including time spent waiting)
     * @return the average amount of time (ms) spent running queries (not including time spent waiting)
     */
    public long getQueryTimeAvg()
    {
        try
        {
            return optLong(QUERY_TIME_AVG);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the population standard deviation of the amount of time (ms) spent running queries (not
     * including time spent waiting)
     * @return the population standard deviation of the amount of time (ms) spent running queries (not
     * including time spent waiting)
     */
    public long getQueryTimeStdDev()
    {
        try
        {
            return optLong(QUERY_TIME_STDDEV);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }


    // READ LOCKS

    /**
     * Get the total number of acquired read locks
     * @return the total number of acquired read locks
     */
    public long getReadCount()
    {
        try
        {
            return optLong(READ_COUNT);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the average amount of time (ms) spent waiting for read lock acquisition
     * @return the average amount of time (ms) spent waiting for read lock acquisition
     */
    public long getReadWaitTimeAvg()
    {
        try
        {
            return optLong(READ_WAIT_TIME_AVG);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the population standard deviation of the amount of time (ms) spent waiting for read locks
     * @return the population standard deviation of the amount of time (ms) spent waiting for read locks
     */
    public long getReadWaitTimeStdDev()
    {
        try
        {
            return optLong(READ_WAIT_TIME_STDDEV);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the average amount of time (ms) that read locks are held
     * @return the average amount of time (ms) that read locks are held
     */
    public long getReadTimeAvg()
    {
        try
        {
            return optLong(READ_TIME_AVG);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the population standard deviation of the amount of time (ms) that read locks are held
     * @return the population standard deviation of the amount of time (ms) that read locks are held
     */
    public long getReadTimeStdDev()
    {
        try
        {
            return optLong(READ_TIME_STDDEV);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    // WRITE LOCKS

    /**
     * Get the total number of acquired write locks
     * @return the total number of acquired write locks
     */
    public long getWriteCount()
    {
        try
        {
            return optLong(WRITE_COUNT);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the average amount of time (ms) spent waiting for write lock acquisition
     * @return the average amount of time (ms) spent waiting for write lock acquisition
     */
    public long getWriteWaitTimeAvg()
    {
        try
        {
            return optLong(WRITE_WAIT_TIME_AVG);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the population standard deviation of the amount of time (ms) spent waiting for write locks
     * @return the population standard deviation of the amount of time (ms) spent waiting for write locks
     */
    public long getWriteWaitTimeStdDev()
    {
        try
        {
            return optLong(WRITE_WAIT_TIME_STDDEV);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Get the average amount of time (ms) that write locks are held
     * @return the average amount of time (ms) that write locks are held
     */
    public long getWriteTimeAvg()
    {
        try
        {
            return optLong(WRITE_TIME_AVG);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the population standard deviation of the amount of time (ms) that write locks are held
     * @return the population standard deviation of the amount of time (ms) that write locks are held
     */
    public long getWriteTimeStdDev()
    {
        try
        {
            return optLong(WRITE_TIME_STDDEV);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    // PATCH APPLICATION

    /**
     * Get the average amount of time (ms) spent processing graphs received in patches
     * @return the average amount of time (ms) spent processing graphs received in patches
     */
    public long getGraphProcessingTimeAvg()
    {
        try
        {
            return optLong(GRAPH_PROCESSING_TIME_AVG);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the population standard deviation of the amount of time (ms) spent processing graphs
     * received in patches
     * @return the population standard deviation of the amount of time (ms) spent processing graphs
     */
    public long getGraphProcessingTimeStdDev()
    {
        try
        {
            return optLong(GRAPH_PROCESSING_TIME_STDDEV);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the average amount of time (ms) spent synchronizing between the runtime model and the
     * on-disk TDB model
     * @return the average amount of time (ms) spent synchronizing between the runtime model
     */
    public long getTdbSyncTimeAvg()
    {
        try
        {
            return optLong(TDB_SYNC_TIME_AVG);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the population standard deviation of amount of time (ms) spent synchronizing between the
     * runtime model
     * @return the population standard deviation of amount of time (ms) spent synchronizing between the
     */
    public long getTdbSyncTimeStdDev()
    {
        try
        {
            return optLong(TDB_SYNC_TIME_STDDEV);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the average amount of time (ms) spent updating the lucene index
     * @return the average amount of time (ms) spent updating the lucene index
     */
    public long getLuceneWriteTimeAvg()
    {
        try
        {
            return optLong(LUCENE_WRITE_TIME_AVG);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the population standard deviation of the amount of time (ms) spent updating the lucene index
     * @return the population standard deviation of the amount of time (ms) spent updating the lucene index
     */
    public long getLuceneWriteTimeStdDev()
    {
        try
        {
            return optLong(LUCENE_WRITE_TIME_STDDEV);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    // TRANSACTIONS

    /**
     * Get the number of registered read transactions
     * @return the number of registered read transactions
     */
    public long getActiveReaders()
    {
        try
        {
            return optLong(ACTIVE_READERS);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the number of registered write transactions
     * @return the number of registered write transactions
     */
    public long getActiveWriters()
    {
        try
        {
            return optLong(ACTIVE_WRITERS);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * The number of read transactions that completed
     * @return the number of read transactions that completed
     */
    public long getFinishedReaders()
    {
        try
        {
            return optLong(FINISHED_READERS);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * The number of write transactions that completed with commit
     * @return the number of write transactions that completed with commit
     */
    public long getCommittedWriters()
    {
        try
        {
            return optLong(COMMITTED_WRITERS);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * The number of write transactions that completed with abort (usually by exception)
     * @return the number of write transactions that completed with abort (usually by exception)
     */
    public long getAbortedWriters()
    {
        try
        {
            return optLong(ABORTED_WRITERS);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Get the number of queued commits
     * @return the number of queued commits
     */
    public long getQueuedCommits()
    {
        try
        {
            // A current queue length at snapshot time.
            return optLong(QUEUED_COMMITS);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    // SUSPENSIONS, HEAP AND STACK

    /**
     * Get a value indicating whether there is currently a pending suspension request
     * @return true if a suspension request is currently pending
     */
    public boolean isSuspensionPending()
    {
        // optBoolean declares no checked exception; an absent key reads as false.
        return optBoolean(SUSPENSION_PENDING);
    }

    /**
     * Get the total number of suspensions completed
     * @return the total number of suspensions completed
     */
    public long getSuspensionCompletions()
    {
        try
        {
            return optLong(SUSPENSION_COMPLETIONS);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the total number of suspensions that were canceled because the timeout period was reached
     * @return the total number of suspensions that were canceled because the timeout period was reached
     */
    public long getSuspensionTimeouts()
    {
        try
        {
            // Timeouts, errors and completions are counted separately for each suspension outcome.
            return optLong(SUSPENSION_TIMEOUTS);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the total number of suspensions that ended prematurely due to exception
     * @return the total number of suspensions that ended prematurely due to exception
     */
    public long getSuspensionErrors()
    {
        try
        {
            return optLong(SUSPENSION_ERRORS);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the total number of suspensions triggered for heap metrics
     * @return the total number of suspensions triggered for heap metrics
     */
    public long getHeapSuspensions()
    {
        try
        {
            return optLong(HEAP_SUSPENSIONS);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the total number of suspensions triggered for stack metrics
     * @return the total number of suspensions triggered for stack metrics
     */
    public long getStackSuspensions()
    {
        try
        {
            return optLong(STACK_SUSPENSIONS);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    // CONCURRENCY

    /**
     * Get the current number of running queries
     * @return the current number of running queries
     */
    public long getConcurrentQueries()
    {
        try
        {
            // A point-in-time value taken when the snapshot was built, not a total.
            return optLong(CONCURRENT_QUERIES);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the high-water mark for the number of running queries
     * @return the high-water mark for the number of running queries
     */
    public long getMaxConcurrentQueries()
    {
        try
        {
            // Grows to the largest concurrentQueries seen, so it never reads below a
            // concurrentQueries value observed in the same period.
            return optLong(MAX_CONCURRENT_QUERIES);
        }
        catch(JSONException e)
        {
            // seems like it can't happen in practice
            throw new IllegalStateException(e);
        }
    }

}
