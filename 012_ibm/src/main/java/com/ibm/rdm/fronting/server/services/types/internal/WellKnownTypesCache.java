/*
 * Keeps, per project URL, an unmodifiable map from well-known type URI to the RDF type resource
 * fetched from storage. Entries load lazily through a Guava loading cache that first asks
 * WellKnownTypeUrisCache for the project's URIs and then retrieves them in one bulk storage call.
 * An OSGi service tracker watches for the distributed data service; when it appears, a
 * cluster-wide signal is created and watched, and triggering that signal empties this whole
 * JVM-local cache. The signal sits in a settable future shared by the tracker callbacks, so
 * triggering does nothing until addingService has run.
 */
package com.ibm.rdm.fronting.server.services.types.internal;

import com.google.common.base.Throwables;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.Uninterruptibles;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.OWL;
import com.ibm.rdm.fronting.server.concurrent.RRSConcurrency;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.RDFUtil;
import com.ibm.rdm.fronting.server.core.internal.DefaultValidatorsService;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.core.tasks.Task;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.RDMStatus;
import com.ibm.rdm.fronting.server.services.requirements.internal.validation.RequirementValidationError;
import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedDataService;
import com.ibm.team.jfs.app.distributed.IDistributedSignal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Provides cache of WellKnownTypes for each project.
 * The whole cache is cleared when the distributed project removed signal fires.
 */
public class WellKnownTypesCache implements ServiceTrackerCustomizer
{

	private static final Log log = LogFactory.getLog(WellKnownTypesCache.class);
	/**
	 * Built eagerly when the class loads, and its constructor opens the service tracker, so the
	 * bundle context must already be available at that point.
	 */
	private static WellKnownTypesCache INSTANCE = new WellKnownTypesCache();
	/** A project removed signal */
	private static final String PROJECT_REMOVED_SIGNAL = "PROJECT_REMOVED_SIGNAL";

	/**
	 * No size or time limit is set, so entries stay until clear or clear(project) invalidates
	 * them; an empty result is cached like any other.
	 */
	private final LoadingCache<String, Map<String, Resource>> wellKnownTypes = RRSConcurrency.registerLoadingCache(CacheBuilder.newBuilder().recordStats().build(getCacheLoader()), "Well Known Types Cache");

	/** Signal for removal of projects */
	private SettableFuture<IDistributedSignal<DistributedOperationException>> projectRemovedSignal = SettableFuture.create();

	/**
	 * Watches the project removed signal; every countDown clears the JVM local cache of well known types.
	 */
	private final CountDownListener listener = new CountDownListener(0);

	/**
	 * A latch used only as a callback: its count starts at zero, so countDown never changes its
	 * state and serves only to trigger clear().
	 */
	private class CountDownListener extends CountDownLatch {

		public CountDownListener(int i) {
			super(i);
		}

		public void countDown() {
			super.countDown();
			clear();
		}

		/**
		 * Blocking waits are refused because the latch is never meant to gate a thread.
		 */
		public void await() throws InterruptedException {
			throw new UnsupportedOperationException();
		}


		public boolean await(long timeout, TimeUnit unit)
				throws InterruptedException {
			throw new UnsupportedOperationException();
		}
	}

