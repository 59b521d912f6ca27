/*
 * Keeps, for one project, a last-modified timestamp of its type data in a cluster-wide distributed
 * map, so nodes can tell whether their local copy is stale. The constructor opens an OSGi service
 * tracker; when the distributed data service appears, addingService fetches the named map and
 * completes a future, and removedService swaps in a fresh unset future. Reads and writes poll that
 * future without waiting, so while the map is unavailable isNodeUpToDate reports false and
 * getLastModified and setLastModified do nothing. setLastModified only moves the stored time
 * forward.
 */
package com.ibm.rdm.fronting.server.services.types.internal;

import com.google.common.base.Throwables;
import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.Uninterruptibles;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedDataService;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.jfs.app.distributed.LongValueSerializer;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

class DistributedTypeSystemSupport implements ServiceTrackerCustomizer {
	private static final Log log = LogFactory.getLog(DistributedTypeSystemSupport.class);
	
	public static final String TYPE_CACHE_KEY = "RDM_TYPE_CACHE"; //$NON-NLS-1$
	/**
	 * Static, so the synchronized blocks serialize callers across all instances in this JVM; races
	 * with other nodes are handled by putIfAbsent and replace.
	 */
	private static final Object PROJ_TYPE_LAST_MODIFIED_LOCK = new Object();

	private SettableFuture<IDistributedMap<String, Long, DistributedOperationException>> typesTimestamp = SettableFuture.create();
	private String projectUrl;

	public DistributedTypeSystemSupport(String projectUrl) {
		this.projectUrl = projectUrl;
		if (projectUrl != null) {
			// Passing this as the customizer makes the tracker call addingService and
			// removedService on this object.
			BundleContext ctx = FrameworkUtil.getBundle(getClass()).getBundleContext();
			ServiceTracker tracker = new ServiceTracker(ctx, IDistributedDataService.class
					.getName(), this);
			tracker.open();
		}
	}
	
	public Object addingService(ServiceReference reference) {
		IDistributedDataService distributedDataService = (IDistributedDataService) FrameworkUtil
				.getBundle(getClass()).getBundleContext().getService(reference);
		log.debug(new StringBuilder("IDistributedDataService activated ").append(projectUrl).toString()); //$NON-NLS-1$
		try {
			// If getMap fails, the future stays unset and every reader keeps treating the map as
			// unavailable.
			typesTimestamp.set(distributedDataService.getMap(TYPE_CACHE_KEY,
					new LongValueSerializer()));
			log.debug("CRRRS4120I  Fetched distributed map RDM_TYPE_CACHE");
		} catch (DistributedOperationException e) {
			log.error(RRSNLS.getNLS(ServerMessages.class).TypeSystemCache_CreateFailed, e);
		}
		return distributedDataService;
	}

	public void modifiedService(ServiceReference reference, Object service) {
		// do nothing
	}

	public void removedService(ServiceReference reference, Object service) {
		// A new future is needed because a SettableFuture can be set only once; the next
		// addingService fills it.
		typesTimestamp = SettableFuture.create();
	}
	
	private IDistributedMap<String, Long, DistributedOperationException> getTypeTimestampCache() {
		try {
			IDistributedMap<String, Long, DistributedOperationException> map = 
					Uninterruptibles.getUninterruptibly(typesTimestamp, 1, TimeUnit.NANOSECONDS);
			return map;
		} 
		catch (ExecutionException e) {
			throw Throwables.propagate(e);
		}
		catch (TimeoutException e) {
			return null; //distributed map not yet initialized
		}
	}
	
	public boolean isNodeUpToDate(long localDate) {
		if (projectUrl == null) {
			return true;
		}
		
        IDistributedMap<String, Long, DistributedOperationException> typesTimestamp = getTypeTimestampCache();
        if (typesTimestamp == null) {
			return false;
		}
        
        Long distributedTimeStamp = null;
		try {
			distributedTimeStamp = typesTimestamp.get(projectUrl);
		} catch (DistributedOperationException e) {
			log.error("CRRRS4122E  Exception occurred trying to get type feed timestamp from distributed cache", e);  //$NON-NLS-1$
			return false;
		}
		
        // Stale only when a stored stamp is later than localDate: localDate 1000 with stored 1500
        // gives false; stored 1000 or no entry gives true.
        if (distributedTimeStamp != null && localDate < distributedTimeStamp) {
			return false;
		}
		return true;
	}
	
	public String getLastModified() {
		if (projectUrl == null) {
			return null;
		}
		IDistributedMap<String, Long, DistributedOperationException> lastModifiedMap =
						getTypeTimestampCache();
		if (lastModifiedMap == null) {
			return null;
		}

		synchronized (PROJ_TYPE_LAST_MODIFIED_LOCK) {
			Long lastModified = null;
			try {
				// Throwables.propagate always throws, so a read error leaves the method here
				// rather than continuing with null.
				lastModified = lastModifiedMap.get(projectUrl);
			} catch (DistributedOperationException e) {
				//TODO: what do we do?
				Throwables.propagate(e);
			}
			if (lastModified == null) {
				// No entry in the map
				return null;
			}
			// The stored value is epoch milliseconds, turned back into the XSD dateTime text that
			// setLastModified parses.
			return DateFormatterUtil.formatTimeXSD(new Timestamp(lastModified.longValue()));
		}
	}
	public void setLastModified(String lastModified) {
		if (projectUrl == null) {
			return;
		}
		IDistributedMap<String, Long, DistributedOperationException> lastModifiedMap =
						getTypeTimestampCache();
		if (lastModifiedMap == null) {
			return;
		}

		final Timestamp lastModifiedDate;
		try {
			// Unparseable input is rethrown unchecked before the map is touched.
			lastModifiedDate = DateFormatterUtil.parseTimeXSD(lastModified);
		} catch (ParseException e) {
			throw Throwables.propagate(e);
		}

		synchronized (PROJ_TYPE_LAST_MODIFIED_LOCK) {
			// Handle out of order notifications. We only save the latest timestamp
			try {
				// Compare-and-set loop. Stored 2000, new 1500: before() is false, so it exits
				// without writing. Stored 1500, new 2000: replace succeeds unless another writer
				// changed the value first, and then it re-reads.
				while (true) {
					// Get the existing value
					Long lastMod = lastModifiedMap.get(projectUrl);
					if (lastMod == null) {
						// A non-null result is the value another writer inserted meanwhile; it
						// falls through to be compared like an existing entry.
						lastMod = lastModifiedMap.putIfAbsent(projectUrl, lastModifiedDate.getTime());
						if (lastMod == null) {
							// The put succeeded
							break;
						}
					}
					Timestamp lastModDate = new Timestamp(lastMod.longValue());
					if (!lastModDate.before(lastModifiedDate) ||
						// If we succeed at the replace then we are done, otherwise someone else updated
						// the value before us so try again
						lastModifiedMap.replace(projectUrl, lastMod, lastModifiedDate.getTime())) {
						break;
					}
				}
			} catch (DistributedOperationException e) {
				//TODO: what do we do?
	            log.error(NLS.bind(RRSNLS.getNLS(ServerMessages.class).TypeSystemCache_UpdateFailed, projectUrl), e );
			}
		}		
	}
	
	public void invalidate() {
		// Storing the current time makes any node with an older local date report not up to date.
		setLastModified(DateFormatterUtil.formatTimeXSD(new Timestamp(System.currentTimeMillis())));
	}

}
