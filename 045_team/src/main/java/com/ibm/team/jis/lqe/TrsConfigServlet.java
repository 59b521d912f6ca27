/*
 * Serves tracked resource set (TRS) configuration over HTTP. A GET with a "url" parameter reports
 * the latest operation in this node's stored state for that TRS. A GET with datasources=true lists
 * discovered TRS providers that are not yet configured, plus the sorted labels of the configured
 * ones; any other GET gets a 400. A POST reads an "action" parameter and an optional JSON body
 * with a schedule time. It then rewrites every stored TrsConfig with a requested operation or
 * per-node operation, or registers preferred data sources. Errors are returned as JSON objects
 * with an "error" field through send400Response and send500Response.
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
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreReader;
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

/**
 * This servlet is used to get the current configurations (GET) and update the configurations (POST).
 * configurations include trackedResourceSet configurations.
 *
 */
public class TrsConfigServlet extends AbstractServlet {
    private static final Log logger = LogFactory.getLog(TrsConfigServlet.class.getName());
    private static final long serialVersionUID = 1L;

    /**
     * This is the request parameter that selects the POST branch; it is matched case-sensitively
     * against the constants below.
     */
    private static final String ACTION = "action";

    private static final String PAUSE = "pause";
    private static final String REINDEX = "reindex";
    private static final String RESUME = "resume";
    private static final String REMOVE = "remove";
    private static final String REGISTER = "register";
    /**
     * This is a field of the POST JSON body, not a request parameter. It holds a time in
     * milliseconds as a string.
     */
    private static final String SCHEDULE = "schedule";

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        ServletContext sc = getServletContext();
        // The stores and readers are looked up from the servlet context on every request; only the
        // branch taken below uses them.
        IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
        IKeyValueStore<StateStoreId> lqeStateStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
        IKVStoreReader<StateStoreId> lqeStateReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.State);
        IKeyValueStore<StateErrorStoreId> lqeStateErrorStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.StateError);
        String trsUrl = request.getParameter("url");
        String datasources = request.getParameter("datasources");
        // A non-empty url takes precedence, so the datasources parameter is ignored when both are
        // given.
        if (trsUrl != null && !trsUrl.isEmpty()) {
            try {
                String nodeId = (String) sc.getAttribute("lqe.node.id");
                // The state key combines this node's id with the TRS url, so the state is per
                // node. A missing entry raises KeyNotFoundException and yields a 404 with no body.
                KeyValuePair trsStateCoreKvp = lqeStateStore.get(new TrsStateCoreKey(nodeId, trsUrl).toString());
                TrsStateCore trsState = new TrsStateCore(trsStateCoreKvp.value);
                JSONObject json = new JSONObject();
                IOperationStatus curOp = trsState.getLatestOperation();
                // When no operation has been recorded, the response is an empty JSON object with
                // status 200.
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
                response.setStatus(404);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        } else if (datasources != null && Boolean.parseBoolean(datasources)) {
            JSONObject json = new JSONObject();
            IDiscoveryHelper dh = (IDiscoveryHelper) sc.getAttribute("lqe.discoveryHelper");
            try {
                // Without a discovery helper in the context, the reply is just
                // discoveryAvailable=false.
                if (dh != null) {
                    try {
                        String nodeId = (String) sc.getAttribute("lqe.node.id");
                        json.put("discoveryAvailable", true);
                        // The discovered providers are copied into a new HashMap so that the
                        // removals below do not alter the helper's own map.
                        Map<String, TRSProvider> discoveredProviderMap = new HashMap<String, TRSProvider>(
                                dh.getTrackedResourceSetProviders());
                        List<String> existingLabels = new ArrayList<String>();
                        for (ITrsDescription trs : new DataSources(nodeId, lqeConfigReader, lqeStateReader,
                                lqeStateErrorStore).getTrsDescriptionsFromStorage().values()){
                            // Removing each configured url leaves only unconfigured providers. For
                            // example, if A and B are discovered and A is stored, only B is
                            // listed.
                            discoveredProviderMap.remove(trs.getUrl());
                            // This keeps each label once, because several configured TRSs can
                            // share a label.
                            if (!existingLabels.contains(trs.getLabel())){
                                existingLabels.add(trs.getLabel());
                            }
                        }
                        Collections.sort(existingLabels);
                        JSONArray existingLabelsArray = new JSONArray(existingLabels.size());
                        existingLabelsArray.addAll(existingLabels);
                        JSONArray discoveredProviders = new JSONArray(discoveredProviderMap.size());
                        List<String> discoveredProviderKeys = new ArrayList<String>(discoveredProviderMap.keySet());
                        // The keys are sorted by TRS url so the provider order in the response is
                        // stable between calls.
                        Collections.sort(discoveredProviderKeys);
                        for (String curTrs : discoveredProviderKeys){
                            TRSProvider provider = discoveredProviderMap.get(curTrs);
                            JSONObject providerJSON = new JSONObject();
                            providerJSON.put("trsUrl", provider.getTrsUrl());
                            // Optional provider fields are left out of the JSON when null instead
                            // of being written as null.
                            if (provider.getAclUrl() != null){
                                providerJSON.put("aclUrl", provider.getAclUrl());
                            }
                            if (provider.getDescription() != null){
                                providerJSON.put("description", provider.getDescription());
                            }
                            if (provider.getPublisher() != null){
                                providerJSON.put("publisher", provider.getPublisher());
                            }
                            if (provider.getTitle() != null){
                                providerJSON.put("title", provider.getTitle());
                            }
                            discoveredProviders.add(providerJSON);
                        }
                        json.put("discoveredProviders", discoveredProviders);
                        json.put("existinglabels", existingLabelsArray);
                    } catch (IOException e) {
                        // An IOException from discovery or storage resets the flag to false. The
                        // two arrays are put only at the end of the try block, so they are absent
                        // in this case.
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
        } else {
            // This covers a missing or empty url together with datasources that is absent or not
            // true.
            send400Response(Messages.getClientString("TrsConfigServlet.missingTrsUrl", request), response); //$NON-NLS-1$
        }
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String action = request.getParameter(ACTION);
        if (action != null && !action.isEmpty()) {
            // A null date means the operation carries no start time.
            Date scheduleDate = null;
            try {
                // The body is optional; a missing or malformed body raises JSONException, which is
                // ignored, leaving scheduleDate null.
                JSONObject json = new JSONObject(request.getInputStream());
                String schedule = json.optString(SCHEDULE, null);
                if (schedule != null) {
                    try {
                        // For example, "5000" becomes a Date 5000 ms after the epoch, and "-1" is
                        // parsed but leaves the date null. "abc" fails parsing and ends the
                        // request with a 500 before any action runs.
                        long parseLong = Long.parseLong(schedule);
                        // The check is greater than -1, so 0 is accepted as a real date.
                        if (parseLong > -1) {
                            scheduleDate = new Date(parseLong);
                        }
                    } catch (NumberFormatException e) {
                        String clientString = Messages.getClientString("IndexManagerServlet.scheduleError", request); //$NON-NLS-1$
                        send500Response(clientString, response);
                        return;
                    }
                }
            } catch (JSONException e) {
                // Ignore exception, may be no payload in the request
            }
            try {
                // The action is compared case-sensitively. An unrecognized action matches no
                // branch, so nothing is stored and no body is written.
                if (action.equals(REINDEX)){
                    setGlobalOperationAll(IOperation.OpType.REINDEX, scheduleDate);
                } else if (action.equals(REMOVE)){
                    setGlobalOperationAll(IOperation.OpType.REMOVE, scheduleDate);
                } else if (action.equals(PAUSE)){
                    // PAUSE and RESUME are node operations and ignore any schedule from the body.
                    setGlobalNodeOperationAll(INodeOperation.NodeOpType.PAUSE_INDEXING);
                } else if (action.equals(RESUME)){
                    setGlobalNodeOperationAll(INodeOperation.NodeOpType.RESUME_INDEXING);
                } else if (action.equals(REGISTER)){
                    DataSourceSetupUtil.registerPreferredDataSources(getServletContext(), SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Config), false);
                }
            } catch (JSONException e) {
                // Only JSON and store errors are caught here; they are logged and answered with a
                // 500 carrying the exception message.
                logger.error("", e); //$NON-NLS-1$
                send500Response(e.getMessage(), response);
            } catch (KeyValueStoreException e) {
                logger.error("", e); //$NON-NLS-1$
                send500Response(e.getMessage(), response);
            }
        } else {
            // A missing or empty action gets a 400 whose error message is empty.
            send400Response("", response); //$NON-NLS-1$
            return;
        }
    }

    /**
     * Sets the given operation on all currently configured TRS's
     *
     * @param opType - operation type
     * @param scheduleDate - scheduled date. set as null if operation should start immediatelly
     * @throws JSONException
     * @throws KeyValueStoreException
     */
    private void setGlobalOperationAll(IOperation.OpType opType, Date scheduleDate) throws JSONException, KeyValueStoreException {
        ServletContext sc = getServletContext();
        IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        // The "%" key passed to find selects the stored TrsConfig entries; each one is decoded,
        // updated and written back.
        for (KeyValuePair kvp : lqeConfigStore.find(new TrsConfigKey("%").toString(), null, null)) { //$NON-NLS-1$
            TrsConfig trs = new TrsConfig(kvp.value);
            // The Date is reduced to epoch milliseconds, and a null schedule becomes a null time
            // in the Operation.
            trs.setRequestedOperation(new Operation(opType, scheduleDate == null ? null : scheduleDate.getTime()));
            // Each config is written separately with forceSet under a key rebuilt from its url. A
            // store failure midway leaves the earlier TRSs already updated.
            lqeConfigStore.forceSet(new TrsConfigKey(trs.getUrl()).toString(), trs.toStorageBytes());
        }
    }

    /**
     * Sets node operation for every known node on all currently configured TRS's
     *
     * @param nodeOp - node operation type
     * @throws KeyValueStoreException
     * @throws JSONException
     */
    private void setGlobalNodeOperationAll(INodeOperation.NodeOpType nodeOp) throws KeyValueStoreException, JSONException {
        ServletContext sc = getServletContext();
        IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        // The node ids are read once, before the loop, so every TRS receives the same operation
        // for each of them. With no nodes, each config is rewritten with no node operation added.
        Set<String> nodes = NodeUtil.getNodesFromStorage(lqeConfigStore).keySet();
        for (KeyValuePair kvp : lqeConfigStore.find(new TrsConfigKey("%").toString(), null, null)) { //$NON-NLS-1$
            TrsConfig trs = new TrsConfig(kvp.value);
            for (String nodeId : nodes){
                trs.setRequestedNodeOperation(nodeId, new NodeOperation(nodeOp));
            }
            lqeConfigStore.forceSet(new TrsConfigKey(trs.getUrl()).toString(), trs.toStorageBytes());
        }

    }

    /**
     * The status and content type are set before writing, and flushBuffer then commits the
     * response.
     */
    private void send400Response(String message, HttpServletResponse response) throws IOException {
        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        response.setContentType(ContentType.APPLICATION_JSON.toString());
        JSONObject errObj = new JSONObject();
        try {
            errObj.put("error", message); //$NON-NLS-1$
            errObj.write(response.getWriter());
        } catch (JSONException e) {
            throw new IOException(e);
        }
        response.flushBuffer();
    }

    /**
     * This mirrors send400Response but sends status 500.
     */
    private void send500Response(String message, HttpServletResponse response) throws IOException {
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        response.setContentType(ContentType.APPLICATION_JSON.toString());
        JSONObject errObj = new JSONObject();
        try {
            errObj.put("error", message); //$NON-NLS-1$
            errObj.write(response.getWriter());
        } catch (JSONException e) {
            throw new IOException(e);
        }
        response.flushBuffer();
    }

    /**
     * GET and POST are the only two methods this servlet implements.
     */
    @Override
    protected String[] getAllowedMethods() {
        return new String[] { HttpConstants.HttpMethod.GET.name(), HttpConstants.HttpMethod.POST.name() };
    }

}
