/*
 * Tracks, in a distributed map, the last time each project's type system changed, so a node can
 * tell whether its local type data is out of date. When a projectUrl is given, the constructor
 * opens an OSGi ServiceTracker. addingService then completes the typesTimestamp future with the
 * RDM_TYPE_CACHE map, and removedService swaps in a fresh unset future. getTypeTimestampCache does
 * not wait, so until the map arrives, reads report out-of-date or null and writes are skipped.
 * setLastModified only moves a project's timestamp forward, and invalidate stamps the current time
 * and then clears the local IProjectTypeUrlsCache entry.
 */
package com.ibm.rdm.fronting.server.services.types.internal;

import com.google.common.base.Throwables;
import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.Uninterruptibles;
import com.ibm.rdm.fronting.server.Activator;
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
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

class DistributedTypeSystemSupport implements ServiceTrackerCustomizer {
	
	private static final Log log = LogFactory.getLog(DistributedTypeSystemSupport.class);
	
	public static final String TYPE_CACHE_KEY = "RDM_TYPE_CACHE";
	
	private static final Object PROJ_TYPE_LAST_MODIFIED_LOCK = new Object();
	
	/**
	 * Completed once per arrival of the data service; callers read it without blocking.
	 */
	private SettableFuture<IDistributedMap<String, Long, DistributedOperationException>> typesTimestamp = SettableFuture.create();

	private String projectUrl;
	
	/**
	 * projectUrl can be null when the cache is to be used for context free operations
	 * and the caller would not want to pass a projectUrl
	 * 
	 * @param projectUrl
	 */
	public DistributedTypeSystemSupport(String projectUrl) {
		this.projectUrl = projectUrl;
		// A null projectUrl opens no tracker. isNodeUpToDate then returns true, getLastModified
		// returns null, and setLastModified does nothing.
		if (projectUrl !=null) {
			ServiceTracker tracker = new ServiceTracker(FrameworkUtil.getBundle(getClass()).getBundleContext(),
					IDistributedDataService.class.getName(), this);
			tracker.open();
		}
	}
	
	@Override
	public Object addingService(ServiceReference reference) {
		IDistributedDataService distributedDataService = (IDistributedDataService) FrameworkUtil.getBundle(getClass())
				.getBundleContext().getService(reference);
		log.debug(new StringBuilder("IDistributedDataService activated ").append(this.projectUrl).toString());
		try {
			// If getMap throws, the future is never set, and every reader keeps getting null from
			// getTypeTimestampCache.
			typesTimestamp.set(distributedDataService.getMap(TYPE_CACHE_KEY, new LongValueSerializer()));
			log.debug("CRRRS4120I  Fetched distributed map RDM_TYPE_CACHE");
		} catch (DistributedOperationException e) {
			log.error(RRSNLS.getNLS(ServerMessages.class).TypeSystemCache_CreateFailed, e);
		}
		return distributedDataService;
	}

	@Override
	public void modifiedService(ServiceReference reference, Object service) {
		// Do nothing
	}

	@Override
	public void removedService(ServiceReference reference, Object service) {
		// The map stays unavailable until the service is added again
		typesTimestamp = SettableFuture.create();
	}
	
	private IDistributedMap<String, Long, DistributedOperationException> getTypeTimestampCache() {
		try {
			// The one-nanosecond wait makes this a poll; a map that is not yet available yields
			// null through the timeout branch instead of blocking the caller.
			return Uninterruptibles.getUninterruptibly(typesTimestamp, 1, TimeUnit.NANOSECONDS);
		} catch (ExecutionException e) {
			throw Throwables.propagate(e);
		} catch (TimeoutException e) {
			return null;
		}
	}
	
