package com.ibm.team.jis.lqe.resourcegroups;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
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
import com.ibm.team.integration.lqe.lib.metrics.Metric;
import com.ibm.team.integration.lqe.lib.resourcegroups.AccessContextRG;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroup;
import com.ibm.team.integration.lqe.lib.utils.FixedIntervalService;
import com.ibm.team.integration.lqe.lib.utils.IErrorIdProvider;
import com.ibm.team.integration.lqe.lib.utils.ILock;
import com.ibm.team.integration.lqe.lib.utils.task.TaskController;
import com.ibm.team.jis.lqe.indexer.DataSources;
import com.ibm.team.jis.lqe.metrics.IMetricsKV;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;

/**
 * Service to periodically fetch lists of ACLs from all registered data sources
 * and store metadata about all of their respective access context lists.
 * 
 */
public class AccessContextListFetcher extends FixedIntervalService implements Runnable, IDataSourcesListener {

	private static final Log log = LogFactory.getLog(AccessContextListFetcher.class);

	/**
	 * The value under this key is a placeholder; getTimestamp reads the write time the store
	 * records for the entry.
	 */
	public static final String TIMESTAMP_KEY = StorageKeyFactory.createStorageKey("aclCacheTimestamp", new LinkedHashMap<String, String>()); //$NON-NLS-1$
	public static final String STATUS_KEY = StorageKeyFactory.createStorageKey("aclCacheStatus", new LinkedHashMap<String, String>()); //$NON-NLS-1$

	@Override
	public void run() {
		// Scheduled runs are not forced, so they only rewrite the store when needsRefresh allows
		// it.
		updateIndex(false);
	}

	private final DataSources dataSources;
	private final AccessContextRGProvider acProvider;
	private final IKeyValueStore<CacheStoreId> kvCacheStore;
	private final IMetricsKV metrics;
	private final HttpClient httpClient;
	private final Map<String, IHttpContextFactory> httpContextFactoryMap;
	private final IErrorIdProvider errorIdProvider;
	private final ILock lock;
	/**
	 * Volatile because setRefreshRate can change it from another thread while a synchronized
	 * update pass reads it.
	 */
	private volatile long intervalMS;

	/**
	 * Initialize a new status service for a specific set of data sources and resource groups.
	 * @param dataSources The registered data sources.
	 * @param acProvider Access context store.
	 * @param kvCacheStore Cache store for the access contexts.
	 * @param metrics Metrics store.
	 * @param httpClient HTTP client.
	 * @param httpContextFactoryMap An optional map of data source URL to a http context; may be null
	 * @param refreshRateMinutes Access Context list refresh rate in minutes.
	 * @param lock The lock to use when updating the index.
	 * @param errorIdProvider The error ID provider to use to generate error IDs.
	 */
	public AccessContextListFetcher(DataSources dataSources, AccessContextRGProvider acProvider, IKeyValueStore<CacheStoreId> kvCacheStore,
			IMetricsKV metrics, HttpClient httpClient, Map<String, IHttpContextFactory> httpContextFactoryMap, long refreshRateMinutes, ILock lock,
			IErrorIdProvider errorIdProvider) {
		// The scheduler gets the minutes as an int, while intervalMS keeps the long value
		// converted for needsRefresh; e.g. 15 minutes gives 900000 ms.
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
		// A null map becomes an empty one, so every lookup by data source URL misses and getACL
		// falls back to a fresh BasicHttpContext.
		this.httpContextFactoryMap = httpContextFactoryMap == null ? new HashMap<String, IHttpContextFactory>() : httpContextFactoryMap;
		this.lock = lock;
		this.errorIdProvider = errorIdProvider;
		this.intervalMS = TimeUnit.MINUTES.toMillis(refreshRateMinutes); // convert to ms
	}

	@Override
	public final synchronized void start() {
		// The listener is registered before the first forced update, so a data source change
		// arriving meanwhile still forces its own pass. That callback waits on this monitor until
		// start returns.
		dataSources.registerListener(this);
		updateIndex(true);
		// Periodic runs begin only after the initial forced pass has finished.
		super.start();
		log.debug("Initialized"); //$NON-NLS-1$
	}

