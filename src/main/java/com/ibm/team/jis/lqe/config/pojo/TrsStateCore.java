/*
 * Holds the persisted indexing state kept for one TRS: the latest global and node operations, four
 * boolean flags, the last processed change log entry and the latest task metric. toBytes writes
 * these as one UTF-8 JSON object, and the byte constructor reads the same keys back. Each nested
 * value is written only when its field is non-null and restored only when its key is present, so a
 * null field survives a round trip as null. Enums are stored by name() and restored with valueOf,
 * so renaming a constant stops older stored bytes from being read.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.indexer.ILatestTaskMetric;
import com.ibm.team.integration.lqe.lib.indexer.INodeOperation;
import com.ibm.team.integration.lqe.lib.indexer.INodeOperationStatus;
import com.ibm.team.integration.lqe.lib.indexer.IOperation;
import com.ibm.team.integration.lqe.lib.indexer.IOperationStatus;
import com.ibm.team.integration.lqe.lib.indexer.LatestTaskMetric;
import com.ibm.team.integration.lqe.lib.indexer.NodeOperation;
import com.ibm.team.integration.lqe.lib.indexer.NodeOperationStatus;
import com.ibm.team.integration.lqe.lib.indexer.Operation;
import com.ibm.team.integration.lqe.lib.indexer.OperationStatus;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.ChangeKind;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.ChangeLogEntry;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;

import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class TrsStateCore {

    /**
     * JSON key names. The global and node operation sub-keys repeat the same strings, but each set
     * is used only inside its own sub-object.
     */
    private static final String LATEST_GLOBAL_OPERATION = "latestGlobalOperation";
    private static final String LATEST_GLOBAL_OPERATION_UNIQUEID = "uniqueId";
    private static final String LATEST_GLOBAL_OPERATION_TYPE = "type";
    private static final String LATEST_GLOBAL_OPERATION_SCHEDULE = "schedule";
    private static final String LATEST_GLOBAL_OPERATION_STATUS = "status";
    private static final String LATEST_GLOBAL_OPERATION_TASK_IN_PROGRESS = "taskInProgress";

    private static final String LATEST_NODE_OPERATION = "latestNodeOperation";
    private static final String LATEST_NODE_OPERATION_UNIQUEID = "uniqueId";
    private static final String LATEST_NODE_OPERATION_TYPE = "type";
    private static final String LATEST_NODE_OPERATION_STATUS = "status";
    
    private static final String PAUSED = "paused";
    private static final String REPLAY_SKIPPED_REQUESTED = "replaySkippedRequested";
    private static final String CHANGE_LOG_PROCESSING_IN_PROGRESS = "changeLogProcessingInProgress";
    private static final String INITIAL_INDEXING_REQUIRED = "initialIndexingRequired";

    /**
     * Keys inside the "lastProcessed" sub-object, which stores the fields needed to rebuild a
     * ChangeLogEntry.
     */
    private static final String LAST_PROCESSED = "lastProcessed";
    private static final String LAST_PROCESSED_ID = "id";
    private static final String LAST_PROCESSED_KIND = "kind";
    private static final String LAST_PROCESSED_RESOURCE = "resource";
    private static final String LAST_PROCESSED_ORDER = "order";
    
    /**
     * The metric type and its body sit at the top level as two keys, and both must be present for
     * the metric to be restored.
     */
    private static final String LATEST_TASK_METRIC_TYPE = "latestTaskMetricType";
    private static final String LATEST_TASK_METRIC = "latestTaskMetric";

    private IOperationStatus latestOperation;
    private INodeOperationStatus latestNodeOperation;
    private boolean paused;
    private boolean replaySkippedRequested;
    private boolean changeLogProcessingInProgress;
    private boolean initialIndexingRequired;
    private ChangeLogEntry lastProcessed;
    private ILatestTaskMetric latestTaskMetric;

    {
        // Starting values for both constructors. The byte constructor overwrites every flag and
        // passes false as the default when a key is absent.
        paused = false;
        replaySkippedRequested = false;
        changeLogProcessingInProgress = false;
        initialIndexingRequired = false;
    }

    public TrsStateCore() {
    }

    public TrsStateCore(byte[] serialized) throws JSONException {
        if (serialized == null) {
            throw new IllegalArgumentException("serialized must not be null");
        }
        JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));
        // Every enum name is resolved with valueOf, which throws for a name that matches no
        // constant, so one bad value fails the whole constructor rather than leaving the field
        // null.
        if (json.containsKey(LATEST_GLOBAL_OPERATION)) {
            JSONObject opJson = json.getJSONObject(LATEST_GLOBAL_OPERATION);
            // Rebuilds the operation from uniqueId, type and schedule, then wraps it with its
            // status and the task in progress, in the same shape that toBytes reads from getters.
            this.latestOperation = new OperationStatus(
                    new Operation(
                            ConfigUtil.getString(opJson, LATEST_GLOBAL_OPERATION_UNIQUEID, null),
                            IOperation.OpType.valueOf(ConfigUtil.getString(opJson, LATEST_GLOBAL_OPERATION_TYPE, null)),
                            ConfigUtil.getLong(opJson, LATEST_GLOBAL_OPERATION_SCHEDULE, null)),
                    IOperationStatus.OpStatus.valueOf(ConfigUtil.getString(opJson, LATEST_GLOBAL_OPERATION_STATUS, null)),
                    IOperationStatus.OpTask.valueOf(ConfigUtil.getString(opJson, LATEST_GLOBAL_OPERATION_TASK_IN_PROGRESS, null)));
        }
        if (json.containsKey(LATEST_NODE_OPERATION)) {
            JSONObject opJson = json.getJSONObject(LATEST_NODE_OPERATION);
            this.latestNodeOperation = new NodeOperationStatus(
                    new NodeOperation(
                            ConfigUtil.getString(opJson, LATEST_NODE_OPERATION_UNIQUEID, null),
                            INodeOperation.NodeOpType.valueOf(ConfigUtil.getString(opJson, LATEST_NODE_OPERATION_TYPE, null))),
                    INodeOperationStatus.NodeOpStatus.valueOf(ConfigUtil.getString(opJson, LATEST_NODE_OPERATION_STATUS, null)));
        }
        // Flags read with false as the default, so state written before a flag existed reads back
        // with that flag off.
        this.paused = ConfigUtil.getBoolean(json, PAUSED, false);
        this.replaySkippedRequested = ConfigUtil.getBoolean(json, REPLAY_SKIPPED_REQUESTED, false);
        this.changeLogProcessingInProgress = ConfigUtil.getBoolean(json, CHANGE_LOG_PROCESSING_IN_PROGRESS, false);
        this.initialIndexingRequired = ConfigUtil.getBoolean(json, INITIAL_INDEXING_REQUIRED, false);

        if (json.containsKey(LAST_PROCESSED)) {
            JSONObject lastProcessedJson = json.getJSONObject(LAST_PROCESSED);
        
            // The order is stored as a decimal string and parsed with BigInteger, so values beyond
            // the long range survive. For example "18446744073709551616" round-trips exactly. The
            // arguments are passed as kind, resource, order and id, which differs from the order
            // toBytes writes the keys, but JSON key order does not matter.
            this.lastProcessed = ChangeLogEntry.create(ChangeKind.valueOf(ConfigUtil.getString(lastProcessedJson, LAST_PROCESSED_KIND, null)),
                     ConfigUtil.getString(lastProcessedJson, LAST_PROCESSED_RESOURCE, null),
                     new BigInteger(ConfigUtil.getString(lastProcessedJson, LAST_PROCESSED_ORDER, null)),
                     ConfigUtil.getString(lastProcessedJson, LAST_PROCESSED_ID, null));                    
        }
        
        // If only one of the two keys is present, the metric is left null instead of failing.
        if (json.containsKey(LATEST_TASK_METRIC_TYPE) && json.containsKey(LATEST_TASK_METRIC)) {
            ILatestTaskMetric.Type type = ILatestTaskMetric.Type.valueOf(json.getString(LATEST_TASK_METRIC_TYPE));
            JSONObject metric = json.getJSONObject(LATEST_TASK_METRIC);
            // The stored JSON object is handed to LatestTaskMetric as it stands, paired with the
            // type read just above.
            this.latestTaskMetric = new LatestTaskMetric(type, metric);
        }
    }

    public byte[] toBytes() throws JSONException {
        JSONObject json = new JSONObject();
        // Null fields are left out entirely, which matches the containsKey checks in the byte
        // constructor.
        if (latestOperation != null) {
            JSONObject opJson = new JSONObject();
            ConfigUtil.put(opJson, LATEST_GLOBAL_OPERATION_UNIQUEID, latestOperation.getUniqueId(), null);
            ConfigUtil.put(opJson, LATEST_GLOBAL_OPERATION_TYPE, latestOperation.getType().name(), null);
            // The scheduled time is written here and read back through ConfigUtil.getLong in the
            // byte constructor.
            ConfigUtil.put(opJson, LATEST_GLOBAL_OPERATION_SCHEDULE, latestOperation.getScheduledTime(), null);
            ConfigUtil.put(opJson, LATEST_GLOBAL_OPERATION_STATUS, latestOperation.getStatus().name(), null);
            ConfigUtil.put(opJson, LATEST_GLOBAL_OPERATION_TASK_IN_PROGRESS, latestOperation.getTaskInProgress().name(), null);
            ConfigUtil.put(json, LATEST_GLOBAL_OPERATION, opJson, null);
        }
        if (latestNodeOperation != null) {
            JSONObject opJson = new JSONObject();
            ConfigUtil.put(opJson, LATEST_NODE_OPERATION_UNIQUEID, latestNodeOperation.getUniqueId(), null);
            ConfigUtil.put(opJson, LATEST_NODE_OPERATION_TYPE, latestNodeOperation.getType().name(), null);
            ConfigUtil.put(opJson, LATEST_NODE_OPERATION_STATUS, latestNodeOperation.getStatus().name(), null);
            ConfigUtil.put(json, LATEST_NODE_OPERATION, opJson, null);
        }
        // All four flags are always written, whether true or false.
        ConfigUtil.put(json, PAUSED, paused, false);
        ConfigUtil.put(json, REPLAY_SKIPPED_REQUESTED, replaySkippedRequested, false);
        ConfigUtil.put(json, CHANGE_LOG_PROCESSING_IN_PROGRESS, changeLogProcessingInProgress, false);
        ConfigUtil.put(json, INITIAL_INDEXING_REQUIRED, initialIndexingRequired, false);
        if (lastProcessed != null) {
            JSONObject lastProcessedJson = new JSONObject();
            ConfigUtil.put(lastProcessedJson, LAST_PROCESSED_ID, lastProcessed.getIdentifier(), null);
            ConfigUtil.put(lastProcessedJson, LAST_PROCESSED_KIND, lastProcessed.getKind().name(), null);
            // Written as a string so that the BigInteger order keeps full precision; the byte
            // constructor parses it back with new BigInteger.
            ConfigUtil.put(lastProcessedJson, LAST_PROCESSED_ORDER, lastProcessed.getOrder().toString(), null);
            ConfigUtil.put(lastProcessedJson, LAST_PROCESSED_RESOURCE, lastProcessed.getChangedURI(), null);
            ConfigUtil.put(json, LAST_PROCESSED, lastProcessedJson, null);
        }
        if (latestTaskMetric != null) {
            json.put(LATEST_TASK_METRIC_TYPE, latestTaskMetric.getType().name());
            // getMetric() is stored as the value, and the byte constructor later reads it back
            // with getJSONObject.
            json.put(LATEST_TASK_METRIC, latestTaskMetric.getMetric());
        }
        // Encoded as UTF-8, unlike the platform-default getBytes() used by the other serializers
        // in this package.
        return json.toString().getBytes(Consts.UTF_8);
    }

    public IOperationStatus getLatestOperation() {
        return latestOperation;
    }

    /**
     * Passing null clears the operation, so toBytes omits its key and a reread leaves the field
     * null.
     */
    public void setLatestOperation(IOperationStatus op) {
        this.latestOperation = op;
    }

    public INodeOperationStatus getLatestNodeOperation() {
        return latestNodeOperation;
    }

    public void setLatestNodeOperation(INodeOperationStatus op) {
        this.latestNodeOperation = op;
    }
    
    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isReplaySkippedRequested() {
        return replaySkippedRequested;
    }

    public void setReplaySkippedRequested(boolean replaySkippedRequested) {
        this.replaySkippedRequested = replaySkippedRequested;
    }
    
    public boolean isChangeLogProcessingInProgress() {
        return changeLogProcessingInProgress;
    }

    public void setChangeLogProcessingInProgress(boolean changeLogProcessingInProgress) {
        this.changeLogProcessingInProgress = changeLogProcessingInProgress;
    }
    
    public boolean isInitialIndexingRequired() { 
        return initialIndexingRequired;
    }

    public void setInitialIndexingRequired(boolean initialIndexingRequired) {
        this.initialIndexingRequired = initialIndexingRequired;
    }

    public ChangeLogEntry getLastProcessed() {
        return lastProcessed;
    }

    /**
     * null clears the entry. Otherwise the entry needs a kind, order and changed URI, because
     * toBytes calls name() and toString() on them.
     */
    public void setLastProcessed(ChangeLogEntry lastProcessed) {
        this.lastProcessed = lastProcessed;
    }
    
    public ILatestTaskMetric getLatestTaskMetric() {
        return latestTaskMetric;
    }

    /**
     * null clears the metric, so toBytes writes neither metric key.
     */
    public void setLatestTaskMetric(ILatestTaskMetric latestTaskMetric) {
        this.latestTaskMetric = latestTaskMetric;
    }
}