	public boolean isNodeUpToDate(long localDate) {
		if (projectUrl==null) {
			return true;//skip the check
		}
		IDistributedMap<String, Long, DistributedOperationException> typesTimestamp = getTypeTimestampCache();
		if (typesTimestamp == null) {
			// Without the distributed map, the node cannot prove it is current, so it reports out
			// of date.
			return false;
		}
		Long distributedTimeStamp = null;
		try {
			distributedTimeStamp = typesTimestamp.get(this.projectUrl);
		} catch (DistributedOperationException e) {
			log.error("CRRRS4122E  Exception occurred trying to get type feed timestamp from distributed cache", e);
			return false;
		}
		if (distributedTimeStamp != null) {
			// Up to date when the local date is at least the shared one: local 1000 against shared
			// 900 is true, and against shared 1200 it is false.
			if (localDate >= distributedTimeStamp.longValue()) {
				return true;
			}
			return false;
		}
		return true;//no distributed timestamp set yet
	}
	
	public String getLastModified() {
		if (projectUrl==null) {
			return null;
		}
		
        IDistributedMap<String, Long, DistributedOperationException> lastModifiedMap = getTypeTimestampCache();
        if (lastModifiedMap == null) {
        	return null;
        }
        synchronized (PROJ_TYPE_LAST_MODIFIED_LOCK) {
			Long lastModified = null;
			try {
				lastModified = lastModifiedMap.get(this.projectUrl);
			} catch (DistributedOperationException e) {
				Throwables.propagate(e);
			}
			if (lastModified == null) {
				return null;
			}
			// The stored value is epoch milliseconds and is returned formatted as XSD time text.
			return DateFormatterUtil.formatTimeXSD(new Timestamp(lastModified));
		}		
	}

	public void setLastModified(String lastModified) {
        
		if (projectUrl==null) {
			return;
		}
		IDistributedMap<String, Long, DistributedOperationException> lastModifiedMap = getTypeTimestampCache();
		if (lastModifiedMap == null) {
			return;
		}
		Timestamp lastModifiedDate;
		try {
			lastModifiedDate = DateFormatterUtil.parseTimeXSD(lastModified);
		} catch (ParseException e) {
			throw Throwables.propagate(e);
		}
		
		synchronized (PROJ_TYPE_LAST_MODIFIED_LOCK) {
			try {
				Long lastMod;
				Timestamp lastModDate;
				// Compare-and-swap loop that only advances the stamp. If 10:00 is stored and 10:05
				// is given, replace succeeds. If another node writes 10:10 first, replace fails,
				// the reread 10:10 is not before 10:05, and the loop exits.
				do {
					lastMod = lastModifiedMap.get(this.projectUrl);
					if (lastMod==null) {
						// putIfAbsent returns null when it inserted the value, which ends the
						// update. Otherwise it returns the value another node just wrote, which
						// then goes through the comparison.
						lastMod = lastModifiedMap.putIfAbsent(this.projectUrl, lastModifiedDate.getTime());
						if (lastMod==null) {
							return;
						}						
					}
					lastModDate = new Timestamp(lastMod);
				} while (lastModDate.before(lastModifiedDate) && !lastModifiedMap.replace(this.projectUrl, lastMod, lastModifiedDate.getTime()));
			} catch (DistributedOperationException e) {
				// Distributed map failures during the update are logged rather than thrown, so
				// callers continue.
				log.error(NLS.bind(RRSNLS.getNLS(ServerMessages.class).TypeSystemCache_UpdateFailed, this.projectUrl), e);
			}
		}
	}
	
	/**
	 * Invalidates the type cache entries of the project:
	 * 1. Distributed cache by updating it to the current timestamp
	 * 2. Local ProjectTypeUrlsCache
	 * 
	 */
	public void invalidate() {
			// The shared timestamp is raised first, so other nodes see themselves as out of date,
			// and then the local URL cache entry is cleared.
			this.setLastModified(DateFormatterUtil.formatTimeXSD(new Timestamp(System.currentTimeMillis())));
			IProjectTypeUrlsCache typesCache = (IProjectTypeUrlsCache) Activator.getInstance().getService(IProjectTypeUrlsCache.class);
			typesCache.invalidate(projectUrl);
	}
}
