/*
 * Reports and triggers compaction for the nodes recorded in the config store. GET builds one JSON
 * object with "config" (each node's compaction config from its stored state) and "nodes", both
 * only when the config store is found, plus "history" (latest compaction metrics) only when the
 * metrics store is found. POST reads a JSON body naming a node, checks that the node's key exists,
 * reads that node's current compaction state and its version, and writes a new state marked
 * "progress" using optimistic versioning. POST answers 204 on success, and failures become 400
 * responses with a JSON "error" message.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.backup.IBackupState;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.nodeutils.pojo.NodeKey;
import com.ibm.team.jis.lqe.compaction.CompactionException;
import com.ibm.team.jis.lqe.compaction.CompactionState;
import com.ibm.team.jis.lqe.compaction.CompactionStateKey;
import com.ibm.team.jis.lqe.compaction.CompactionUtils;
import com.ibm.team.jis.lqe.compaction.CompactionWebUtil;
import com.ibm.team.jis.lqe.compaction.ICompactionState;
import com.ibm.team.jis.lqe.metrics.AllMetricsKVReader;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class CompactionServlet extends AbstractServlet {

    private static final long serialVersionUID = 1L;
    
    IBackupState state;

    /**
     * {@inheritDoc}
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        ServletContext sc = getServletContext();
        // The store may be null, and then "config" and "nodes" are left out of the response rather
        // than failing.
        IKeyValueStore<ConfigStoreId> store = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        JSONObject allStatuses = new JSONObject();
        JSONObject compactionJson = null;
        try {
            if (store != null) {
                // The returned map is keyed by node id, and the same ids key the "config" object
                // built below.
                Map<String, ICompactionState> compactionStates = CompactionUtils.getAllStates(store);
                Map<String, JSONObject> allConfig = new HashMap<String, JSONObject>();
                for (Iterator<String> iterator = compactionStates.keySet().iterator(); iterator
                        .hasNext();) {
                    String currentNodeId = iterator.next();
                    compactionJson = CompactionWebUtil.getCompactionConfig(compactionStates.get(currentNodeId));
                    allConfig.put(currentNodeId, compactionJson);
                }
                allStatuses.put("config", allConfig);

                JSONObject nodes = CompactionWebUtil.getNodes(store);
                allStatuses.put("nodes", nodes);
            }

            // The metrics lookup does not depend on the config store, so if neither store is found
            // the body is just an empty JSON object.
            IKeyValueStore<MetricsStoreId> metrics = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
            if (metrics != null) {
                Map<String, JSONObject> history = CompactionUtils.getLatestCompactionMetrics(new AllMetricsKVReader(metrics));
                allStatuses.put("history", history);
            }
        } catch (JSONException e) {
            // JSON build errors are rethrown as IOException because doGet may only throw
            // ServletException or IOException.
            throw new IOException(e);
        }

        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(ContentType.APPLICATION_JSON.toString());
        response.getWriter().write(allStatuses.toString(false));
        response.flushBuffer();
    }

    /**
     * Get the node id 
     * 
     * @param store
     *            The config store
     * @param json
     *            The incoming JSON (must include nodeId)
     * @param request
     *            The incoming request
     * @return The nodeId
     * @throws CompactionException
     *             If a nodeId can't be found or computed
     * @throws KeyValueStoreException
     *             If there is an error reading from the store
     */
    private String getNodeId(IKeyValueStore<ConfigStoreId> store, JSONObject json, HttpServletRequest request) throws KeyValueStoreException, CompactionException {
        // The key read is the lowercase "nodeid", and both a missing and an empty value are
        // rejected with the noCompactionNodeid message.
        String id = json.optString("nodeid");
        if (id == null || id.isEmpty()) {
            throw new CompactionException(Messages.getClientString("CompactionServlet.noCompactionNodeid", request));
        }
        // The node is checked by fetching its NodeKey string from the store. The value is
        // discarded, and only KeyNotFoundException is turned into a client error, while other
        // store errors propagate to the caller.
        NodeKey key = new NodeKey(id);
        try {
            // check node key
            store.get(key.toString());
            return id;
        } catch (KeyNotFoundException e) {
            throw new CompactionException(Messages.getClientString("CompactionServlet.badCompactionNodeid", request));
        }

    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        try {
            ServletContext sc = getServletContext();
            IKeyValueStore<ConfigStoreId> store = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
            // The body must be a JSON object, and a malformed body raises JSONException, which
            // becomes a 400 carrying the parser's message.
            JSONObject json = new JSONObject(request.getInputStream());

            // If the config store was not found, the store.get inside getNodeId throws
            // NullPointerException, which is answered with the noCompactionDir message below.
            String nodeId = getNodeId(store, json, request);
            KeyValuePair kvp = null;
            try {
                // A missing state record is expected for a node that was never compacted, so kvp
                // stays null.
                kvp = store.get(new CompactionStateKey(nodeId).toString());
            } catch (KeyNotFoundException e) {
                // no state yet
            }
            // Version 0 means no record yet, and setCompactionNow then adds instead of updating.
            // For example, if the stored version is 5, the write is a set expecting 5, and if
            // another writer moved it to 6 first, VersionMismatchException becomes a 400.
            long expectedVersion = (kvp == null ? 0 : kvp.version);
            ICompactionState currentCompactionState = (kvp == null ? CompactionState.DEFAULT_STATE : new CompactionState(kvp.value));

            // The running flag, preparing flag and last start time are copied from the current
            // state, so only the progress field changes to "progress". The preparing flag is
            // passed as the waiting argument.
            setCompactionNow(store, expectedVersion, currentCompactionState.isRunning(), currentCompactionState.isPreparing(),
                    currentCompactionState.getLastStartTime(), nodeId, "progress");
            response.setStatus(HttpServletResponse.SC_NO_CONTENT);
        } catch (NullPointerException e) {
            String msg = Messages.getClientString("TaskConfigServlet.noCompactionDir", request);
            send400Response(msg, response);
        } catch (IOException e) {
            send400Response(Messages.getClientString("TaskConfigServlet.invalidCompactionDir", request), response);
        } catch (SecurityException e) {
            send400Response(Messages.getClientString("TaskConfigServlet.inaccessibleCompactionDir", request), response);
        } catch (CompactionException e) {
            send400Response(e.getMessage(), response);
        } catch (NumberFormatException e) {
            // NumberFormatException extends IllegalArgumentException, so it must be caught first
            // to keep its own message instead of the generic badCompactionConfig text.
            send400Response(e.getLocalizedMessage(), response);
        } catch (IllegalArgumentException e) {
            send400Response(Messages.getClientString("TaskConfigServlet.badCompactionConfig", request), response);
        } catch (JSONException e) {
            send400Response(e.getMessage(), response);
        } catch (KeyAlreadyExistsException e) {
            // This is raised when add finds a state record created by someone else after this
            // request read none.
            send400Response(
                    "Another user has setup the compaction configuration while you were editing it. Please refresh and try again.",
                    response);
        } catch (KeyNotFoundException e) {
            send400Response(
                    "Another user has removed the compaction configuration while you were editing it. Please refresh and try again.",
                    response);
        } catch (VersionMismatchException e) {
            send400Response(
                    "Another user has changed the compaction configuration while you were editing it. Please refresh and try again.",
                    response);
        }
    }

    /**
     * The error body has the form {"error": message}, written straight to the response writer and
     * then flushed.
     */
    private void send400Response(String message, HttpServletResponse response) throws IOException {
        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        response.setContentType(ContentType.APPLICATION_JSON.toString());
        JSONObject errObj = new JSONObject();
        try {
            errObj.put("error", message);
            errObj.write(response.getWriter());
        } catch (JSONException e) {
            throw new IOException(e); // should never reach here
        }
        response.flushBuffer();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String[] getAllowedMethods() {
        // Only GET and POST are listed as allowed methods.
        return new String[] { "GET", "POST" };
    }

    private void setCompactionNow(IKeyValueStore<ConfigStoreId> store, long expectedVersion, boolean running, boolean waiting, long startTime,
            String nodeId, String progress) throws KeyValueStoreException, KeyAlreadyExistsException, JSONException, KeyNotFoundException,
            VersionMismatchException {
        if (store == null) {
            // In doPost this IllegalArgumentException is caught and answered with the
            // badCompactionConfig message.
            throw new IllegalArgumentException("store can not be null");
        }
        CompactionState state = new CompactionState(running, waiting, startTime, nodeId, progress);

        // A version of zero or less means no record was read, so add is used and fails if the key
        // now exists. Otherwise set succeeds only while the stored version still equals
        // expectedVersion.
        if (expectedVersion <= 0) {
            store.add(new CompactionStateKey(nodeId).toString(), state.toBytes());
        } else {
            store.set(new CompactionStateKey(nodeId).toString(), state.toBytes(), expectedVersion);
        }
    }
}
