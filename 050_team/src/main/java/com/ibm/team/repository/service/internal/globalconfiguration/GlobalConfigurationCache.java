/*
 * Maps a global configuration URI to the one handle whose configuration URI equals it, so that the
 * AbstractHelperCache base can hold the result under that URI. The cache capacity comes from a
 * system property read once when the class loads, and it is never below 10000. On a lookup,
 * computeValueForKey runs a repository query through the IServerQueryService passed in. It closes
 * the result in every case and throws when the URI matches no configuration or more than one.
 */
package com.ibm.team.repository.service.internal.globalconfiguration;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationHandle;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.query.BaseGlobalConfigurationQueryModel;
import com.ibm.team.repository.service.internal.globalconfiguration.nls.Messages;
import com.ibm.team.repository.service.internal.vvc.AbstractHelperCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GlobalConfigurationCache extends AbstractHelperCache<String, GlobalConfigurationHandle, IServerQueryService> {

	private static final String NUM_OF_CONFIGS_TO_CACHE = "com.ibm.team.repository.service.internal.globalconfiguration.noOfConfigsToCache"; //$NON-NLS-1$
	/**
	 * Set only by the static block below, so it already holds a value before any constructor reads
	 * it.
	 */
	private static Integer noOfConfigsToCache; // Number of global configurations to cache
	static {
		// Get a user configurable limit for the number of global configurations to cache
		int configValue = Integer.parseInt(System.getProperty(NUM_OF_CONFIGS_TO_CACHE, "10000")); //$NON-NLS-1$

		// Values under the floor are raised to it: a property of 500 gives 10000, while 25000 is
		// kept as 25000; a non-numeric value makes parseInt throw during class initialization.
		if (configValue < 10000) {
			noOfConfigsToCache = 10000; // at least 10000
		} else {
			noOfConfigsToCache = configValue;
		}

		if(LOGGER.isInfoEnabled())
			LOGGER.info("GlobalConfigurationCache/" + NUM_OF_CONFIGS_TO_CACHE + " = " + noOfConfigsToCache); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected GlobalConfigurationCache(ICounterService counterService, IServerQueryService dependency) {
		super(counterService, dependency, true, noOfConfigsToCache, false, "Global configuration cache Statistics"); //$NON-NLS-1$
	}

	@Override
	protected GlobalConfigurationHandle computeValueForKey(String gcUri, IServerQueryService service) throws TeamRepositoryException {
		// The URI is the only query argument and fills the single string parameter created by
		// newStringArg in queryGlobalConfigurationByUrl.
		IItemQueryResult queryResults = service.queryItems(queryGlobalConfigurationByUrl(), new String[] {gcUri});

		GlobalConfigurationHandle handle = null;
		try {
			// An empty result means no configuration has this URI, so the lookup fails with
			// ItemNotFoundException rather than returning null.
			if(!queryResults.hasNext()) {
				String message = NLS.bind(Messages.getServerString("GlobalConfigurationCacheService.ConfigurationNotFound"), gcUri, new Object[0]); //$NON-NLS-1$
				throw new ItemNotFoundException(message);
			}
			handle = (GlobalConfigurationHandle) queryResults.nextHandle();

			// A second result means the URI is not unique; the first handle and every remaining
			// one are gathered so the exception reports all matches.
			if(queryResults.hasNext()) {
				List<GlobalConfigurationHandle> gcHandles = new ArrayList<GlobalConfigurationHandle>();
				gcHandles.add(handle);
				while(queryResults.hasNext()) {
					gcHandles.add((GlobalConfigurationHandle) queryResults.nextHandle());
				}
				String message = NLS.bind(Messages.getServerString("GlobalConfigurationCacheService.DuplicateGlobalConfiguration"), gcUri, new Object[0]);//$NON-NLS-1$
				throw new MultipleCacheEntriesForUriException(message, gcUri, gcHandles);
			}
		}
		finally {
			// Runs on the normal return and on both throws, so the query result is closed
			// whichever way the method leaves.
			queryResults.close();
		}

		return handle;
	}

	@Override
	public String getCacheName() {
		return "GlobalConfigurationUrlCache"; //$NON-NLS-1$
	}

	/**
	 * Builds a fresh query on each call, filtering on configurationURI being equal to one string
	 * parameter that is bound at execution.
	 */
	private IItemQuery queryGlobalConfigurationByUrl() {
		BaseGlobalConfigurationQueryModel.GlobalConfigurationQueryModel qm = BaseGlobalConfigurationQueryModel.GlobalConfigurationQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(qm);
		query.filter(qm.configurationURI()._eq(query.newStringArg()));
		return query;
	}

	/**
	 * Carries the URI and all handles that matched it; the handle getter gives a read-only view of
	 * the list passed to the constructor.
	 */
	static class MultipleCacheEntriesForUriException extends TeamRepositoryException {
		private static final long serialVersionUID = 1L;
		private String gcUri;
		private List<GlobalConfigurationHandle> gcHandles;

		MultipleCacheEntriesForUriException(String message, String gcUri, List<GlobalConfigurationHandle> gcHandles){
			super(message);
			this.gcUri = gcUri;
			this.gcHandles = gcHandles;
		}

		String getGlobalConfigurationUri() {
			return gcUri;
		}

		List<GlobalConfigurationHandle> getHandlesForDuplicateEntries() {
			return Collections.unmodifiableList(gcHandles);
		}
	}
}