	@Override
	protected final synchronized void stop() {
		try {
			// The finally stops the scheduler even if unregistering the listener throws.
			dataSources.unregisterListener(this);
		} finally {
			super.stop();
		}
	}

	/**
	 * Diffs the access contexts found in every data source's ACL against those stored and writes
	 * only additions, changes and removals. This runs only while the writer lock is held, and
	 * forceUpdate skips the needsRefresh check. Nothing propagates: failures inside the pass
	 * become the status's update error, and anything else is logged.
	 */
	public synchronized void updateIndex(boolean forceUpdate) {

		try {
			if (hasLock()) {
				// A status metric is pushed for every pass made while holding the lock, including
				// passes that skip the refresh.
				AclFetcherStatus status = new AclFetcherStatus(errorIdProvider);
				try {
					status.setUpdateStartTime(System.currentTimeMillis());
					// getResourceGroups(false) reads the store directly rather than the reader's
					// cached view, so the diff compares against what is actually stored.
					if (needsRefresh() || forceUpdate) {
						// Get all resource groups that are currently stored so that we can keep track of removals
						Map<String, IResourceGroup> existingGroups = acProvider.getResourceGroups(false);
						
						// This map will hold all the groups that we more recently looked up
						Map<String, IResourceGroup> updatedGroups = new HashMap<String, IResourceGroup>();
						
						// Get the groups for each data source's access context list.
						for (ITrsDescription trsDesc : dataSources.getTrsDescriptionsFromStorage().values() ) {
							// A data source whose ACL fetch failed contributes no groups, so its
							// previously stored groups fall into the removal loop below. When two
							// data sources yield the same group id, the later one wins.
							updatedGroups.putAll(getGroupsForDataSource(trsDesc, status));
						}
	
						// Store the newly discovered groups if they differ from what exists
						for (IResourceGroup updatedGroup : updatedGroups.values()) {
							// Entries are keyed by group id under the same key type
							// AccessContextRGProvider reads back.
							AccessContextRGKey key = new AccessContextRGKey(updatedGroup.getGroupId());
							
							// Remove the group from the existing set so that only groups
							// no longer on the server remain there
							IResourceGroup existingGroup = existingGroups.remove(updatedGroup.getGroupId());
							if (existingGroup == null) {
								// Store new resource group
								kvCacheStore.add(key.toString(), updatedGroup.toJSON().toString(false).getBytes());
								if (log.isDebugEnabled()) {
									log.debug("Access Context Added: "+ updatedGroup.getGroupId()); //$NON-NLS-1$
								}
							}
							else if (!existingGroup.equals(updatedGroup)) {
								// Replace the stored group with the same group, but has some difference
								kvCacheStore.forceSet(key.toString(), updatedGroup.toJSON().toString(false).getBytes());
								if (log.isDebugEnabled()) {
									log.debug("Access Context Updated: "+ updatedGroup.getGroupId()); //$NON-NLS-1$
								}
							}
						}
						
						// The remaining items in existingGroups no longer exist on the server and therefore need to be removed
						for (IResourceGroup remainingGroup : existingGroups.values()) {
							AccessContextRGKey key = new AccessContextRGKey(remainingGroup.getGroupId());
							kvCacheStore.forceDelete(key.toString());
							if (log.isDebugEnabled()) {
								log.debug("Access Context Removed: "+ remainingGroup.getGroupId()); //$NON-NLS-1$
							}
						}
						
						// Written only after the whole diff succeeded; an exception above leaves
						// the previous timestamp in place.
						updateTimestamp();
					}
				} catch (Exception e) {
					// Marks the whole pass failed, overriding any per-ACL warnings recorded before
					// it.
					status.setUpdateError(e);
				} finally {
					status.setUpdateEndTime(System.currentTimeMillis());
					// The metric value is the whole status serialized as JSON.
					Metric m = new Metric("aclFetcherStatus", status.toString(false), 0L); //$NON-NLS-1$
					metrics.push(m);
					if (log.isDebugEnabled()) {
						log.debug(status.toString(true));
					}
				}
			}
		} catch (Exception e) {
			// Reached for lock errors and failures while pushing the metric; never rethrown, so
			// callers, including the data source listeners, see no exception.
			log.error(Messages.getServerString("AccessContextListFetcher.errorUpdatingACLs"), e); //$NON-NLS-1$
		}
	}

