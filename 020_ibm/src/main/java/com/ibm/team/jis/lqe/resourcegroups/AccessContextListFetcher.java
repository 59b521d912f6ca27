/*
 * Keeps a key-value cache of access-context resource groups in step with the ACLs published by the
 * registered data sources, and tells registered IAccessContextListener objects about each group
 * added, changed or removed. Two paths feed the cache. updateIndex runs on a fixed interval or is
 * forced by data source events, and fetches each data source's ACL over HTTP. graphUpdated,
 * graphPatched and graphDeleted apply an ACL model delivered as a named graph. Both paths turn the
 * RDF model into AccessContextRG objects with getGroupsFromAcl, diff them against the groups
 * acProvider already reports, then write, overwrite or delete cache entries before notifying
 * listeners; the periodic path needs createNewRunnable to have set the task controller first and
 * only works while the shared lock is held.
 */
package com.ibm.team.jis.lqe.resourcegroups;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.integration.lqe.lib.acsync.accesscontext.AccessContextList;
import com.ibm.team.integration.lqe.lib.acsync.accesscontext.CLM_Acc;
import com.ibm.team.integration.lqe.lib.acsync.accesscontext.SKOS;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetListener;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelPatch;
import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.httpclient.rdf.RDFModelResponseHandler;
import com.ibm.team.integration.lqe.lib.httpcontext.HttpContextConstants;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.indexer.IDataSourcesListener;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.CacheStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.resourcegroups.AccessContextRG;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroup;
import com.ibm.team.integration.lqe.lib.resourcegroups.ResourceGroupProviderException;
import com.ibm.team.integration.lqe.lib.utils.ILock;
import com.ibm.team.integration.lqe.lib.utils.error.IErrorIdProvider;
import com.ibm.team.integration.lqe.lib.utils.service.FixedIntervalService;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;
import com.ibm.team.jis.lqe.indexer.DataSources;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Acts in three roles: as the scheduled task (run), as a data source listener reacting to added,
 * updated and removed TRS descriptions, and as a dataset listener reacting to ACL graphs.
 */
public class AccessContextListFetcher extends FixedIntervalService  implements Runnable, IDataSourcesListener, IDatasetListener {

    private static final Log log = LogFactory.getLog(AccessContextListFetcher.class);


    /**
     * Key for navigating to stored timestamp
     */
    public static final String TIMESTAMP_KEY = StorageKeyFactory.createStorageKey("aclCacheTimestamp", new LinkedHashMap<>());
    /**
     * Key for navigating to stored update status
     */
    public static final String STATUS_KEY = StorageKeyFactory.createStorageKey("aclCacheStatus", new LinkedHashMap<>());

    private final DataSources dataSources;
    private final AccessContextRGProvider acProvider;
    /**
     * Holds the serialized group JSON under AccessContextRGKey strings, plus the refresh timestamp
     * entry under TIMESTAMP_KEY.
     */
    private final IKeyValueStore<CacheStoreId> kvCacheStore;
    private final IDispatcher<HealthMetric> metrics;
    private final HttpClient httpClient;
    /**
     * HTTP context factories are looked up by the data source's TRS URL when its ACL is fetched; a
     * missing entry means a plain BasicHttpContext is used.
     */
    private final Map<String, IHttpContextFactory> httpContextFactoryMap;
    private final IErrorIdProvider errorIdProvider;
    /**
     * Shared lock; updateIndex does nothing unless hasLock reports that this instance holds it.
     */
    private final ILock lock;

    /**
     * Refresh interval in milliseconds, read by needsRefresh; volatile so a value written by
     * setRefreshRate is seen by the thread running updateIndex.
     */
    private volatile long intervalMS;
    
    /**
     * Set by createNewRunnable. updateIndex throws IllegalStateException while it is null, and
     * calls checkpoint on it so a stopped task can abort part way through an update.
     */
    private ITaskController taskController;

    @Override
    public void run() {
        // Scheduled runs do not force an update; data source events call updateIndex(true)
        // instead.
        updateIndex(false);
    }

    /**
     * Guards listeners. Notification holds it across every callback, so registration from another
     * thread waits until a notification round ends.
     */
    private final Object listenersLock = new Object();
    private final Set<IAccessContextListener> listeners;