	private CacheLoader<String, Map<String, Resource>> getCacheLoader() {
		return new CacheLoader<String, Map<String, Resource>>() {
			@Override
			public Map<String, Resource> load(String projectUrl) {
				log.debug ("Getting well known types for project "+ projectUrl +".\n");
				Map<String, Resource> wellKnownTypesMap;	
				long start =  System.currentTimeMillis();
				Map<String, String> typeUrisMapForProject = WellKnownTypeUrisCache.getInstance().get(projectUrl);
				Collection<String> uris = typeUrisMapForProject.values();
				List<String> typeUrls = new ArrayList<String>();
				for (String uri :uris ) {
					typeUrls.add(uri);
				}
				// Builds the exception only so the error log carries a stack trace; loading still
				// continues and yields an empty map.
				if (typeUrls.size()==0) {
					try {
						throw new RuntimeException("WellKnownTypesCache.getWellKnownTypesFromJFS2 method got 0 results from WellKnownTypeUrisCache.");
					}
					catch (RuntimeException e) {
						String message = "Unexpected empty cache when retrieving Well Known TypeUris for project URL" + projectUrl+ ".\n";
						log.error(message,e);
					}
				}
				Map<String,Resource> typesMap = Maps.newHashMap();
				Collection<IServiceRequest> requests = Lists.newArrayList();
				for (String typeUrl : typeUrls) {
					requests.add(
							IStorageService.RETRIEVE.create(new StorageParams().setPreauthorizedUser()
									.setURI(typeUrl))
							);
				}
				// The false flag is passed through to the bulk service as given, and each
				// exchange's response is read separately below.
				Collection<IServiceExchange> bulk = CoreServices.bulk(new CoreParams().setPreauthorizedUser(),requests, false); 
				for(IServiceExchange exchange : bulk) {
					IServiceResponse response = null;
					try {
						response = exchange.getResponse();
					} catch (Exception e) {
						continue;
					}
					Model resourceModel = (Model) response.getAdapter(Model.class);
					String requestURI = response.getServerPathURI();
					Resource type = resourceModel.getResource(requestURI);
					String sameAs = RDFUtil.getValue(type, OWL.sameAs);
					// Resources without owl:sameAs are left out of the map.
					if (sameAs != null) {	
									String thisUrl = typeUrisMapForProject.get(sameAs);
									// Keeps a resource only if the project's URI map sends its
									// sameAs value back to the URL it was fetched from; otherwise
									// the pair is logged and skipped.
									if (requestURI.compareTo(thisUrl) != 0) {
										log.error(String.format("Found mismatch for url: [%s] well known url: [%s] cached url: [%s]",
														requestURI, sameAs,
														thisUrl)
										);
										continue;
									}
							typesMap.put(sameAs, type);
						
					}
				}
				if(log.isDebugEnabled()) {
					long latency = System.currentTimeMillis() - start;
					log.debug(NLS.bind("Getting well known types took : {0}ms", latency));
				}
				wellKnownTypesMap = Collections.unmodifiableMap(typesMap);
				return wellKnownTypesMap;
			}

			@Override
			public Map<String, Map<String, Resource>> loadAll(Iterable<? extends String> projectUrls) {
				log.debug ("Getting well known types for projects "+ projectUrls +".\n");
				// Warms the URI cache for all projects in one call, so each load below reads its
				// URIs from that cache.
				WellKnownTypeUrisCache.getInstance().getAll(projectUrls);
				Map<String,Map<String, Resource>> projectsMap = Maps.newHashMap();
				for (String projectUrl : projectUrls) {
					final Map<String, Resource> typesMap = load(projectUrl);
					projectsMap.put(projectUrl, typesMap);
				}
				return projectsMap;
			}
		};
	}

	/**
	 * Clears the whole cache on every node watching the signal, not just this project's entry; if
	 * the data service hasn't been tracked yet, nothing happens.
	 */
	public void onProjectRemoved(String project) throws DistributedOperationException {
		IDistributedSignal<DistributedOperationException> signal = getSignal();
		if (signal != null)
			signal.trigger();
	}

	/**
	 * Stops watching before the future is replaced, because getSignal reads the old future; the
	 * fresh unset future makes later calls return null until a new service is added.
	 */
	public void removedService(ServiceReference reference, Object service) {
		IDistributedSignal<DistributedOperationException> signal = getSignal();
		if (signal != null) {
			try {
				signal.unwatch(listener);
			} catch (DistributedOperationException e) {
				log.error("Error", e);
			}
		}
		projectRemovedSignal = SettableFuture.create();
	}