	/**
	 * Set the update interval of the service.
	 * @param repeatInterval Periodic fetch of ACLs
	 * @param repeatUnit Units of interval
	 */
	public void setRefreshRate(int repeatInterval, TimeUnit repeatUnit) {
		// needsRefresh reads intervalMS; e.g. (2, TimeUnit.HOURS) gives 7200000 ms. The scheduler
		// is given the same period in its own units.
		this.intervalMS = repeatUnit.toMillis(repeatInterval);
		setInterval(repeatInterval, repeatUnit);
	}

	/**
	 * A zero timestamp, meaning none is stored yet, always requests a refresh.
	 */
	private boolean needsRefresh() throws KeyValueStoreException {
		long timestamp = getTimestamp().getTime();
		if (timestamp != 0 && (timestamp + this.intervalMS) <= System.currentTimeMillis()) {
			return false;
		}
		return true;
	}

	/**
	 * Saves a new timestamp as of now.
	 * @throws KeyValueStoreException Upon write failure
	 */
	private void updateTimestamp() throws KeyValueStoreException {
		kvCacheStore.forceSet(TIMESTAMP_KEY, new byte[1]); // can't insert 0 bytes
	}

	/**
	 * Retrieve the last stored timestamp
	 * @return The timestamp, or a zero timestamp if one isn't stored (unknown).
	 * @throws KeyValueStoreException On read failures
	 */
	private Timestamp getTimestamp() throws KeyValueStoreException {
		try {
			// The timestamp is the one the store keeps with the entry, not the entry's value.
			return kvCacheStore.get(TIMESTAMP_KEY).timestamp;
		} catch (KeyNotFoundException e) {
			// Zero stands for no stored timestamp, which needsRefresh checks for.
			return new Timestamp(0);
		}
	}

	/**
	 * Do we have the writer lock?
	 * @return true if we have the lock.
	 * @throws IOException on any lock error.
	 */
	private boolean hasLock() throws IOException {
		return lock.hasLock();
	}

	/**
	 * For an ITrsDescription, obtain the resource groups of the Access Context List
	 * the data source exposes.
	 * @param trsDesc Origin repository from which these ACL's will be fetched
	 * @param status State container of any occurred exceptions.
	 * @return The resource groups, or an empty map if the data source exposes no ACL.
	 */
	private Map<String, IResourceGroup> getGroupsForDataSource(ITrsDescription trsDesc, AclFetcherStatus status) {
		if (trsDesc == null) {
			throw new IllegalArgumentException("trsDesc must not be null"); //$NON-NLS-1$
		}
		String aclUrl = trsDesc.getAclUrl();
		// A data source without an ACL URL contributes no groups and adds no entry to the status.
		return aclUrl == null ? new HashMap<String, IResourceGroup>() : getResourceGroupsFromACL(trsDesc, aclUrl, status);
	}

