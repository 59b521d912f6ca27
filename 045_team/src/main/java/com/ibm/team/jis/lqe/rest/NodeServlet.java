/*
 * Manages node records in the config store over REST, taking the node id from the request path
 * after its leading slash. A read returns the stored node as JSON with a version ETag. Patch
 * merges the body into the current node, while replace uses the body alone; both check each
 * low/high threshold pair against configured defaults, then write conditioned on the version just
 * read. Deleting a node first strips its pending operations from each TRS config. It then resets
 * the backup config if that config named the node, clears the node's TRS state, and removes TRS
 * configs whose requested removal leaves no state behind. The node record is deleted last.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.icu.text.MessageFormat;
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
	 * Returned by getAllowedMethods; every call hands out this same shared array.
	 */
	private static final String[] ALLOWED_METHODS = new String[] {HttpConstants.HttpMethod.HEAD.name(), HttpConstants.HttpMethod.GET.name(), HttpConstants.HttpMethod.PUT.name(), HttpConstants.HttpMethod.POST.name(), HttpConstants.HttpMethod.DELETE.name() };
	
	@Override
	protected Resource getRequestedResource(HttpServletRequest req) throws HttpResponseException {
		ServletContext sc = req.getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		// Expects path info that starts with a slash: "/n1" gives node id "n1".
		String pathinfo = req.getPathInfo().substring(1);
		try {
			KeyValuePair kvp = lqeConfigStore.get(new NodeKey(pathinfo).toString());
			Node node = new Node(kvp.value);
			
			// The location reported is the raw store key, not the request path.
			return new Resource(new JSONObject(new ByteArrayInputStream(node.toBytes())), RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString()),
					kvp.key, kvp.timestamp);
		} catch (KeyNotFoundException e) {
			throw new HttpNotFoundException();
		} catch (KeyValueStoreException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
	}
	
	private String handlePatchOrReplace(HttpServletRequest req, boolean isPatch) throws HttpResponseException {
		ServletContext sc = req.getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		String pathinfo = req.getPathInfo().substring(1);
		try {
			// For a replace, this body is the whole new node; nothing from the stored node carries
			// over.
			JSONObject json = RestUtils.readJsonFromRequest(req, logger);
			
			if(isPatch) {
				// Loading the current node here makes a patch on a missing node end in 404.
				JSONObject patchedJson = getRequestedResource(req).getEntity();
				// This is a simple merge, just override the values in the existing JSON,
				// with the values from the patch JSON
				patchedJson.putAll(json);
				
				json = patchedJson;
			}
			
			// Validation runs on the merged JSON, so a patch that changes only one side of a pair
			// is checked against the stored other side.
			validateThreshold(json, ConfigUtil.getAppConfig(lqeConfigStore), ConfigUtil.getQueryConfig(lqeConfigStore), req);
			
			Node node = new Node(json.toString().getBytes(Consts.UTF_8));
				
				// The write is conditioned on the version read here rather than on any request
				// header, so it fails only if the node changes between these two calls.
				long oldVersion = lqeConfigStore.get(new NodeKey(pathinfo).toString()).version;
				long latestVersion = lqeConfigStore.set(new NodeKey(pathinfo).toString(), node.toBytes(), oldVersion);
				
				return RestUtils.constructEtag(latestVersion, ContentType.APPLICATION_JSON.toString());		
		} catch (KeyNotFoundException e) {
			throw new HttpNotFoundException();
		} catch (IOException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (VersionMismatchException e) {
			// A concurrent change between the read and the write is reported as a conflict.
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
	 * The memory, cpu, phy and sys defaults come from the query config and the disk defaults from
	 * the app config; the first failing pair stops the check.
	 */
	private static void validateThreshold(JSONObject json, IAppConfig appConfig, IQueryConfig queryConfig, HttpServletRequest req) throws HttpBadRequestException, JSONException {
		validateThreshold(json, "memLo", "memHi", 
				queryConfig.get(IQueryConfig.LQE_MEMORY_LOW_THRESHOLD).intValue(), queryConfig.get(IQueryConfig.LQE_MEMORY_HIGH_THRESHOLD).intValue(), req); 
		validateThreshold(json, "cpuLo", "cpuHi", 
				queryConfig.get(IQueryConfig.LQE_CPU_LOW_THRESHOLD).intValue(), queryConfig.get(IQueryConfig.LQE_CPU_HIGH_THRESHOLD).intValue(), req);
		validateThreshold(json, "phyLo", "phyHi", 
				queryConfig.get(IQueryConfig.LQE_PHY_LOW_THRESHOLD).intValue(), queryConfig.get(IQueryConfig.LQE_PHY_HIGH_THRESHOLD).intValue(), req);
		validateThreshold(json, "sysLo", "sysHi", 
				queryConfig.get(IQueryConfig.LQE_SYS_LOW_THRESHOLD).intValue(), queryConfig.get(IQueryConfig.LQE_SYS_HIGH_THRESHOLD).intValue(), req);
		validateThreshold(json, "diskLo", "diskHi", 
				appConfig.get(IAppConfig.LQE_DISK_LOW_THRESHOLD).intValue(), appConfig.get(IAppConfig.LQE_DISK_HIGH_THRESHOLD).intValue(), req);
	}

	/**
	 * A value of 0, or an absent key, means the node inherits the default. For example, memLo=80
	 * with memHi=0 and a default high of 70 gives warn 80 and crit 70. Since 70 < 80, the request
	 * is rejected with the crit-specific message.
	 */
	private static void validateThreshold(JSONObject json, String warnKey, String critKey, int defaultWarn, int defaultCrit, HttpServletRequest req) throws JSONException, HttpBadRequestException {
		int nodeWarn = Node.getInteger(json, warnKey, 0);
		int nodeCrit = Node.getInteger(json, critKey, 0);
		boolean inheritWarn = nodeWarn == 0;
		boolean inheritCrit = nodeCrit == 0;
		
		if(inheritWarn && inheritCrit) {
			// With both values inherited, the defaults alone decide, so there is nothing to check.
			return;
		}
		
		int warn = inheritWarn ? defaultWarn : nodeWarn;
		int crit = inheritCrit ? defaultCrit : nodeCrit;
		
		// Equal values pass; only a critical level below the warning level is rejected.
		if(crit < warn) {
			String mes;
			if(inheritWarn) { 
				// The message keys take their arguments in different orders: crit then warn here
				// and in the combined case, warn then crit when only crit is inherited.
				mes = MessageFormat.format(Messages.getClientString("NodeServlet.err.warn", req), crit, warn);
			} else if(inheritCrit) {
				mes = MessageFormat.format(Messages.getClientString("NodeServlet.err.crit", req), warn, crit);
			} else {
				mes = MessageFormat.format(Messages.getClientString("NodeServlet.err", req), crit, warn);
			}
			throw new HttpBadRequestException(mes);	
		}		
	}

	@Override
	protected void removeResource(HttpServletRequest req) throws HttpResponseException {
		ServletContext sc = req.getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);		
		String nodeId = req.getPathInfo().substring(1);
		
		List<KeyValuePair> trsConfigKvps;
		try {
			// '%' serves as a wildcard, so every TRS config is scanned.
			trsConfigKvps = lqeConfigStore.find(new TrsConfigKey("%").toString(), null, null);
		} catch (KeyValueStoreException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
		
		// Maps each TRS URL with a requested removal to the config version as read, which later
		// conditions the delete of that config.
		Map<String, Long> trsUrlsToCheckForRemoval = new HashMap<String, Long>();
		
		// Cleanup any associated operations
		for(KeyValuePair trsConfigKvp : trsConfigKvps) {
			try {
				TrsConfig trsConfig = new TrsConfig(trsConfigKvp.value);
				
				IOperation op = trsConfig.getRequestedOperation();
				
				if(op != null && op.getType() == IOperation.OpType.REMOVE) {
					String trsUrl = TrsConfigKey.fromKey(trsConfigKvp.key).getTrsUrl();
					trsUrlsToCheckForRemoval.put(trsUrl, Long.valueOf(trsConfigKvp.version));
				}
				
				if(trsConfig.getRequestedNodeOperation(nodeId) != null) {
					// The write is conditioned on the version from the scan; a concurrent change
					// gives a conflict, and configs already updated earlier in the loop stay
					// updated.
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
		
		try {
			// The backup config is reset to its defaults only when it names this node; a missing
			// backup config is skipped.
			KeyValuePair backupConfigKvp = lqeConfigStore.get(BackupConfig.KEY);
			BackupConfig backupConfig = new BackupConfig(backupConfigKvp.value);
			
			if(nodeId.equals(backupConfig.getNodeId())) {
				lqeConfigStore.set(BackupConfig.KEY, BackupConfig.DEFAULT_CONFIG.toBytes(), backupConfigKvp.version);
			}
		} catch (VersionMismatchException e) {
			throw new HttpConflictException(e.getMessage(), e);
		} catch (KeyNotFoundException e) {
			// Do nothing, this config just wasn't there
		} catch (IOException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
		
		// Cleanup trs state
		IKeyValueStore<StateStoreId> lqeStateStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
		
		try {
			// Removes this node's state entries for every TRS URL before any URL is checked for
			// remaining state.
			lqeStateStore.deleteAll(new TrsStateCoreKey(nodeId, "%").toString(), 0);
		} catch (KeyValueStoreException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
		
		for(String trsUrl : trsUrlsToCheckForRemoval.keySet()) {
			List<KeyValuePair> trsStateKvps;
			try {
				// Looks for state left by any other node for this URL; the config is deleted only
				// when none remains.
				trsStateKvps = lqeStateStore.find(new TrsStateCoreKey("%", trsUrl).toString(), null, null);
			} catch (KeyValueStoreException e) {
				throw new HttpInternalServerErrorException(e.getMessage(), e);
			}
			
			if(trsStateKvps.size() == 0) {
				try {
					// The delete uses the version recorded during the scan, so a config changed
					// since then raises a conflict instead of being removed.
					lqeConfigStore.delete(new TrsConfigKey(trsUrl).toString(), trsUrlsToCheckForRemoval.get(trsUrl));
				} catch (VersionMismatchException e) {
					throw new HttpConflictException(e.getMessage(), e);
				} catch (KeyNotFoundException e) {
					// Do nothing, this config just wasn't there
				} catch (IOException e) {
					throw new HttpInternalServerErrorException(e.getMessage(), e);
				}
			}
		}
		
		try {
			// Deleting the node record last means any earlier failure leaves the node in place, so
			// the delete can be issued again.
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
