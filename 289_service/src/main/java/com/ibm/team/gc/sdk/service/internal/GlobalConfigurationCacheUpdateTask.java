/*
 * Keeps a cache of global configurations in step with the configuration application's
 * tracked-resource-set change log. runTask proceeds only when caching is enabled and asynchronous
 * and the cache holds at least one configuration; it loads the last processed order number for the
 * application URI from repository properties, requests the base change log page and then follows
 * each page's previous link through processChangeLog and updateCache. updateCache refreshes or
 * removes cached configurations named by modification and deletion events and raises the in-memory
 * sync point in currentSyncPoints, which runTask writes back in a finally block even when
 * processing fails. activate must run first, since it sets the services and the logger every other
 * method uses.
 */
package com.ibm.team.gc.sdk.service.internal;

import com.ibm.team.gc.sdk.common.New;
import com.ibm.team.gc.sdk.service.IGlobalConfigurationService;
import com.ibm.team.gc.sdk.service.exception.GcApplicationErrorExceptionFactory;
import com.ibm.team.gc.sdk.service.exception.GcSdkAuthenticationException;
import com.ibm.team.gc.sdk.service.exception.GcSdkGcNotFoundException;
import com.ibm.team.gc.sdk.service.internal.nls.Messages;
import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.IInterruptibleAsynchronousTask;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.globalconfiguration.IGlobalConfigurationCacheService;
import com.ibm.team.repository.service.globalconfiguration.model.IContributionTree;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.query.BaseGlobalConfigurationQueryModel;
import com.ibm.team.repository.service.internal.rdb.RepoProperties;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IClientResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

@AwareOfApplicationMigrationMode
public class GlobalConfigurationCacheUpdateTask extends AbstractAutoScheduledTask implements IInterruptibleAsynchronousTask {
 
	/*--------------------------------
	 * Constants
	 *--------------------------------*/
	
	private static final String CHANGE_LOG_URL = "contributions/trs/changelog"; //$NON-NLS-1$
	/**
	 * Keys of the JSON form: the top-level object maps each resource URI to an object whose
	 * properties hold arrays of entries, each read through the VALUE key.
	 */
	private static final String CHANGE_PROPERTY = "http://open-services.net/ns/core/trs#change"; //$NON-NLS-1$
	private static final String CHANGE_TYPE_PROPERTY = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type"; //$NON-NLS-1$
	private static final String CHANGE_ORDER_PROPERTY = "http://open-services.net/ns/core/trs#order"; //$NON-NLS-1$
	private static final String VALUE = "value"; //$NON-NLS-1$
	private static final String MODIFICATION_CHANGE = "http://open-services.net/ns/core/trs#Modification"; //$NON-NLS-1$
	private static final String DELETION_CHANGE = "http://open-services.net/ns/core/trs#Deletion"; //$NON-NLS-1$
	private static final String CHANGED_TYPE = "http://open-services.net/ns/core/trs#changed"; //$NON-NLS-1$
	/**
	 * Text between the application URI and the URL-encoded configuration URI in a changed
	 * resource's URI; updateCache strips it to recover the configuration URI.
	 */
	private static final String CHANGE_PREFIX = "contributions/trs?configurationUri="; //$NON-NLS-1$
	private static final String PREVIOUS_CHANGES = "http://open-services.net/ns/core/trs#previous"; //$NON-NLS-1$
	
	/*--------------------------------
	 * Members
	 *--------------------------------*/
	
	private FilteredLogger LOG;
	
	private IGlobalConfigurationCacheService cacheService = null;
	private IGlobalConfigurationService configurationService = null;
	/**
	 * Highest change order number processed per application URI; empty until the first run, and
	 * replaced as a whole when restored from the database.
	 */
	private HashMap<String, Long> currentSyncPoints = new HashMap<String, Long>();
	/**
	 * Repository property key prefix; the full key is this prefix, '#', then the application URI.
	 */
	private static final String SYNC_POINT = "GlobalConfigurationSyncPoint";

	/*--------------------------------
	 * Task APIs
	 *--------------------------------*/
	
	@Override
	public String getTaskId() {
		return GlobalConfigurationCacheUpdateTask.class.getSimpleName();
	}

