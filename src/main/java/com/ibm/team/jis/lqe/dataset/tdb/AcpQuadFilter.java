/*
 * Decides, quad by quad, whether the current user may see a TDB quad, given as a tuple of graph,
 * subject, predicate and object node ids. For each graph, accept finds an access control resource
 * as the object of a (g, g, accessControl, ?) quad, and the provider URL from a (g, g,
 * TrackedResourceSetProvider, ?) quad. A graph with no such resource is public. For any other
 * graph the decision comes from a per-filter map, then the user's shared AcpCache, then an HTTP
 * GET of the resource URI. Counters and timings go into the AcpQuadFilterMetrics returned by
 * getMetrics.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.tdb.nodetable.NodeTable;
import com.hp.hpl.jena.tdb.nodetable.NodeTupleTable;
import com.hp.hpl.jena.tdb.store.NodeId;
import com.ibm.team.jis.lqe.acp.AcpCache;
import com.ibm.team.jis.lqe.acp.AcpCacheEntry;
import com.ibm.team.jis.lqe.acp.AcpCacheManager;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpErrorHandler;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;
import com.ibm.team.jis.lqe.util.BasicAuthPrincipal;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.ExceptionUtils;

import java.security.Principal;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.jena.atlas.iterator.Filter;
import org.apache.jena.atlas.lib.Tuple;
import org.apache.jena.atlas.web.ContentType;

/**
 * Performs ACL filtering according to the current user in scope.
 * 
 * 
 */
@SuppressWarnings("nls")
public class AcpQuadFilter implements Filter<Tuple<NodeId>> {

  private static Log _log = LogFactory.getLog(AcpQuadFilter.class);

  /**
   * True when the config flag is set, when either vocabulary node was never stored in the node
   * table (so no quad can name it), or when the user is the anonymous user; protected graphs are
   * then not checked.
   */
  private final boolean ignoreAccessControl;
  /**
   * Collects each ACP id that missed the per-filter decision map.
   */
  private final Set<NodeId> uniqueAcps = new HashSet<NodeId>();

  /**
   * Graph id to ACP id; a null value is stored too and means the graph is public, which
   * containsKey tells apart from "not looked up yet".
   */
  private final Map<NodeId, NodeId> graphAcpCache = new HashMap<NodeId, NodeId>();
  /**
   * Graph id to provider URL; only found URIs are stored, so a graph without one is queried again
   * on every call.
   */
  private final Map<NodeId, String> graphTrsCache = new HashMap<NodeId, String>();
  /**
   * ACP id to decision for this filter; filled from the shared cache and after every fetch,
   * including failed ones stored as false, so one filter fetches an ACP at most once.
   */
  private final Map<NodeId, Boolean> acpL1Cache = new HashMap<NodeId, Boolean>();
  /**
   * Provider URLs whose protected quads are rejected without any ACP check.
   */
  private final Set<String> ignoreList;
  /**
   * Per-user cache from AcpCacheManager, keyed by ACP URI, holding the result and its expiry.
   */
  private final AcpCache acpL2Cache;

  private final AcpQuadFilterMetrics metrics = new AcpQuadFilterMetrics();
  private final Configuration config;
  private final IHttpContextFactory httpContextFactory;
  private final NodeTupleTable nodeTupleTable;
  private final NodeTable nodeTable;
  private final Principal currentUser;
  private final HttpClient userHttpClient;
  private final NodeId trsProviderNodeId;
  private final NodeId accessControlNodeId;

  private static final Node OSLC_ACC_ACCESS_CONTROL = ResourceFactory.createProperty(
      "http://galbenia.net/ns/acp#accessControl").asNode();
  private static final Node OSLC_TRS_PROVIDER = ResourceFactory.createProperty(
      "http://galbenia.net/ns/trs#TrackedResourceSetProvider").asNode();
  /**
   * The whole response body must equal one of these exactly, so "TRUE" or "true\n" denies access.
   */
  private static final Set<String> ACCESS_GRANTED_VALUES;
  static {
    ACCESS_GRANTED_VALUES = new HashSet<String>();
    ACCESS_GRANTED_VALUES.add("true");
    ACCESS_GRANTED_VALUES.add("1");
  }

