/*
 * Builds the JSON that the data source web pages show, reading from the config, state and
 * health-metric key-value stores reached through the servlet context. getDataSourcesStatus turns
 * config and state key-value pairs into maps keyed by TRS URL (and node id), sorts the URLs by
 * label, and asks getDataSourceStatus for the status of each data source on each node.
 * getDataSourceStatus checks node-level conditions (offline, backup, compaction) before the
 * indexer's own status, so any of these hides the data-source details for that node.
 * testDataSourceConnection checks a URL by building a TRS from it and turns abort, interrupt and
 * malformed-URL failures into IOException.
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
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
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
 * Only static helpers and three IDataSourceStatus implementations; no method keeps state between
 * calls besides the shared logger.
 */
public class DataSourceUtil {
  public static final Log logger = LogFactory.getLog(DataSourceUtil.class);

  /**
   * Builds the edit form's arguments for one data source; trsStateFromStore may be null, in which
   * case isPaused is reported false and no latest operation is compared against the requested one.
   */
  public static final JSONObject getEditDataSourceArgs(HttpServletRequest request, ServletContext sc,
    ITrsDescription trsDesc, ITrsState trsStateFromStore) throws IOException, JSONException {
    JSONObject json = new JSONObject();
    IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc,
      StoreIdFactory.Config);
    IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc,
      StoreIdFactory.Config);
    final IInboundAuthConfig inboundAuthConfig = ConfigUtil
      .getInboundAuthConfig(lqeConfigReader);

    // A discovery lookup failure does not abort the form: discoverable stays false and the
    // localized message is sent to the client as discoverableError. If no discovery helper is
    // registered, discoverable is false with no error.
    boolean discoverable = false;
    String discoverError = null;
    try {
      IDiscoveryHelper dh = (IDiscoveryHelper) sc
        .getAttribute("lqe.discoveryHelper");
      if (dh != null) {
        discoverable = dh.isTrsInDiscovery(trsDesc.getUrl());
      }
    }
    catch (IOException e) {
      discoverError = Messages.getClientString("DataSourceUtil.0", request); //$NON-NLS-1$
      logger.error(discoverError, e);
    }

    // The auth type is an enum, so identity comparison is enough here.
    json.put("isJsaEnabled", inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE) == IInboundAuthConfig.AuthType.JSA); //$NON-NLS-1$
    json.put("isDiscoverable", discoverable); //$NON-NLS-1$
    json.put("discoverableError", discoverError); //$NON-NLS-1$ //$NON-NLS-2$
    json.put("dataSourceUrl", trsDesc.getUrl()); //$NON-NLS-1$
    json.put("aclUrl", trsDesc.getAclUrl()); //$NON-NLS-1$
    json.put("dataSourceLabel", trsDesc.getLabel()); //$NON-NLS-1$

    // Maps the stored auth type to the client's constant; a missing or unrecognised authType
    // leaves the "authType" key out of the JSON entirely.
    Map<String, String> authProps = trsDesc.getAuthProperties();
    String authType = authProps.get("authType");//$NON-NLS-1$
    if ("jsa-sso".equals(authType)) { //$NON-NLS-1$
      json.put("authType", "JSA_SSO"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    else if ("jts-preconfigured".equals(authType)) { //$NON-NLS-1$
      json.put("authType", "JTS_PRECONFIGURED"); //$NON-NLS-1$ //$NON-NLS-2$
      // The proxy warning is only checked for the preconfigured type; a rewrite pattern on any
      // other auth type is not reported.
      if (authProps.get("rewrite-pattern") != null) {
        json.put("deprecatedProxyWarning",
          Messages.getClientString("DataSourceUtil.deprecatedProxyWarning", request)); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
    else if ("oauth10a".equals(authType)) { //$NON-NLS-1$
      json.put("authType", "OAUTH"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    else if ("noauth".equals(authType)) { //$NON-NLS-1$
      json.put("authType", "NO_AUTH"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    // OAuth fields are copied only when present, so the client must treat each as optional; the
    // secret, when set, is replaced by a fixed mask so it never leaves the server.
    if ("oauth10a".equals(authType)) { //$NON-NLS-1$
      if (authProps.containsKey("oAuth.consumerKey")) { //$NON-NLS-1$
        json.put("oauthConsumerKey", authProps.get("oAuth.consumerKey")); //$NON-NLS-1$ //$NON-NLS-2$
      }
      if (authProps.containsKey("oAuth.consumerSecret")) { //$NON-NLS-1$
        // don't send the secret to the client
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
    json.put("refreshRate", trsDesc.getRefreshRate());//$NON-NLS-1$
    json.put("baseThreads", trsDesc.getMaxThreadsBase());//$NON-NLS-1$
    json.put("changelogThreads", trsDesc.getMaxThreadsChangeLog());//$NON-NLS-1$
    json.put("continueAfterSkipped", trsDesc.continueWithUpdate());//$NON-NLS-1$
    json.put("isPaused", trsStateFromStore == null ? false //$NON-NLS-1$
      : trsStateFromStore.isPaused());

    // Decides whether a requested reindex or remove is still pending by comparing it with the
    // latest operation in the stored state, matched by unique id.
    IOperation requestedOp = trsDesc.getRequestedOperation();
    IOperationStatus latestOp = trsStateFromStore == null ? null
      : trsStateFromStore.getLatestOperation();

    if (requestedOp != null) {
      final IOperation.OpType type = requestedOp.getType();
      final Long schedule = requestedOp.getScheduledTime();

      // Unscheduled request: in progress when nothing has run yet, a different operation ran last,
      // or the same one is scheduled or in progress. Example: latest op has the same id but any
      // other status, so neither flag is set. Scheduled request: shown as scheduled only while the
      // same op is not yet past SCHEDULED.
      if (type == IOperation.OpType.REINDEX) {
        if (schedule == null
          && (latestOp == null
            || !latestOp.getUniqueId().equals(requestedOp.getUniqueId())
            || latestOp.getStatus() == IOperationStatus.OpStatus.SCHEDULED
            || latestOp.getStatus() == IOperationStatus.OpStatus.IN_PROGRESS)) {
          json.put("reindexInProgress", true);//$NON-NLS-1$
        }
        else if (schedule != null
          && (latestOp == null
            || !latestOp.getUniqueId().equals(requestedOp.getUniqueId())
            || latestOp.getStatus() == IOperationStatus.OpStatus.SCHEDULED)) {
          json.put("reindexScheduled", schedule);//$NON-NLS-1$
        }
      }
      else if (type == IOperation.OpType.REMOVE) {
        if (schedule == null
          && (latestOp == null
            || !latestOp.getUniqueId().equals(requestedOp.getUniqueId())
            || latestOp.getStatus() == IOperationStatus.OpStatus.SCHEDULED
            || latestOp.getStatus() == IOperationStatus.OpStatus.IN_PROGRESS)) {
          json.put("removeInProgress", true);//$NON-NLS-1$
        }
        else if (schedule != null
          && (latestOp == null
            || !latestOp.getUniqueId().equals(requestedOp.getUniqueId())
            || latestOp.getStatus() == IOperationStatus.OpStatus.SCHEDULED)) {
          json.put("removeScheduled", schedule);//$NON-NLS-1$
        }
      }
    }

    // Nodes are listed in NodeUtil's sorted id order; the ids come from the same map, so each
    // lookup finds its node.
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

    // The minimum refresh rate falls back to 60 both when no file configuration is registered and
    // when the property is absent from it.
    FileConfiguration fileConfig = (FileConfiguration) sc
      .getAttribute("lqe.fileconfig");
    Long minRefreshRate;

    if (fileConfig == null) {
      minRefreshRate = 60L;
    }
    else {
      minRefreshRate = fileConfig.getLong("lqe.minimum.trs.refresh.rate", 60L);
    }

    json.put("minRefreshRate", minRefreshRate); //$NON-NLS-1$

    return json;
  }

  /**
   * Returns the backup metric with the greatest endTime among the entries fetched with nodeId "%".
   * Example: end times 100, 300, 200 return the 300 entry. Ties keep the first seen because the
   * test is strict. With no entries, or none after time 0, an empty object is returned.
   */
  public static final JSONObject getLatestBackupMetrics(IHealthMetricsKV metricskv) {
    LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
    params.put("nodeId", "%"); //$NON-NLS-1$ //$NON-NLS-2$

    LinkedHashMap<String, Object> backupMetrics = metricskv.getMetrics(HealthMetricType.backup,
      params);

    long latest = 0;
    JSONObject latestJson = new JSONObject();
    for (String key : backupMetrics.keySet()) {
      JSONObject metricJson;
      try {
        metricJson = new JSONObject((String) backupMetrics.get(key));
        long time = (Long) metricJson.get("endTime"); //$NON-NLS-1$
        if (time > latest) {
          latest = time;
          latestJson = metricJson;
        }
      }
      catch (JSONException e) {
        logger.error(Messages.getServerString("Web.backupMetrics"), e); //$NON-NLS-1$

      }

    }

    return latestJson;
  }

  /**
   * Returns a data source's changelog metrics, filtered by URL and label, as parsed JSON objects
   * in the reverse of the order getMetrics returned them.
   */
  public static final JSONArray getRawChangeLogMetrics(String trsUrl, String trsLabel,
    IHealthMetricsKV metricskv) {
    JSONArray json = new JSONArray();
    LinkedHashMap<String, String> changeLogParams = new LinkedHashMap<String, String>();

    changeLogParams.put("datasource", trsUrl);//$NON-NLS-1$
    changeLogParams.put("datasource_label", trsLabel);//$NON-NLS-1$

    LinkedHashMap<String, Object> changeLogMetrics = metricskv
      .getMetrics(HealthMetricType.changelog, changeLogParams);

    List<Object> metricsList = new ArrayList<Object>(changeLogMetrics.values());

    // Reverses a copy, so the map from the metrics store is left untouched.
    Collections.reverse(metricsList);

    for (Object metric : metricsList) {
      try {
        json.add(new JSONObject((String) metric));

      }
      catch (JSONException e) {

        logger.error(Messages.getServerString("Web.changeLogMetrics"), e); //$NON-NLS-1$
      }
    }

    return json;
  }

  /**
   * Returns a json formatted list of the status of registered data sources
   * 
   * Maps each data source to its state on every node and indicates if the
   * action needs to be taken based on current state
   * 
   * [{label:..., url:..., nodes:[{nodeId:"node1",nodeName:..., status:... title
   * details},...]},{...}]
   * 
   * @throws JSONException
   * @throws IOException
   */
  public static final JSONArray getDataSourcesStatus(HttpServletRequest req,
    List<KeyValuePair> trsConfigKvps, List<KeyValuePair> trsStateKvps, Integer timezoneOffset)
      throws JSONException, IOException {
    ServletContext sc = req.getServletContext();
    IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc,
      StoreIdFactory.Config);
    IKeyValueStore<StateStoreId> lqeStateStore = SCUtil.lookupStoreByName(sc,
      StoreIdFactory.State);
    IKeyValueStore<StateErrorStoreId> lqeStateErrorStore = SCUtil.lookupStoreByName(sc,
      StoreIdFactory.StateError);

    Map<String, TrsConfig> trsConfigs = new HashMap<>(); // url->config
    //url->nodeid->state
    Map<String, Map<String, ITrsState>> trsStates = new HashMap<>(); 
    // Config entries are keyed by the URL parsed from the key; if two keys yield the same URL, the
    // later pair wins.
    for (KeyValuePair kvp : trsConfigKvps) {
      trsConfigs.put(TrsConfigKey.fromKey(kvp.key).getTrsUrl(), new TrsConfig(kvp.value));
    }

    logger.trace("Finished deserializing trs descriptions"); //$NON-NLS-1$

    Map<String, INode> nodes = NodeUtil.getNodesFromStorage(lqeConfigStore);

    logger.trace("Finished loading nodes from store"); //$NON-NLS-1$

    // States are grouped by URL, then node id. A state whose URL has no config is built but never
    // emitted, because the output loop walks config URLs only.
    for (KeyValuePair kvp : trsStateKvps) {
      TrsStateCoreKey stateKey = TrsStateCoreKey.fromKey(kvp.key);
      String trsUrl = stateKey.getTrsUrl();
      String nodeId = stateKey.getNodeId();
      if (!trsStates.containsKey(trsUrl)) {
        trsStates.put(trsUrl, new HashMap<String, ITrsState>());
      }
      trsStates.get(trsUrl).put(nodeId,
        new TrsState(nodeId, trsUrl, new TrsStateCore(kvp.value), lqeStateStore, lqeStateErrorStore));
    }

    logger.trace("Finished deserializing trs states"); //$NON-NLS-1$

    // Only URLs with a config appear in the result, whatever states exist.
    String[] trsUrls = trsConfigs.keySet().toArray(new String[trsConfigs.size()]);
    final String[] nodeIds = NodeUtil.getSortedNodeIds(nodes);

    // Orders data sources by label using case-sensitive String.compareTo; equal labels keep the
    // HashMap's arbitrary key order.
    Arrays.sort(trsUrls, new Comparator<String>() {
      @Override
      public int compare(String o1, String o2) {
        return trsConfigs.get(o1).getLabel().compareTo(trsConfigs.get(o2).getLabel());
      }
    });

    logger.trace("Finished sorting"); //$NON-NLS-1$

    JSONArray dsStatus = new JSONArray();
    INodeStatusProvider nsp = (INodeStatusProvider) sc.getAttribute(
      "lqe.nodeStatusProvider");

    for (String trsUrl : trsUrls) {
      TrsConfig trsConfig = trsConfigs.get(trsUrl);
      JSONObject dsJson = new JSONObject();

      dsJson.put("url", trsUrl); //$NON-NLS-1$
      dsJson.put("label", trsConfig.getLabel()); //$NON-NLS-1$

      JSONArray allStatusJson = new JSONArray();

      // curStates is null when no state was stored for this URL; every node then gets a null state
      // and the indexer status decides what that means.
      final Map<String, ITrsState> curStates = trsStates.get(trsUrl);
      // Every known node gets an entry for every data source, so the client receives a full
      // URL-by-node grid.
      for (String nodeId : nodeIds) {
        final ITrsState state = (curStates == null ? null : curStates.get(nodeId));
        // Context path and request locales are re-read for each node; they are the same for the
        // whole request.
        IDataSourceStatus status = getDataSourceStatus(nsp, nodeId, lqeConfigStore,
          trsConfig, state, req.getContextPath(), EnumerationUtils.toList(req.getLocales()),
          timezoneOffset);
        final JSONObject nodeStatus = DataSourceStatus.toJson(status);
        nodeStatus.put("nodeId", nodeId); //$NON-NLS-1$
        nodeStatus.put("nodeName", nodes.get(nodeId).getName()); //$NON-NLS-1$
        allStatusJson.add(nodeStatus);
      }
      dsJson.put("nodes", allStatusJson); //$NON-NLS-1$

      dsStatus.add(dsJson);

      logger.trace(new StringBuilder("Finished creating json for ").append(trsUrl).toString()); //$NON-NLS-1$
    }

    logger.trace("Finished creating json"); //$NON-NLS-1$

    return dsStatus;
  }

  /**
   * Precedence is offline, then backup, then compaction, then the indexer's status for this node.
   * So a dead node reports offline even while its stores show a backup running, and the indexer is
   * consulted only for a live node that is not backing up or compacting.
   */
  public static IDataSourceStatus getDataSourceStatus(INodeStatusProvider nsp, String nodeId,
    IKeyValueStore<ConfigStoreId> lqeConfigStore, TrsConfig trsConfig, ITrsState state, String rootUrl,
    List<Locale> locales, Integer timezoneOffset) throws IOException {
    final IDataSourceStatus status;

    if (!nsp.isAlive(nodeId)) {
      status = new OfflineNodeStatus(nsp.getLastHeartbeat(nodeId), locales, timezoneOffset);
    }
    else {
      if (BackupUtil.isBackupRunningOnNode(lqeConfigStore, nodeId)) {
        status = new BackupNodeStatus(locales);
      }
      else if (CompactionWebUtil.isCompactionRunningOnNode(lqeConfigStore, nodeId)) {
        status = new CompactionNodeStatus(locales);
      }
      else {
        // A TrsDescription is rebuilt from the config for the given node so the indexer status is
        // computed per node.
        status = IndexerUtil.getStatus(new TrsDescription(nodeId, trsConfig),
          state, true, rootUrl, locales, timezoneOffset, nodeId);
      }
    }
    return status;
  }

  /**
   * Succeeds by returning normally; the created TRS is discarded. The URL is trimmed and parsed
   * first, so a syntax error fails before any fetch. InvalidTRSException and FetchException pass
   * through unchanged.
   */
  public static void testDataSourceConnection(String dataSourceUrl, HttpClient httpClient,
    IHttpContextFactory httpContextFactory)
      throws IOException, InvalidTRSException, FetchException {
    TRSFactory trsFactory = new TRSFactory(httpClient);
    ITaskController taskController = new TaskController();
    // The advisor returns null retry parameters for every error.
    IRetryOnErrorAdvisor retryAdvisor = new IRetryOnErrorAdvisor() {
      @Override
      public IRetryParams getRetryParams(Throwable th) {
        return null;
      }
    };

    try {
      String url = dataSourceUrl.trim();
      new URL(url);
      trsFactory.create(url, httpContextFactory, taskController, retryAdvisor);
    }
    catch (TaskAbortedException e1) {
      throw new IOException(e1);
    }
    catch (InterruptedException e1) {
      throw new IOException(e1);
    }
    catch (MalformedURLException e) {
      throw new IOException(e);
    }
  }

  /**
   * Status shown for every data source on a node that is not alive; it always reports "warnings"
   * and asks for the node to be restarted or removed.
   */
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
      return "warnings";
    }

    @Override
    public String getTitle() {
      return Messages.getClientString("DataSourceUtil.nodeOffline", //$NON-NLS-1$
        Collections.enumeration(locales));
    }

    @Override
    public String getDetails() {
      // Details are empty unless the heartbeat, offset and at least one locale are known, because
      // formatting needs all three.
      if (lastHeartbeat == null || timezoneOffset == null || locales == null
        || locales.size() <= 0) {
        return "";
      }

      // The message is looked up with all request locales, but the date is formatted with the
      // first locale only.
      return MessageFormat.format(
        Messages.getClientString("DataSourceUtil.lastOnline",
          Collections.enumeration(locales)),
        DateUtil.getDisplayDateTime(lastHeartbeat.getTime(), locales.get(0), timezoneOffset));
    }

    @Override
    public List<String> getRequiredActions() {
      return Collections.singletonList("RESTART_REMOVE_NODE");
    }
  }

  /**
   * Status shown while a backup runs on the node; no action is required because the condition ends
   * on its own.
   */
  public static final class BackupNodeStatus implements IDataSourceStatus {
    private final List<Locale> locales;

    public BackupNodeStatus(List<Locale> locales) {
      this.locales = locales;
    }

    @Override
    public String getStatus() {
      return "backup";
    }

    @Override
    public String getTitle() {
      return Messages.getClientString("DataSourceUtil.nodeBackup", //$NON-NLS-1$
        Collections.enumeration(locales));
    }

    @Override
    public String getDetails() {
      return Messages.getClientString("DataSourceUtil.nodeBackupDetails", //$NON-NLS-1$
        Collections.enumeration(locales));
    }

    @Override
    public List<String> getRequiredActions() {
      return Collections.emptyList();
    }
  }

  /**
   * Status shown while compaction runs on the node; like the backup status it requires no action.
   */
  public static final class CompactionNodeStatus implements IDataSourceStatus {
    private final List<Locale> locales;

    public CompactionNodeStatus(List<Locale> locales) {
      this.locales = locales;
    }

    @Override
    public String getStatus() {
      return "compaction";
    }

    @Override
    public String getTitle() {
      return Messages.getClientString("DataSourceUtil.nodeCompaction", //$NON-NLS-1$
        Collections.enumeration(locales));
    }

    @Override
    public String getDetails() {
      return Messages.getClientString("DataSourceUtil.nodeCompactionDetails", //$NON-NLS-1$
        Collections.enumeration(locales));
    }

    @Override
    public List<String> getRequiredActions() {
      return Collections.emptyList();
    }
  }
}
