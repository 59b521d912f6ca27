/*
 * Keeps the key-value cache of access-context resource groups in step with the ACL documents of
 * the TRS data sources. On a fixed schedule, or when a data source is added or updated,
 * updateIndex fetches each data source's ACL over HTTP as JSON-LD. It turns each URI-named
 * acc#AccessContext into a group and diffs the result against the groups the provider already
 * reports, adding, overwriting or deleting cache entries. Dataset graph events run the same diff
 * for a single ACL model, while removing a data source or deleting a graph drops its groups. Every
 * change is reported to the registered IAccessContextListener instances.
 */
package com.ibm.team.jis.lqe.resourcegroups;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.integration.lqe.lib.acsync.accesscontext.CLM_Acc;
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
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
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
 * Responsible for maintaining the access context related resource groups. Queries ACLs for data within the trs feeds
 * and creates / updates / deletes resource groups accordingly.
 */
public class AccessContextListFetcher extends FixedIntervalService implements Runnable, IDataSourcesListener,
        IDatasetListener {
    private static final Log log = LogFactory.getLog(AccessContextListFetcher.class);

    /**
     * Cache key whose entry marks the last completed refresh; only the entry's timestamp is read
     * back, by getTimestamp.
     */
    public static final String TIMESTAMP_KEY = StorageKeyFactory.createStorageKey("aclCacheTimestamp",
            new LinkedHashMap<String, String>());

    public static final String STATUS_KEY = StorageKeyFactory.createStorageKey("aclCacheStatus",
            new LinkedHashMap<String, String>());

    private final DataSources dataSources;
    private final AccessContextRGProvider acProvider;
    private final IKeyValueStore<CacheStoreId> kvCacheStore;
    private final IDispatcher<HealthMetric> metrics;

    private final HttpClient httpClient;
    private final Map<String, IHttpContextFactory> httpContextFactoryMap;

    private final IErrorIdProvider errorIdProvider;
    private final ILock lock;

    /**
     * Refresh period in milliseconds, compared by needsRefresh against the cached timestamp;
     * volatile so a value written by setRefreshRate is seen by the thread running updateIndex.
     */
    private volatile long intervalMS;
    /**
     * Set by createNewRunnable; updateIndex refuses to run until it is present and uses it for
     * cooperative abort checkpoints.
     */
    private ITaskController taskController;

    /**
     * Guards the listener set for registration and for the notify loops, which hold it while
     * calling every listener.
     */
    private final Object listenersLock = new Object();
    private final Set<IAccessContextListener> listeners = new HashSet<IAccessContextListener>();

    /**
     * Entry point for the scheduled task, which refreshes only when needsRefresh says the interval
     * has elapsed.
     */
    public void run() {
        updateIndex(false);
    }

    public AccessContextListFetcher(DataSources dataSources, AccessContextRGProvider acProvider,
            IKeyValueStore<CacheStoreId> kvCacheStore, IDispatcher<HealthMetric> metrics, HttpClient httpClient,
            Map<String, IHttpContextFactory> httpContextFactoryMap, long refreshRateMinutes, ILock lock,
            IErrorIdProvider errorIdProvider) {
        // The scheduler receives the rate truncated to int minutes, while intervalMS keeps the
        // full long value, e.g. 30 minutes becomes 1,800,000 ms.
        super(AccessContextListFetcher.class.getSimpleName(), (int) refreshRateMinutes, TimeUnit.MINUTES);
        if (dataSources == null) {
            throw new IllegalArgumentException("dataSources must not be null"); //$NON-NLS-1$
        }
        if (acProvider == null) {
            throw new IllegalArgumentException("acProvider must not be null"); //$NON-NLS-1$
        }
        if (kvCacheStore == null) {
            throw new IllegalArgumentException("kvCacheStore must not be null"); //$NON-NLS-1$
        }
        if (metrics == null) {
            throw new IllegalArgumentException("metrics must not be null"); //$NON-NLS-1$
        }
        if (httpClient == null) {
            throw new IllegalArgumentException("httpClient must not be null"); //$NON-NLS-1$
        }
        if (lock == null) {
            throw new IllegalArgumentException("lock must not be null"); //$NON-NLS-1$
        }
        if (errorIdProvider == null) {
            throw new IllegalArgumentException("errorIdProvider must not be null"); //$NON-NLS-1$
        }
        this.dataSources = dataSources;
        this.acProvider = acProvider;
        this.kvCacheStore = kvCacheStore;
        this.metrics = metrics;
        this.httpClient = httpClient;
        // A null map is replaced by an empty one, so every later lookup simply yields no context
        // factory and getACL falls back to a plain HttpContext.
        this.httpContextFactoryMap = httpContextFactoryMap == null ? new HashMap<String, IHttpContextFactory>()
                : httpContextFactoryMap;
        this.lock = lock;
        this.errorIdProvider = errorIdProvider;
        intervalMS = TimeUnit.MINUTES.toMillis(refreshRateMinutes);
    }

    @Override
    public final synchronized void start() {
        // Registration with the data sources happens before the scheduled service starts.
        dataSources.registerListener(this);
        super.start();
        if (log.isDebugEnabled()) {
            log.debug("Initialized"); //$NON-NLS-1$
        }
    }

    @Override
    protected final synchronized void stop() {
        // The finally block makes sure the scheduled service is stopped even if unregistering from
        // the data sources throws.
        try {
            dataSources.unregisterListener(this);
        } finally {
            super.stop();
        }
    }

    /*
     * Used to add listeners for when an Access Context updated event occurs.
     */
    public void registerListener(IAccessContextListener listener) {
        // The set is a HashSet, so registering an equal listener twice has no further effect.
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null"); //$NON-NLS-1$
        }
        synchronized (listenersLock) {
            listeners.add(listener);
        }
    }

    /*
     * Used to remove listeners for when an Access Context updated event occurs.
     */
    public void unregisterListener(IDataSourcesListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null"); //$NON-NLS-1$
        }
        synchronized (listenersLock) {
            listeners.remove(listener);
        }
    }

    /**
     * Rebuilds the cache from every data source's ACL when the interval has passed or forceUpdate
     * is true. It throws IllegalStateException if called before createNewRunnable has supplied a
     * task controller.
     */
    public synchronized void updateIndex(boolean forceUpdate) {
        if (taskController == null) {
            throw new IllegalStateException();
        }
        try {
            /*
             * on only one node do the actual indexing
             */
            if (hasLock()) {
                // A fresh status is built for each run and is always pushed as a health metric in
                // the finally block below, whether the refresh succeeded, failed or was skipped as
                // not yet due.
                AclFetcherStatus status = new AclFetcherStatus(errorIdProvider);
                try {
                    status.setUpdateStartTime(System.currentTimeMillis());
                    if (needsRefresh() || forceUpdate) {
                        // Snapshot of the groups already known; entries are removed from it as
                        // they are matched, so what remains afterwards are groups absent from the
                        // fetched ACLs.
                        Map<String, IResourceGroup> existingGroups = acProvider.getResourceGroups(false);
                        taskController.checkpoint();

                        // Get list of updated groups
                        Map<String, IResourceGroup> updatedGroups = new HashMap<String, IResourceGroup>();
                        // Collects each ACL URL visited in this run; the removal loop deletes only
                        // leftover groups belonging to one of these ACLs.
                        Set<String> aclUrls = new HashSet<String>();
                        for (ITrsDescription trsDesc : dataSources.getTrsDescriptionsFromStorage().values()) {
                            taskController.checkpoint();
                            // Groups from later data sources replace earlier ones that share a
                            // group id.
                            updatedGroups.putAll(getGroupsForDataSource(trsDesc, status, aclUrls));
                        }
                        taskController.checkpoint();
                        // Now update cache
                        for (IResourceGroup updatedGroup : updatedGroups.values()) {
                            AccessContextRGKey key = new AccessContextRGKey(updatedGroup.getGroupId());
                            // Removing rather than getting the match is what leaves only unmatched
                            // groups in existingGroups for the deletion pass.
                            IResourceGroup existingGroup = existingGroups.remove(updatedGroup.getGroupId());
                            if (existingGroup == null) {
                                kvCacheStore.add(key.toString(),
                                        updatedGroup.toJSON().toString(false).getBytes());
                                notifyAdded(updatedGroup);
                            } else if (!existingGroup.equals(updatedGroup)) {
                                kvCacheStore.forceSet(key.toString(),
                                        updatedGroup.toJSON().toString(false).getBytes());
                                notifyUpdated(updatedGroup);
                            }
                            taskController.checkpoint();
                        }
                        // Now remove groups that no longer exist
                        for (IResourceGroup remainingGroup : existingGroups.values()) {
                            // Leftover groups whose ACL was not visited in this run stay in the
                            // cache.
                            if (aclUrls.contains(remainingGroup.getAclId())) {
                                AccessContextRGKey key = new AccessContextRGKey(remainingGroup.getGroupId());
                                kvCacheStore.forceDelete(key.toString());
                                notifyRemoved(remainingGroup);
                            }
                            taskController.checkpoint();
                        }
                        // Written only after a complete pass, so an aborted or failed run leaves
                        // the old timestamp and the next scheduled run tries again.
                        updateTimestamp();
                    }
                } catch (TaskAbortedException e) {
                    // Abort and interrupt are rethrown so the outer handler ends the run without
                    // recording them as update errors.
                    throw e;
                } catch (InterruptedException e) {
                    throw e;
                } catch (Exception e) {
                    // Any other failure is recorded on the status, not thrown, so the metric still
                    // goes out and the timestamp is left unchanged.
                    status.setUpdateError(e);
                } finally {
                    taskController.checkpoint();
                    status.setUpdateEndTime(System.currentTimeMillis());
                    HealthMetric m = new HealthMetric(HealthMetricType.aclFetcherStatus, status.toString(false), 0l);
                    metrics.push(m);
                    if (log.isDebugEnabled()) {
                        log.debug(status.toString(true));
                    }
                }
            }
        } catch (TaskAbortedException e) {
        } catch (InterruptedException e) {
        } catch (Exception e) {
            // Errors raised while the service is shutting down are not logged.
            if (!isStopping()) {
                log.error(Messages.getServerString("AccessContextListFetcher.errorUpdatingACLs"), e); //$NON-NLS-1$
            }
        }
    }

    /**
     * Updates both the interval that needsRefresh compares against and the service schedule, e.g.
     * 2 HOURS sets intervalMS to 7,200,000.
     */
    public void setRefreshRate(int repeatInterval, TimeUnit repeatUnit) {
        this.intervalMS = repeatUnit.toMillis(repeatInterval);
        setInterval(repeatInterval, repeatUnit);
    }

    private boolean needsRefresh() throws KeyValueStoreException {
        long timestamp = getTimestamp().getTime();
        // A timestamp of 0 comes from a missing key and always forces a refresh; otherwise, with a
        // last refresh at T and a 30 minute interval, a refresh is due once now reaches T +
        // 1,800,000.
        if (timestamp == 0 || (timestamp + intervalMS <= System.currentTimeMillis())) {
            return true;
        }
        return false;
    }

    private void updateTimestamp() throws KeyValueStoreException {
        // The one-byte payload is not read anywhere in this class; only the entry's timestamp
        // matters.
        kvCacheStore.forceSet(TIMESTAMP_KEY, new byte[1]);
    }

    private Timestamp getTimestamp() throws KeyValueStoreException {
        try {
            return kvCacheStore.get(TIMESTAMP_KEY).timestamp;
        } catch (KeyNotFoundException e) {
            // A missing key maps to epoch 0, which needsRefresh treats as never refreshed.
            return new Timestamp(0L);
        }
    }

    private boolean hasLock() throws IOException {
        return lock.hasLock();
    }

    /**
     * Data sources without an ACL URL contribute no groups and are not added to aclUrls.
     */
    private Map<String, IResourceGroup> getGroupsForDataSource(ITrsDescription trsDesc, AclFetcherStatus status,
            Set<String> aclUrls) {
        if (trsDesc == null) {
            throw new IllegalArgumentException("trsDesc must not be null"); //$NON-NLS-1$
        }
        String aclUrl = trsDesc.getAclUrl();
        if (aclUrl != null) {
            // The URL is recorded before the fetch, so it is present in aclUrls whatever the fetch
            // returns.
            aclUrls.add(aclUrl);
            return getResourceGroupsFromACL(trsDesc, aclUrl, status);
        }
        return Collections.emptyMap();
    }

    /**
     * Retrieve the resource groups for a data source (based on the associated ACL)
     * 
     * @param trsDesc
     * @param aclUrl
     * @param status
     * @return
     */
    public Map<String, IResourceGroup> getResourceGroupsFromACL(ITrsDescription trsDesc, String aclUrl,
            AclFetcherStatus status) {
        if (trsDesc == null) {
            throw new IllegalArgumentException("trsDesc must not be null"); //$NON-NLS-1$
        }
        if (aclUrl == null) {
            throw new IllegalArgumentException("aclUrl must not be null"); //$NON-NLS-1$
        }
        // Starts empty so that a failed fetch or parse returns no groups instead of throwing; the
        // failure is kept on the status instead.
        Map<String, IResourceGroup> groups = new HashMap<String, IResourceGroup>();
        try {
            // The HTTP context factory is looked up by the TRS URL, not the ACL URL.
            Model aclModel = getACL(aclUrl, httpContextFactoryMap.get(trsDesc.getUrl()));
            groups = getGroupsFromAcl(trsDesc.getUrl(), aclUrl, aclModel);
            status.addAcl(trsDesc, aclUrl, groups);
        } catch (Exception e) {
            status.addAcl(trsDesc, aclUrl, e);
        }
        return groups;
    }

    /**
     * A model counts as an ACL only if some subject with a URI is typed acc#AccessContext;
     * blank-node subjects are ignored, and a null model returns false.
     */
    private boolean isAcl(Model model) {
        if (model == null) {
            return false;
        }
        StmtIterator it = model.listStatements((Resource) null, RDF.type, ResourceFactory
                .createProperty("http://open-services.net/ns/core/acc#AccessContext")); //$NON-NLS-1$
        while (it.hasNext()) {
            Statement st = it.next();
            if (st.getSubject().isURIResource()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Create all the resource groups described in the ACL model.
     * 
     * @param trsUrl
     * @param aclUrl
     * @param aclModel
     * @return
     * @throws JSONException If the aclModel is malformed or cannot be properly processed
     */
    private Map<String, IResourceGroup> getGroupsFromAcl(String trsUrl, String aclUrl, Model aclModel) throws JSONException {
        // Works in two passes: first each access context becomes a JSON object, then each object
        // is wrapped as an AccessContextRG keyed by its group id.
        Map<String, IResourceGroup> groups = new HashMap<String, IResourceGroup>();
        JSONArray aclArray = new JSONArray();
        StmtIterator it = aclModel.listStatements((Resource) null, RDF.type, ResourceFactory
                .createProperty("http://open-services.net/ns/core/acc#AccessContext")); //$NON-NLS-1$
        while (it.hasNext()) {
            JSONObject acl = new JSONObject();
            Statement st = it.next();
            // Blank-node access contexts have no URI to use as an id and are skipped.
            if (!st.getSubject().isURIResource()) {
                continue;
            }
            Resource resource = aclModel.createResource(st.getSubject().getURI());
            acl.put("id", st.getSubject().getURI()); //$NON-NLS-1$

            // Each optional property is copied only when its value is a literal; if a property
            // occurs more than once, getRequiredProperty supplies just one of the values.
            if (resource.hasProperty(DCTerms.title)) {
                st = resource.getRequiredProperty(DCTerms.title);
                if (st.getObject().isLiteral()) {
                    acl.put("title", st.getObject().toString()); //$NON-NLS-1$
                }
            }
            if (resource.hasProperty(DCTerms.description)) {
                st = resource.getRequiredProperty(DCTerms.description);
                if (st.getObject().isLiteral()) {
                    acl.put("description", st.getObject().toString()); //$NON-NLS-1$
                }
            }
            if (resource.hasProperty(CLM_Acc.contextId)) {
                st = resource.getRequiredProperty(CLM_Acc.contextId);
                if (st.getObject().isLiteral()) {
                    acl.put("contextId", st.getObject().toString()); //$NON-NLS-1$
                }
            }
            if (resource.hasProperty(CLM_Acc.isPublic)) {
                st = resource.getRequiredProperty(CLM_Acc.isPublic);
                if (st.getObject().isLiteral()) {
                    // isPublic is stored as a JSON boolean, not as the literal's string form.
                    acl.put("isPublic", st.getObject().asLiteral().getBoolean()); //$NON-NLS-1$
                }
            }
            aclArray.put(acl);
        }
        for (Object acl : aclArray) {
            JSONObject obj = (JSONObject) acl;
            AccessContextRG acGroup = new AccessContextRG(trsUrl, aclUrl, obj);
            // Two access contexts that produce the same group id leave only the last one in the
            // map.
            groups.put(acGroup.getGroupId(), acGroup);
        }
        return groups;
    }

    private Model getACL(String aclUrl, IHttpContextFactory httpContextFactory) throws ClientProtocolException,
            IOException {
        if (log.isDebugEnabled()) {
            log.debug("Fetching ACL: " + aclUrl); //$NON-NLS-1$
        }
        HttpGet request = new HttpGet(aclUrl);
        // Asks the server for JSON-LD; the response handler turns the body into the returned RDF
        // model.
        request.addHeader("Accept", "application/ld+json"); //$NON-NLS-1$ //$NON-NLS-2$
        // With a factory, the request runs in a context created for the client-credentials user;
        // without one, a new BasicHttpContext is used.
        HttpContext httpContext = httpContextFactory == null ? null : httpContextFactory
                .createContext(HttpContextConstants.CLIENT_CREDS_USER);
        Model model = httpClient.execute(request, new RDFModelResponseHandler(aclUrl),
                httpContext == null ? new BasicHttpContext() : httpContext);
        return model;
    }

    public void addedDataSource(ITrsDescription added) {
        // new data source, update indexes to pick up new acls
        updateIndex(true);
    }

    public void updatedDataSource(ITrsDescription updated) {
        // updated data source, update indexes in case acl changed
        updateIndex(true);
    }

    /**
     * Deletes every cached group whose parent id equals the removed TRS URL. A failed delete is
     * logged and skipped, so the remaining groups are still processed and notified.
     */
    public synchronized void removedDataSource(String removed) {
        // Remove all access contexts for the deleted trs URL
        try {
            Map<String, IResourceGroup> existingGroups = acProvider.getResourceGroups(false);
            for (IResourceGroup existing : existingGroups.values()) {
                if (existing.getParentId().equals(removed)) {
                    AccessContextRGKey key = new AccessContextRGKey(existing.getGroupId());
                    try {
                        kvCacheStore.forceDelete(key.toString());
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

    /**
     * Called by the fixed-interval service; storing the controller here is what allows updateIndex
     * to run.
     */
    protected Runnable createNewRunnable(ITaskController taskController) {
        this.taskController = taskController;
        return this;
    }

    /*
     * Dataset listener callbacks.
     */
    public void graphUpdated(String name, Model value) {
        updateAclFromModel(name, value);
    }

    public void graphDeleted(String name) {
        try {
            // Each group found for the deleted graph's ACL is removed, and each failure is logged,
            // not thrown.
            Map<String, IResourceGroup> remainingGroups = acProvider.getAclGroups(name, true);
            for (IResourceGroup remainingGroup : remainingGroups.values()) {
                AccessContextRGKey key = new AccessContextRGKey(remainingGroup.getGroupId());
                kvCacheStore.forceDelete(key.toString());
                notifyRemoved(remainingGroup);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    public void graphPatched(NamedModelPatch patch) {
        // A patch is handled like a full update, using the patch's name and model.
        updateAclFromModel(patch.getName(), patch.getModel());
    }

    /**
     * Get the associated TRS URL from an ACL model. Do NOT set this value as a key store input! It is only used when a
     * graph update event occurs.
     * 
     * @param model
     * @return
     */
    private String getTrsUrl(String name, Model model) {
        // Reads the TrackedResourceSetProvider property of the resource named by the graph. It
        // returns null when the name or model is missing, the property is absent, or its value is
        // not a URI.
        if (name == null || model == null) {
            return null;
        }
        Resource resource = model.getResource(name);
        if (resource == null) {
            return null;
        }
        Statement stmt = resource.getProperty(ResourceFactory
                .createProperty("http://galbenia.net/ns/trs#TrackedResourceSetProvider")); //$NON-NLS-1$
        if (stmt == null || !stmt.getObject().isURIResource()) {
            return null;
        }
        return stmt.getObject().asResource().getURI();
    }

    /**
     * Update the access context values in the key store based on the policy within an ACL model.
     * 
     * @param model
     */
    private void updateAclFromModel(String aclUrl, Model model) {
        // Models that are not ACLs, and ACLs with no TRS provider, are ignored.
        if (!isAcl(model)) {
            return;
        }
        String trsUrl = getTrsUrl(aclUrl, model);
        if (trsUrl == null) {
            return;
        }
        try {
            // Unlike updateIndex, the existing groups are already limited to this one ACL, so
            // every group left unmatched after the update loop is deleted.
            Map<String, IResourceGroup> existingGroups = acProvider.getAclGroups(aclUrl, true);
            // Now add new/update the existing groups in the cache
            Map<String, IResourceGroup> updatedGroups = getGroupsFromAcl(trsUrl, aclUrl, model);
            for (IResourceGroup updatedGroup : updatedGroups.values()) {
                AccessContextRGKey key = new AccessContextRGKey(updatedGroup.getGroupId());
                IResourceGroup existingGroup = existingGroups.remove(updatedGroup.getGroupId());
                if (existingGroup == null) {
                    kvCacheStore.add(key.toString(), updatedGroup.toJSON().toString(false).getBytes());
                    notifyAdded(updatedGroup);
                } else if (!existingGroup.equals(updatedGroup)) {
                    kvCacheStore.forceSet(key.toString(), updatedGroup.toJSON().toString(false).getBytes());
                    notifyUpdated(updatedGroup);
                }
            }
            // Now remove groups that no longer exist
            for (IResourceGroup remainingGroup : existingGroups.values()) {
                AccessContextRGKey key = new AccessContextRGKey(remainingGroup.getGroupId());
                kvCacheStore.forceDelete(key.toString());
                notifyRemoved(remainingGroup);
            }
        } catch (Exception e) {
            // Any failure is logged, not thrown, so the dataset callback that triggered this never
            // sees an exception.
            log.error(e.getMessage(), e);
        }
    }

    private void notifyAdded(IResourceGroup added) {
        if (log.isDebugEnabled()) {
            log.debug("Access Context Added: " + added.getGroupId()); //$NON-NLS-1$
        }
        synchronized (listenersLock) {
            for (IAccessContextListener listener : listeners) {
                // A listener's exception is swallowed so that the remaining listeners are still
                // notified.
                try {
                    listener.accessContextAdded(added);
                } catch (Throwable e) {
                }
            }
        }
    }

    private void notifyUpdated(IResourceGroup updated) {
        if (log.isDebugEnabled()) {
            log.debug("Access Context Updated: " + updated.getGroupId()); //$NON-NLS-1$
        }
        synchronized (listenersLock) {
            for (IAccessContextListener listener : listeners) {
                // A failing listener does not stop the rest from receiving the update.
                try {
                    listener.accessContextUpdated(updated);
                } catch (Throwable e) {
                }
            }
        }
    }

    private void notifyRemoved(IResourceGroup removed) {
        if (log.isDebugEnabled()) {
            log.debug("Access Context Removed: " + removed.getGroupId()); //$NON-NLS-1$
        }
        synchronized (listenersLock) {
            for (IAccessContextListener listener : listeners) {
                // Exceptions from a listener are ignored so that every other listener still learns
                // of the removal.
                try {
                    listener.accessContextRemoved(removed);
                } catch (Throwable e) {
                }
            }
        }
    }
}
