/*
 * Rewrites every TRS state entry of this node from an older JSON layout into the current objects,
 * and moves the requested operation into the matching TRS configuration entry. Each state entry
 * found by a node-wide key pattern is parsed as JSON. Its requestedOperation (type, schedule,
 * status, taskInProgress) becomes an Operation on the configuration and, unless the status is
 * NOTSTARTED, a latest OperationStatus on the new state. The flags and the lastProcessed
 * change-log entry are copied onto the new state, which then replaces the old entry. Store,
 * missing-key and JSON errors all become UpgradeException.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.ibm.team.integration.lqe.lib.indexer.IOperation;
import com.ibm.team.integration.lqe.lib.indexer.IOperationStatus;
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
import java.util.List;
import java.util.Properties;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class TrsOperationHandler20S10 implements IUpgradeHandler {

	/**
	 * Old-format strings: DELETE and INDEX are matched against taskInProgress and the rest against
	 * status, each mapping onto one OpTask or OpStatus value below.
	 */
	private static final String DELETE = "DELETE";

	private static final String INDEX = "INDEX";

	private static final String NOTSTARTED = "NOTSTARTED";

	private static final String SCHEDULED = "SCHEDULED";
	private static final String INPROGRESS = "INPROGRESS";
	private static final String COMPLETED = "COMPLETED";
	private static final String COMPLETED_WITH_ERRORS = "COMPLETED_WITH_ERRORS";
	private static final String ABORTED = "ABORTED";
	private static final String ABORTED_UNRECOVERABLE = "ABORTED_UNRECOVERABLE";

	@Override
	public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor)
			throws UpgradeException {
		// Both stores are opened on the configuration table and differ only by store id, so
		// configuration and state entries share one table.
		IKeyValueStore<ConfigStoreId> lqeConfigStore = new KeyValueStore<ConfigStoreId>(provider.getJDBCDataSource(),
				provider.getTableNames().getConfigTable(), StoreIdFactory.Config);
		IKeyValueStore<StateStoreId> lqeStateStore = new KeyValueStore<StateStoreId>(provider.getJDBCDataSource(),
				provider.getTableNames().getConfigTable(), StoreIdFactory.State);

		try {
			// The key is built with "%" in place of the TRS URL, so it serves as a pattern
			// covering this node's state entries rather than one exact key.
			List<KeyValuePair> stateResult = lqeStateStore.find(new TrsStateCoreKey(provider.getNodeId(), "%").toString(),
					null, null);
			for (final KeyValuePair statekvp : stateResult) {
				// The URL taken from the stored key is used both to find the configuration entry
				// and to rebuild the state key at the end.
				String trsUrl = TrsStateCoreKey.fromKey(statekvp.key).getTrsUrl();

				JSONObject statejson = new JSONObject(new ByteArrayInputStream(statekvp.value));

				// A fresh state object is filled field by field; any part of the old JSON not
				// copied below is dropped when the entry is replaced.
				TrsStateCore trsState = new TrsStateCore();

				JSONObject opjson = statejson.optJSONObject("requestedOperation");
				if (opjson != null) {
					String type = ConfigUtil.getString(opjson, "type", null);
					Long schedule = ConfigUtil.getLong(opjson, "schedule", null);
					String status = ConfigUtil.getString(opjson, "status", null);
					String taskInProgress = ConfigUtil.getString(opjson, "taskInProgress", null);

					// A configuration must already exist for this URL; if it does not,
					// KeyNotFoundException aborts the whole upgrade.
					KeyValuePair desckvp = lqeConfigStore.get(new TrsConfigKey(trsUrl).toString());
					TrsConfig trsDesc = new TrsConfig(desckvp.value);
					// For example, type "REINDEX" gives OpType.REINDEX, and the schedule value is
					// carried into the new Operation unchanged.
					IOperation.OpType opType = null;
					if (type.equals("INITIALINDEX")) {
						opType = IOperation.OpType.INITIAL_INDEXING;
					} else if (type.equals("REINDEX")) {
						opType = IOperation.OpType.REINDEX;
					} else if (type.equals("REMOVE")) {
						opType = IOperation.OpType.REMOVE;
					}
					Operation requestedOp = new com.ibm.team.integration.lqe.lib.indexer.Operation(opType, schedule);
					trsDesc.setRequestedOperation(requestedOp);

					// For example, status "INPROGRESS" with taskInProgress "INDEX" becomes
					// OpStatus.IN_PROGRESS with OpTask.INDEX, wrapped around the same Operation
					// object set on the configuration.
					if (! status.equals(NOTSTARTED)) {
						// anything but NOTSTARTED carries an operation status left over from the old format
						IOperationStatus.OpTask taskObj = null;
						if (DELETE.equals(taskInProgress)) {
							taskObj = IOperationStatus.OpTask.DELETE;
						} else if (INDEX.equals(taskInProgress)) {
							taskObj = IOperationStatus.OpTask.INDEX;
						}
						IOperationStatus.OpStatus statusObj = null;
						if (SCHEDULED.equals(status)) {
							statusObj = IOperationStatus.OpStatus.SCHEDULED;
						} else if (INPROGRESS.equals(status)) {
							statusObj = IOperationStatus.OpStatus.IN_PROGRESS;
						} else if (COMPLETED.equals(status)) {
							statusObj = IOperationStatus.OpStatus.COMPLETED;
						} else if (COMPLETED_WITH_ERRORS.equals(status)) {
							statusObj = IOperationStatus.OpStatus.COMPLETED_WITH_ERRORS;
						} else if (ABORTED.equals(status)) {
							statusObj = IOperationStatus.OpStatus.ABORTED;
						} else if (ABORTED_UNRECOVERABLE.equals(status)) {
							statusObj = IOperationStatus.OpStatus.ABORTED_UNRECOVERABLE;
						}
						trsState.setLatestOperation(new OperationStatus(requestedOp, statusObj, taskObj));
					}
					// The configuration is rewritten only when the old state had a
					// requestedOperation; otherwise it is left as it was.
					lqeConfigStore.forceSet(new TrsConfigKey(trsUrl).toString(), trsDesc.toBytes());
				}
				// A flag missing from the old JSON becomes false.
				trsState.setPaused(ConfigUtil.getBoolean(statejson, "paused", false));

				trsState.setChangeLogProcessingInProgress(
						ConfigUtil.getBoolean(statejson, "changeLogProcessingInProgress", false));
				trsState.setInitialIndexingRequired(
						ConfigUtil.getBoolean(statejson, "initialIndexingRequired", false));
				trsState.setReplaySkippedRequested(
						ConfigUtil.getBoolean(statejson, "replaySkippedRequested", false));

				JSONObject lpjson = statejson.optJSONObject("lastProcessed");
				if (lpjson != null) {
					// The kind text must name a ChangeKind constant, and order is parsed as a
					// BigInteger, so "42" becomes 42.
					trsState.setLastProcessed(ChangeLogEntry.create(ChangeKind.valueOf(ConfigUtil.getString(lpjson, "kind", null)),
							ConfigUtil.getString(lpjson, "resource", null),
							new BigInteger(ConfigUtil.getString(lpjson, "order", null)),
							ConfigUtil.getString(lpjson, "id", null)));
				}
				// Written under the same node and URL, overwriting the old-format entry.
				lqeStateStore.forceSet(new TrsStateCoreKey(provider.getNodeId(), trsUrl).toString(), trsState.toBytes());
			}

			// One unit for the whole loop, matching getTotalWorkUnits; if an exception is thrown,
			// no work is reported and entries already converted stay converted.
			monitor.worked();
		} catch (KeyValueStoreException e) {
			throw new UpgradeException(e);
		} catch (KeyNotFoundException e) {
			throw new UpgradeException(e);
		} catch (JSONException e) {
			throw new UpgradeException(e);
		}
	}

	@Override
	public int getTotalWorkUnits() {
		return 1;
	}

}
