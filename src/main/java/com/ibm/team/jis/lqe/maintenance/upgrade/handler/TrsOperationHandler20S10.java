/*
 * Upgrade step that rewrites each stored TRS state record of the current node into a new layout.
 * It reads each old state record as JSON. It moves any requested operation into the TRS config
 * record under the same URL and rebuilds the operation's status and task as the latest operation
 * of a fresh state object. It then copies the flags and the last processed change log entry and
 * overwrites the state record. The config and state stores sit on the same table and differ only
 * by store id. Store or JSON failures are rethrown as UpgradeException.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.ibm.team.integration.lqe.lib.indexer.IOperation.OpType;
import com.ibm.team.integration.lqe.lib.indexer.IOperationStatus.OpStatus;
import com.ibm.team.integration.lqe.lib.indexer.IOperationStatus.OpTask;
import com.ibm.team.integration.lqe.lib.indexer.Operation;
import com.ibm.team.integration.lqe.lib.indexer.OperationStatus;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.ChangeKind;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.ChangeLogEntry;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCore;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCoreKey;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.util.Properties;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Reports a single work unit, which is marked done only after every matching state record has been
 * handled.
 */
public class TrsOperationHandler20S10 implements IUpgradeHandler {

    /**
     * Values of the old "taskInProgress" field, matched exactly to pick an OpTask.
     */
    private static final String DELETE ="DELETE";
    private static final String INDEX = "INDEX";

    // Status
    private static final String NOTSTARTED = "NOTSTARTED";
    /**
     * Values of the old "status" field. NOTSTARTED has no mapping because such operations get no
     * latest operation at all.
     */
    private static final String SCHEDULED = "SCHEDULED";
    private static final String INPROGRESS = "INPROGRESS";
    private static final String COMPLETED = "COMPLETED";
    private static final String COMPLETED_WITH_ERRORS = "COMPLETED_WITH_ERRORS";
    private static final String ABORTED = "ABORTED";
    private static final String ABORTED_UNRECOVERABLE = "ABORTED_UNRECOVERABLE";


    @Override
    public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
        // Both stores open on "kv_table_lqe". The StoreIdFactory argument decides whether keys are
        // treated as config or state entries.
        IKeyValueStore<ConfigStoreId> lqeConfigStore = (IKeyValueStore<ConfigStoreId>) new KeyValueStore(provider.getJDBCDataSource(), "kv_table_lqe", StoreIdFactory.Config); //$NON-NLS-1$
        IKeyValueStore<StateStoreId> lqeStateStore = (IKeyValueStore<StateStoreId>) new KeyValueStore(provider.getJDBCDataSource(), "kv_table_lqe", StoreIdFactory.State); //$NON-NLS-1$

