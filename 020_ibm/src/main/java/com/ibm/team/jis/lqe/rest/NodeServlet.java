/*
 * Serves per-node configuration records from the config key-value store as JSON resources, keyed
 * by the request path with its leading slash removed. Reads wrap the stored node with an ETag
 * derived from the record's version. Replace and patch share one handler that optionally merges
 * the request into the current entity, checks each warning/critical threshold pair, and writes
 * back conditionally on the version just read, so a concurrent change surfaces as a conflict.
 * Removal clears the node from every TRS config, resets the backup config if it names this node,
 * deletes the node's TRS state cores, deletes TRS configs marked for removal once no state core
 * refers to them, and finally deletes the node record.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpBadRequestException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpConflictException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpInternalServerErrorException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpNotFoundException;
import com.ibm.team.integration.lqe.lib.indexer.IOperation;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.nodeutils.pojo.Node;
import com.ibm.team.integration.lqe.lib.nodeutils.pojo.NodeKey;
import com.ibm.team.integration.lqe.lib.utils.LqeJsonObject;
import com.ibm.team.jis.lqe.config.pojo.BackupConfig;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCoreKey;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class NodeServlet extends AbstractJsonResourceServlet {

	private static final long serialVersionUID = 1L;
	
	private static final Log logger = LogFactory.getLog(NodeServlet.class);
	
	/**
	 * Handed out as-is by getAllowedMethods, so every call shares this one array.
	 */
	private static final String[] ALLOWED_METHODS = { 
			HttpConstants.HttpMethod.HEAD.name(), HttpConstants.HttpMethod.GET.name(),
			HttpConstants.HttpMethod.PUT.name(), HttpConstants.HttpMethod.POST.name(),
			HttpConstants.HttpMethod.DELETE.name()
	};

	@Override
	protected Resource getRequestedResource(HttpServletRequest req) throws HttpResponseException {
		ServletContext sc = req.getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);

		// Drops the leading slash of the path info, so a request path of "/node1" becomes the node
		// id "node1" used to build the NodeKey.
		String pathinfo = req.getPathInfo().substring(1);

		// Read the config
		try {
			// A missing record raises KeyNotFoundException, which is turned into a 404 below;
			// other store failures and unparsable JSON become a 500.
			KeyValuePair kvp = lqeConfigStore.get(new NodeKey(pathinfo).toString());
			Node node = new Node(kvp.value);
			// The entity is rebuilt from the Node's own serialization, and the ETag combines the
			// stored version with the JSON content type so later conditional requests can be
			// compared against it.
			return new Resource(new LqeJsonObject(new ByteArrayInputStream(node.toBytes())),
					RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString()), kvp.key, kvp.timestamp);
		} catch (KeyNotFoundException e) {
			throw new HttpNotFoundException();
		} catch (KeyValueStoreException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the ETag of the newly written version; isPatch chooses between merging into the
	 * stored entity and replacing it outright.
	 */
	private String handlePatchOrReplace(HttpServletRequest req, boolean isPatch) throws HttpResponseException {
		ServletContext sc = req.getServletContext();		
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		
		String pathinfo = req.getPathInfo().substring(1);

		try {
			JSONObject json = RestUtils.readJsonFromRequest(req, logger);

			// A patch first loads the current entity through getRequestedResource, so a patch on
			// an unknown node fails with 404 before anything is validated.
			if (isPatch) {
				// For a patch, we update the existing node JSON entity with the
				// request JSON
				JSONObject patchedJson = getRequestedResource(req).getEntity();
				// The merge is shallow: each top-level key in the request overwrites the stored
				// key of the same name, and stored keys absent from the request are kept.
				patchedJson.putAll(json);
				json = patchedJson;
			}

			// Validate the warn/critical thresholds
			validateThreshold(json, ConfigUtil.getAppConfig(lqeConfigStore), ConfigUtil.getQueryConfig(lqeConfigStore), req);

			// Validation runs before this point, so an invalid threshold pair is rejected without
			// any write to the store.
			Node node = new Node(json.toString().getBytes(Consts.UTF_8));
			// The record must already exist, since get throws KeyNotFoundException (404), so
			// replace cannot create a node; its current version is handed to set as the expected
			// version.
			long oldVersion = lqeConfigStore.get(new NodeKey(pathinfo).toString()).version;
			// set only succeeds if the stored version still equals oldVersion; a write by someone
			// else in between raises VersionMismatchException, reported as 409.
			long latestVersion = lqeConfigStore.set(new NodeKey(pathinfo).toString(), node.toBytes(), oldVersion);
			// The returned ETag is built from the version the store assigned to this write, not
			// from oldVersion.
			return RestUtils.constructEtag(latestVersion, ContentType.APPLICATION_JSON.toString());
		} catch (KeyNotFoundException e) {
			throw new HttpNotFoundException();
		} catch (IOException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (VersionMismatchException e) {
			throw new HttpConflictException();
		}
	}

	@Override
	protected String patchResource(HttpServletRequest req) throws HttpResponseException {
		return handlePatchOrReplace(req, true);
	}

	@Override
	protected String replaceResource(HttpServletRequest req) throws HttpResponseException {
		return handlePatchOrReplace(req, false);
	}

	/**
	 * Validate the JSON to ensure that any high/low values specified are valid,
	 * by checking:<br>
	 * 1. Warning <= Critical
	 * 
	 * @throws HttpBadRequestException
	 *             if one of the following is encountered:<br>
	 *             - Warning > Critical
	 */
	private static void validateThreshold(JSONObject json, IAppConfig appConfig, IQueryConfig queryConfig, HttpServletRequest req)
			throws HttpBadRequestException, JSONException {
		// Memory
		validateThreshold(json, "memLo", "memHi", 
				queryConfig.get(IQueryConfig.LQE_MEMORY_LOW_THRESHOLD).intValue(),
				queryConfig.get(IQueryConfig.LQE_MEMORY_HIGH_THRESHOLD).intValue(), req);

		// CPU
		validateThreshold(json, "cpuLo", "cpuHi", 
				queryConfig.get(IQueryConfig.LQE_CPU_LOW_THRESHOLD).intValue(), 
				queryConfig.get(IQueryConfig.LQE_CPU_HIGH_THRESHOLD).intValue(), req);

		// Physical
		validateThreshold(json, "phyLo", "phyHi", 
				queryConfig.get(IQueryConfig.LQE_PHY_LOW_THRESHOLD).intValue(), 
				queryConfig.get(IQueryConfig.LQE_PHY_HIGH_THRESHOLD).intValue(), req);

		// System
		validateThreshold(json, "sysLo", "sysHi", 
				queryConfig.get(IQueryConfig.LQE_SYS_LOW_THRESHOLD).intValue(), 
				queryConfig.get(IQueryConfig.LQE_SYS_HIGH_THRESHOLD).intValue(), req);

		// Disk Space
		validateThreshold(json, "diskLo", "diskHi", 
				appConfig.get(IAppConfig.LQE_DISK_LOW_THRESHOLD).intValue(), 
				appConfig.get(IAppConfig.LQE_DISK_HIGH_THRESHOLD).intValue(), req);
	}

	/**
	 * Validates a warning and critical amount.
	 * 
	 * @param defaultWarn
	 *            the default warning value to use if one is not provided
	 * @param defaultCrit
	 *            the default critical value to use if one is not provided
	 */
	private static void validateThreshold(JSONObject json, String warnKey, String critKey, int defaultWarn,
			int defaultCrit, HttpServletRequest req)
					throws JSONException, HttpBadRequestException {
		// A missing key and an explicit 0 both read as 0 here, and either one means the node
		// inherits the configured default for that side.
		int nodeWarn = Node.getInteger(json, warnKey, /* default */0);
		int nodeCrit = Node.getInteger(json, critKey, /* default */0);
		boolean inheritWarn = nodeWarn == 0;
		boolean inheritCrit = nodeCrit == 0;

		// When neither side is set on the node, only the defaults apply and they are not checked
		// here.
		if (inheritWarn && inheritCrit) {
			// Both values inherit from Application Configs - no need to
			// continue
			return;
		}

		// At least one of the values is provided
		int warn = inheritWarn ? defaultWarn : nodeWarn;
		// Example: node sets cpuHi to 70 but not cpuLo, and the default low threshold is 80,
		// giving warn 80 and crit 70; since 70 < 80 the request is rejected. Equal values pass.
		int crit = inheritCrit ? defaultCrit : nodeCrit;
		if (crit < warn) {
			String mes;
			// The message key depends on which side came from the default, and the argument order
			// differs: crit then warn for the inherited-warning and both-set cases, warn then crit
			// for the inherited-critical case.
			if (inheritWarn) {
				mes = MessageFormat.format(Messages.getClientString("NodeServlet.err.warn", req),
						crit, warn);
			} else if (inheritCrit) {
				mes = MessageFormat.format(Messages.getClientString("NodeServlet.err.crit", req),
						warn, crit);
			} else {
				mes = MessageFormat.format(Messages.getClientString("NodeServlet.err", req), crit,
						warn);
			}
			// Surfaces as a 400 with the localized message; the first failing pair stops
			// validation of the remaining pairs.
			throw new HttpBadRequestException(mes);
		}

		// OK - nothing further to do
	}

	/**
	 * Steps run in a fixed order: TRS configs, backup config, this node's state cores, orphaned
	 * TRS configs, then the node record, and the first failure stops the sequence without undoing
	 * earlier writes.
	 */
	@Override
	protected void removeResource(HttpServletRequest req) throws HttpResponseException {
		ServletContext sc = req.getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);

		String nodeId = req.getPathInfo().substring(1);
		
		List<KeyValuePair> trsConfigKvps;
		try {
			// The key built from "%" is used to fetch the TRS config records that the loop below
			// walks through.
			trsConfigKvps = lqeConfigStore.find(new TrsConfigKey("%").toString(), null, null);
		} catch (KeyValueStoreException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
		
		// Collect the TRSs marked for removal and remove this node's nodeOperation entries
		Map<String, Long> trsUrlsToCheckForRemoval = new HashMap<String, Long>();
		for (KeyValuePair trsConfigKvp : trsConfigKvps) {
			try {
				TrsConfig trsConfig = new TrsConfig(trsConfigKvp.value);
				
				IOperation op = trsConfig.getRequestedOperation();
				// Only TRSs whose requested operation is REMOVE are remembered, together with the
				// version read here, which later serves as the expected version when the config is
				// deleted.
				if (op != null && op.getType() == IOperation.OpType.REMOVE) {
					// This TRS is marked for removal - check later if all its TRSStateCores are also removed
					String trsUrl = TrsConfigKey.fromKey(trsConfigKvp.key).getTrsUrl();
					trsUrlsToCheckForRemoval.put(trsUrl, trsConfigKvp.version);
				}
				
				// If this node has a pending requested operation on the TRS, it is cleared and the
				// config rewritten conditionally on the version just read; a missing record or
				// version change aborts the removal with 409.
				if (trsConfig.getRequestedNodeOperation(nodeId) != null) {
					trsConfig.setRequestedNodeOperation(nodeId, null);
					try {
						lqeConfigStore.set(trsConfigKvp.key, trsConfig.toBytes(), trsConfigKvp.version);
					} catch (KeyNotFoundException e) {
						throw new HttpConflictException(e.getMessage(), e);
					} catch (VersionMismatchException e) {
						throw new HttpConflictException(e.getMessage(), e);
					}
				}
			} catch (IOException e) {
				throw new HttpInternalServerErrorException(e.getMessage(), e);
			} catch (JSONException e) {
				throw new HttpInternalServerErrorException(e.getMessage(), e);
			}
		}
		
		// Set the default BackupConfig if the backup node is being removed
		try {
			// No backup config record means there is nothing to reset, so KeyNotFoundException is
			// ignored below.
			KeyValuePair backupConfigKvp = lqeConfigStore.get(BackupConfig.KEY);
			BackupConfig backupConfig = new BackupConfig(backupConfigKvp.value);
			
			if (nodeId.equals(backupConfig.getNodeId())) {
				// The backup config falls back to DEFAULT_CONFIG only when it names the node being
				// removed, and the write is conditional on the version read above.
				lqeConfigStore.set(BackupConfig.KEY, BackupConfig.DEFAULT_CONFIG.toBytes(), backupConfigKvp.version);
			}
		} catch (VersionMismatchException e) {
			throw new HttpConflictException(e.getMessage(), e);
		} catch (KeyNotFoundException e) {
			// Nothing to do
		} catch (IOException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
		
		IKeyValueStore<StateStoreId> lqeStateStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.State);

		// Remove the TRS state core entries for this node
		try {
			// Deletes every state core keyed by this node id and any TRS URL; this must precede
			// the check below so the node's own cores no longer count as users of a TRS.
			lqeStateStore.deleteAll(new TrsStateCoreKey(nodeId, "%").toString(), 0);
		} catch (KeyValueStoreException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
		
		// Remove the TRS configs that need to be removed
		for (String trsUrl : trsUrlsToCheckForRemoval.keySet()) {
			List<KeyValuePair> trsStateKvps;
			
			// Searches state cores of any node for this TRS URL; any match means another node
			// still indexes it and its config must stay.
			try {
				// Check if any TRSStateCores are still using this TRS
				trsStateKvps = lqeStateStore.find(new TrsStateCoreKey("%", trsUrl).toString(), null, null);
			} catch (KeyValueStoreException e) {
				throw new HttpInternalServerErrorException(e.getMessage(), e);
			}
			
			// With no state cores left, the TRS config is deleted conditionally on the version
			// captured in the first loop; it being already gone is not an error.
			if (trsStateKvps.size() == 0) {
				// All TRSStateCores removed - all indexing operations on this TRS
				// have been stopped and all TRSStateCores removed,
				// so remove the TRSConfig (and all of the remaining requestedNodeOperations)
				try {
					lqeConfigStore.delete(new TrsConfigKey(trsUrl).toString(), trsUrlsToCheckForRemoval.get(trsUrl));
				} catch (VersionMismatchException e) {
					throw new HttpConflictException(e.getMessage(), e);
				} catch (KeyNotFoundException e) {
					// Nothing to do
				} catch (IOException e) {
					throw new HttpInternalServerErrorException(e.getMessage(), e);
				}
			}
		}

		// Finally remove the node configuration
		try {
			// Deleted without a version check and only after every earlier step succeeded, so a
			// failure above leaves the node record in place.
			lqeConfigStore.forceDelete(new NodeKey(nodeId).toString());
		} catch (KeyValueStoreException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
	}

	@Override
	protected String[] getAllowedMethods() {
		return ALLOWED_METHODS;
	}

}
