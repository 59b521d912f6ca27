/*
 * Exposes one node's configuration as a JSON resource with HEAD, GET, PUT and DELETE. The entry
 * lives in the config key-value store under a NodeKey built from the path without its first
 * character. Reads parse the stored bytes as JSON and return a weak ETag from the entry version.
 * Writes set the parsed Node only if the version just read still holds, mapping a mismatch to 409.
 * DELETE runs in order: it clears this node's requested operation in each TRS config, then resets
 * the backup config if it names the node. It then deletes the node's state, deletes REMOVE-pending
 * TRS configs that no node holds state for, and force-deletes the node entry.
 */
package com.ibm.team.jis.lqe.rest;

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
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCoreKey;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class NodeServlet extends AbstractJsonResourceServlet {

	private static final long serialVersionUID = 1L;
	private static final Log logger = LogFactory.getLog(NodeServlet.class);
	
	@Override
	protected Resource getRequestedResource(HttpServletRequest req) throws HttpResponseException {
		ServletContext sc = req.getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		// substring(1) drops only the first character, so "/n1" gives "n1".
		String pathinfo = req.getPathInfo().substring(1); //strip the forward slash
		
		try {
			// A missing key becomes 404; store and JSON failures become 500 with the cause
			// attached.
			KeyValuePair kvp = lqeConfigStore.get(new NodeKey(pathinfo).toString());
			// The media type comes from ContentType.APPLICATION_JSON.toString(), which includes
			// the charset parameter, unlike the bare MIME type RGPResourceServlet uses. The
			// entry's timestamp is passed along with the key.
			return new Resource(new JSONObject(new ByteArrayInputStream(kvp.value)), RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString()), kvp.key, kvp.timestamp);
		} catch (KeyNotFoundException e) {
			throw new HttpNotFoundException();
		} catch (KeyValueStoreException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
	}
	
	@Override
	protected String updateResource(HttpServletRequest req) throws HttpResponseException {
		ServletContext sc = req.getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		String pathinfo = req.getPathInfo().substring(1); //strip the forward slash
		
		try {
			JSONObject json = RestUtils.readJsonFromRequest(req, logger);
			// What gets written is node.toBytes(), not the raw body. The current version is read
			// first and passed to set, so a concurrent change gives 409. A missing node gives 404,
			// so PUT cannot create a node.
			Node node = new Node(json.toString().getBytes(Consts.UTF_8));
			//retrieve the old version
			long oldVersion = lqeConfigStore.get(new NodeKey(pathinfo).toString()).version;
			//write the node back out to the database with no change to the key
			long latestVersion = lqeConfigStore.set(new NodeKey(pathinfo).toString(), node.toBytes(), oldVersion);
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
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		ServletContext sc = req.getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		// Same derivation as in getRequestedResource: the path without its first character.
		String nodeId = req.getPathInfo().substring(1);
		//1) update trs configs
		//2) update backup node
		//3) delete state
		//4) maybe delete trs
		//5) delete node
		//retrieve all TRS configs
		List<KeyValuePair> trsConfigKvps = lqeConfigStore.find(new TrsConfigKey("%").toString(), null, null);
		//store trs urls whose ops were remove, and the trs version
		Map<String, Long> trsUrlsToCheckForRemoval = new HashMap<String, Long>();
		
		//examine TRS configs to see which have requests being processed by node
		for(KeyValuePair kvp : trsConfigKvps) {
			try {
				//remove node ops in trs configs referencing the node
				TrsConfig trsConfig = new TrsConfig(kvp.value);
				// A config whose requested operation is REMOVE is recorded with the version read
				// here, whichever nodes it concerns. It is deleted later only if no state for that
				// TRS remains.
				IOperation op = trsConfig.getRequestedOperation();
				if (op != null && op.getType() == IOperation.OpType.REMOVE) {
					//store the url (remove the :okey: part if it exists)
					String trsUrl = TrsConfigKey.fromKey(kvp.key).getTrsUrl();
					trsUrlsToCheckForRemoval.put(trsUrl, kvp.version);
				}
				// Configs with no operation requested for this node are left unchanged.
				if (trsConfig.getRequestedNodeOperation(nodeId) == null) {
					continue;
				}
				// Each cleared config is written back at the version read. A concurrent change
				// ends the whole delete with a conflict response, and configs already rewritten
				// stay rewritten.
				trsConfig.setRequestedNodeOperation(nodeId, null);
				try {
					lqeConfigStore.set(kvp.key, trsConfig.toBytes(), kvp.version);
				} catch (KeyNotFoundException e) {
					HttpErrorWriter.conflict(req, resp, e);
					return;
				} catch (VersionMismatchException e) {
					HttpErrorWriter.conflict(req, resp, e);
					return;
				}
			} catch (JSONException e) {
				// An unparsable config aborts the delete as an IOException.
				throw new IOException(e);
			}
		}
		
		//verify that node isn't the backup node - if so, set default
		try {
			// A missing backup config is ignored. One naming this node is replaced by
			// DEFAULT_CONFIG at the version read, and a concurrent change gives a conflict.
			KeyValuePair backupConfigKvp = lqeConfigStore.get(BackupConfig.KEY);
			BackupConfig backupConfig = new BackupConfig(backupConfigKvp.value);
			if (nodeId.equals(backupConfig.getNodeId())) {
				lqeConfigStore.set(BackupConfig.KEY, BackupConfig.DEFAULT_CONFIG.toBytes(), backupConfigKvp.version);
			}
		} catch (VersionMismatchException e) {
			HttpErrorWriter.conflict(req, resp, e);
			return;
		} catch (KeyNotFoundException e) {
			//do nothing
		} catch (JSONException e) {
			throw new IOException(e);
		}
		
		//delete node state
		IKeyValueStore<StateStoreId> lqeStateStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
		// "%" serves as the wildcard here, as in the TrsConfigKey("%") search above, so every
		// state entry of this node is removed across all TRS URLs.
		lqeStateStore.deleteAll(new TrsStateCoreKey(nodeId, "%").toString(), 0);
		
		//verify that TRS has no state - checks to see if there is some remove op coming through
		for(String trsUrl : trsUrlsToCheckForRemoval.keySet()) {
			
			// This node's state is already gone, so an empty result means no node holds state for
			// the TRS. Its config is then deleted at the version recorded in the loop.
			List<KeyValuePair> trsStateKvps = lqeStateStore.find(new TrsStateCoreKey("%", trsUrl).toString(), null, null);
			if (trsStateKvps.size() == 0) {
				try {
					lqeConfigStore.delete(new TrsConfigKey(trsUrl).toString(), trsUrlsToCheckForRemoval.get(trsUrl));
				} catch (VersionMismatchException e) {
					HttpErrorWriter.conflict(req, resp, e);
					return;
				} catch (KeyNotFoundException e) {
					//do nothing
				}
			}
		}
		
		//delete node config - the node might not actually exist at all, so force the delete
		lqeConfigStore.forceDelete(new NodeKey(nodeId).toString());
		
		// Reached only when every step succeeded; each conflict above writes its own response and
		// returns early.
		resp.setStatus(HttpStatus.SC_NO_CONTENT);
	}

	@Override
	protected String[] getAllowedMethods() {
		// DELETE is allowed here, unlike the other resource servlets shown.
		return new String[] { "HEAD", "GET", "PUT", "DELETE" };
	}
}
