/*
 * Handles HTTP reads and writes of per-node compaction settings kept in the servlet context's
 * config key-value store. GET builds a combined JSON view from the config and metrics stores
 * through CompactionWebUtil. POST first checks that the request body names a known node, then
 * either writes a compaction state record when the type parameter is "now", or writes a schedule
 * config record. Writes are optimistic: a stored version of 0 means no record exists yet and the
 * key is added, otherwise it is replaced only if the version is unchanged. Failures during POST
 * become 400 responses whose JSON body carries an error message.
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
import com.ibm.team.jis.lqe.compaction.CompactionConfig;
import com.ibm.team.jis.lqe.compaction.CompactionConfigKey;
import com.ibm.team.jis.lqe.compaction.CompactionException;
import com.ibm.team.jis.lqe.compaction.CompactionState;
import com.ibm.team.jis.lqe.compaction.CompactionStateKey;
import com.ibm.team.jis.lqe.compaction.CompactionWebUtil;
import com.ibm.team.jis.lqe.compaction.ICompactionConfig;
import com.ibm.team.jis.lqe.compaction.ICompactionState;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Servlet supporting our compaction mechanism. Used to configure a compaction schedule or trigger an immediate compaction.
 *
 */
public class CompactionServlet extends AbstractServlet {

    private static final long serialVersionUID = 1L;
    IBackupState state;

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        ServletContext sc = getServletContext();
        JSONObject allStatuses = new JSONObject();

        //Add Compaction config and nodes to the response json
        try {
            // Both stores come from the servlet context by name; the metrics store is only passed
            // along so the response can include metrics alongside config.
            IKeyValueStore<ConfigStoreId> store = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
            IKeyValueStore<MetricsStoreId> metrics = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);