        try {
            // The key pattern puts "%" where the TRS URL goes, so the search covers the state
            // records of this node for every TRS URL. The URL is then recovered from each found
            // key.
            for (KeyValuePair statekvp : lqeStateStore.find(new TrsStateCoreKey(provider.getNodeId(),"%").toString(), null, null)) { //$NON-NLS-1$
                String trsUrl = TrsStateCoreKey.fromKey(statekvp.key).getTrsUrl();
                JSONObject statejson = new JSONObject(new ByteArrayInputStream(statekvp.value));
                // Starts from an empty state object, so only the fields set below carry over into
                // the rewritten record.
                TrsStateCore trsState = new TrsStateCore();

                // optJSONObject yields null when there is no requested operation. In that case the
                // config record is left untouched.
                JSONObject opjson = statejson.optJSONObject("requestedOperation"); //$NON-NLS-1$
                if (opjson != null) {
                    String type = ConfigUtil.getString(opjson,"type", null); //$NON-NLS-1$
                    Long schedule = ConfigUtil.getLong(opjson,"schedule", null); //$NON-NLS-1$
                    String status = ConfigUtil.getString(opjson,"status", null); //$NON-NLS-1$
                    String taskInProgress = ConfigUtil.getString(opjson,"taskInProgress", null); //$NON-NLS-1$

                    // The config record is looked up by the URL taken from the state key, which
                    // ties the two records together.
                    KeyValuePair desckvp = lqeConfigStore.get(new TrsConfigKey(trsUrl).toString());
                    TrsConfig trsDesc = new TrsConfig(desckvp.value);

                    // A type other than the three known names leaves opType null. Example:
                    // "REINDEX" becomes OpType.REINDEX.
                    OpType opType = null;
                    if (type.equals("INITIALINDEX")) { //$NON-NLS-1$
                        opType = OpType.INITIAL_INDEXING;
                    } else if (type.equals("REINDEX")) { //$NON-NLS-1$
                        opType = OpType.REINDEX;
                    } else if (type.equals("REMOVE")) { //$NON-NLS-1$
                        opType = OpType.REMOVE;
                    }
                    // The same Operation instance goes into the config record and, below, into the
                    // latest operation status.
                    Operation requestedOp = new Operation(opType, schedule);
                    trsDesc.setRequestedOperation(requestedOp);
                    // For "NOTSTARTED" the state gets no latest operation. Any other status
                    // records one, even an unrecognised one.
                    if (!status.equals(NOTSTARTED)) {
                        OpTask taskObj = null;
                        // An absent or unknown taskInProgress leaves the task null.
                        if(DELETE.equals(taskInProgress))
                            taskObj = OpTask.DELETE;
                        else if(INDEX.equals(taskInProgress))
                            taskObj = OpTask.INDEX;

                        // Example: "INPROGRESS" maps to OpStatus.IN_PROGRESS. A string outside the
                        // listed constants leaves statusObj null.
                        OpStatus statusObj = null;
                        if(SCHEDULED.equals(status))
                            statusObj = OpStatus.SCHEDULED;
                        else if(INPROGRESS.equals(status))
                            statusObj = OpStatus.IN_PROGRESS;
                        else if(COMPLETED.equals(status))
                            statusObj = OpStatus.COMPLETED;
                        else if(COMPLETED_WITH_ERRORS.equals(status))
                            statusObj = OpStatus.COMPLETED_WITH_ERRORS;
                        else if(ABORTED.equals(status))
                            statusObj = OpStatus.ABORTED;
                        else if(ABORTED_UNRECOVERABLE.equals(status))
                            statusObj = OpStatus.ABORTED_UNRECOVERABLE;

                        trsState.setLatestOperation(new OperationStatus(requestedOp, statusObj, taskObj));
                    }

                    // Save off changes made to descriptor
                    lqeConfigStore.forceSet(new TrsConfigKey(trsUrl).toString(), trsDesc.toBytes());
                }

                // Copy other state details
                trsState.setPaused(ConfigUtil.getBoolean(statejson,"paused", false)); //$NON-NLS-1$
                // Missing flags default to false, so records that never had them come out as
                // cleared.
                trsState.setChangeLogProcessingInProgress(ConfigUtil.getBoolean(statejson,"changeLogProcessingInProgress", false)); //$NON-NLS-1$
                trsState.setInitialIndexingRequired(ConfigUtil.getBoolean(statejson,"initialIndexingRequired", false)); //$NON-NLS-1$
                trsState.setReplaySkippedRequested(ConfigUtil.getBoolean(statejson,"replaySkippedRequested", false)); //$NON-NLS-1$

                // The last processed change log entry is optional. Without it, the new state has
                // none set.
                JSONObject lpjson = statejson.optJSONObject("lastProcessed"); //$NON-NLS-1$
                if (lpjson != null) {
                    // kind must be the exact name of a ChangeKind constant for valueOf. order is
                    // parsed as a decimal BigInteger, so "42" becomes 42.
                    trsState.setLastProcessed(ChangeLogEntry.create(
                            ChangeKind.valueOf(ConfigUtil.getString(lpjson,"kind", null)), //$NON-NLS-1$
                            ConfigUtil.getString(lpjson,"resource", null), //$NON-NLS-1$
                            new BigInteger(ConfigUtil.getString(lpjson,"order", null)), //$NON-NLS-1$
                            ConfigUtil.getString(lpjson,"id", null) //$NON-NLS-1$
                            ));
                }

                // Save off changes made to state
                lqeStateStore.forceSet(new TrsStateCoreKey(provider.getNodeId(), trsUrl).toString(), trsState.toBytes());
            }
            // Called once after the loop, which matches the single unit from getTotalWorkUnits.
            monitor.worked();
        } catch (KeyValueStoreException e) {
            // Each checked failure is wrapped so the caller only has to handle UpgradeException.
            throw new UpgradeException(e);
        } catch (KeyNotFoundException e) {
            throw new UpgradeException(e);
        } catch (JSONException e) {
            throw new UpgradeException(e);
        }
    }

    @Override
    public int getTotalWorkUnits() {
        // Matches the single monitor.worked call in doUpgrade.
        return 1;
    }

}