	@Override
	protected void runTask() throws TeamRepositoryException {
		// Paired with endOperations in the outer finally, so every return path closes the bracket.
		LOG.startOperations();
		try {
			// nothing to do if caching is not enabled
			if (!configurationService.isCacheEnable()) {
				return;
			}
			// if the cache is empty we don't need to keep-up, change-sets will be applied as they are queried
			if (isCacheEmpty()) {
				return;
			}
			try {
				// nothing to do if the cache is synchronous or the task was cancelled
				if (configurationService.isCacheSynchronous() || isCancelled()) {
					return;
				}

				String providerURI = configurationService.getApplicationUri();
				// The database is read only when this URI has no in-memory entry; restoring
				// replaces the whole map, so entries for other URIs are dropped.
				if (currentSyncPoints.get(providerURI) == null) {
					// get the last lastSyncPoint from the DB
					currentSyncPoints = restoreSyncPoint(New.hashSet(providerURI));
					if (currentSyncPoints.get(providerURI) == null)
						// this is the first time we synchronize
						// let's begin from the start of the change log
						currentSyncPoints.put(providerURI, 0L);
				}

				try {
					// Fixed for the whole run: an event at or below it stops paging, while the map
					// value may rise as events are applied.
					long minSyncPoint = currentSyncPoints.get(providerURI);

					// follow the previous change log pages until done or cancelled
					String previousChanges = processChangeLog(null, minSyncPoint, providerURI);

					// Each page returns its previous-page URI; null ends the walk, either at the
					// oldest page or when updateCache meets an already processed event.
					while (previousChanges != null && !isCancelled()) {
						previousChanges = processChangeLog(previousChanges, minSyncPoint, providerURI);
					}

				} catch (Exception e) {
					if (e instanceof InterruptedException) {
						// Catching the exception cleared the interrupt flag, so it is set again
						// for callers and for the check at the top of processChangeLog.
						Thread.currentThread().interrupt();
						LOG.error(e);
					} else {
						LOG.error(e);
					}
				} finally {
					// Saved in finally so progress made before an error or cancellation is kept;
					// during a run the map value only ever rises.
					long processedSyncPoint = currentSyncPoints.get(providerURI);
					saveSyncPoint(processedSyncPoint, providerURI);
				}
				return;
			} catch (Exception e) {
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
					LOG.error(e);
					return;
				} else {
					LOG.error(e);
					return;
				}
			}
		} catch (RuntimeException e) {
			LOG.error(e);
			return;
		} finally {
			LOG.endOperations();
		}
	}
	
	/*--------------------------------
	 * Internal Methods
	 *--------------------------------*/
	
	/**
	 * Reference to necessary Component Injection Framework (CIF) services implementations
	 */
	@Override
	protected void activate() {
		super.activate();
		this.cacheService = getService(IGlobalConfigurationCacheService.class);
		this.configurationService = getService(IGlobalConfigurationService.class);
		// The anonymous subclass reads the duplicate-entry interval from a config property each
		// time the logger asks for it, using 0 when the property is unset.
		this.LOG = new FilteredLogger(LogFactory.getLog(GlobalConfigurationCacheUpdateTask.class)) {
			@Override
			int getMinimumIdenticalLogEntriesTimeSeconds() {
				Integer value = getIntegerConfigProperty("GlobalConfigurationCacheUpdateTask.minimumDuplicateLogInterval"); //$NON-NLS-1$
				return (value == null) ? 0 : value.intValue();
			}
		};
	}
	
	/**
	 * Request the change log at the URI specified
	 * @param fromEvent	URI of the previous change log page, or null to request the first page
	 * @param minSyncPoint The last sync point set in the database
	 * @param providerURI Configuration application URI
	 * @return new query (previous event) to execute, returns null if no new query
	 * @throws JfsHttpException Error
	 */
	private String processChangeLog(String fromEvent, long minSyncPoint, String providerURI) throws JfsHttpException {
		// Returning null on interrupt ends runTask's paging loop.
		if (Thread.currentThread().isInterrupted()) {
			return null;
		}
		String uri = providerURI + CHANGE_LOG_URL;		
		HttpRequestBase request = null;
		if (fromEvent == null) {
 			HttpGet get = new HttpGet(uri);
 			request = get;
		} else {
			// A previous-page link is already absolute, so it replaces the base URL; uri is also
			// the key updateCache looks up in the parsed page, which is why it must match the
			// requested URI.
			uri = fromEvent; // for logging
			HttpGet get = new HttpGet(uri);
 			request = get;
		}
		request.setHeader("Accept", HttpUtil.MediaType.JSON.toString()); //$NON-NLS-1$
		request.setHeader("Accept-Charset", "UTF-8"); //$NON-NLS-1$
		
		IAuthenticatingClientService authenticatingClientService = getService(IAuthenticatingClientService.class);
		
		String operation = request.toString();
		LOG.debug("About to execute: " + operation); //$NON-NLS-1$
		IClientResponse response = null;
		try {
			response = authenticatingClientService.sendAsApplicationWithResponse(null, request);
			
			// Without PROVIDER_RESPONDED there is no HTTP response to read, so the failure becomes
			// an authentication exception and finally skips close.
			if (response.getProviderStatus() != IAuthenticatingClientService.ProviderStatus.PROVIDER_RESPONDED) {
				String errorMsg = Messages.getClientString("GlobalConfigurationService.OperationException", operation); //$NON-NLS-1$
				LOG.error(errorMsg);
				throw new GcSdkAuthenticationException(errorMsg);
			}
			
			HttpResponse httpResponse = response.getResponse();
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			// Every status other than 200, 404 included, is logged and turned into an exception by
			// the factory, which ends this run's paging.
			if (responseCode != HttpStatus.SC_OK) {
				if (responseCode == HttpStatus.SC_NOT_FOUND) {
					LOG.debug("No changes returned by operation " + operation); //$NON-NLS-1$
				}
				LOG.error(Messages.getServerString("GlobalConfigurationService.BadOperationResponse", operation, httpResponse.toString())); //$NON-NLS-1$
				throw GcApplicationErrorExceptionFactory.create(httpResponse);
			}
		
			// The body is parsed fully here, before finally closes the response.
			return updateCache(uri, httpResponse.getEntity().getContent(), providerURI, minSyncPoint);
		} catch (IOException exception) {
			// A JfsHttpException is rethrown unchanged; other I/O failures and repository failures
			// are both mapped to HttpServiceUnavailableException.
			if (exception instanceof JfsHttpException) {
				throw (JfsHttpException) exception;
			} else {
				String errorMsg = Messages.getClientString("GlobalConfigurationService.IoException"); //$NON-NLS-1$
				LOG.error(errorMsg, exception);
				throw new HttpServiceUnavailableException(errorMsg);
			}
		} catch (TeamRepositoryException exception) {
			String errorMsg = Messages.getClientString("GlobalConfigurationService.OperationException", operation); //$NON-NLS-1$
			LOG.error(errorMsg, exception);
			throw new HttpServiceUnavailableException(errorMsg);
		} finally {
			// Only a response that reached the provider is closed, and a failure to close is
			// ignored.
			if (response != null && response.getProviderStatus() == IAuthenticatingClientService.ProviderStatus.PROVIDER_RESPONDED) {
				try {
					response.close();
				} catch (IOException ignored) {
					// ignore
				}
			}
		}
	}

	/**
	 * Update the cache based on the response to the change-log query
	 * @param uri Query requested
	 * @param input Json result of the request
	 * @param providerURI Configuration application URI
	 * @param minSyncPoint Current sync point
	 * @return URI of the next change-log to query
	 * @throws UnsupportedEncodingException 
	 * @throws IOException 
	 */
	private String updateCache(final String uri, final InputStream input, final String providerURI, final long minSyncPoint)
			throws UnsupportedEncodingException, IOException {
		// parse the change log returned for the URI
		final JSONObject jsonTree = (JSONObject) JSONObject.parse(new InputStreamReader(input, "UTF-8")); //$NON-NLS-1$
		JSONObject changes = (JSONObject) jsonTree.get(uri);
		JSONArray changesArray = (JSONArray) changes.get(CHANGE_PROPERTY);
		String previousChangeUri = null;

		JSONArray previousChanges = (JSONArray) changes.get(PREVIOUS_CHANGES);
		if (changes.get(PREVIOUS_CHANGES) != null)
			previousChangeUri = (String) ((JSONObject) previousChanges.get(0)).get(VALUE);

		// A page with no change entries still returns its previous link, so paging goes on.
		if (changesArray == null) {
			return previousChangeUri;
		}

		// Sorts event references by ascending trs order, parsed from string to long; each
		// reference's value names another top-level object that holds the order. Example: orders
		// "12", "7" and "30" sort to 7, 12, 30.
		Collections.sort(changesArray, new Comparator<JSONObject>() {

			@Override
			public int compare(JSONObject event1, JSONObject event2) {

				JSONObject change1 = (JSONObject) jsonTree.get(event1.get(VALUE));
				String syncPoint1AsString = ((String) ((JSONObject) ((JSONArray) change1.get(CHANGE_ORDER_PROPERTY)).get(0))
						.get(VALUE));
				long syncpoint1 = Long.valueOf(syncPoint1AsString);

				JSONObject change2 = (JSONObject) jsonTree.get(event2.get(VALUE));
				String syncPoint2AsString = ((String) ((JSONObject) ((JSONArray) change2.get(CHANGE_ORDER_PROPERTY))
						.get(0)).get(VALUE));
				long syncpoint2 = Long.valueOf(syncPoint2AsString);

				return Long.valueOf(syncpoint1).compareTo(Long.valueOf(syncpoint2));
			}
		});

		// cursor backward, for updating sync point
		for (int count = changesArray.size() - 1; count >= 0; count--) {
			try {
				JSONObject oneEvent = (JSONObject) changesArray.get(count);
				JSONObject oneChange = (JSONObject) jsonTree.get(oneEvent.get(VALUE));
				JSONArray changeType = (JSONArray) oneChange.get(CHANGE_TYPE_PROPERTY);
				String syncPointAsString = (String) ((JSONObject) ((JSONArray) oneChange.get(CHANGE_ORDER_PROPERTY))
						.get(0)).get(VALUE);
				long syncpoint = Long.valueOf(syncPointAsString);

				// that event was already processed
				if (syncpoint <= minSyncPoint) {
					// Returning null here also stops runTask from fetching older pages.
					return null;
				}

				// The point is raised before the event's cache work, so an event whose handling
				// throws still counts as processed.
				if (syncpoint > currentSyncPoints.get(providerURI))
					currentSyncPoints.put(providerURI, syncpoint);

				// Only configurations already cached, shown by a non-null ETag, are touched;
				// others are left to be loaded when queried.
				if (((JSONObject) changeType.get(0)).get(VALUE).equals(MODIFICATION_CHANGE)) {
					JSONObject contributionUri = (JSONObject) ((JSONArray) oneChange.get(CHANGED_TYPE)).get(0);
					String gcUri = (String) contributionUri.get(VALUE);
					// With application URI A, a changed URI of A +
					// "contributions/trs?configurationUri=" + encoded URI yields, after decoding,
					// the plain configuration URI.
					gcUri = gcUri.substring((providerURI + CHANGE_PREFIX).length());
					gcUri = URLDecoder.decode(gcUri, "UTF-8"); //$NON-NLS-1$

					// this global configuration is cached
					if (cacheService.getGlobalConfigurationEtag(gcUri) != null) {
						try {
							// get the GC and place it in the cache
							IContributionTree newConf = this.configurationService.getContributionsTreeFor(gcUri, false);
							cacheService.updateCachedGlobalConfiguration(newConf);
						} catch (GcSdkGcNotFoundException e) {
							// this global config is no longer available, delete it from the cache then
							cacheService.deleteGlobalConfiguration(gcUri);
						}
					}
				}

				if (((JSONObject) changeType.get(0)).get(VALUE).equals(DELETION_CHANGE)) {
					JSONObject contributionUri = (JSONObject) ((JSONArray) oneChange.get(CHANGED_TYPE)).get(0);
					String gcUri = (String) contributionUri.get(VALUE);
					gcUri = gcUri.substring((providerURI + CHANGE_PREFIX).length());
					gcUri = URLDecoder.decode(gcUri, "UTF-8"); //$NON-NLS-1$

					// this global configuration is cached
					if (cacheService.getGlobalConfigurationEtag(gcUri) != null) {
						try {
							// A deletion is confirmed by fetching the configuration: the cached
							// entry is removed only when the fetch reports it not found, and a
							// tree that is found is discarded.
							this.configurationService.getContributionsTreeFor(gcUri, false);
						} catch (GcSdkGcNotFoundException e) {
							// this global config is no longer available, delete it from the cache then
							cacheService.deleteGlobalConfiguration(gcUri);
						}
					}

				}

			} catch (Exception e) {
				// A failure in one event is logged and the walk goes on with the next lower event.
				LOG.error(e);
			}
		}
		return previousChangeUri;
	}

	private HashMap<String, Long> restoreSyncPoint(final HashSet<String> providers) throws TeamRepositoryException {

		IPersistentMappingService persistentMappingService = getService(IPersistentMappingService.class);

		final RepositoryQueryRewriter rewriter = new RepositoryQueryRewriter(
				new Schema[] { persistentMappingService.getSchema() });

		IInternalTransactionService txService = getService(IInternalTransactionService.class);

		// Only providers with a stored key appear in the result; runTask treats a missing entry as
		// a first sync and starts from 0.
		return txService.runInTransaction(true, new IRepositoryRunnable<HashMap<String, Long>>() {

			@Override
			public HashMap<String, Long> run(IRepositoryDataMediator mediator) throws TeamRepositoryException {

				HashMap<String, Long> results = new HashMap<>();
				for (String provider : providers) {

					IRdbRepositoryDataMediator dbMediator = (IRdbRepositoryDataMediator) mediator;
					RepoProperties props = new RepoProperties(rewriter, dbMediator.getTxConnection());

					if (props.containsKey(SYNC_POINT + "#" + provider)) { //$NON-NLS-1$
						// The point is stored as a string property and read back as a long, with 0
						// as the fallback.
						results.put(provider, props.getLong(SYNC_POINT + "#" + provider, 0L)); //$NON-NLS-1$
					}
				}

				return results;
			}
		});
	}

	/**
	 * 
	 * @param syncPoint The current sync point
	 * @param providerURI Configuration application URI
	 * @throws TeamRepositoryException
	 */
	private void saveSyncPoint(final long syncPoint, final String providerURI) throws TeamRepositoryException {

		final IPersistentMappingService persistentMappingService = getService(IPersistentMappingService.class);
		final RepositoryQueryRewriter rewriter = new RepositoryQueryRewriter(
				new Schema[] { persistentMappingService.getSchema() });

		IInternalTransactionService txService = getService(IInternalTransactionService.class);

		txService.runInTransaction(false, new IRepositoryRunnable<Object>() {

			@Override
			public Object run(IRepositoryDataMediator mediator) throws TeamRepositoryException {

				IRdbRepositoryDataMediator dbMediator = (IRdbRepositoryDataMediator) mediator;
				RepoProperties props = new RepoProperties(rewriter, dbMediator.getTxConnection());

				// Overwrites the key on each run with the decimal string of the sync point.
				props.put(SYNC_POINT + "#" + providerURI, String.valueOf(syncPoint)); //$NON-NLS-1$
				return null;
			}
		});
	}

	/**
	 * Query is the cache is empty
	 * @return true if the cache is empty, false if not
	 * @throws TeamRepositoryException Error
	 */
	private boolean isCacheEmpty() throws TeamRepositoryException {
		IItemQueryResult queryResult = ((IServerQueryService) getService(IServerQueryService.class)).queryItems(queryAllGlobalConfigurationsQuery(), new Object[0]);
		try {
			return !queryResult.hasNext();
		} finally {
			queryResult.close();
		}
	}
	
	private IItemQuery queryAllGlobalConfigurationsQuery() {
		BaseGlobalConfigurationQueryModel.GlobalConfigurationQueryModel model = BaseGlobalConfigurationQueryModel.GlobalConfigurationQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		// One row is enough, since isCacheEmpty only checks whether any result exists.
		query.setResultLimit(1);
		return query;
	}
	
	public void stopExecuting() {
		// let's don't do anything for now by default.
	}

	public int shouldKillAfter() {
		return 0;
	}
	
}