            allStatuses = CompactionWebUtil.getCompactionJson(store, metrics);

        } catch (JSONException e) {
            // JSON failures while building the view are rethrown as IOException, so GET never
            // produces the 400 error body that POST uses.
            throw new IOException(e);
        }

        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(ContentType.APPLICATION_JSON.toString());
        response.getWriter().write(allStatuses.toString(false));
        response.flushBuffer();

    }

    /**
     * Utility function that grabs a Compaction nodeid from the request json or throws an exception if it is null or not found in the kvstore
     * @param store The kvstore to look for the node in
     * @param json The request json to grab the nodeid from
     * @param request The HttpRequest
     * @return The node id string if found or an exception if not found
     * @throws KeyValueStoreException
     * @throws CompactionException
     */
    private String getNodeId(IKeyValueStore<ConfigStoreId> store, JSONObject json, HttpServletRequest request) throws KeyValueStoreException, CompactionException {
        // A missing and an empty nodeid are treated alike, both leading to the noCompactionNodeid
        // error.
        String id = json.optString("nodeid");
        if (null != id && !id.isEmpty()) {
            //Check node id is valid by looking for key in the kvstore
            NodeKey key = new NodeKey(id);
            try {
                // Only the existence of the node key matters and the returned value is discarded;
                // a missing key becomes the badCompactionNodeid error, while other store
                // exceptions propagate to the caller.
                store.get(key.toString());
            } catch (KeyNotFoundException e) {
                throw new CompactionException(Messages.getClientString("CompactionServlet.badCompactionNodeid", request));
            }
            return id;
        } else {
            throw new CompactionException(Messages.getClientString("CompactionServlet.noCompactionNodeid", request));
        }
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            ServletContext sc = getServletContext();
            // Only the exact value "now" requests an immediate compaction; a missing or any other
            // value updates the schedule instead.
            String type = request.getParameter("type");

            IKeyValueStore<ConfigStoreId> store = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
            // The body must be a JSON object; a malformed body raises JSONException, which is
            // answered with its message as a 400.
            JSONObject json = new JSONObject(request.getInputStream());

            // Validation happens before branching, so both the immediate and the schedule paths
            // require a node that already exists in the store.
            String nodeId = getNodeId(store, json, request);

            if (type != null && type.equals("now")) {
                KeyValuePair kvp = null;
                try {
                    // A missing state key is swallowed on purpose so kvp stays null and the
                    // default state is used below.
                    kvp = store.get(new CompactionStateKey(nodeId).toString());
                } catch (KeyNotFoundException e) {
                }

                // Version 0 tells setCompactionNow to add a new record; for example a record
                // stored at version 5 is replaced only if it is still at version 5, otherwise the
                // store throws VersionMismatchException.
                long expectedVersion = (kvp == null ? 0 : kvp.version);
                ICompactionState currentCompactionState = kvp == null ? CompactionState.DEFAULT_STATE : new CompactionState(kvp.value);

                // The running flag, preparing flag and last start time are carried over unchanged;
                // only the node id and the progress text are replaced in the record that is
                // written.
                setCompactionNow(store, expectedVersion, currentCompactionState.isRunning(), currentCompactionState.isPreparing(),
                    currentCompactionState.getLastStartTime(), nodeId, "progress");
                
                // Success here has no response body, unlike the schedule path below which answers
                // 200.
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            } else {
                KeyValuePair kvp = null;

                try {
                    // As above, a missing config key leaves kvp null so the default config and
                    // version 0 apply.
                    kvp = store.get(new CompactionConfigKey(nodeId).toString());
                } catch (KeyNotFoundException e) {
                }
                long expectedVersion = (kvp == null ? 0 : kvp.version);
                ICompactionConfig currentCompactionConfig = kvp == null ? CompactionConfig.DEFAULT_CONFIG : new CompactionConfig(kvp.value);

                Boolean enabled = json.getBoolean("enabled");
                if (enabled == null) {
                    throw new IllegalArgumentException();
                }
                if (!enabled) {
                    // Disabling keeps the stored hour, minute and day flags and changes only the
                    // enabled flag; the node id and therefore the key written come from the
                    // current config rather than from the request.
                    setCompactionSchedule(store, expectedVersion, currentCompactionConfig.getNodeId(), enabled, currentCompactionConfig.getHour(),
                        currentCompactionConfig.getMinute(), currentCompactionConfig.isSunday(), currentCompactionConfig.isMonday(),
                        currentCompactionConfig.isTuesday(), currentCompactionConfig.isWednesday(), currentCompactionConfig.isThursday(),
                        currentCompactionConfig.isFriday(), currentCompactionConfig.isSaturday());
                } else {
                    // Enabling takes every schedule field from the request, so hour, min and all
                    // seven day flags must be present; a missing one raises JSONException and a
                    // 400.
                    setCompactionSchedule(store, expectedVersion, nodeId, enabled, json.getInt("hour"), json.getInt("min"), json.getBoolean("sunday"),
                        json.getBoolean("monday"), json.getBoolean("tuesday"), json.getBoolean("wednesday"), json.getBoolean("thursday"),
                        json.getBoolean("friday"), json.getBoolean("saturday"));
                }

                response.setStatus(HttpServletResponse.SC_OK);
            }

        } catch (NullPointerException e) {
            // Any NullPointerException raised anywhere in the try block is reported with this
            // single message, whatever its source.
            String msg = Messages.getClientString("TaskConfigServlet.noCompactionDir", request);
            send400Response(msg, response);
            return;
        } catch (IOException e) {
            // This also covers failures while reading the request body stream.
            send400Response(Messages.getClientString("TaskConfigServlet.invalidCompactionDir", request), response);
            return;
        } catch (SecurityException e) {
            send400Response(Messages.getClientString("TaskConfigServlet.inaccessibleCompactionDir", request), response);
            return;
        } catch (CompactionException e) {
            send400Response(e.getMessage(), response);
            return;
        } catch (NumberFormatException e) {
            // This catch must come before the IllegalArgumentException catch because
            // NumberFormatException is a subclass of it; the reverse order would not compile.
            send400Response(e.getLocalizedMessage(), response);
            return;
        } catch (IllegalArgumentException e) {
            // Reached by the explicit enabled check above and by the null-store checks in the
            // setter methods.
            send400Response(Messages.getClientString("TaskConfigServlet.badCompactionConfig", request), response);
            return;
        } catch (JSONException e) {
            // No return is needed in the last catches because the method ends right after them.
            send400Response(e.getMessage(), response);
        } catch (KeyAlreadyExistsException e) {
            // Raised by add when another request created the key after this one read version 0.
            send400Response("Another user has setup the compaction configuration while you were editing it. Please refresh and try again.", response);
        } catch (KeyNotFoundException e) {
            // Raised by set when the key was deleted after this request read its version.
            send400Response("Another user has removed the compaction configuration while you were editing it. Please refresh and try again.", response);
        } catch (VersionMismatchException e) {
            // Raised by set when the stored version no longer matches the one read earlier.
            send400Response("Another user has changed the compaction configuration while you were editing it. Please refresh and try again.", response);
        }
    }

    private void send400Response(String message, HttpServletResponse response) throws IOException {
        // Status and content type are set before the writer is used so they take effect in the
        // response.
        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        response.setContentType(ContentType.APPLICATION_JSON.toString());
        JSONObject errObj = new JSONObject();
        try {
            // The body has the form {"error": message}.
            errObj.put("error", message);
            errObj.write(response.getWriter());
        } catch (JSONException e) {
            throw new IOException(e);
        }
        response.flushBuffer(); // marks response as committed - MUST be last line of method.
    }

    @Override
    protected String[] getAllowedMethods() {
        // Lists the HTTP methods this servlet handles; any method other than these two is outside
        // this list.
        return new String[] { "GET", "POST" };
    }

    private static void setCompactionSchedule(IKeyValueStore<ConfigStoreId> store, long expectedVersion, String nodeId, boolean enabled, int hour,
            int minute, boolean sunday, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday)
            throws KeyValueStoreException, KeyAlreadyExistsException, JSONException, KeyNotFoundException,
            VersionMismatchException {

        // In doPost this IllegalArgumentException surfaces as the badCompactionConfig 400
        // response.
        if (store == null) {
            throw new IllegalArgumentException("store can not be null");
        }
        // The config is built from the arguments and serialized with toBytes before writing, so
        // the stored value reflects exactly these parameters.
        CompactionConfig config = new CompactionConfig(nodeId, enabled, hour, minute, sunday, monday, tuesday, wednesday, thursday, friday, saturday);
        // A version of zero or less means no record was read, so add is used and fails if the key
        // now exists; otherwise set acts as a compare-and-swap against expectedVersion.
        if (expectedVersion <= 0) {
            store.add(new CompactionConfigKey(nodeId).toString(), config.toBytes());
        } else {
            store.set(new CompactionConfigKey(nodeId).toString(), config.toBytes(), expectedVersion);
        }
    }

    private void setCompactionNow(IKeyValueStore<ConfigStoreId> store, long expectedVersion, boolean running, boolean preparing, long startTime,
            String nodeId, String progress) throws KeyValueStoreException,
            KeyAlreadyExistsException, JSONException, KeyNotFoundException, VersionMismatchException {
        if (store == null) {
            throw new IllegalArgumentException("store can not be null");
        }

        // The new state is serialized and stored under the node's state key, using the same
        // add-or-versioned-set rule as the schedule writer.
        CompactionState state = new CompactionState(running, preparing, startTime, nodeId, progress);
        if (expectedVersion <= 0) {
            store.add(new CompactionStateKey(nodeId).toString(), state.toBytes());
        } else {
            store.set(new CompactionStateKey(nodeId).toString(), state.toBytes(), expectedVersion);
        }
    }

}