	/**
	 * Get the resource group metadata for a given ACL List
	 * @param trsDesc Data Source that holds the ACL
	 * @param aclUrl The ACL List
	 * @param status container state for all exceptions
	 * @return The metadata describing an ACL List
	 */
	@SuppressWarnings("unchecked")
	public Map<String, IResourceGroup> getResourceGroupsFromACL(ITrsDescription trsDesc, String aclUrl, AclFetcherStatus status) {
		if (trsDesc == null) {
			throw new IllegalArgumentException("trsDesc must not be null"); //$NON-NLS-1$
		}
		if (aclUrl == null) {
			throw new IllegalArgumentException("aclUrl must not be null"); //$NON-NLS-1$
		}
		Map<String, IResourceGroup> groups = new HashMap<String, IResourceGroup>();
		try {
			// The credentials factory is looked up by the data source URL, not the ACL URL; a miss
			// yields null.
			Model aclModel = getACL(aclUrl, this.httpContextFactoryMap.get(trsDesc.getUrl()));
			JSONArray aclArray = new JSONArray();
			// Collect all resources of type AccessContext in the ACL model as JSON
			final StmtIterator it = aclModel.listStatements(null, RDF.type, ResourceFactory.createProperty("http://open-services.net/ns/core/acc#AccessContext")); //$NON-NLS-1$
			while (it.hasNext()) {
				final JSONObject acl = new JSONObject();
				final Statement st = it.nextStatement();
				// Blank nodes are skipped because each group needs a URI for its id.
				if (!st.getSubject().isURIResource()) {
					continue;
				}
				// This resource is bound to aclModel, so the property checks below read this ACL's
				// statements.
				final Resource r = aclModel.createResource(st.getSubject().getURI());
				
				acl.put("id", st.getSubject().getURI()); //$NON-NLS-1$
				// Title and description are copied only when they are literals. If several exist,
				// getRequiredProperty returns one of them.
				if (r.hasProperty(DCTerms.title)) {
					final Statement tr = r.getRequiredProperty(DCTerms.title);
					if (tr.getObject().isLiteral()) {
						acl.put("title", tr.getObject().toString()); //$NON-NLS-1$
					}
				}
				if (r.hasProperty(DCTerms.description)) {
					final Statement tr = r.getRequiredProperty(DCTerms.description);
					if (tr.getObject().isLiteral()) {
						acl.put("description", tr.getObject().toString()); //$NON-NLS-1$
					}
				}
				aclArray.put(acl);
			}
			// Create a resource group for each of the given access contexts
			for (Object acl : aclArray) {
				JSONObject obj = (JSONObject) acl;
				AccessContextRG acGroup = new AccessContextRG(trsDesc.getUrl(), obj);
				groups.put(acGroup.getGroupId(), acGroup);
			}
			// Recorded as success only when fetching and building all groups completed.
			status.addAcl(trsDesc, aclUrl, groups);
		} catch (Exception e) {
			// Any failure is kept in the status as a warning and not rethrown. The returned map
			// holds only the groups built before the failure.
			status.addAcl(trsDesc, aclUrl, e);
		}
		return groups;
	}

	/**
	 * Obtain a list of all ACLs from a data source.
	 * @param aclUrl Acl Url Location.
	 * @param httpContextFactory The user credentials to use when fetching the ACLs, may be null
	 * @return The ACLs.
	 * @throws ClientProtocolException On client protocol problems.
	 * @throws IOException On general connection problems.
	 */
	private Model getACL(String aclUrl, IHttpContextFactory httpContextFactory) throws ClientProtocolException, IOException {
		if (log.isDebugEnabled()) {
			log.debug("Fetching ACL: " + aclUrl); //$NON-NLS-1$
		}
        HttpGet request = new HttpGet(aclUrl);
        request.addHeader("Accept", "application/ld+json"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Without a factory the request runs with a fresh BasicHttpContext and no client
		// credentials from this code.
		HttpContext httpContext = httpContextFactory == null ? null : httpContextFactory.createContext(HttpContextConstants.CLIENT_CREDS_USER);
		Model model = (Model) this.httpClient.execute(request, (ResponseHandler) new RDFModelResponseHandler(aclUrl), httpContext == null ? new BasicHttpContext() : httpContext);
        return model;
	}

	@Override
	public void addedDataSource(ITrsDescription added) {
		// Any data source change forces a full pass over all data sources, not just the changed
		// one.
		updateIndex(true);
	}

	@Override
	public void updatedDataSource(ITrsDescription updated) {
		updateIndex(true);
	}

	@Override
	public void removedDataSource(String removed) {
		updateIndex(true);
	}

	protected Runnable createNewRunnable(TaskController taskController) {
		// Each scheduled execution calls run() on this instance, which is an unforced update.
		return this;
	}

}