  public AcpQuadFilter(NodeTupleTable nodeTupleTable, Principal currentUser,
      Configuration config, IHttpContextFactory httpContextFactory, Set<String> ignoreList) {
    if (currentUser == null) {
      throw new IllegalArgumentException("currentUser must not be null");
    }
    this.config = config;
    this.httpContextFactory = httpContextFactory;
    this.acpL2Cache = AcpCacheManager.getUserAcpCache(config, currentUser);
    this.nodeTupleTable = nodeTupleTable;
    this.nodeTable = nodeTupleTable.getNodeTable();
    this.currentUser = currentUser;
    this.userHttpClient = HttpClientManager.getUserHttpClient(currentUser);
    this.ignoreList = (ignoreList == null) ? new HashSet<String>() : ignoreList;

    if (_log.isDebugEnabled()) {
      _log.debug(MessageFormat.format("currentUserUri={0}", currentUser.getName()));
    }

    // getNodeIdForNode yields NodeDoesNotExist for a node never written to the store, which the
    // next statement tests for.
    this.trsProviderNodeId = nodeTable.getNodeIdForNode(OSLC_TRS_PROVIDER);
    this.accessControlNodeId = nodeTable.getNodeIdForNode(OSLC_ACC_ACCESS_CONTROL);
    this.ignoreAccessControl = config.getBoolean("lqe.quadFilter.ignoreAccessControl", false)
        || NodeId.NodeDoesNotExist.equals(this.trsProviderNodeId) ||
        NodeId.NodeDoesNotExist.equals(this.accessControlNodeId) ||
        currentUser.equals(Constants.ANON_USER);
    // Unlike ignoreAccessControl this ignores the missing-vocabulary cases, so metrics can report
    // the filter enabled while every quad is counted as ignored.
    this.metrics.acpFilterEnabled = !config.getBoolean("lqe.quadFilter.ignoreAccessControl", false)
        && !currentUser.equals(Constants.ANON_USER);
  }

  /**
   * Throws IllegalStateException for a null tuple or one whose size is not 4; the timer is stopped
   * in finally even then. The hidden check runs first, so provider quads are rejected even when
   * access control is ignored.
   */
  @Override
  public boolean accept(Tuple<NodeId> item) {
    boolean accepted = false;
    getMetrics().acpFilterStats.start();
    try {
      if (!isValidItem(item)) {
        throw new IllegalStateException("Not a valid quad: " + item);
      }
      getMetrics().quadsTotal++;
      if (isHidden(item)) {
        getMetrics().quadsHidden++;
        accepted = false;
      } else if (this.ignoreAccessControl) {
        getMetrics().quadsIgnored++;
        accepted = true;
      } else {
        // Index 0 of the tuple is the graph.
        NodeId g = item.get(0);
        NodeId acpNodeId = getGraphACP(g);
        if (acpNodeId == null) {
          getMetrics().quadsPublic++;
          accepted = true;
        } else {
          // only check trsProvider if this is not a public resource
          String trsUrl = getGraphTRS(g);
          // A protected graph whose provider is on the ignore list is rejected without fetching
          // its ACP.
          if (isFromIgnoredTrs(trsUrl)) {
            accepted = false;
          } else {
            // this is a protected resource!
            // if null, we've already determined it was public (can't rule out that the graph can
            // have public resources and acp resources in the same graph, however unlikely)
            accepted = isAuthorized(acpNodeId, trsUrl);
          }
        }
      }
      if (accepted) {
        getMetrics().quadsAccepted++;
      } else {
        getMetrics().quadsRejected++;
      }
      return accepted;
    } finally {
      getMetrics().acpFilterStats.stop();
    }
  }