    public AccessContextListFetcher(DataSources dataSources, AccessContextRGProvider acProvider,
            IKeyValueStore<CacheStoreId> kvCacheStore, IDispatcher<HealthMetric> metrics, HttpClient httpClient,
            Map<String, IHttpContextFactory> httpContextFactoryMap, long refreshRateMinutes, ILock lock, IErrorIdProvider errorIdProvider) {
        // The base service schedules this task every refreshRateMinutes minutes; the same value is
        // also kept in milliseconds below for needsRefresh.
        super(AccessContextListFetcher.class.getSimpleName(), (int)refreshRateMinutes, TimeUnit.MINUTES);
        if (dataSources == null)
            throw new IllegalArgumentException("dataSources must not be null");
        if (acProvider == null)
            throw new IllegalArgumentException("acProvider must not be null");
        if (kvCacheStore == null)
            throw new IllegalArgumentException("kvCacheStore must not be null");
        if (metrics == null)
            throw new IllegalArgumentException("metrics must not be null");
        if (httpClient == null)
            throw new IllegalArgumentException("httpClient must not be null");
        if (lock == null)
            throw new IllegalArgumentException("lock must not be null");
        if (errorIdProvider == null)
            throw new IllegalArgumentException("errorIdProvider must not be null");

        this.listeners = new HashSet<>();

        this.dataSources = dataSources;
        this.acProvider = acProvider;
        this.kvCacheStore = kvCacheStore;
        this.metrics = metrics;
        this.httpClient = httpClient;
        // A null map becomes an empty one, so every factory lookup yields null and getACL falls
        // back to a default context.
        this.httpContextFactoryMap = (httpContextFactoryMap == null) ? new HashMap<String, IHttpContextFactory>() : httpContextFactoryMap ;
        this.lock = lock;
        this.errorIdProvider = errorIdProvider;

        // For example, 10 minutes gives 600000 ms.
        this.intervalMS = TimeUnit.MINUTES.toMillis(refreshRateMinutes);
    }

    @Override
    public synchronized final void start() {
        // Registering before super.start lets data source changes trigger forced updates as soon
        // as the schedule begins.
        dataSources.registerListener(this);
        super.start();
        log.debug("Initialized");
    }

    @Override
    protected final synchronized void stop() {
        // super.stop runs in finally, so the service still stops when unregistering throws.
        try {
            dataSources.unregisterListener(this);
        } finally {
            super.stop();
        }
    }

    /**
     * Listeners are kept in a set, so registering the same listener twice still notifies it only
     * once per change.
     */
    public void registerListener(IAccessContextListener listener)
    {
        if (listener == null)
            throw new IllegalArgumentException("listener must not be null");

        synchronized(listenersLock)
        {
            listeners.add(listener);
        }
    }
    public void unregisterListener(IDataSourcesListener listener)
    {
        if (listener == null)
            throw new IllegalArgumentException("listener must not be null");

        synchronized(listenersLock)
        {
            listeners.remove(listener);
        }
    }

