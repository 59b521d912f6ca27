/*
 * Decides for each TDB quad, given as node IDs, whether the current user may see it. Quads whose
 * predicate is the TRS-provider or eTag property are hidden when internal-property filtering is
 * on. Otherwise the quad's graph is checked for an access-control resource: graphs without one are
 * public. Graphs with one are authorized through a per-filter map, then a per-user shared cache,
 * and last an HTTP GET of the resource whose plain-text body grants access. Graph lookups,
 * decisions and metrics are kept in fields of the instance and build up for its whole life.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.tdb.nodetable.NodeTable;
import com.hp.hpl.jena.tdb.nodetable.NodeTupleTable;
import com.hp.hpl.jena.tdb.store.NodeId;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.dataset.tdb.AcpFetchMetrics;
import com.ibm.team.integration.lqe.lib.dataset.tdb.AuthorizationRequiredException;
import com.ibm.team.integration.lqe.lib.dataset.tdb.QuadFilterMetrics;
import com.ibm.team.integration.lqe.lib.dataset.util.DatasetConstants;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpErrorHandler;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.utils.error.IErrorIdProvider;
import com.ibm.team.jis.lqe.acp.AcpCache;
import com.ibm.team.jis.lqe.acp.AcpCacheEntry;
import com.ibm.team.jis.lqe.acp.AcpCacheManager;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.BasicAuthPrincipal;
import com.ibm.team.jis.lqe.util.Constants;

import java.security.Principal;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.jena.atlas.iterator.Filter;
import org.apache.jena.atlas.lib.Tuple;
import org.apache.jena.atlas.web.ContentType;

public class AcpQuadFilter implements Filter<Tuple<NodeId>> {
    private static Log _log = LogFactory.getLog(AcpQuadFilter.class);

    private final IQueryConfig queryConfig;
    private final boolean ignoreAccessControl;
    private final Set<NodeId> uniqueAcps = new HashSet<NodeId>();
    /**
     * Holds null for graphs found to have no access-control resource. That way containsKey tells
     * "looked up, none" apart from "never looked up".
     */
    private final Map<NodeId, NodeId> graphAcpCache = new HashMap<NodeId, NodeId>();
    /**
     * Holds only non-null TRS URIs. A graph without a URI-valued provider is looked up again each
     * time it is asked for.
     */
    private final Map<NodeId, String> graphTrsCache = new HashMap<NodeId, String>();
    /**
     * The per-filter decision for each access-control node ID. It is checked before the shared
     * per-user cache.
     */
    private final Map<NodeId, Boolean> acpL1Cache = new HashMap<NodeId, Boolean>();
    private final Set<String> ignoreList;
    /**
     * A per-user cache keyed by the access-control URI string, with separate lifetimes for good
     * and error results. It is shared beyond this filter.
     */
    private final AcpCache acpL2Cache;
    private final QuadFilterMetrics metrics = new QuadFilterMetrics();
    private final Map<String, IHttpContextFactory> httpContextFactoryMap;

    private final NodeTupleTable nodeTupleTable;
    private final NodeTable nodeTable;
    private final Principal currentUser;
    private final HttpClient userHttpClient;
    private final NodeId trsProviderNodeId;
    private final NodeId eTagNodeId;
    private final NodeId accessControlNodeId;
    private final IErrorIdProvider errorHelper;
    private final boolean filterInternalProperties;

    private final static Node OSLC_ACC_ACCESS_CONTROL = ResourceFactory
        .createProperty("http://galbenia.net/ns/acp#accessControl").asNode();
    private final static Node OSLC_TRS_PROVIDER = ResourceFactory
        .createProperty("http://galbenia.net/ns/trs#TrackedResourceSetProvider").asNode();

    /**
     * The body must match one of these exactly and case-sensitively. "True", or "true" followed by
     * a newline, is treated as a denial.
     */
    private final static Set<String> ACCESS_GRANTED_VALUES = new HashSet<String>();

    static {
        ACCESS_GRANTED_VALUES.add("true");
        ACCESS_GRANTED_VALUES.add("1");
    }

    public AcpQuadFilter(NodeTupleTable nodeTupleTable,
        Principal currentUser,
        IQueryConfig queryConfig,
        Map<String, IHttpContextFactory> httpContextFactoryMap,
        Set<String> ignoreList,
        IErrorIdProvider errorHelper,
        boolean filterInternalProperties) {

        // The check comes first because the cache, the HTTP client and the debug log all use the
        // principal.
        if (currentUser == null) {
            throw new IllegalArgumentException("currentUser must not be null");
        }

        this.queryConfig = queryConfig;
        this.httpContextFactoryMap = httpContextFactoryMap;
        // Both lifetimes are cast to Long, so the config must hold Long values under these keys.
        this.acpL2Cache = AcpCacheManager.getUserAcpCache(
            (Long) queryConfig.get(IQueryConfig.LQE_ACP_L2_CACHE_TTL),
            (Long) queryConfig.get(IQueryConfig.LQE_ACP_L2_CACHE_ERROR_TTL),
            currentUser);
        this.nodeTupleTable = nodeTupleTable;
        this.nodeTable = nodeTupleTable.getNodeTable();
        this.currentUser = currentUser;
        this.userHttpClient = HttpClientManager.getUserHttpClient(currentUser);
        // A null ignore list becomes an empty set, so isFromIgnoredTrs only has to handle a null
        // URL.
        this.ignoreList = ignoreList == null ? new HashSet<String>() : ignoreList;
        this.errorHelper = errorHelper;

        if (_log.isDebugEnabled()) {
            _log.debug(MessageFormat.format("currentUserUri={0}", currentUser.getName()));
        }

        // Lookup quad filter-d property URIs as NodeIds
        this.trsProviderNodeId = nodeTable.getNodeIdForNode(OSLC_TRS_PROVIDER);
        // getNodeIdForNode returns NodeId.NodeDoesNotExist for a node absent from the table, and
        // the next statement tests for that.
        this.eTagNodeId = nodeTable.getNodeIdForNode(NodeFactory.createURI(
            DatasetConstants.TRS_ETAG_PROPERTY.toString()));
        this.accessControlNodeId = nodeTable.getNodeIdForNode(OSLC_ACC_ACCESS_CONTROL);

        // Access control is skipped if the config flag is set, if either property node is absent
        // from the store (no quad can then name it), or if the user is the anonymous user. A null
        // flag value would throw on unboxing.
        this.ignoreAccessControl =
            (Boolean) queryConfig.get(IQueryConfig.LQE_IGNORE_ACCESS_CONTROL) ||
                NodeId.NodeDoesNotExist.equals(trsProviderNodeId) ||
                NodeId.NodeDoesNotExist.equals(accessControlNodeId) ||
                currentUser.equals(Constants.ANON_USER);

        // for the metrics info
        this.metrics.acpFilterEnabled = !((Boolean) queryConfig
            .get(IQueryConfig.LQE_IGNORE_ACCESS_CONTROL)) && !(currentUser
                .equals(Constants.ANON_USER));

        this.filterInternalProperties = filterInternalProperties;
    }

    /**
     * Called for each quad
     */
    @Override
    public boolean accept(Tuple<NodeId> item) {
        boolean accepted = false;
        // The timer is stopped in the finally block, so time spent in quads that throw, including
        // AuthorizationRequiredException, is still recorded.
        getMetrics().filterStats.start();
        try {
            // A quad is read as graph, subject, predicate, object. Index 0 is the graph and index
            // 2 is the predicate.
            if (!isValidItem(item)) {
                throw new IllegalStateException("Not a valid quad: " + item);
            }
            getMetrics().quadsTotal++;

            // Hidden properties are tested before the ignore flag, so they stay hidden even when
            // access control is off.
            if (isHidden(item)) {
                getMetrics().quadsHidden++;
                accepted = false;
            } else if (ignoreAccessControl) {
                getMetrics().quadsIgnored++;
                accepted = true;
            } else {
                NodeId g = item.get(0);
                NodeId acpNodeId = getGraphACP(g);
                if (acpNodeId != null) {
                    String trsUrl = getGraphTRS(g);
                    // Quads from a TRS on the user's ignore list are rejected without any cache
                    // lookup or fetch. They are counted only as rejected.
                    if (isFromIgnoredTrs(trsUrl)) {
                        accepted = false;
                    } else {
                        accepted = isAuthorized(acpNodeId, trsUrl);
                    }
                } else {
                    // For example, a graph with no access-control quad gets null from getGraphACP
                    // and every quad in it is accepted.
                    getMetrics().quadsPublic++;
                    // does not have acp -> not access-controlled
                    accepted = true;
                }
            }

            if (accepted) {
                getMetrics().quadsAccepted++;
            } else {
                getMetrics().quadsRejected++;
            }
            return accepted;
        } finally {
            getMetrics().filterStats.stop();
        }
    }

    /**
     * The lookup goes in three steps: the per-filter map, the per-user cache, then an HTTP fetch.
     * Only the shared-cache hit writes to the per-filter map here; the fetch path writes it in
     * handleCacheMiss's finally block.
     */
    private boolean isAuthorized(NodeId acpNodeId, String trsUrl) {
        boolean accepted = false;
        if (acpL1Cache.containsKey(acpNodeId)) { // L1 Cache hit
            accepted = acpL1Cache.get(acpNodeId);
            getMetrics().acpL1CacheHits++;
        } else { // L1 Cache miss
            getMetrics().acpL1CacheMisses++;

            // Convert to a Node
            this.uniqueAcps.add(acpNodeId);
            getMetrics().acpCount++;
            // The node is needed because the shared cache and the fetch use the URI string, not
            // the node ID.
            Node acpNode = nodeTable.getNodeForNodeId(acpNodeId);

            // Check L2 Cache
            AcpCacheEntry acpCacheEntry = acpL2Cache == null ? null : acpL2Cache.get(acpNode
                .getURI());
            if (acpCacheEntry != null) { // L2 Cache hit
                getMetrics().acpL2CacheHits++;
                accepted = acpCacheEntry.authorized;
                // save result in L1 cache
                acpL1Cache.put(acpNodeId, new Boolean(acpCacheEntry.authorized));
            } else { // L2 Cache miss
                getMetrics().acpL2CacheMisses++;
                accepted = handleCacheMiss(acpNode, trsUrl);
            }
        }
        return accepted;
    }

    /**
     * Fetches the access-control resource and returns the decision. Any exception gives false and
     * is cached in the shared cache under its error id. A 401 is cached too, but then rethrown.
     * The per-filter map always receives the final decision.
     */
    private boolean handleCacheMiss(Node acpNode, String trsUrl) {
        boolean accepted = false;
        // Get URL String
        String acpUrl = acpNode.getURI();
        AcpFetchMetrics acpFetchMetrics = new AcpFetchMetrics();

        // Fetch ACP and check authorization
        HttpResponse acpResp = null;
        // Stays 0 if the request fails before a response arrives. The error entry is then cached
        // with expiration 0.
        long expirationMS = 0;
        try {
            acpResp = fetchACP(acpUrl, trsUrl, acpFetchMetrics);
            acpFetchMetrics.httpStatusCode = acpResp.getStatusLine().getStatusCode();
            if (acpResp.getStatusLine().getStatusCode() == 200) {

                HttpEntity entity = acpResp.getEntity();

                // TODO - Use new 'getContentType' method instead
                Header contentTypeHeader = acpResp.getFirstHeader("Content-Type");
                ContentType contentType = contentTypeHeader == null ? null : ContentType
                    .create(contentTypeHeader.getValue());
                String ctype = contentType == null ? null : contentType.getContentType();
                String charset = contentType == null ? null : contentType.getCharset();
                // A wrong content type or charset is only recorded in the metrics. The body is
                // still read and judged.
                if (!"text/plain".equals(ctype)
                    || !Consts.UTF_8.toString().equalsIgnoreCase(charset)) {
                    getMetrics().invalidContentTypeACPs.add(acpUrl);
                }

                // Get the body of the entity
                String acpValue = EntityUtils.toString(entity);
                // Whether the ACP is allowable or not depends on the body value.
                // The value here is case-sensitive.
                boolean acpValueAsBoolean = AcpQuadFilter.ACCESS_GRANTED_VALUES.contains(acpValue);
                expirationMS = AcpCache.getExpiration(acpResp);
                // Good results are stored with status 200. Error results in the catch block store
                // the error id in that position instead.
                acpL2Cache.put(acpUrl, 200, acpValueAsBoolean, expirationMS);
                accepted = acpValueAsBoolean;
            } else {
                // Throwing here sends the 401 through the catch block, so it is counted and cached
                // before being passed on.
                if (acpResp.getStatusLine().getStatusCode() == 401) {
                    throw new AuthorizationRequiredException(acpUrl);
                } else {
                    // The expiration is read before the error handler runs, so the cached error
                    // entry keeps the response's expiry.
                    expirationMS = AcpCache.getExpiration(acpResp);
                    HttpErrorHandler.responseToException(acpResp, null);
                }
            }
        } catch (Exception e) {
            accepted = false;
            getMetrics().acpFetchErrors++;
            acpFetchMetrics.errorName = e.getClass().getSimpleName();
            acpFetchMetrics.errorCode = errorHelper.toErrorId(e);
            // The error entry always records false, so later hits in the shared cache deny access
            // until it expires.
            acpL2Cache.put(acpUrl, errorHelper.toErrorId(e), accepted, expirationMS);
            if (e instanceof AuthorizationRequiredException) {
                // Passed on to the caller so that the user can be sent to the login
                throw (AuthorizationRequiredException) e;
            }
            _log.warn(MessageFormat.format(Messages.getServerString("AcpQuadFilter.err0"), acpNode
                .getURI()), e);
        } finally {
            // The difference is divided by 1,000,000. For example, a difference of 25,000,000 is
            // stored as 25.
            acpFetchMetrics.httpFetchTimeMS = (acpFetchMetrics.httpFetchEnd - acpFetchMetrics.httpFetchStart) /
                1000000L;
            getMetrics().acpFetchMetrics.put(acpUrl, acpFetchMetrics);
            // multiple uris may map to same id - hence accepted
            acpL1Cache.put(nodeTable.getNodeIdForNode(acpNode), accepted);
            try {
                if (acpResp != null) {
                    // Consuming the entity frees the response. A failure while consuming is
                    // ignored so it can't replace the result or the exception.
                    EntityUtils.consume(acpResp.getEntity());
                }
            } catch (Exception e1) {
            }
        }
        return accepted;
    }

    /**
     * The context factory is chosen by the graph's TRS URL. If no factory matches, or it yields no
     * context, an exception is thrown, and handleCacheMiss turns it into a cached denial.
     */
    private HttpResponse fetchACP(String acpUrl, String trsUrl,
            AcpFetchMetrics acpFetchMetrics) throws Exception {
        acpFetchMetrics.acpUrl = acpUrl;
        IHttpContextFactory httpContextFactory = httpContextFactoryMap.get(trsUrl);
        if (httpContextFactory == null) {
            throw new Exception(MessageFormat.format(
                        "Can not find an IHttpContextFactory for uri, {0}",
                        acpUrl));
        }
        HttpContext context = httpContextFactory.createContext(
            this.currentUser);
        if (context == null) {
            throw new Exception(MessageFormat.format(
                        "Can not determine TRS provider for uri, {0}",
                        acpUrl));
        }
        HttpGet get = new HttpGet(acpUrl);
        // An Authorization header is added only for basic-auth principals. Other principals rely
        // on the context created for the user.
        if (currentUser instanceof BasicAuthPrincipal) {
            get.addHeader("Authorization",
                ((BasicAuthPrincipal) currentUser).getAuthHeaderValue());
        }
        get.setHeader("Accept", "text/plain");
        // The config timeouts are in seconds and HttpConnectionParams takes milliseconds. For
        // example, 30 becomes 30000.
        HttpConnectionParams.setConnectionTimeout(get.getParams(),
            (Integer) queryConfig
                .get(IQueryConfig.LQE_ACP_CONNECTION_TIMEOUT) * 1000);
        HttpConnectionParams.setSoTimeout(get.getParams(),
            (Integer) queryConfig
                .get(IQueryConfig.LQE_ACP_SOCKET_TIMEOUT) * 1000);

        acpFetchMetrics.httpFetchStart = getMetrics().acpFetchStats.start();
        HttpResponse acpResp = null;
        try {
            // The end time is recorded in finally, so a failed request still gets a fetch
            // duration.
            acpResp = userHttpClient.execute(get, context);
        } catch (Exception e) {
            throw e;
        } finally {
            acpFetchMetrics.httpFetchEnd = getMetrics().acpFetchStats.stop();
        }
        return acpResp;
    }

    /**
     * Finds quads in graph g with subject g and predicate accessControl, and uses the object of
     * the first match. Any further matches are not used.
     */
    private NodeId getGraphACP(NodeId g) {

        if (graphAcpCache.containsKey(g)) {
            return graphAcpCache.get(g);
        }

        NodeId graphACP = null;
        // Lookup acc:accessControl property for the graph, if it exists.
        Iterator<Tuple<NodeId>> acpQuads = nodeTupleTable.find(new NodeId[] {
                g, g, accessControlNodeId, NodeId.NodeIdAny });
        if (acpQuads.hasNext()) {
            graphACP = acpQuads.next().get(3);
        }
        graphAcpCache.put(g, graphACP);
        return graphACP;
    }

    /**
     * Matches only the predicate position, and only when filterInternalProperties was set at
     * construction.
     */
    private boolean isHidden(Tuple<NodeId> item) {
        if (this.filterInternalProperties) {
            // TRS provider property
            if (item.get(2).equals(this.trsProviderNodeId)) {
                return true;
            }

            // eTag property
            if (item.get(2).equals(this.eTagNodeId)) {
                return true;
            }
        }

        return false;
    }

    private boolean isValidItem(Tuple<NodeId> item) {
        // Quads are expected as exactly four node IDs. Null or any other size counts as invalid,
        // and accept throws.
        if (item == null || item.size() != 4) {
            return false;
        }
        return true;
    }

    /**
     * Finds quads in graph g with subject g and the TRS-provider predicate, and uses the first
     * object. It returns null when there is none or the object is not a URI.
     */
    private String getGraphTRS(NodeId g) {

        // check cache
        if (graphTrsCache.containsKey(g)) {
            return graphTrsCache.get(g);
        }

        String graphTRS = null;
        // Lookup trs provider URI for the graph, if it exists.
        Iterator<Tuple<NodeId>> trsQuads = nodeTupleTable.find(new NodeId[] {
                g, g, trsProviderNodeId, NodeId.NodeIdAny });
        if (trsQuads.hasNext()) {
            Node trsNode = nodeTable.getNodeForNodeId(trsQuads.next().get(3));
            if (trsNode != null && trsNode.isURI()) {
                graphTRS = trsNode.getURI();
                graphTrsCache.put(g, graphTRS);
            }
        }
        return graphTRS;
    }

    private boolean isFromIgnoredTrs(String trsUrl) {
        // A null URL, meaning no TRS was found for the graph, never counts as ignored.
        if (trsUrl != null && this.ignoreList.contains(trsUrl)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the same live object that accept keeps updating, so the counts cover every quad seen
     * so far.
     */
    public QuadFilterMetrics getMetrics() {
        return this.metrics;
    }
}