	private IDistributedSignal<DistributedOperationException> getSignal() {
		try {
			// A zero timeout turns the future into a non-blocking check: it returns the signal if
			// set, or null through the timeout branch.
			return Uninterruptibles.getUninterruptibly(projectRemovedSignal,  0, TimeUnit.NANOSECONDS);
		} catch (TimeoutException e) {
			return null;
		} catch (ExecutionException e) {
			throw Throwables.propagate(e);
		}
	}

	public Object addingService(ServiceReference reference) {
		// The returned service is what the tracker keeps for this reference and hands back to
		// removedService.
		IDistributedDataService distributedDataService = (IDistributedDataService) FrameworkUtil.getBundle(this.getClass()).getBundleContext().getService(reference);
		try {
			log.debug("IDistributedDataService activated");
			createProjectRemoveSignal(distributedDataService).watch(listener);
		} catch (DistributedOperationException e) {
			log.error("CRRRS4122E  Exception occurred creating signals for project add and remove", e);
		}

		return distributedDataService;
	}

	private IDistributedSignal<DistributedOperationException> createProjectRemoveSignal(IDistributedDataService distributedDataService) throws DistributedOperationException {
		// The name is the class's toString plus the constant, so every node running this class
		// gets the same shared signal.
		IDistributedSignal<DistributedOperationException> signal = distributedDataService.getSignal(this.getClass() + PROJECT_REMOVED_SIGNAL);
		projectRemovedSignal.set(signal);
		return signal;
	}

	public static WellKnownTypesCache getInstance() {
		return INSTANCE;
	}

	private WellKnownTypesCache() {
		ServiceTracker tracker = new ServiceTracker(FrameworkUtil.getBundle(this.getClass()).getBundleContext(), IDistributedDataService.class.getName(), this);
		tracker.open();
	}

	public void clear() {
		wellKnownTypes.invalidateAll();
	}

	/**
	 * Clear an entry from the cache
	 * @param project
	 */
	public void clear(String project) {
		// Only the local entry is dropped; other nodes are not signaled.
		wellKnownTypes.invalidate(project);
	}

	public Map<String, Resource> getWellKnownTypes(String projectUrl) {
		if (projectUrl == null) {
			throw DefaultValidatorsService.buildValidationErrorException(new RequirementValidationError("No project defined"));
		} 
		try {
			// A checked exception from the loader arrives wrapped in ExecutionException; unchecked
			// ones come wrapped by Guava and pass through this catch.
			return (Map<String, Resource>) wellKnownTypes.get(projectUrl);
		} catch (ExecutionException e) {
			throw Throwables.propagate(e);
		}
	}
	public Map<String, Map<String, Resource>> getAllWellKnownTypes(Iterable<String> projects) {
		if (projects == null) {
			throw DefaultValidatorsService.buildValidationErrorException(new RequirementValidationError("No projects defined"));
		} 
		try {
			// Guava loads only the missing projects, through loadAll, and returns already cached
			// ones as they are.
			return (Map<String, Map<String, Resource>>) wellKnownTypes.getAll(projects);
		} catch (ExecutionException e) {
			throw Throwables.propagate(e);
		}
	}

	public void modifiedService(ServiceReference reference, Object service) {}
	/**
	 * Notify method for when a project has been added.
	 * Populates the cache asynchronously in a task.
	 */
	public void onProjectAdded(final String projectUrl) {	
		// The returned map is discarded; calling getWellKnownTypes is enough to fill the cache
		// entry, and a project already cached is not reloaded.
		Task getWKTs = new Task() {
			@Override
			protected RDMStatus execute(IProgressMonitor pm) throws Exception {
				getWellKnownTypes(projectUrl); // add to cache
				return RDMStatus.OK;
			}
			@Override
			public String getName() {
				return String.format("Populating well known types for project: %s", projectUrl);
			}
		};
		getWKTs.schedule();		
	}
}
