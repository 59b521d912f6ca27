/*
 * Builds the JSON and status objects that the data source web pages show: the edit dialog's
 * arguments, the latest backup metrics, the change log metrics, and a per-node status table. It
 * also checks that a feed URL can be read. getDataSourcesStatus turns stored config and state
 * key-value pairs into maps keyed by TRS URL and node id, sorts the feeds by label, and asks
 * getDataSourceStatus for one status per feed and node. That method picks an offline, backup,
 * compaction or indexer status, and the three nested classes give fixed status strings and
 * localized text. Stores, the discovery helper, the node status provider and the file
 * configuration are looked up from servlet context attributes.
 */
package com.ibm.team.jis.lqe.web;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.indexer.IOperation;
import com.ibm.team.integration.lqe.lib.indexer.IOperationStatus;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.indexer.ITrsState;
import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.integration.lqe.lib.indexer.error.IRetryParams;
import com.ibm.team.integration.lqe.lib.indexer.metrics.DataSourceStatus;
import com.ibm.team.integration.lqe.lib.indexer.metrics.IDataSourceStatus;
import com.ibm.team.integration.lqe.lib.indexer.reader.FetchException;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.InvalidTRSException;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.TRSFactory;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateErrorStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.nodeutils.INode;
import com.ibm.team.integration.lqe.lib.nodeutils.INodeStatusProvider;
import com.ibm.team.integration.lqe.lib.utils.DateUtil;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;
import com.ibm.team.integration.lqe.lib.utils.task.TaskController;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.compaction.CompactionWebUtil;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCore;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCoreKey;
import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.health.metrics.IHealthMetricsKV;
import com.ibm.team.jis.lqe.indexer.IndexerUtil;
import com.ibm.team.jis.lqe.indexer.TrsDescription;
import com.ibm.team.jis.lqe.indexer.TrsState;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.NodeUtil;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.EnumerationUtils;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Utility methods for creating JSON for the interactions pages
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class DataSourceUtil {

    // Shared by every static method here; the metrics readers log each entry that fails to parse,
    // then go on without it.
    public static final Log logger = LogFactory.getLog(DataSourceUtil.class);

    /**
     * Get the JSON object to populate the args for the toolbox edit data
     * source dialog.  It contains the current data source attributes.
     * @param request
     * @param sc
     * @param trsDesc
     * @param trsState
     * @return the data source edit attributes
     * @throws IOException
     * @throws JSONException 
     */
    public static final JSONObject getEditDataSourceArgs(HttpServletRequest request, ServletContext sc, ITrsDescription trsDesc, ITrsState trsState)
            throws IOException, JSONException {
        // Collects the fields the edit dialog needs from the feed description, its state on one
        // node (which may be null), the config store and servlet context attributes.
        JSONObject json = new JSONObject();

        IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);

        // The inbound auth config from the config store drives isJsaEnabled; the enum is compared
        // by identity.
        IInboundAuthConfig inboundAuthConfig = ConfigUtil.getInboundAuthConfig(lqeConfigReader);

        boolean discoverable = false;
        String discoverError = null;
        // If the discovery helper attribute is absent, isDiscoverable stays false. If an
        // IOException occurs, the localized message is logged and also returned as
        // discoverableError, so the dialog still opens.
        try {
            IDiscoveryHelper dh = (IDiscoveryHelper) sc.getAttribute("lqe.discoveryHelper"); //$NON-NLS-1$
            if (dh != null) {
                discoverable = dh.isTrsInDiscovery(trsDesc.getUrl());
            }
        } catch (IOException ioe) {
            discoverError = Messages.getClientString("DataSourceUtil.0", request); //$NON-NLS-1$
            logger.error(discoverError, ioe);
        }

        json.put("isJsaEnabled", inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE) == IInboundAuthConfig.AuthType.JSA); //$NON-NLS-1$
        json.put("isDiscoverable", discoverable); //$NON-NLS-1$
        json.put("discoverableError", discoverError); //$NON-NLS-1$
        json.put("dataSourceUrl", trsDesc.getUrl()); //$NON-NLS-1$
        json.put("aclUrl", trsDesc.getAclUrl()); //$NON-NLS-1$
        json.put("dataSourceLabel", trsDesc.getLabel()); //$NON-NLS-1$

        Map<String, String> authProps = trsDesc.getAuthProperties();
        // Maps the stored auth type to the UI constant. An absent or unknown auth type adds no
        // "authType" key at all.
        String authType = authProps.get("authType"); //$NON-NLS-1$

        if ("jsa-sso".equals(authType)) { //$NON-NLS-1$
            json.put("authType", "JSA_SSO"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if ("jts-preconfigured".equals(authType)) { //$NON-NLS-1$
            json.put("authType", "JTS_PRECONFIGURED"); //$NON-NLS-1$ //$NON-NLS-2$
            // The proxy warning is added only for the preconfigured type, and only when a rewrite
            // pattern is stored.
            if (authProps.get("rewrite-pattern") != null) { //$NON-NLS-1$
                json.put("deprecatedProxyWarning", Messages.getClientString("DataSourceUtil.deprecatedProxyWarning", request)); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } else if ("oauth10a".equals(authType)) { //$NON-NLS-1$
            json.put("authType", "OAUTH"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if ("noauth".equals(authType)) { //$NON-NLS-1$
            json.put("authType", "NO_AUTH"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Each OAuth field is copied only when its key exists. The consumer secret's value is
        // never put in the JSON; a fixed mask only shows that one is stored.
        if ("oauth10a".equals(authType)) { //$NON-NLS-1$
            if (authProps.containsKey("oAuth.consumerKey")) { //$NON-NLS-1$
                json.put("oauthConsumerKey", authProps.get("oAuth.consumerKey")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (authProps.containsKey("oAuth.consumerSecret")) { //$NON-NLS-1$
                json.put("oauthConsumerSecret", "********"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (authProps.containsKey("oAuth.requestTokenURL")) { //$NON-NLS-1$
                json.put("oauthRequestTokenUrl", authProps.get("oAuth.requestTokenURL")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (authProps.containsKey("oAuth.userAuthorizationURL")) { //$NON-NLS-1$
                json.put("oauthUserAuthorizationUrl", authProps.get("oAuth.userAuthorizationURL")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (authProps.containsKey("oAuth.accessTokenURL")) { //$NON-NLS-1$
                json.put("oauthAccessTokenUrl", authProps.get("oAuth.accessTokenURL")); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        json.put("refreshRate", trsDesc.getRefreshRate()); //$NON-NLS-1$
        json.put("baseThreads", trsDesc.getMaxThreadsBase()); //$NON-NLS-1$
        json.put("changelogThreads", trsDesc.getMaxThreadsChangeLog()); //$NON-NLS-1$
        json.put("continueAfterSkipped", trsDesc.continueWithUpdate()); //$NON-NLS-1$
        // Reports false when there is no state for this node.
        json.put("isPaused", trsState != null && trsState.isPaused()); //$NON-NLS-1$

        // latestOp stays null when there is no state, and the checks below then treat the
        // requested operation as still pending.
        IOperation requestedOp = trsDesc.getRequestedOperation();
        IOperationStatus latestOp = (trsState == null ? null : trsState.getLatestOperation());

        // A requested operation is pending when no latest operation exists, or the latest has
        // another unique id, or the latest with the same id is SCHEDULED. For an immediate request
        // (no schedule), IN_PROGRESS also counts. Immediate requests report a flag; scheduled ones
        // report their time.
        if (requestedOp != null) {
            final IOperation.OpType type = requestedOp.getType();
            final Long schedule = requestedOp.getScheduledTime();
            // Example: a REINDEX scheduled at time 1000 whose matching latest operation is
            // IN_PROGRESS sets neither key. With no latest operation it sets
            // reindexScheduled=1000.
            if (type == IOperation.OpType.REINDEX) {
                if (schedule == null
                        && (latestOp == null || !latestOp.getUniqueId().equals(requestedOp.getUniqueId()) ||
                                latestOp.getStatus() == IOperationStatus.OpStatus.SCHEDULED ||
                                latestOp.getStatus() == IOperationStatus.OpStatus.IN_PROGRESS)) {
                    json.put("reindexInProgress", true); //$NON-NLS-1$
                } else if (schedule != null
                        && (latestOp == null || !latestOp.getUniqueId().equals(requestedOp.getUniqueId()) ||
                                latestOp.getStatus() == IOperationStatus.OpStatus.SCHEDULED)) {
                    json.put("reindexScheduled", schedule); //$NON-NLS-1$
                }
            } else if (type == IOperation.OpType.REMOVE) {
                if (schedule == null &&
                        (latestOp == null || !latestOp.getUniqueId().equals(requestedOp.getUniqueId()) ||
                                latestOp.getStatus() == IOperationStatus.OpStatus.SCHEDULED ||
                                latestOp.getStatus() == IOperationStatus.OpStatus.IN_PROGRESS)) {
                    json.put("removeInProgress", true); //$NON-NLS-1$
                } else if (schedule != null
                        && (latestOp == null || !latestOp.getUniqueId().equals(requestedOp.getUniqueId()) ||
                                latestOp.getStatus() == IOperationStatus.OpStatus.SCHEDULED)) {
                    json.put("removeScheduled", schedule); //$NON-NLS-1$
                }
            }
        }

        // Node ids come back sorted from the same map, so the name lookup below finds each id.
        Map<String, INode> nodes = NodeUtil.getNodesFromStorage(lqeConfigStore);
        String[] nodeIds = NodeUtil.getSortedNodeIds(nodes);

        JSONArray nodesArray = new JSONArray();

        for (String nodeId : nodeIds) {
            JSONObject nodeObj = new JSONObject();
            nodeObj.put("id", nodeId); //$NON-NLS-1$
            nodeObj.put("name", nodes.get(nodeId).getName()); //$NON-NLS-1$
            nodesArray.add(nodeObj);
        }
        json.put("nodes", nodesArray); //$NON-NLS-1$

        // The minimum refresh rate is 60 when the file configuration attribute is missing or lacks
        // the key. Otherwise the configured value is used.
        FileConfiguration fileConfig = (FileConfiguration) sc.getAttribute("lqe.fileconfig"); //$NON-NLS-1$
        Long minRefreshRate = (fileConfig == null ? 60L : Long.valueOf(fileConfig.getLong("lqe.minimum.trs.refresh.rate", 60L))); //$NON-NLS-1$
        json.put("minRefreshRate", minRefreshRate); //$NON-NLS-1$

        return json;
    }

    /**
     * Get the latest backup metrics
     */
    public static final JSONObject getLatestBackupMetrics(IHealthMetricsKV metricskv) {
        // These params filter the backup metrics query. Each value returned is expected to be a
        // JSON string.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("nodeId", "%"); //$NON-NLS-1$ //$NON-NLS-2$
        LinkedHashMap<String, Object> backupMetrics = metricskv.getMetrics(
                HealthMetricType.backup, params);
        // Keeps the entry with the greatest endTime. Example: end times 500, 900 and 700 return
        // the 900 entry. Because the start is 0, entries with endTime 0 or less never win. An
        // empty result returns an empty JSONObject.
        long latest = 0;
        JSONObject latestJson = new JSONObject();
        for (String key: backupMetrics.keySet()) {
            try {
                // Only JSONException is caught here; that entry is logged and skipped, and the
                // scan goes on.
                JSONObject metricJson = new JSONObject((String) backupMetrics.get(key));
                long time = (Long) metricJson.get("endTime"); //$NON-NLS-1$
                if (time > latest) {
                    latest = time;
                    latestJson = metricJson;
                }
            } catch (JSONException jsone) {
                logger.error(Messages.getServerString("Web.backupMetrics"), jsone); //$NON-NLS-1$
            }
        }
        return latestJson;
    }

    /**
     * Get the change log metrics as JSON.  WARNING: Type is opaque.
     * 
     * @param trsUrl
     * @param trsLabel
     * @param metricskv
     * @return array of metrics
     */
    public static final JSONArray getRawChangeLogMetrics(String trsUrl, String trsLabel, IHealthMetricsKV metricskv) {
        // The JSON array holds the parsed change log entries for one data source URL and label.
        JSONArray json = new JSONArray();

        LinkedHashMap<String, String> changeLogParams = new LinkedHashMap<String, String>();
        changeLogParams.put("datasource", trsUrl); //$NON-NLS-1$
        changeLogParams.put("datasource_label", trsLabel); //$NON-NLS-1$
        LinkedHashMap<String, Object> changeLogMetrics = metricskv.getMetrics(HealthMetricType.changelog, changeLogParams);
        List<Object> metricsList = new ArrayList<Object>(changeLogMetrics.values());
        // The output is in the reverse of the order the metrics store returned. An entry that does
        // not parse is logged and left out, so the array can be shorter than the map.
        Collections.reverse(metricsList);
        for (Object metric : metricsList) {
            try {
                json.add(new JSONObject((String) metric));
            } catch (JSONException jsone) {
                logger.error(Messages.getServerString("Web.changeLogMetrics"), jsone); //$NON-NLS-1$
            }
        }
        return json;
    }

    /**
     * Generate the JSON object for the Interactions status table.
     * 
     * @param req
     * @param trsConfigKvps list of key value pairs for the trs config.
     * @param trsStateKvps list of key value pairs for the trs state.
     * @return the interactions page status information
     * @throws JSONException
     * @throws IOException
     */
    public static final JSONArray getDataSourcesStatus(HttpServletRequest req,
                List<KeyValuePair> trsConfigKvps, List<KeyValuePair> trsStateKvps,
                Integer timezoneOffset) throws JSONException, IOException {
        // All three stores come from the request's servlet context. The state and error stores are
        // handed to each TrsState built below.
        ServletContext sc = req.getServletContext();

        IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        IKeyValueStore<StateStoreId> lqeStateStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
        IKeyValueStore<StateErrorStoreId> lqeStateErrorStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.StateError);
        final Map<String, TrsConfig> trsConfigs = new HashMap<String, TrsConfig>();
        final Map<String, Map<String, ITrsState>> trsStates = new HashMap<String, Map<String, ITrsState>>();

        // Configs are keyed by the TRS URL parsed from each key. If two keys share a URL, the
        // later pair replaces the earlier.
        for (KeyValuePair kvp : trsConfigKvps) {
            trsConfigs.put(TrsConfigKey.fromKey(kvp.key).getTrsUrl(), new TrsConfig(kvp.value));
        }

        logger.trace("Finished deserializing trs descriptions"); //$NON-NLS-1$
        Map<String, INode> nodes = NodeUtil.getNodesFromStorage(lqeConfigStore);
        logger.trace("Finished loading nodes from store"); //$NON-NLS-1$

        // Groups states by TRS URL and then node id. States for URLs with no config are built but
        // never output, because the loop below walks only config URLs.
        for (KeyValuePair kvp : trsStateKvps) {
            TrsStateCoreKey stateKey = TrsStateCoreKey.fromKey(kvp.key);
            String trsUrl = stateKey.getTrsUrl();
            String nodeId = stateKey.getNodeId();
            if (!trsStates.containsKey(trsUrl)) {
                trsStates.put(trsUrl, new HashMap<String, ITrsState>());
            }
            trsStates.get(trsUrl).put(nodeId, new TrsState(nodeId, trsUrl,
                    new TrsStateCore(kvp.value), lqeStateStore, lqeStateErrorStore));
        }

        logger.trace("Finished deserializing trs states"); //$NON-NLS-1$

        // Node ids are sorted once and reused for every feed, so each feed's node list has the
        // same order.
        String[] trsUrls = trsConfigs.keySet().toArray(new String[trsConfigs.size()]);
        String[] nodeIds = NodeUtil.getSortedNodeIds(nodes);

        // Sorts feeds by label, for example labels "B" and "A" give the "A" feed first. The input
        // comes from a HashMap key set, so feeds with equal labels end up in an unspecified order.
        Arrays.sort(trsUrls, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return trsConfigs.get(o1).getLabel().compareTo(trsConfigs.get(o2).getLabel());
            }
        });

        logger.trace("Finished sorting"); //$NON-NLS-1$
        JSONArray dsStatus = new JSONArray();
        // The node status provider is read from a context attribute. getDataSourceStatus calls
        // isAlive on it for every node.
        INodeStatusProvider nsp = (INodeStatusProvider) sc.getAttribute("lqe.nodeStatusProvider"); //$NON-NLS-1$
        
        for (String trsUrl : trsUrls) {
            TrsConfig trsConfig = trsConfigs.get(trsUrl);
            JSONObject dsJson = new JSONObject();
            dsJson.put("url", trsUrl); //$NON-NLS-1$
            dsJson.put("label", trsConfig.getLabel()); //$NON-NLS-1$
            JSONArray allStatusJson = new JSONArray();
            Map<String, ITrsState> curStates = trsStates.get(trsUrl);
            // Every feed gets one entry per known node, even with no state for that node; a null
            // state is then passed on.
            for (String nodeId : nodeIds) {
                ITrsState state = (curStates == null ? null : curStates.get(nodeId));
                IDataSourceStatus status = getDataSourceStatus(nsp, nodeId, lqeConfigStore, trsConfig, state,
                        req.getContextPath(), EnumerationUtils.toList(req.getLocales()), timezoneOffset);
                JSONObject nodeStatusJson = DataSourceStatus.toJson(status);
                nodeStatusJson.put("nodeId", nodeId); //$NON-NLS-1$
                nodeStatusJson.put("nodeName", nodes.get(nodeId).getName()); //$NON-NLS-1$
                allStatusJson.add(nodeStatusJson);
            }
            dsJson.put("nodes", allStatusJson); //$NON-NLS-1$
            dsStatus.add(dsJson);

            logger.trace("Finished creating json for " + trsUrl); //$NON-NLS-1$
        }

        logger.trace("Finished creating json"); //$NON-NLS-1$
        return dsStatus;
    }

    // The checks run in a fixed order, and the first match wins. A dead node is reported offline,
    // whatever else is running on it. On a live node, a running backup comes before compaction,
    // and otherwise the indexer status for this feed is used. Example: a live node running both a
    // backup and compaction reports backup.
    public static IDataSourceStatus getDataSourceStatus(INodeStatusProvider nsp,
              String nodeId, IKeyValueStore<ConfigStoreId> lqeConfigStore,
              TrsConfig trsConfig, ITrsState state, String rootUrl, List<Locale> locales,
              Integer timezoneOffset) throws IOException {
        IDataSourceStatus status;
        if (nsp.isAlive(nodeId)) {
            if (BackupUtil.isBackupRunningOnNode(lqeConfigStore, nodeId)) {
                status = new BackupNodeStatus(locales);
            } else if (CompactionWebUtil.isCompactionRunningOnNode(lqeConfigStore, nodeId)) {
                status = new CompactionNodeStatus(locales);
            } else {
                // Each node gets its own TrsDescription built from the one shared config, so
                // indexer status is per node.
                TrsDescription dsDesc = new TrsDescription(nodeId, trsConfig);
                status = IndexerUtil.getStatus(dsDesc, state, true, rootUrl, locales,
                        timezoneOffset, nodeId);
            }
        } else {
            status = new OfflineNodeStatus(nsp.getLastHeartbeat(nodeId),
                    locales, timezoneOffset);
        }
        return status;
    }

    // Status for a node that is not alive. It always reports "warnings" and asks the user to
    // restart or remove the node.
    public static final class OfflineNodeStatus implements IDataSourceStatus {

        private final Timestamp lastHeartbeat;
        private final List<Locale> locales;
        private final Integer timezoneOffset;

        public OfflineNodeStatus(Timestamp lastHeartbeat, List<Locale> locales,
                Integer timezoneOffset) {
            this.lastHeartbeat = lastHeartbeat;
            this.locales = locales;
            this.timezoneOffset = timezoneOffset;
        }

        @Override
        public String getStatus() {
            return "warnings"; //$NON-NLS-1$
        }

        @Override
        public String getTitle() {
            return Messages.getClientString("DataSourceUtil.nodeOffline", Collections.enumeration(locales)); //$NON-NLS-1$
        }

        @Override
        public String getDetails() {
            // Details need a heartbeat, an offset and at least one locale. The first locale
            // formats the date, and otherwise the details are an empty string.
            if ((lastHeartbeat != null) && (timezoneOffset != null) && (locales != null) && (locales.size() > 0)) {
                return MessageFormat.format(Messages.getClientString("DataSourceUtil.lastOnline", //$NON-NLS-1$
                        Collections.enumeration(locales)), DateUtil.getDisplayDateTime(lastHeartbeat.getTime(), locales.get(0), 
                                timezoneOffset));
            } else {
                return ""; //$NON-NLS-1$
            }
        }

        @Override
        public List<String> getRequiredActions() {
            return Collections.singletonList("RESTART_REMOVE_NODE"); //$NON-NLS-1$
        }

    }

    // Status for a live node with a backup running. It reports the fixed "backup" string,
    // localized title and details, and no required actions.
    public static final class BackupNodeStatus implements IDataSourceStatus {
        private final List<Locale> locales;

        public BackupNodeStatus(List<Locale> locales) {
            this.locales = locales;
        }

        @Override
        public String getStatus() {
            return "backup"; //$NON-NLS-1$
        }

        @Override
        public String getTitle() {
            return Messages.getClientString("DataSourceUtil.nodeBackup", Collections.enumeration(locales)); //$NON-NLS-1$
        }

        @Override
        public String getDetails() {
            return Messages.getClientString("DataSourceUtil.nodeBackupDetails", Collections.enumeration(locales)); //$NON-NLS-1$
        }

        @Override
        public List<String> getRequiredActions() {
            return Collections.emptyList();
        }

    }

    // Status for a live node with compaction running, built like the backup status with the
    // "compaction" string.
    public static final class CompactionNodeStatus implements IDataSourceStatus {
        private final List<Locale> locales;

        public CompactionNodeStatus(List<Locale> locales) {
            this.locales = locales;
        }

        @Override
        public String getStatus() {
            return "compaction"; //$NON-NLS-1$
        }

        @Override
        public String getTitle() {
            return Messages.getClientString("DataSourceUtil.nodeCompaction", Collections.enumeration(locales)); //$NON-NLS-1$
        }

        @Override
        public String getDetails() {
            return Messages.getClientString("DataSourceUtil.nodeCompactionDetails", Collections.enumeration(locales)); //$NON-NLS-1$
        }

        @Override
        public List<String> getRequiredActions() {
            return Collections.emptyList();
        }

    }

    /**
     * Attempts to open a connection to a trs feed.
     * @param dataSourceUrl   data source URL
     * @param httpClient      http client to use to connect
     * @param httpContextFactory  context factory for the client call
     * @throws IOException  if an I/O issue occurs
     * @throws InvalidTRSException  if the TRS feed is invalid
     */
    public static void testDataSourceConnection(final String dataSourceUrl,
                final HttpClient httpClient, final IHttpContextFactory httpContextFactory) throws IOException, InvalidTRSException,
            FetchException {
        // Each call makes its own factory, task controller and retry advisor, so calls share no
        // state.
        TRSFactory trsFactory = new TRSFactory(httpClient);
        ITaskController taskController = new TaskController();
        // The advisor returns null for every error, so it gives no retry parameters.
        IRetryOnErrorAdvisor retryAdvisor = new IRetryOnErrorAdvisor() {

            @Override
            public IRetryParams getRetryParams(Throwable throwable) {
                return null;
            }

        };

        // validate the URL, then read the feed once
        try {
            // Surrounding whitespace is trimmed before validation, and the same trimmed URL is
            // fetched. Constructing a URL only checks its syntax.
            String url = dataSourceUrl.trim();
            new URL(url);
            // The created feed object is discarded; returning normally means the feed was read.
            // InvalidTRSException and FetchException propagate to the caller unchanged.
            trsFactory.create(url, httpContextFactory, taskController, retryAdvisor, new AtomicLong(0));
        } catch (TaskAbortedException tae) {
            // Task abort, interruption and malformed URLs are all rethrown as IOException, so
            // callers need to handle only the declared types.
            throw new IOException(tae);
        } catch (InterruptedException ie) {
            throw new IOException(ie);
        } catch (MalformedURLException mue) {
            throw new IOException(mue);
        }
    }
}