    /**
     * Only the lock holder refreshes. It diffs freshly fetched groups against the cached ones,
     * adds, overwrites or deletes cache entries, notifies listeners, and finally publishes an
     * AclFetcherStatus health metric. Example: with cached {A, B, C} and fetched {A changed, B,
     * D}, it overwrites A, adds D, leaves B untouched, and deletes C if C's ACL URL was fetched in
     * this run.
     */
    public synchronized void updateIndex(boolean forceUpdate) {
        if (taskController == null) {
            throw new IllegalStateException();
        }
        try {
            // Without the lock nothing runs and no status metric is pushed.
            if (hasLock()) {
                final AclFetcherStatus status = new AclFetcherStatus(errorIdProvider);
                try {
                    status.setUpdateStartTime(System.currentTimeMillis());

                    // A forced call updates regardless of the stored timestamp.
                    if (needsRefresh() || forceUpdate) {
                        Map<String, IResourceGroup> existingGroups = acProvider.getResourceGroups(false);
                        // Checkpoints between steps let an aborted task stop before any further
                        // cache write.
                        taskController.checkpoint();
                        Map<String, IResourceGroup> updatedGroups = new HashMap<>();

                        // Keep a list of updated ACL URLs to remove all groups that are no longer in use
                        final Set<String> aclUrls = new HashSet<>();

                        for (final ITrsDescription trsDesc : dataSources.getTrsDescriptionsFromStorage().values()) {
                            taskController.checkpoint();
                            // Data sources without an ACL URL contribute neither groups nor a URL
                            // to aclUrls.
                            updatedGroups.putAll(getGroupsForDataSource(trsDesc, status, aclUrls));
                        }

                        taskController.checkpoint();

                        for (IResourceGroup updatedGroup : updatedGroups.values()) {
                            AccessContextRGKey key = new AccessContextRGKey(updatedGroup.getGroupId());

                            // Removing each matched id leaves in existingGroups only the groups
                            // absent from this fetch.
                            IResourceGroup existingGroup = existingGroups.remove(updatedGroup.getGroupId());

                            if (existingGroup == null) {
                                kvCacheStore.add(key.toString(), updatedGroup.toJSON().toString(false).getBytes());
                                notifyAdded(updatedGroup);
                            } else if (!existingGroup.equals(updatedGroup)) {
                                // Groups that compare equal to the cached copy are not rewritten
                                // and produce no notification.
                                kvCacheStore.forceSet(key.toString(), updatedGroup.toJSON().toString(false).getBytes());
                                notifyUpdated(updatedGroup);
                            }

                            taskController.checkpoint();
                        }

                        for (IResourceGroup remainingGroup : existingGroups.values()) {
                            // Only groups whose ACL was visited in this run are deleted; groups
                            // belonging to ACLs not fetched now stay cached.
                            if (aclUrls.contains(remainingGroup.getAclId())) {
                                AccessContextRGKey key = new AccessContextRGKey(remainingGroup.getGroupId());
                                this.kvCacheStore.forceDelete(key.toString());
                                notifyRemoved(remainingGroup);
                            }
                            taskController.checkpoint();
                        }

                        // The timestamp is refreshed only after the diff completes, so an update
                        // that throws leaves it unchanged.
                        updateTimestamp();
                    }
                } catch (final TaskAbortedException e) {
                    // Aborts and interrupts bypass the generic handler below, so they are not
                    // recorded as an update error, and reach the outer handler, which drops them.
                    throw e;
                } catch (final InterruptedException e) {
                    throw e;
                } catch (final Exception e) {
                    status.setUpdateError(e);
                } finally {
                    // If this checkpoint aborts, the end time and the metric below are skipped.
                    this.taskController.checkpoint();
                    status.setUpdateEndTime(System.currentTimeMillis());
                    // The status is published in its compact form; the detailed form goes only to
                    // the debug log.
                    final HealthMetric m = new HealthMetric(HealthMetricType.aclFetcherStatus, status.toString(false), 0L);
                    metrics.push(m);
                    if (log.isDebugEnabled())
                    {
                        log.debug(status.toString(true));
                    }
                }
            }
        } catch (final TaskAbortedException e) {
            // Update was aborted, nothing to report
        } catch (final InterruptedException e) {
            // Update was interrupted, nothing to report
        } catch (final Exception e) {
            // If we're shutting down, this error is not unexpected and would alarm the user
            // That's why the error message will only be displayed if we're not shutting down yet.
            if (!isStopping()) {
                log.error(Messages.getServerString("AccessContextListFetcher.errorUpdatingACLs"), e); //$NON-NLS-1$
            }
        }
    }

    /**
     * Updates the interval for the background process to refresh the ACL list.
     * 
     * @param repeatInterval
     * @param repeatUnit
     */
    public void setRefreshRate(int repeatInterval, TimeUnit repeatUnit) {
        // For example, setRefreshRate(30, TimeUnit.SECONDS) stores 30000 ms here and reschedules
        // the base service to every 30 seconds.
        this.intervalMS = repeatUnit.toMillis(repeatInterval);
        this.setInterval(repeatInterval, repeatUnit);
    }