  /**
   * Checks the per-filter map, then the shared cache, then fetches. A shared-cache hit is copied
   * into the per-filter map here, while a fetch fills it in handleCacheMiss.
   */
  private boolean isAuthorized(NodeId acpNodeId, String trsUrl) {
    boolean accepted = false;
    if (acpL1Cache.containsKey(acpNodeId)) {
      accepted = acpL1Cache.get(acpNodeId);
      getMetrics().acpL1CacheHits++;
    } else {
      getMetrics().acpL1CacheMisses++;
      uniqueAcps.add(acpNodeId);
      getMetrics().acpCount++;

      // look up acpL2Cache
      Node acpNode = nodeTable.getNodeForNodeId(acpNodeId);

      AcpCacheEntry acpCacheEntry = this.acpL2Cache == null ? null
          : this.acpL2Cache.get(acpNode.getURI());
      if (acpCacheEntry != null) {
        getMetrics().acpL2CacheHits++;
        accepted = acpCacheEntry.authorized;
        acpL1Cache.put(acpNodeId, new Boolean(acpCacheEntry.authorized));
      } else {
        getMetrics().acpL2CacheMisses++;

        // not found, fetch

        accepted = handleCacheMiss(acpNode, trsUrl);
      }
    }
    return accepted;
  }

  /**
   * Fetches one ACP and caches the outcome in both caches. A wrong content type is only recorded;
   * the body is still read. A 401 throws AuthorizationRequiredException, which the catch block
   * caches as a denial with its error id before rethrowing to the caller. Other statuses go to
   * HttpErrorHandler; if it throws, the error id is cached with the expiration read from that
   * response.
   */
  private boolean handleCacheMiss(Node acpNode, String trsUrl) {
    boolean accepted = false;
    String acpUrl = acpNode.getURI();
    AcpFetchMetrics acpFetchMetrics = new AcpFetchMetrics();
    long expirationMS = 0;
    HttpResponse acpResp = null;
    try {
      acpResp = fetchACP(acpUrl, trsUrl, acpFetchMetrics);
      acpFetchMetrics.httpStatusCode = acpResp.getStatusLine().getStatusCode();
      if (acpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        HttpEntity entity = acpResp.getEntity();
        Header contentTypeHeader = acpResp.getFirstHeader("Content-Type");
        ContentType contentType = contentTypeHeader == null ? null : ContentType.parse(contentTypeHeader.getValue());
        String ctype = contentType == null ? null : contentType.getContentType();
        String charset = contentType == null ? null : contentType.getCharset();
        if (!"text/plain".equals(ctype) || !"UTF-8".equalsIgnoreCase(charset)) {
          getMetrics().invalidContentTypeACPs.add(acpUrl);
        }

        // EntityUtils.toString reads the whole body as a string, matched against
        // ACCESS_GRANTED_VALUES.
        boolean acpValue = ACCESS_GRANTED_VALUES.contains(EntityUtils.toString(entity));
        expirationMS = AcpCache.getExpiration(acpResp);
        this.acpL2Cache.put(acpUrl, HttpStatus.SC_OK, acpValue, expirationMS);
        accepted = acpValue;
      } else if (acpResp.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
        throw new AuthorizationRequiredException(acpUrl);
      } else {
        expirationMS = AcpCache.getExpiration(acpResp);
        HttpErrorHandler.responseToException(acpResp, null);
      }
    } catch (Exception e) {
      accepted = false;
      getMetrics().fetchErrors++;
      acpFetchMetrics.errorName = e.getClass().getSimpleName();
      acpFetchMetrics.errorCode = ExceptionUtils.toErrorId(e);
      this.acpL2Cache.put(acpUrl, ExceptionUtils.toErrorId(e), accepted, expirationMS);

      // authorization failures are passed on to the caller
      if (e instanceof AuthorizationRequiredException) {
        throw (AuthorizationRequiredException) e;
      }
      _log.warn(MessageFormat.format("Error fetching ACP: {0}",
          acpNode.getURI()), e);
    } finally {
      // Converts the recorded times by dividing by 1,000,000, so a span of 250,000,000 gives 250
      // ms; if fetchACP failed before timing began, both values are 0 and so is the result.
      acpFetchMetrics.httpFetchTimeMS = (acpFetchMetrics.httpFetchEnd - acpFetchMetrics.httpFetchStart) / 1000000;
      getMetrics().acpFetchMetrics.put(acpUrl, acpFetchMetrics);
      // Runs on success, failure and rethrow alike, so the same ACP is never fetched twice by this
      // filter.
      acpL1Cache.put(nodeTable.getNodeIdForNode(acpNode), accepted);

      // dispose of connection, if necessary
      try {
        if (acpResp != null) {
          // Consuming the entity releases the pooled connection even when the body was not read.
          EntityUtils.consume(acpResp.getEntity());
        }
      } catch (Exception ignore) {
      }
    }
    return accepted;
  }

