/*
 * Reports and changes the indexing state of TRS data sources. A GET with a url parameter returns
 * the latest operation stored in the state store for this node and that TRS. A GET with
 * datasources=true lists the discovered providers that are not yet configured, together with the
 * labels already in use. A POST with an action parameter either writes a requested operation onto
 * every TRS config record or registers the preferred data sources. These writes only record
 * requests in the config store, and the POST returns without waiting for them to run.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.core.common.http.HttpConstants;
import com.ibm.team.integration.lqe.lib.indexer.INodeOperation;
import com.ibm.team.integration.lqe.lib.indexer.IOperation;
import com.ibm.team.integration.lqe.lib.indexer.IOperationStatus;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.indexer.NodeOperation;
import com.ibm.team.integration.lqe.lib.indexer.Operation;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateErrorStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCore;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCoreKey;
import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.TRSProvider;
import com.ibm.team.jis.lqe.indexer.DataSources;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.NodeUtil;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class TrsConfigServlet extends AbstractServlet {
	private static final Log logger = LogFactory
			.getLog(TrsConfigServlet.class.getName());
	private static final long serialVersionUID = 1L;
	private static final String ACTION = "action";
	private static final String PAUSE = "pause";
	private static final String REINDEX = "reindex";
	private static final String RESUME = "resume";
	private static final String REMOVE = "remove";
	private static final String REGISTER = "register";
	/**
	 * This key is read from the JSON body of a POST and holds the schedule time in milliseconds,
	 * given as a string.
	 */
	private static final String SCHEDULE = "schedule";

	/**
	 * This request is used to check the status of a TRS or to list the
	 * discovered and already configured data sources.
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		
		ServletContext sc = getServletContext();
		
		IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
		
		// The single-TRS lookup reads the state store directly, while the two readers and the
		// error store are passed to DataSources for the listing.
		IKeyValueStore<StateStoreId> lqeStateStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
		IKVStoreReader<StateStoreId> lqeStateReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.State);
		IKeyValueStore<StateErrorStoreId> lqeStateErrorStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.StateError);

		//Support two parameters to this servlet. 
		//The 'url' parameter requests the operation status of a single TRS
		String trsUrl = request.getParameter("url");
		
		//The 'datasources' parameter requests the discovered and configured data sources
		String datasources = request.getParameter("datasources");
		
		// url takes precedence, so datasources is ignored when both are given; an empty url counts
		// as absent.
		if (trsUrl != null && !trsUrl.isEmpty()) {

			try {
				// State is kept per node, so the key combines this node's id with the TRS URL.
				String nodeId = (String) sc.getAttribute("lqe.node.id");
				KeyValuePair trsStateCoreKvp = lqeStateStore.get(
						new TrsStateCoreKey(nodeId, trsUrl).toString());
				TrsStateCore trsState = new TrsStateCore(trsStateCoreKvp.value);
				JSONObject json = new JSONObject();

				IOperationStatus curOp = trsState.getLatestOperation();
				// When no operation is recorded, the reply is an empty JSON object with status
				// 200.
				if (curOp != null) {
					JSONObject curOpJson = new JSONObject();
					curOpJson.put("name", curOp.getType().name());
					curOpJson.put("status", curOp.getStatus().name());
					curOpJson.put("taskInProgress", curOp.getTaskInProgress().name());
					json.put("operation", curOpJson);
				}

				response.setStatus(HttpServletResponse.SC_OK);
				response.setContentType(ContentType.APPLICATION_JSON.toString());

				response.getWriter().write(json.toString(false));
				response.flushBuffer();
			} catch (KeyNotFoundException e) {
				// A TRS with no state record for this node gives 404 with no body.
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			} catch (JSONException e) {
				throw new IOException(e);
			}

		} else if (datasources != null && Boolean.parseBoolean(datasources)) {
			// Boolean.parseBoolean accepts only "true", in any case, so any other value falls
			// through to the 400 reply.
			JSONObject json = new JSONObject();
			IDiscoveryHelper dh = (IDiscoveryHelper) sc.getAttribute("lqe.discoveryHelper");

			try { 
				if (dh != null) {
					try {
						String nodeId = (String) sc.getAttribute("lqe.node.id");
						json.put("discoveryAvailable", true);
						// The provider map is copied, so the removals below change only this local
						// map.
						Map<String, TRSProvider> discoveredProviderMap = 
								new HashMap<String, TRSProvider>(dh.getTrackedResourceSetProviders());
						List<String> existingLabels = new ArrayList<String>();
						DataSources datasourceHelper = new DataSources(nodeId, lqeConfigReader,
								lqeStateReader,lqeStateErrorStore);

						// Drop providers that are already configured and collect their labels
						for (ITrsDescription trs : datasourceHelper.getTrsDescriptionsFromStorage()
								.values()) {
							// Removal uses the configured TRS URL, so a discovered entry drops out
							// only when its map key equals that URL. Labels are kept once each;
							// for example, configured labels A, B, A give [A, B].
							discoveredProviderMap.remove(trs.getUrl());
							if (!existingLabels.contains(trs.getLabel())) {
								existingLabels.add(trs.getLabel());
							}
						}				
						// Both lists are sorted so the JSON order stays stable between calls:
						// labels alphabetically and providers by map key.
						Collections.sort(existingLabels);
						JSONArray existingLabelsArray = new JSONArray(existingLabels.size());
						existingLabelsArray.addAll(existingLabels);

						JSONArray discoveredProviders = new JSONArray(discoveredProviderMap.size());
						List<String> discoveredProviderKeys = new ArrayList<String>(discoveredProviderMap.keySet());
						Collections.sort(discoveredProviderKeys);
						for (String curTrs : discoveredProviderKeys) {
							TRSProvider provider = discoveredProviderMap.get(curTrs);
							JSONObject providerJSON = new JSONObject();
							providerJSON.put("trsUrl" ,provider.getTrsUrl());
							// The optional fields are written only when non-null, while trsUrl is
							// written unconditionally.
							if (provider.getAclUrl() != null) {
								providerJSON.put("aclUrl" ,provider.getAclUrl());
							}
							if (provider.getDescription() != null) {
								providerJSON.put("description" ,provider.getDescription());
							}
							if (provider.getPublisher() != null) {
								providerJSON.put("publisher" ,provider.getPublisher());
							}
							if (provider.getTitle() != null) {
								providerJSON.put("title" ,provider.getTitle());
							}
							discoveredProviders.add(providerJSON);
						}
						json.put("discoveredProviders", discoveredProviders);
						json.put("existinglabels", existingLabelsArray);
					} catch (IOException e) {
						// Both lists are put only after every step succeeds, so after an
						// IOException the reply holds just discoveryAvailable false.
						json.put("discoveryAvailable", false);
					}
				} else {
					json.put("discoveryAvailable", false);
				}
			} catch (JSONException e) {
				throw new IOException(e);
			}


			response.setStatus(HttpServletResponse.SC_OK);
			response.setContentType(ContentType.APPLICATION_JSON.toString());
			response.getWriter().write(json.toString(false));
			response.flushBuffer();
		}
		else {
			// With neither a non-empty url nor datasources=true, the reply is a 400 with the
			// missingTrsUrl message.
			send400Response(Messages.getClientString("TrsConfigServlet.missingTrsUrl", request), response);
		}
		
	}

	/**
	 * This request applies the requested action (reindex, remove, pause,
	 * resume or register) to all configured TRSs.
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String action = request.getParameter(ACTION);
		// A missing or empty action gives a 400 with an empty error message, before the body is
		// read.
		if (action == null || action.isEmpty()) {
			send400Response("", response);
			return;
		}

		Date scheduleDate = null;
		try {
			// The body is optional: if parsing throws JSONException, scheduleDate stays null and
			// the action is requested without a time.
			JSONObject json = new JSONObject(request.getInputStream());

			String schedule = json.optString(SCHEDULE, null);
			if (schedule != null) {
				long scheduleVal;
				try {
					scheduleVal = Long.parseLong(schedule);
					// Only values of zero or more become a date, and -1 or any lower number means
					// no schedule. A non-numeric string such as "soon" ends the request with a 500
					// before any record changes.
					if (scheduleVal > -1) {
						scheduleDate = new Date(scheduleVal);
					}
				} catch (NumberFormatException e) {
					String clientString = Messages.getClientString("IndexManagerServlet.scheduleError", request);
					send500Response(clientString, response);
					return;
				}
			}
		} catch (JSONException e) {
			// No usable request body, run without a schedule
		}

		// An action not handled below does nothing. A successful action also writes no body.
		try {
			if (action.equals(REINDEX)) {
				setGlobalOperationAll(IOperation.OpType.REINDEX, scheduleDate);
			} else if (action.equals(REMOVE)) {
				setGlobalOperationAll(IOperation.OpType.REMOVE, scheduleDate);
			} else if (action.equals(PAUSE)) {
				setGlobalNodeOperationAll(INodeOperation.NodeOpType.PAUSE_INDEXING);
			} else if (action.equals(RESUME)) {
				setGlobalNodeOperationAll(INodeOperation.NodeOpType.RESUME_INDEXING);
			} else if (action.equals(REGISTER)) {
				// register ignores scheduleDate and makes the same registration call as
				// SetupTrsServlet, with the same false argument.
				DataSourceSetupUtil.registerPreferredDataSources(getServletContext(),SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Config),false);
			}
		} catch (JSONException e) {
			// Errors while building or storing records give a 500 with the exception message.
			// Records already rewritten before the failure keep their new operation.
			logger.error("", e);
			send500Response(e.getMessage(), response);
		} catch (KeyValueStoreException e) {
			logger.error("", e);
			send500Response(e.getMessage(), response);
		}
	}

	private void setGlobalOperationAll(IOperation.OpType opType, Date scheduleDate) throws JSONException, KeyValueStoreException {
		ServletContext sc = getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		// The key built from "%" is passed to find as the search key, and each returned record
		// gets the same requested operation. A null scheduleDate gives a null time; otherwise its
		// epoch milliseconds are used.
		for (KeyValuePair kvp : lqeConfigStore.find(new TrsConfigKey("%").toString(), null, null)) {
			TrsConfig trs = new TrsConfig(kvp.value);
			trs.setRequestedOperation(new Operation(opType, scheduleDate == null ? null
					: scheduleDate.getTime()));
			// Each record is written back under a key rebuilt from its own URL, with forceSet
			// overwriting the stored value.
			lqeConfigStore.forceSet(new TrsConfigKey(trs.getUrl()).toString(), trs.toStorageBytes());
		}
	}

	private void setGlobalNodeOperationAll(INodeOperation.NodeOpType nodeOp) throws KeyValueStoreException, JSONException {
		ServletContext sc = getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		// Node ids are read from storage once, before the loop; with no stored nodes, each record
		// is written back with no node operation added.
		Set<String> nodes = NodeUtil.getNodesFromStorage(lqeConfigStore).keySet();
		for (KeyValuePair kvp : lqeConfigStore.find(new TrsConfigKey("%").toString(), null, null)) {
			TrsConfig trs = new TrsConfig(kvp.value);
			for (String nodeId : nodes) {
				// Each TRS gets one node operation per node; for example, two nodes and three TRSs
				// give six entries over three writes.
				trs.setRequestedNodeOperation(nodeId, new NodeOperation(nodeOp));
			}
			lqeConfigStore.forceSet(new TrsConfigKey(trs.getUrl()).toString(), trs.toStorageBytes());
		}
	}

	private void send400Response(String message, HttpServletResponse response)
			throws IOException {
		// Status and content type are set before getWriter is called, and flushBuffer then commits
		// the response.
		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		response.setContentType(ContentType.APPLICATION_JSON.toString());
		JSONObject errObj = new JSONObject();
		try {
			errObj.put("error", message);
			errObj.write(response.getWriter());
		} catch (JSONException e) {
			throw new IOException(e);
		}
		response.flushBuffer();
	}

	private void send500Response(String message, HttpServletResponse response)
			throws IOException {
		// Same body shape as send400Response, {"error": message}, but with status 500.
		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		response.setContentType(ContentType.APPLICATION_JSON.toString());
		JSONObject errObj = new JSONObject();
		try {
			errObj.put("error", message);
			errObj.write(response.getWriter());
		} catch (JSONException e) {
			throw new IOException(e);
		}
		response.flushBuffer();
	}

	@Override
	protected String[] getAllowedMethods() {
		return new String[] { HttpConstants.HttpMethod.GET.name(), HttpConstants.HttpMethod.POST.name() };
	}
}