    private boolean needsRefresh() throws KeyValueStoreException {
        // getTimestamp yields 0 when no refresh has been recorded yet, which makes this method
        // return true.
        long timestamp = getTimestamp().getTime();
        if (timestamp != 0 && (timestamp + this.intervalMS) <= System.currentTimeMillis()) {
            return false;
        }
        return true;
    }

    private void updateTimestamp() throws KeyValueStoreException {
        // Only the stored entry's timestamp is read back by getTimestamp; the one-byte value
        // itself carries nothing.
        kvCacheStore.forceSet(TIMESTAMP_KEY, new byte[1]);
    }

    private Timestamp getTimestamp() throws KeyValueStoreException {
        try {
            return kvCacheStore.get(TIMESTAMP_KEY).timestamp;
        } catch (KeyNotFoundException e) {
            // An absent key maps to the epoch, meaning no refresh has been recorded.
            return new Timestamp(0L);
        }
    }

    private boolean hasLock() throws IOException {
        return this.lock.hasLock();
    }

    /**
     * Records the ACL URL in aclUrls before fetching, so updateIndex treats that ACL as visited
     * even when the fetch yields no groups.
     */
    private Map<String, IResourceGroup> getGroupsForDataSource(ITrsDescription trsDesc, AclFetcherStatus status, Set<String> aclUrls) {

        if (trsDesc == null)
            throw new IllegalArgumentException("trsDesc must not be null");

        Map<String, IResourceGroup> groups = Collections.emptyMap();

        final String aclUrl = trsDesc.getAclUrl();

        if (aclUrl != null) {
            aclUrls.add(aclUrl);
            groups = getResourceGroupsFromACL(trsDesc, aclUrl, status);
        }

        return groups;
    }
    
    /**
     * Fetches the ACL of the given data source and returns the access contexts declared in it as resource groups,
     * keyed by their group IDs. The outcome is recorded in the given status.
     * 
     * @param trsDesc
     *            the description of the data source the ACL belongs to
     * @param aclUrl
     *            the URL of the ACL
     * @param status
     *            the status collecting the results of the fetch
     * @return a map of [Access Group Id to Resoruce Group] which are declared in the ACL
     */
    public Map<String,IResourceGroup> getResourceGroupsFromACL(final ITrsDescription trsDesc, final String aclUrl, final AclFetcherStatus status) {

        if (trsDesc == null)
            throw new IllegalArgumentException("trsDesc must not be null");
        if (aclUrl == null)
            throw new IllegalArgumentException("aclUrl must not be null");


        // Stays empty when fetching or parsing fails; the failure goes into status instead of
        // propagating.
        Map<String, IResourceGroup> groups = new HashMap<>();
        try {
            // The HTTP context factory is chosen by the data source's TRS URL, not by the ACL URL.
            Model aclModel = getACL(aclUrl, this.httpContextFactoryMap.get(trsDesc.getUrl()));
            groups = getGroupsFromAcl(trsDesc.getUrl(), aclUrl, aclModel);
            status.addAcl(trsDesc, aclUrl, groups);
        } catch (Exception e) {
            status.addAcl(trsDesc, aclUrl, e);
        }
        return groups;
    }


    /**
     * True when the model has at least one access-context subject that is a URI resource;
     * blank-node subjects do not count, matching the filter in getGroupsFromAcl.
     */
    private boolean isAcl(Model model) {
        if (model == null) {
            return false;
        }

        StmtIterator it = model.listStatements(null, RDF.type,
                ResourceFactory.createProperty("http://open-services.net/ns/core/acc#AccessContext"));
        while (it.hasNext()) {
            Statement st = it.next();
            if (st.getSubject().isURIResource())
                return true;
        }
        return false;
    }