  /**
   * The context comes from the factory for the graph's provider URL and user; a null context, as
   * for a graph with no provider, becomes an exception that handleCacheMiss caches as a denial.
   * Timeouts are configured in seconds and multiplied by 1000, so 30 gives 30000 ms.
   */
  private HttpResponse fetchACP(String acpUrl, String trsUrl, AcpFetchMetrics acpFetchMetrics) throws Exception {

    acpFetchMetrics.acpUrl = acpUrl;
    // Need to properly set up context prior to HTTP get
    HttpContext context = httpContextFactory.createContext(trsUrl, currentUser);
    if (context == null) {
      throw new Exception(MessageFormat.format("Can not determine TRS provider for uri, {0}",
          acpUrl));
    }
    HttpGet get = new HttpGet(acpUrl);
    if (currentUser instanceof BasicAuthPrincipal) {
      get.addHeader("Authorization", ((BasicAuthPrincipal) currentUser).getAuthHeaderValue());
    }
    get.setHeader("Accept", "text/plain");
    if (config != null) {
      HttpConnectionParams.setConnectionTimeout(get.getParams(),
          config.getInt("lqe.http.acpConnectionTimeoutSeconds") * 1000);
      HttpConnectionParams.setSoTimeout(get.getParams(), config.getInt("lqe.http.acpSocketTimeoutSeconds") * 1000);
    }

    // Start and end times are recorded in finally, so a failed execute still has a duration.
    acpFetchMetrics.httpFetchStart = getMetrics().fetchStats.start();
    HttpResponse acpResp = null;
    try {
      acpResp = userHttpClient.execute(get, context);
    } catch (Exception e) { // NOSONAR
      throw e;
    } finally {
      acpFetchMetrics.httpFetchEnd = getMetrics().fetchStats.stop();
    }
    return acpResp;
  }

  /**
   * Uses the first matching quad only; if a graph names several ACPs, which one is used depends on
   * index order.
   */
  private NodeId getGraphACP(NodeId g) {
    if (graphAcpCache.containsKey(g)) {
      return graphAcpCache.get(g);
    }
    NodeId graphACP = null;
    Iterator<Tuple<NodeId>> acpQuads = nodeTupleTable.find(new NodeId[] {
        g,
        g,
        accessControlNodeId,
        NodeId.NodeIdAny
    });
    if (acpQuads.hasNext()) {
      graphACP = acpQuads.next().get(3);
    }
    graphAcpCache.put(g, graphACP);
    return graphACP;
  }

  /**
   * Index 2 is the predicate; quads stating the provider itself are hidden from all users.
   */
  private boolean isHidden(Tuple<NodeId> item) {
    return item.get(2).equals(this.trsProviderNodeId);
  }

  private boolean isValidItem(Tuple<NodeId> item) {
    return (item != null) && (item.size() == 4);
  }

  /**
   * Returns null when no provider quad exists or its object is not a URI; only URIs are cached.
   */
  private String getGraphTRS(NodeId g) {
    if (graphTrsCache.containsKey(g)) {
      return graphTrsCache.get(g);
    }
    String graphTRS = null;
    Iterator<Tuple<NodeId>> trsQuads = nodeTupleTable.find(
        new NodeId[] {
            g,
            g,
            this.trsProviderNodeId,
            NodeId.NodeIdAny
        });
    if (trsQuads.hasNext()) {
      Node trsNode = nodeTable.getNodeForNodeId(trsQuads.next().get(3));
      if (trsNode != null && trsNode.isURI()) {
        graphTRS = trsNode.getURI();
        graphTrsCache.put(g, graphTRS);
      }
    }
    return graphTRS;
  }

  /**
   * A null URL is never treated as ignored.
   */
  private boolean isFromIgnoredTrs(String trsUrl) {
    return trsUrl != null && this.ignoreList.contains(trsUrl);
  }

  public AcpQuadFilterMetrics getMetrics() {
    return this.metrics;
  }
}
