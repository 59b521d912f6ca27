/*
 * Serves read-only JSON status for data sources on HEAD and GET, at one of three scopes picked by
 * the url and nodeId query parameters: every data source, one data source on every known node, or
 * one data source on one node. Each scope reads TRS configuration entries from the config
 * key-value store and TRS state entries from the state store, builds the JSON from them, then
 * derives an ETag from an MD5 of the entries' values sorted by key and a Last-Modified header from
 * their newest timestamp. HEAD does the same work as GET, including building the JSON, and only
 * skips writing the body. JSON failures are rethrown as IOException.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.indexer.ITrsState;
import com.ibm.team.integration.lqe.lib.indexer.metrics.DataSourceStatus;
import com.ibm.team.integration.lqe.lib.indexer.metrics.IDataSourceStatus;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.nodeutils.INode;
import com.ibm.team.integration.lqe.lib.utils.DateUtil;
import com.ibm.team.jis.lqe.AbstractServlet;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCore;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCoreKey;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jis.lqe.indexer.IndexerUtil;
import com.ibm.team.jis.lqe.indexer.TrsDescription;
import com.ibm.team.jis.lqe.indexer.TrsState;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.NodeUtil;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.DataSourceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections.EnumerationUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class DataSourceStatusServlet extends AbstractServlet {

    private static final long serialVersionUID = 1L;

    /**
     * HEAD and GET share one handler, and the flag only controls whether the body is written, so
     * both methods return the same status and the same ETag and Last-Modified headers.
     */
    @Override
    protected void doHead(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        handleHeadOrGet(req, resp, true);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        handleHeadOrGet(req, resp, false);
    }

    /**
     * Handles both HEAD and GET methods.
     *
     * @param req      Incoming HTTP servlet request
     * @param resp     HTTP response
     * @param isHead   True if the method is HEAD
     * @throws IOException
     */
    private void handleHeadOrGet(HttpServletRequest req, HttpServletResponse resp, boolean isHead) throws IOException {
        // The Accept check runs before any store is touched, so a client that will not take JSON
        // gets the not-acceptable error without any lookup work.
        if (! RestUtils.verifyAcceptsJson(req)) {
            HttpErrorWriter.notAcceptable(req, resp, Messages.getClientString("AbstractJsonServlet.NotAcceptable", req));
            return;
        }

        String trsUrl      = req.getParameter("url");
        String nodeId      = req.getParameter("nodeId");

        // Only three parameter combinations are served. For example, ?url=X gives one source on
        // every node, ?url=X&nodeId=n1 gives one node, and ?nodeId=n1 alone falls through to the
        // not-found branch because a node id is meaningless without a data source.
        if (trsUrl == null && nodeId == null) {
            respondWithStatus(req, resp, isHead);
        } else if (trsUrl != null && nodeId == null) {
            respondWithStatus(req, resp, isHead, trsUrl);
        } else if (trsUrl != null && nodeId != null) {
            respondWithStatus(req, resp, isHead, trsUrl, nodeId);
        } else {
            HttpErrorWriter.notFound(req, resp, Messages.getClientString("AbstractJsonServlet.NotFound", req), false);
        }
    }

    /**
     * Respond with a list of data source configurations plus status information.
     *
     * @param req      Incoming HTTP servlet request
     * @param resp     HTTP response
     * @param isHead   True if the method is HEAD
     * @throws IOException
     */
    private void respondWithStatus(
        HttpServletRequest req,
        HttpServletResponse resp,
        boolean isHead
    ) throws IOException {
        final ServletContext sc = getServletContext();
        final IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        final IKeyValueStore<StateStoreId> lqeStateStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.State);

        // The two lists are read once and reused for the JSON body, the ETag and Last-Modified, so
        // all three describe the same snapshot of the stores even if entries change during the
        // request.
        final List<KeyValuePair> trsConfigKvps = lqeConfigStore.find(new TrsConfigKey("%").toString(), null, null);
        final List<KeyValuePair> trsStateKvps  = lqeStateStore.find(new TrsStateCoreKey("%", "%").toString(), null, null);

        try {
            // The timezone offset may be null when the parameter is absent or not an integer; it
            // is passed through unchanged.
            final JSONArray dsStatus = DataSourceUtil.getDataSourcesStatus(
                req,
                trsConfigKvps,
                trsStateKvps,
                getTimezoneOffset(req)
            );

            // Return OK
            resp.setStatus(HttpServletResponse.SC_OK);
            resp.setContentType(ContentType.APPLICATION_JSON.toString());

            final String etag = getEtag(trsConfigKvps, trsStateKvps);
            resp.setHeader("ETag", etag);

            final Date lastModified = getLastModified(trsConfigKvps, trsStateKvps);
            // getLastModified returns null only when both lists are empty, for example when no
            // data source is configured, and then the Last-Modified header is left out.
            if (lastModified != null) {
                resp.addHeader("Last-Modified", DateUtil.formatTimeRFC822(lastModified));
            }

            if (!isHead) {
                dsStatus.write(resp.getWriter());
            }

            // Flushing commits the status and headers, which for HEAD is the whole response.
            resp.flushBuffer();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Respond with status information for a provided data source configuration.
     *
     * @param req           Incoming HTTP servlet request
     * @param resp          HTTP response
     * @param isHead        True if the method is HEAD
     * @param dataSourceUrl Data source URL
     * @throws IOException
     */
    private void respondWithStatus(
        HttpServletRequest req,
        HttpServletResponse resp,
        boolean isHead,
        String dataSourceUrl
    ) throws IOException {
        final ServletContext sc = getServletContext();
        final IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        final IKeyValueStore<StateStoreId> lqeStateStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.State);

        KeyValuePair trsConfigKvp;
        try {
            // A missing config entry ends the request with not found before any state is read, so
            // state entries for an unconfigured URL are never reported.
            final String trsConfigKey = new TrsConfigKey(dataSourceUrl).toString();
            trsConfigKvp = lqeConfigStore.get(trsConfigKey);
        } catch (KeyNotFoundException e) {
            HttpErrorWriter.notFound(req, resp, Messages.getClientString("AbstractJsonServlet.NotFound", req), false);
            return;
        }

        // Lists this data source's state entries for any node; a node may have none.
        final List<KeyValuePair> trsStateKvps = lqeStateStore.find(new TrsStateCoreKey("%", dataSourceUrl).toString(), null, null);
        final Map<String, ITrsState> trsStates = new HashMap<>();
        TrsConfig trsConfig;
        try {
            trsConfig = new TrsConfig(trsConfigKvp.value);

            // grab nodes so we can report the status on each of them
            final Map<String, INode> nodes = NodeUtil.getNodesFromStorage(lqeConfigStore);
            // Each state key is decoded to get its node id, and the map is keyed by node id so the
            // node loop below can pick each node's state directly.
            for (KeyValuePair kvp : trsStateKvps) {
                final TrsStateCoreKey stateKey = TrsStateCoreKey.fromKey(kvp.key);
                final String trsUrl = stateKey.getTrsUrl();

                final String nodeId = stateKey.getNodeId();
                trsStates.put(nodeId, new TrsState(nodeId, trsUrl, new TrsStateCore(kvp.value), lqeStateStore));
            }
            // The loop runs over the nodes registered in the config store, not over the state
            // entries, so a node without a state entry still appears, with a null state passed to
            // IndexerUtil.getStatus; state entries for nodes not in that set are not reported.
            String[] nodeIds = NodeUtil.getSortedNodeIds(nodes);

            final JSONObject dsJson = new JSONObject();
            dsJson.put("url", dataSourceUrl);
            dsJson.put("label", trsConfig.getLabel());

            final JSONArray allStatusJson = new JSONArray();
            for (final String nodeId : nodeIds) {
                final JSONObject nodeStatusJson = new JSONObject();
                nodeStatusJson.put("nodeId", nodeId);

                // Null when this node has no state entry for the data source.
                ITrsState state = trsStates.get(nodeId);
                IDataSourceStatus status = IndexerUtil.getStatus(
                    new TrsDescription(nodeId, trsConfig), state, true, req.getContextPath(),
                    EnumerationUtils.toList(req.getLocales()), getTimezoneOffset(req), nodeId
                );
                nodeStatusJson.put("status", DataSourceStatus.toJson(status));
                allStatusJson.add(nodeStatusJson);
            }
            // All per-node results are nested under "nodes", sorted by node id.
            dsJson.put("nodes", allStatusJson);

            // Return OK
            resp.setStatus(HttpServletResponse.SC_OK);
            resp.setContentType(ContentType.APPLICATION_JSON.toString());

            // The hash covers the single config pair plus every state pair for this URL, so a
            // state change on any node changes the ETag.
            final String etag = getEtag(Collections.singletonList(trsConfigKvp), trsStateKvps);
            resp.setHeader("ETag", etag);

            final Date lastModified = getLastModified(Collections.singletonList(trsConfigKvp), trsStateKvps);
            // The config list always holds one pair here, so a Last-Modified date is always
            // produced for this scope.
            if (lastModified != null) {
                resp.addHeader("Last-Modified", DateUtil.formatTimeRFC822(lastModified));
            }

            if (! isHead) {
                dsJson.write(resp.getWriter());
            }
            resp.flushBuffer();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Respond with status information for a data source on a specific node.
     *
     * @param req           Incoming HTTP servlet request
     * @param resp          HTTP response
     * @param isHead        True if the method is HEAD
     * @param dataSourceUrl Data source URL
     * @param nodeId        Requested node Id.
     * @throws IOException
     */
    private void respondWithStatus(
        HttpServletRequest req,
        HttpServletResponse resp,
        boolean isHead,
        String dataSourceUrl,
        String nodeId
    ) throws IOException {
        final ServletContext sc = getServletContext();
        final IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        final IKeyValueStore<StateStoreId> lqeStateStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.State);

        KeyValuePair trsConfigKvp;
        KeyValuePair trsStateKvp;
        try {
            // Both entries must exist; for example, a configured data source with no state on the
            // requested node answers not found rather than an empty status.
            final String trsConfigKey = new TrsConfigKey(dataSourceUrl).toString();
            trsConfigKvp = lqeConfigStore.get(trsConfigKey);

            final String trsStateKey = new TrsStateCoreKey(nodeId, dataSourceUrl).toString();
            trsStateKvp = lqeStateStore.get(trsStateKey);
        } catch (KeyNotFoundException e) {
            HttpErrorWriter.notFound(req, resp, Messages.getClientString("AbstractJsonServlet.NotFound", req), false);
            return;
        }

        try {
            TrsConfig trsConfig = new TrsConfig(trsConfigKvp.value);
            // The state store is handed to TrsState along with the decoded core state.
            ITrsState trsState = new TrsState(nodeId, dataSourceUrl, new TrsStateCore(trsStateKvp.value), lqeStateStore);

            final JSONObject dsJson = new JSONObject();
            dsJson.put("url", dataSourceUrl);
            dsJson.put("label", trsConfig.getLabel());

            final JSONObject nodeStatusJson = new JSONObject();
            nodeStatusJson.put("nodeId", nodeId);

            IDataSourceStatus status = IndexerUtil.getStatus(
                new TrsDescription(nodeId, trsConfig), trsState, true, req.getContextPath(),
                EnumerationUtils.toList(req.getLocales()), getTimezoneOffset(req), nodeId
            );
            nodeStatusJson.put("status", DataSourceStatus.toJson(status));

            // Unlike the all-nodes scope, the single node result sits under "status" as one
            // object, not in a "nodes" array.
            dsJson.put("status", nodeStatusJson);

            // Return OK
            resp.setStatus(HttpServletResponse.SC_OK);
            resp.setContentType(ContentType.APPLICATION_JSON.toString());

            // ETag and Last-Modified cover exactly two pairs, the config and this node's state.
            final String etag = getEtag(Collections.singletonList(trsConfigKvp), Collections.singletonList(trsStateKvp));
            resp.setHeader("ETag", etag);

            final Date lastModified = getLastModified(Collections.singletonList(trsConfigKvp), Collections.singletonList(trsStateKvp));
            if (lastModified != null) {
                resp.addHeader("Last-Modified", DateUtil.formatTimeRFC822(lastModified));
            }

            if (! isHead) {
                dsJson.write(resp.getWriter());
            }
            resp.flushBuffer();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Returns null when the parameter is absent or not a valid int; for example "-300" yields
     * -300, while "abc" or "1.5" yield null, and the request continues either way.
     */
    private static Integer getTimezoneOffset(HttpServletRequest req) {
        String tzOffsetParam = req.getParameter("timezone_offset");
        if (tzOffsetParam != null) {
            try {
                return Integer.parseInt(tzOffsetParam);
            } catch (NumberFormatException e) {
                // Invalid offset: treat as not provided
            }
        }
        return null;
    }

    /**
     * Get the ETag value.
     *
     * @param configKvps LQE data source configuration key-value pairs
     * @param stateKvps  State for configurations
     * @return md5 of the concatenated values of the pairs, sorted by key
     * @throws IOException
     */
    private static String getEtag(List<KeyValuePair> configKvps, List<KeyValuePair> stateKvps) throws IOException {
        // Sort kvps by key
        final List<KeyValuePair> kvps = new ArrayList<>(configKvps.size() + stateKvps.size());
        // Both lists are merged and sorted by key, so the hash does not depend on the order in
        // which the store returned the entries.
        kvps.addAll(configKvps);
        kvps.addAll(stateKvps);
        Collections.sort(kvps, new Comparator<KeyValuePair>() {
            @Override
            public int compare(KeyValuePair o1, KeyValuePair o2) {
                return o1.key.compareTo(o2.key);
            }
        });

        // Hash the concatenated values
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Only values are hashed, not keys or timestamps, so rewriting an entry with identical
            // bytes keeps the same ETag while Last-Modified may still move forward.
            for (KeyValuePair kvp : kvps) {
                // Write value - not the timestamp
                baos.write(kvp.value);
            }
            // The ETag is the hex MD5 of all sorted values written back to back; with no pairs it
            // is the MD5 of zero bytes.
            return DigestUtils.md5Hex(baos.toByteArray());
        } finally {
            baos.close();
        }
    }

    /**
     * Get the latest modification date.
     *
     * @param configKvps LQE data source configuration key-value pairs
     * @param stateKvps  State for configurations
     * @return  The latest timestamp of the pairs, or null if there are no pairs
     */
    private static Date getLastModified(List<KeyValuePair> configKvps, List<KeyValuePair> stateKvps) {
        // With no pairs there is no meaningful date, so null tells callers to omit the header.
        if (configKvps.size() == 0 && stateKvps.size() == 0) {
            return null;
        }

        // Starts at zero and keeps the largest epoch-millisecond timestamp; for example pairs
        // stamped 1000 and 2500 give new Date(2500).
        long maxTimestamp = 0;
        for (KeyValuePair kvp : configKvps) {
            maxTimestamp = Math.max(maxTimestamp, kvp.timestamp.getTime());
        }
        for (KeyValuePair kvp : stateKvps) {
            maxTimestamp = Math.max(maxTimestamp, kvp.timestamp.getTime());
        }

        return new Date(maxTimestamp);
    }

    @Override
    protected String[] getAllowedMethods() {
        // Only read methods are advertised; the servlet never writes to either store.
        return new String[] { "HEAD", "GET" };
    }
}