    /**
     * Builds one JSON object per URI-named access context, then wraps each in an AccessContextRG
     * keyed by its group id; if two contexts report the same group id, the later one in the array
     * replaces the earlier.
     */
    private Map<String, IResourceGroup> getGroupsFromAcl(String trsUrl, String aclUrl, Model aclModel)
            throws JSONException {
        AccessContextList.ToolType toolType = null;
        // The tool type comes from the first tool value attached to the ACL resource itself; no
        // value or an unrecognized one leaves toolType null.
        NodeIterator toolNodes = aclModel.listObjectsOfProperty(aclModel.createResource(aclUrl), CLM_Acc.tool);
        if (toolNodes.hasNext()) {
            Resource type = toolNodes.next().asResource();
            if (CLM_Acc.Ccm.equals(type)) {
                toolType = AccessContextList.ToolType.CCM;
            } else if (CLM_Acc.Qm.equals(type)) {
                toolType = AccessContextList.ToolType.QM;
            } else if (CLM_Acc.Rm.equals(type)) {
                toolType = AccessContextList.ToolType.RM;
            } else if (CLM_Acc.Dm.equals(type)) {
                toolType = AccessContextList.ToolType.DM;
            } else if (CLM_Acc.Gc.equals(type)) {
                toolType = AccessContextList.ToolType.GC;
            }
        }

        Map<String, IResourceGroup> groups = new HashMap<String, IResourceGroup>();

        JSONArray aclArray = new JSONArray();

        StmtIterator it = aclModel.listStatements(null, RDF.type,
                ResourceFactory.createProperty("http://open-services.net/ns/core/acc#AccessContext"));
        while (it.hasNext()) {
            JSONObject acl = new JSONObject();
            Statement st = it.next();
            // Blank-node contexts are skipped. For example, a context also typed TeamAreaContext
            // is dropped from a QM ACL or from one with no tool type, but kept in a CCM ACL.
            if (st.getSubject().isURIResource()) {
                // Team area contexts are only taken over for CCM
                if (AccessContextList.ToolType.CCM.equals(toolType)
                        || !st.getSubject().hasProperty(RDF.type, CLM_Acc.TeamAreaContext)) {
                    Resource resource = aclModel.createResource(st.getSubject().getURI());

                    // id
                    acl.put("id", st.getSubject().getURI());

                    // title
                    if (resource.hasProperty(DCTerms.title)) {
                        // getRequiredProperty picks one value when several titles exist;
                        // non-literal values are ignored, as for the other fields below.
                        Statement triple = resource.getRequiredProperty(DCTerms.title);
                        if (triple.getObject().isLiteral()) {
                            acl.put("title", triple.getObject().toString());
                        }
                    }

                    // description
                    if (resource.hasProperty(DCTerms.description)) {
                        Statement triple = resource.getRequiredProperty(DCTerms.description);
                        if (triple.getObject().isLiteral()) {
                            acl.put("description", triple.getObject().toString());
                        }
                    }

                    // contextId
                    if (resource.hasProperty(CLM_Acc.contextId)) {
                        Statement triple = resource.getRequiredProperty(CLM_Acc.contextId);
                        if (triple.getObject().isLiteral()) {
                            acl.put("contextId", triple.getObject().toString());
                        }
                    }

                    // isPublic
                    if (resource.hasProperty(CLM_Acc.isPublic)) {
                        Statement triple = resource.getRequiredProperty(CLM_Acc.isPublic);
                        if (triple.getObject().isLiteral()) {
                            // isPublic is stored as a JSON boolean taken from the literal's value,
                            // not its text.
                            acl.put("isPublic", triple.getObject().asLiteral().getBoolean());
                        }
                    }

                    // broader
                    if (resource.hasProperty(SKOS.broader)) {
                        Statement triple = resource.getRequiredProperty(SKOS.broader);
                        if (triple.getObject().isLiteral()) {
                            // Only a literal broader value is copied, as its lexical string; a
                            // resource-valued broader is left out.
                            acl.put("broader", triple.getObject().asLiteral().getString());
                        }
                    }

                    aclArray.put(acl);
                }
            }
        }

        for (Iterator acl = aclArray.iterator(); acl.hasNext();) {
            JSONObject obj = (JSONObject) acl.next();

            // Each group receives the TRS URL and ACL URL along with the JSON built above.
            AccessContextRG acGroup = new AccessContextRG(trsUrl, aclUrl, obj);
            groups.put(acGroup.getGroupId(), acGroup);
        }

        return groups;
    }

    private Model getACL(String aclUrl, IHttpContextFactory httpContextFactory) throws ClientProtocolException,
            IOException {
        // Requests JSON-LD, and RDFModelResponseHandler parses the response into a Jena model;
        // HTTP and parse errors propagate to the caller.
        if (log.isDebugEnabled()) log.debug("Fetching ACL: " + aclUrl);
        HttpGet request = new HttpGet(aclUrl);
        request.addHeader("Accept","application/ld+json");

        // Contexts are created for the client credentials user; without a factory, or when it
        // returns null, a fresh BasicHttpContext is used for the request.
        HttpContext httpContext = (httpContextFactory == null) ? null 
                : httpContextFactory.createContext(HttpContextConstants.CLIENT_CREDS_USER);
        Model model = httpClient.execute(request, new RDFModelResponseHandler(aclUrl), httpContext != null ? httpContext : new BasicHttpContext());
        return model;
    }


    @Override
    public void addedDataSource(ITrsDescription added) {
        // Any data source addition forces a full refresh across all data sources, not only the new
        // one; this needs the task controller to be set already.
        updateIndex(true);
    }

    @Override
    public void updatedDataSource(ITrsDescription updated) {
        // Same forced full refresh as for an added data source.
        updateIndex(true);
    }

    /**
     * Deletes every cached group whose permission parent id equals the removed value. A failed
     * delete is logged and skips that group's notification, but the other groups are still
     * processed.
     */
    @Override
    public synchronized void removedDataSource(String removed) {
        try {
            Map<String, IResourceGroup> existingGroups = acProvider.getResourceGroups(false);
            for (IResourceGroup existing : existingGroups.values()) {
                if (existing.getPermissionParentId().equals(removed)) {
                    AccessContextRGKey key = new AccessContextRGKey(existing.getGroupId());
                    try {
                        this.kvCacheStore.forceDelete(key.toString());
                        notifyRemoved(existing);
                    } catch (KeyValueStoreException e) {
                        log.error(e.getMessage(), e);
                    }
                }
            }
        } catch (ResourceGroupProviderException e) {
            log.error(e.getMessage(), e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.team.integration.lqe.lib.utils.service.IRepeatableTask#createNewRunnable
     * (com.ibm.team.integration.lqe.lib.utils. task.ITaskController)
     */
    @Override
    protected Runnable createNewRunnable(ITaskController taskController) {
        // Stores the controller that updateIndex checkpoints against and returns this instance, so
        // each scheduled run calls run on the same object.
        this.taskController = taskController;
        return this;
    }

    @Override
    public void graphUpdated(String name, Model value) {
        // The graph name is taken as the ACL URL.
        updateAclFromModel(name, value);
    }

    @Override
    public void graphDeleted(String name) {
        // Deletes the groups acProvider lists for the ACL named by the graph; the first failure is
        // logged and stops the remaining deletions.
        try {
            for (IResourceGroup remainingGroup : acProvider.getAclGroups(name, true).values()) {
                AccessContextRGKey key = new AccessContextRGKey(remainingGroup.getGroupId());
                this.kvCacheStore.forceDelete(key.toString());
                notifyRemoved(remainingGroup);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public void graphPatched(NamedModelPatch patch) {
        // A patch is handled like a full graph update, using the patch's model.
        updateAclFromModel(patch.getName(), patch.getModel());
    }

    @Override
    public void patchRejected(NamedModelPatch patch, String lastCachedVersion) {
        // nothing to do
    }


    /**
     * Returns the stores TrackedResourceSetProvider URL which refers to the URL of the TRS containing the ACL
     * 
     * @param name
     *            The name of the graph representing the ACL
     * @param model
     *            The same model containing the ACL resource
     * @return The TrackedResourceSetProvider URL which refers to the URL of the TRS containing the ACL or null if it
     *         cannot be determined
     */
    private String getTrsUrl(String name, Model model) {
        if (name == null || model == null) {
            return null;
        }

        Resource resource = model.getResource(name);
        if (resource == null) {
            return null;
        }

        // The TRS URL is read from a provider property on the resource named like the graph; a
        // literal or missing value gives null.
        Statement stmt = resource.getProperty(ResourceFactory
                .createProperty("http://galbenia.net/ns/trs#TrackedResourceSetProvider"));
        return (stmt != null && stmt.getObject().isURIResource()) ? stmt.getObject().asResource().getURI() : null;
    }

    /**
     * Based on the model, the internal ACL cache is updated
     * 
     * @param aclUrl
     *            The URL to the ACL
     * @param model
     *            The model containing the content of the acl
     */
    private void updateAclFromModel(String aclUrl, Model model) {

        // Models without a URI-named access context, or without a TRS URL, are ignored, and the
        // cache stays as it is.
        if (!isAcl(model)) {
            return;
        }

        String trsUrl = getTrsUrl(aclUrl, model);
        if (trsUrl == null) {
            return;
        }

        Map<String, IResourceGroup> existingGroups = null;
        Map<String, IResourceGroup> updatedGroups = null;

        try {
            // If either read fails nothing is changed; the error is only logged.
            existingGroups = acProvider.getAclGroups(aclUrl, true);
            updatedGroups = getGroupsFromAcl(trsUrl, aclUrl, model);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return;
        }

        if (log.isTraceEnabled()) {
            // {1} is the existing count and {2} the update count, matching the order of the
            // arguments below.
            log.trace(MessageFormat
                    .format("Processing ACL {0} containing {2} access contexts to update and {1} contexts existing.",
                            aclUrl, existingGroups.size(), updatedGroups.size()));
            log.trace("Access context updates: " + updatedGroups.keySet());
            log.trace("Access context existing: " + existingGroups.keySet());
        }

        for (IResourceGroup updatedGroup : updatedGroups.values()) {
            AccessContextRGKey key = new AccessContextRGKey(updatedGroup.getGroupId());

            // Groups left in existingGroups afterwards are no longer part of the ACL and get removed below
            IResourceGroup existingGroup = existingGroups.remove(updatedGroup.getGroupId());

            if (existingGroup == null) {
                // Unlike in updateIndex, each write here is wrapped on its own, so a failing group
                // is logged and the others are still applied.
                try {
                    this.kvCacheStore.forceAdd(key.toString(), updatedGroup.toJSON().toString(false).getBytes());
                    notifyAdded(updatedGroup);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
            } else if (!existingGroup.equals(updatedGroup)) {
                try {
                    this.kvCacheStore.forceSet(key.toString(), updatedGroup.toJSON().toString(false).getBytes());
                    notifyUpdated(updatedGroup);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
            }
        }

        // Every leftover group is absent from the new model and is removed without checking its
        // ACL id, since existingGroups was read for this ACL URL.
        for (IResourceGroup remainingGroup : existingGroups.values()) {
            AccessContextRGKey key = new AccessContextRGKey(remainingGroup.getGroupId());
            try {
                this.kvCacheStore.forceDelete(key.toString());
                notifyRemoved(remainingGroup);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    /**
     * A listener that throws does not stop the others from being notified; its failure is dropped
     * without logging.
     */
    private void notifyAdded(IResourceGroup added) {
        if (log.isDebugEnabled()) log.debug("Access Context Added: " + added.getGroupId());
        synchronized (listenersLock) {
            for (IAccessContextListener listener : listeners) {
                try {
                    listener.accessContextAdded(added);
                } catch (Throwable t) {
                }
            }
        }
    }

    /**
     * Same pattern as notifyAdded, calling accessContextUpdated.
     */
    private void notifyUpdated(IResourceGroup updated) {
        if (log.isDebugEnabled()) log.debug("Access Context Updated: " + updated.getGroupId());
        synchronized (listenersLock) {
            for (IAccessContextListener listener : listeners) {
                try {
                    listener.accessContextUpdated(updated);
                } catch (Throwable t) {
                }
            }
        }
    }

    /**
     * Same pattern as notifyAdded, calling accessContextRemoved.
     */
    private void notifyRemoved(IResourceGroup removed) {
        if (log.isDebugEnabled()) log.debug("Access Context Removed: " + removed.getGroupId());
        synchronized (listenersLock) {
            for (IAccessContextListener listener : listeners) {
                try {
                    listener.accessContextRemoved(removed);
                } catch (Throwable t) {
                }
            }
        }
    }
}
