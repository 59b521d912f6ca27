/*
 * Keeps a suspect-link index and its suspect entries in step with one tracked application by
 * polling that application's tracked resource set on a schedule. The constructor reads the
 * application's URL, tracked-resource-set URL and interval, then starts a single-thread scheduler
 * that runs ChangeLogTask with a fixed delay. Each run reloads the stored tracked-application
 * resource and reschedules if the interval changed. Otherwise it acts on the stored state:
 * suspended only records a status, active applies change-log entries since the saved resume point,
 * and reindex rebuilds from the base before applying the change log. Status, state and resume
 * point are written back with an ETag-conditional update, and deleteClient stops polling and
 * clears the index once the application is gone.
 */
package com.ibm.rdm.fronting.server.services.suspectlinks.indexer.internal;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.RRSConstants;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.indexing.IIndexingHelper;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.counter.CounterService;
import com.ibm.rdm.fronting.server.counter.ICounter;
import com.ibm.rdm.fronting.server.counter.TimeCounter;
import com.ibm.rdm.fronting.server.exception.ConflictException;
import com.ibm.rdm.fronting.server.exception.GoneException;
import com.ibm.rdm.fronting.server.exception.NotFoundException;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.suspectlinks.IEntriesService;
import com.ibm.rdm.fronting.server.services.suspectlinks.IProfilesService;
import com.ibm.rdm.fronting.server.services.suspectlinks.ISuspectLinkIndexService;
import com.ibm.rdm.fronting.server.services.suspectlinks.SuspectModel;
import com.ibm.rdm.fronting.server.services.suspectlinks.discovery.IDiscoveryBuilder;
import com.ibm.rdm.fronting.server.services.suspectlinks.indexer.exceptions.internal.CutoffEventNotFoundException;
import com.ibm.rdm.fronting.server.services.suspectlinks.indexer.exceptions.internal.InvalidResourceException;
import com.ibm.rdm.fronting.server.services.suspectlinks.indexer.model.internal.Base;
import com.ibm.rdm.fronting.server.services.suspectlinks.indexer.model.internal.ChangeLogEntry;
import com.ibm.rdm.fronting.server.services.suspectlinks.indexer.model.internal.IndexedLink;
import com.ibm.rdm.fronting.server.services.suspectlinks.indexer.model.internal.ResourceShape;
import com.ibm.rdm.fronting.server.services.suspectlinks.indexer.model.internal.SuspectEntry;
import com.ibm.rdm.fronting.server.services.suspectlinks.indexer.model.internal.TrackedResourceSet;
import com.ibm.rdm.fronting.server.services.suspectlinks.internal.SuspectConstants;
import com.ibm.rdm.fronting.server.services.suspectlinks.internal.SuspectConstants.TrackedApplicationStatus;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;

/**
 * One instance serves one tracked application; the outer fields hold the settings that the
 * scheduled task reads and may replace while it runs.
 */
public class ChangeLogClient {
	private static final Log logger = LogFactory.getLog(ChangeLogClient.class);

	/**
	 * Key used on every run to fetch the stored tracked-application resource and to write status
	 * back to it.
	 */
	private String trackedApplicationUrl;
	/**
	 * Tracked-resource-set URL captured once at construction; deleteClient clears indexed links
	 * under this value, not under the task's own trs field, which shadows it inside ChangeLogTask.
	 */
	private String trs;
	/**
	 * Current scheduler; scheduleChangeLogTask replaces it, and deleteClient uses isShutdown to
	 * act only once.
	 */
	private ScheduledExecutorService executorService;
	/**
	 * Delay in seconds between the end of one run and the start of the next; each run compares it
	 * with the stored value to detect a change.
	 */
	private long timerInterval;

	/**
	 * The resource must carry a tracked resource set and a trackingInterval literal, because both
	 * are dereferenced directly here. Scheduling happens last, so the task never reads unset
	 * fields.
	 */
	public ChangeLogClient(Resource trackedApplication) {
		this.executorService = null;
		this.timerInterval = 0;
		this.trackedApplicationUrl = trackedApplication.getURI();
		this.trs = trackedApplication.getPropertyResourceValue(SuspectModel.trackedResourceSet).getURI();
		this.timerInterval = trackedApplication.getRequiredProperty(SuspectModel.trackingInterval).getLiteral().getLong();

		scheduleChangeLogTask();
	}

	/**
	 * The isShutdown guard makes a repeated call a no-op, so the index is cleared at most once.
	 * shutdown stops future runs but lets the current run finish, which matters because the task
	 * itself calls this on Gone or NotFound.
	 */
	public void deleteClient() {
		if (this.executorService != null && !this.executorService.isShutdown()) {
			this.executorService.shutdown();
		
			((ISuspectLinkIndexService)Activator.getInstance().getService(ISuspectLinkIndexService.class)).clearIndexedLinks(this.trs);
		}
	}

	/**
	 * Fetches a fresh copy as the preauthorized user; the response supplies both the model and the
	 * ETag that updateTrackedApplication uses for its conditional write.
	 */
	private IServiceResponse getTrackedApplicationResource() {
		StorageParams params = new StorageParams();
		params.setPreauthorizedUser();
		return ((IStorageService)Activator.getInstance().getService(IStorageService.class)).retrieveResource(params.setURI(this.trackedApplicationUrl));
	}

	/**
	 * This can be called from inside a running task when the interval changes. Shutting down the
	 * old executor stops its later runs without interrupting the caller, and the new executor
	 * starts a fresh ChangeLogTask immediately.
	 */
	private void scheduleChangeLogTask() {
		if (this.executorService != null && !this.executorService.isShutdown())
			this.executorService.shutdown();

		// A single thread means runs of one client never overlap, so the task fields need no
		// locking.
		this.executorService = Executors.newSingleThreadScheduledExecutor(DaemonThreadFactory.getInstance());
		// The zero initial delay runs the task at once, and the delay counts from the end of each
		// run. A stored interval of zero or less makes scheduleWithFixedDelay throw
		// IllegalArgumentException.
		this.executorService.scheduleWithFixedDelay(new ChangeLogTask(), 0, this.timerInterval, TimeUnit.SECONDS);
	}
	
	/**
	 * The resume point is reloaded from storage at the start of each normal run; the fields mainly
	 * carry progress from processing into updateTrackedApplication.
	 */
	private class ChangeLogTask implements Runnable {
		/**
		 * Milliseconds of accumulated per-item processing time after which a progress status is
		 * written.
		 */
		private static final int UPDATE_INTERVAL = 60000;	// 60 seconds
		
		private Resource trackedApplicationResource;
		private TrackedResourceSet trs;
		/**
		 * Starts at the RDF nil URI, the same value the reindex branch uses to mean starting from
		 * the beginning.
		 */
		private String lastChangeEventId;
		/**
		 * Null means no order is stored; storage keeps it as an empty string.
		 */
		private BigInteger lastChangeEventOrder;
		
		public ChangeLogTask() {
			this.trackedApplicationResource = null;
			this.lastChangeEventId = RDF.nil.getURI();
			this.lastChangeEventOrder = null;
		}
		
		@Override
		public void run() {
			// The counter is keyed by this class name under "TimerTasks"; stopping it in the
			// finally block records the time even when the run fails.
			TimeCounter timer = CounterService.getInstance().createCounter("TimerTasks", TimeCounter.class, this.getClass().getName(), null, ICounter.Unit.Time);
			TimeCounter.Run run = timer.start();
			
			try {
				IServiceResponse response = getTrackedApplicationResource();
				// Reloading each run picks up state or interval changes made by others since the
				// last run.
				this.trackedApplicationResource = response.getAdapter(Model.class).getResource(trackedApplicationUrl);
				
				/*
				 * If the interval has changed then create a new scheduled task
				 */
				long newTimerInterval = this.trackedApplicationResource.getRequiredProperty(SuspectModel.trackingInterval).getLiteral().getLong();
				// When the interval changes, this run does no indexing work. The new task starts
				// right away on the new executor, and this executor is shut down so this task will
				// not run again.
				if (newTimerInterval != timerInterval) {
					timerInterval = newTimerInterval;
					scheduleChangeLogTask();
				} else {
					// Restores the resume point saved by the previous run's
					// updateTrackedApplication call.
					this.lastChangeEventId = this.trackedApplicationResource.getPropertyResourceValue(SuspectModel.lastChangeEvent).getURI();
					Statement changeEventOrder = this.trackedApplicationResource.getProperty(SuspectModel.lastOrderId);
					// Inverse of the encoding in updateTrackedApplication: an empty literal gives
					// null, and "42" gives BigInteger 42.
					this.lastChangeEventOrder = changeEventOrder.getLiteral().getString().equals("") ? null : new BigInteger(changeEventOrder.getLiteral().getString());
					String stateUri = this.trackedApplicationResource.getPropertyResourceValue(SuspectModel.state).getURI();
					// A null status leaves the stored status untouched. States other than the
					// three handled below keep status null and the state as read, so only the
					// timestamp and resume point are rewritten.
					String status = null;
					
					/*
					 * Updates are only processed in the active and reindex states
					 */
					if (SuspectModel.stateSuspended.getURI().equals(stateUri)) {
						status = TrackedApplicationStatus.SUSPENDED.getStatus();
					} else if (SuspectModel.stateActive.getURI().equals(stateUri)){
						Resource trsUrl = this.trackedApplicationResource.getPropertyResourceValue(SuspectModel.trackedResourceSet);

						try {
							this.trs = new TrackedResourceSet(trsUrl.getURI());
						
							try {
								// Throws CutoffEventNotFoundException when the saved event can no
								// longer be found in the log, which is handled below by switching
								// to reindex.
								List<ChangeLogEntry> changeLogEntries = this.trs.getChangeLogEntriesSince(lastChangeEventId, lastChangeEventOrder);
								if (!changeLogEntries.isEmpty()) {
									// Writes a "0 of N" progress status before work starts, so
									// observers see the batch size.
									updateProgress(TrackedApplicationStatus.UPDATING.getStatus(), 0, changeLogEntries.size());
									
									Model serviceProvidersModel = getServiceProvidersModel();
									// Only this path passes true, so only incremental updates
									// create suspect entries; a rebuild does not.
									processChangeLogEntries(changeLogEntries, getLinkTypesForServiceProviders(serviceProvidersModel), getResourceShapesForServiceProviders(serviceProvidersModel), true);
								} else {
									logger.debug(new StringBuilder("No entries to process for ").append(trsUrl).toString());
								}
								// Set even if some entries failed, because processChangeLogEntries
								// logs per-entry errors and carries on.
								status = TrackedApplicationStatus.UP_TO_DATE.getStatus();
							} catch (CutoffEventNotFoundException e) {
								status = TrackedApplicationStatus.ERROR.getStatus();
								// The state written at the end of this run becomes reindex, so the
								// next run takes the rebuild branch.
								stateUri = SuspectModel.stateReindex.getURI();

								logger.error(e.getMessage(), e);
							}
						} catch (Exception e) {
							status = TrackedApplicationStatus.ERROR.getStatus();
							logger.error(status, e);
						}
					}  else if (SuspectModel.stateReindex.getURI().equals(stateUri)) {
						Resource trsUrl = this.trackedApplicationResource.getPropertyResourceValue(SuspectModel.trackedResourceSet);

						try {
							this.trs = new TrackedResourceSet(trsUrl.getURI());
							
							/*
							 * Forces a re-index from the beginning.
							 */
							this.lastChangeEventId = RDF.nil.getURI();
							// Clearing the order together with the id keeps the stored pair
							// consistent until rebuildIndex sets the base cutoff.
							this.lastChangeEventOrder = null;
							rebuildIndex();
							status = TrackedApplicationStatus.UP_TO_DATE.getStatus();
							// On success the state returns to active, so the next run is
							// incremental.
							stateUri = SuspectModel.stateActive.getURI();
						} catch (CutoffEventNotFoundException cutoff) {
							// Status stays null and the state stays reindex, so the stored status
							// is unchanged and the next run retries the rebuild.
							logger.debug(cutoff.getMessage());
						} catch (Exception e) {
							status = TrackedApplicationStatus.ERROR.getStatus();
							logger.error(status, e);
						}
					}

					// A single write per run records status, state, resume point and a timestamp
					// together.
					updateTrackedApplication(status, stateUri);
				}
			} catch (GoneException e) {
				deleteClient();
			} catch (NotFoundException e) {
				deleteClient();
			} catch (Exception e) {
				logger.error(TrackedApplicationStatus.ERROR.getStatus(), e);
				
				// A null state keeps the stored state, so the next run retries the same branch.
				updateTrackedApplication(TrackedApplicationStatus.ERROR.getStatus(), null);
			} finally {
				run.stop();
			}		
		}

		/**
		 * Re-fetches rather than reusing the run's copy so the ETag is current. Each property is
		 * replaced with removeAll followed by add so it keeps a single value. If another writer
		 * changed the resource in between, the ConflictException is logged at debug and this write
		 * is dropped; the next run writes again.
		 */
		private void updateTrackedApplication(String status, String stateUri) {
			IServiceResponse response = getTrackedApplicationResource();
			
			try {
				Resource trackedApplicationResource = response.getAdapter(Model.class).getResource(trackedApplicationUrl);
				
				if (status != null) {
					trackedApplicationResource.removeAll(SuspectModel.status);
					trackedApplicationResource.addLiteral(SuspectModel.status, status);
				}
				
				if (stateUri != null) {
					trackedApplicationResource.removeAll(SuspectModel.state);
					trackedApplicationResource.addProperty(SuspectModel.state, trackedApplicationResource.getModel().createResource(stateUri));
				}
				
				// The timestamp uses the suspect service's default time zone, so lastUpdated
				// values are comparable across runs.
				XSDDateTime dateTime = new XSDDateTime(Calendar.getInstance(SuspectConstants.DEFAULT_TIME_ZONE));
	
				trackedApplicationResource.removeAll(SuspectModel.lastUpdated);
				trackedApplicationResource.addProperty(SuspectModel.lastUpdated, trackedApplicationResource.getModel().createTypedLiteral(dateTime, XSDDatatype.XSDdateTime));
				
				trackedApplicationResource.removeAll(SuspectModel.lastChangeEvent);
				trackedApplicationResource.addProperty(SuspectModel.lastChangeEvent, trackedApplicationResource.getModel().createResource(this.lastChangeEventId));

				trackedApplicationResource.removeAll(SuspectModel.lastOrderId);
				// A null order is stored as an empty string typed as xsd:integer, which run()
				// turns back into null.
				String changeEventOrder = this.lastChangeEventOrder == null ? "" : this.lastChangeEventOrder.toString();
				trackedApplicationResource.addProperty(SuspectModel.lastOrderId, trackedApplicationResource.getModel().createTypedLiteral(changeEventOrder, XSDDatatype.XSDinteger));
	
				StorageParams params = new StorageParams();
				params.setPreauthorizedUser();
				// Makes the update conditional on the ETag from the fetch above, which is what
				// raises ConflictException on concurrent edits.
				params.setIfMatches(response.getEtag());
				params.setContentType("application/rdf+xml");
				params.setModel(trackedApplicationResource.getModel());
	
				((IStorageService)Activator.getInstance().getService(IStorageService.class)).updateResource(params.setURI(trackedApplicationUrl));
			} catch (ConflictException e) {	
				logger.debug("Conflict updating tracked application status", e);
			} catch (Exception e) {
				logger.error("Unable to update tracked application status", e);
			}
		}
		
		/**
		 * NLS.bind fills placeholders {0} and {1} in the status template; with current 5 and total
		 * 20 they become "5" and "20".
		 */
		private void updateProgress(String status, int current, int total) {
			updateTrackedApplication(NLS.bind(status, current, total), null);
		}

		/**
		 * Clears every link for this resource set, waits for the indexer, and indexes the links of
		 * each base member without creating suspect entries. It then sets the resume point to the
		 * base cutoff event and applies the change log from there, again without suspicion.
		 */
		private void rebuildIndex() throws IOException {
			long startRebuild = System.currentTimeMillis();
			
			logger.debug(new StringBuilder("Rebuilding index for ").append(this.trs.getURL()).toString());

			logger.debug(new StringBuilder("Removing all indexed links for ").append(this.trs.getURL()).toString());
			// Shows a cleanup status while the index is cleared, since clearing and waiting can
			// take a while.
			updateTrackedApplication(TrackedApplicationStatus.REINDEX_CLEANUP.getStatus(), null);
			
			((ISuspectLinkIndexService)Activator.getInstance().getService(ISuspectLinkIndexService.class)).clearIndexedLinks(this.trs.getURL());
			// The indexer is allowed to finish before the service-provider model and member links
			// are read.
			waitForIndex();
			
			Model serviceProvidersModel = getServiceProvidersModel();
			Map<String, ResourceShape> resourceShapes = getResourceShapesForServiceProviders(serviceProvidersModel);
			Set<String> linkTypes = getLinkTypesForServiceProviders(serviceProvidersModel);
			
			Base base = this.trs.getBase();
			Set<String> members = base.getMembers();
			// Counts only members processed without IOException, so the final progress can be
			// below the member total.
			int currentResource = 0;
			long startResource;
			long totalTime;
			long totalTimeSinceLastUpdate = 0;

			updateProgress(TrackedApplicationStatus.BUILDING_INITIAL_INDEX.getStatus(), currentResource, members.size());
			
			for (String member : members) {
				startResource = System.currentTimeMillis();
				
				try {
					Model resource = this.trs.getResourceModel(member);
					processResourceLinks(resource.getResource(member), linkTypes);
										
					totalTime = System.currentTimeMillis() - startResource;
					totalTimeSinceLastUpdate += totalTime;
					logger.debug(new StringBuilder("Processed (").append(totalTime).append("ms): ").append(member).toString());
					currentResource++;
				} catch (IOException e) {
					logger.error(new StringBuilder("Error processing base member '").append(member).append("'").toString(), e);
				} finally {
					// Time spent on failed members is never added, so progress is written only
					// after 60 seconds of successful work. For example, 45 s of work then 20 s
					// more passes 60000 ms and writes, then the total resets.
					if (totalTimeSinceLastUpdate >= UPDATE_INTERVAL) {
						updateProgress(TrackedApplicationStatus.BUILDING_INITIAL_INDEX.getStatus(), currentResource, members.size());
						totalTimeSinceLastUpdate = 0;
					}
				}
			}
			
			waitForIndex();
			
			// The cutoff becomes the resume point and is saved by the next
			// updateTrackedApplication call, so a later incremental run continues from the base
			// snapshot.
			this.lastChangeEventId = base.getCutoffEvent();
			this.lastChangeEventOrder = null;
			
			List<ChangeLogEntry> changeLogEntries = this.trs.getChangeLogEntriesSince(base.getCutoffEvent(), null);

			// Marks the application active and writes "0 of N" for the change-log catch-up in the
			// same conditional update.
			updateTrackedApplication(NLS.bind(TrackedApplicationStatus.UPDATING.getStatus(), 0, changeLogEntries.size()), SuspectModel.stateActive.getURI());
			
			if (!changeLogEntries.isEmpty())
				processChangeLogEntries(changeLogEntries, linkTypes, resourceShapes, false);
			else
				logger.debug(new StringBuilder("No entries to process for ").append(this.trs.getURL()).toString());
			
			logger.debug(new StringBuilder("Done rebuilding index (").append(System.currentTimeMillis() - startRebuild).append(" ms)").toString());
		}
		
		/**
		 * Walks the list from its last element to its first and removes each entry, so the
		 * caller's list is empty afterwards. The resume point advances before each entry is
		 * handled, so an entry that fails is still treated as consumed. Among non-deletion
		 * entries, only the first seen for a URL fetches a model and reindexes its links; later
		 * ones reuse the cached model for suspicion.
		 */
		private void processChangeLogEntries(List<ChangeLogEntry> changeLogEntries, Set<String> linkTypes, Map<String, ResourceShape> resourceShapes, boolean processSuspicion) throws IOException {
			long start = System.currentTimeMillis();
			// The indexer is allowed to finish before the batch starts, so lookups of existing
			// indexed links see its latest results.
			waitForIndex();
			
			// Profiles are fetched once for the whole batch and passed into every processSuspicion
			// call.
			Model suspectProfiles = ((IProfilesService)Activator.getInstance().getService(IProfilesService.class)).getSuspectProfilesForServiceProvider(RRSConstants.PREAUTH_ACCESS_TOKEN, null);
			ListIterator<ChangeLogEntry> i = changeLogEntries.listIterator(changeLogEntries.size());
			Set<String> urlsProcessed = new HashSet<String>();
			Map<String, Model> urlToResource = new HashMap<String, Model>();
			Map<String, Set<IndexedLink>> urlToIndexedLinks = new HashMap<String, Set<IndexedLink>>();
			Set<SuspectEntry> suspectEntriesCreated = new HashSet<SuspectEntry>();
			int currentResource = 0;
			int totalEntries = changeLogEntries.size();
			long startProcessing;
			long totalTime;
			long totalTimeSinceLastUpdate = 0;
			
			while (i.hasPrevious()) {
				ChangeLogEntry entry = i.previous();
				// Removing while iterating backwards through a ListIterator is allowed and keeps
				// the iterator valid.
				i.remove();
				this.lastChangeEventId = entry.getId();
				this.lastChangeEventOrder = entry.getOrder();
	
				try {					
					startProcessing = System.currentTimeMillis();
										
					if (entry.getType() == ChangeLogEntry.Type.DELETION) {
						// Deletion entries are not cached, so no suspicion is evaluated for them.
						processRemovedResource(entry.getChanged());
					} else {
						// If URL A appears in three entries, only the first one handled here
						// fetches A's change-log model and reindexes it.
						if (!urlsProcessed.contains(entry.getChanged())) {
							urlsProcessed.add(entry.getChanged());							
							
							Model model = this.trs.getChangeLogEntryModel(entry);
							Set<IndexedLink> indexedLinks = processResourceLinks(model.getResource(entry.getChanged()), linkTypes);
							
							if (processSuspicion) {								
								urlToResource.put(entry.getChanged(), model);
								urlToIndexedLinks.put(entry.getChanged(), indexedLinks);
							}
						}
						
						// The cached model is null whenever processSuspicion is false, because
						// nothing is put into the map, so suspicion is skipped in that mode.
						Model model = urlToResource.get(entry.getChanged());
						// Only modification entries can raise suspicion; the type name is spelled
						// as declared on ChangeLogEntry.
						if (processSuspicion && entry.getType() == ChangeLogEntry.Type.MODIFICTION && model != null) {
							processSuspicion(suspectProfiles, entry, model, resourceShapes, urlToIndexedLinks.get(entry.getChanged()), suspectEntriesCreated);
						}
					}
					
					totalTime = System.currentTimeMillis() - startProcessing;
					totalTimeSinceLastUpdate += totalTime;
					logger.debug(new StringBuilder("Processed (").append(totalTime).append("ms): ").append(entry).toString());
					currentResource++;
				} catch (InvalidResourceException e) {
					logger.debug(new StringBuilder("A non-OSLC 2.0 resource was found: ").append(entry.getChanged()).toString(), e);
				} catch (RRSException e) {
					logger.debug(new StringBuilder("An error occurred processing entry: ").append(entry.getChanged()).toString(), e);
				} catch (IOException e) {
					logger.error(new StringBuilder("An error occurred processing entry: ").append(entry.getChanged()).toString(), e);
				} finally {
					// Progress throttling matches rebuildIndex: a write only after 60 seconds of
					// accumulated successful processing.
					if (totalTimeSinceLastUpdate >= UPDATE_INTERVAL) {
						updateProgress(TrackedApplicationStatus.UPDATING.getStatus(), currentResource, totalEntries);
						totalTimeSinceLastUpdate = 0;
					}
				}
			}
			
			logger.debug(new StringBuilder("Total changelog processing time: ").append(System.currentTimeMillis() - start).append(" (ms)").toString());
		}

		/**
		 * Returns the propertyDefinition URI of each resource-valued linkType object; the set
		 * removes repeats across service providers.
		 */
		private Set<String> getLinkTypesForServiceProviders(Model serviceProvidersModel) {
			/*
			 * Find the unique set of link types that we need links for
			 */
			Set<String> linkTypes = new HashSet<String>();
			NodeIterator ni = serviceProvidersModel.listObjectsOfProperty(SuspectModel.linkType);
			while (ni.hasNext()) {
				RDFNode node = ni.next();
				
				if (node.isResource()) {
					Resource propertyResource = node.asResource().getPropertyResourceValue(SuspectModel.propertyDefinition);
					// getPropertyResourceValue returns null when the property is absent, so every
					// link-type node must carry a propertyDefinition.
					linkTypes.add(propertyResource.getURI());
				}
			}
			return linkTypes;
		}

		/**
		 * Maps each resource-shape URI to a ResourceShape whose describes set holds that shape's
		 * resourceType values; a shape URI listed twice keeps the last one built.
		 */
		private Map<String, ResourceShape> getResourceShapesForServiceProviders(Model serviceProvidersModel) {
			/*
			 * Get the resource shapes
			 */
			Map<String, ResourceShape> resourceShapes = new HashMap<String, ResourceShape>();
			NodeIterator ni = serviceProvidersModel.listObjectsOfProperty(SuspectModel.resourceShape);
			while (ni.hasNext()) {
				RDFNode node = ni.next();
				
				if (node.isResource()) {
					ResourceShape resourceShape = new ResourceShape();
					Resource resourceShapeResource = node.asResource();
					StmtIterator si = resourceShapeResource.listProperties(SuspectModel.resourceType);
					while (si.hasNext()) {
						Statement statement = si.next();
						resourceShape.addDescribes(statement.getObject().asResource().getURI());
					}
					resourceShapes.put(resourceShapeResource.getURI(), resourceShape);
				}
			}
			return resourceShapes;
		}

		/**
		 * Builds the discovery model, picks the first publisher whose tracked resource set equals
		 * this task's trs URL, collects its service providers and builds a model for them. Returns
		 * null when no publisher matches or the matching publisher lists no service providers.
		 */
		private Model getServiceProvidersModel() throws IOException {
			long start = System.currentTimeMillis();
			logger.debug("Fetching service providers for projects...");
			
			/*
			 * Build the discovery model
			 */
			Model discoveryModel = ((IDiscoveryBuilder)Activator.getInstance().getService(IDiscoveryBuilder.class)).buildDiscoveryModel(null);

			NodeIterator ni = discoveryModel.listObjectsOfProperty(SuspectModel.publisher);
			Model serviceProvidersModel = null;
			Resource trsPublisher = null;
			while (ni.hasNext()) {
				RDFNode node = ni.next();
				
				if (node.isResource()) {
					Resource publisherResource = node.asResource();
					String trsUri = publisherResource.getPropertyResourceValue(SuspectModel.trackedResourceSet).getURI();
					// Compares with the task's trs field, so trs must be assigned before this is
					// called.
					if (trs.getURL().equals(trsUri)) {
						trsPublisher = publisherResource;
						break;
					}
				}
			}
			
			if (trsPublisher != null) {
				StmtIterator si = trsPublisher.listProperties(SuspectModel.serviceProvider);
				
				Set<String> serviceProviders = new HashSet<String>();
				while (si.hasNext()) {
					Statement statement = si.next();
					serviceProviders.add(statement.getResource().getURI());
				}

				if (!serviceProviders.isEmpty()) {
					serviceProvidersModel = ((IDiscoveryBuilder)Activator.getInstance().getService(IDiscoveryBuilder.class)).buildServiceProviderModel(null, false, serviceProviders.toArray(new String[serviceProviders.size()]));
				}
			}
			
			logger.debug(new StringBuilder("Done fetching service providers (").append(System.currentTimeMillis() - start).append("ms)").toString());

			return serviceProvidersModel;
		}

		/**
		 * Blocks the task thread until the indexing helper returns, logging how long the wait
		 * took.
		 */
		private void waitForIndex() {
			IIndexingHelper indexingHelper = (IIndexingHelper)Activator.getInstance().getService(IIndexingHelper.class);
			
			logger.debug("Waiting for the JTS indexer...");
			long startIndexWait = System.currentTimeMillis();
			indexingHelper.waitForIndexing();
			logger.debug(new StringBuilder("Indexing complete (").append(System.currentTimeMillis() - startIndexWait).append(" ms).").toString());
		}
		
		/**
		 * Serves shapes from the shared map and lazily loads missing ones through the tracked
		 * resource set, caching them for the rest of the batch. A failed load is logged and
		 * returns null without caching, so the next lookup tries again.
		 */
		private ResourceShape getResourceShape(Map<String, ResourceShape> resourceShapes, String resourceShapeUrl) {
			ResourceShape shape = resourceShapes.get(resourceShapeUrl);
			
			/*
			 * If we can't find the resource shape URL then we probably haven't loaded it.  Let's load it ourself
			 */
			if (shape == null) {
				try {
					Model resourceShapeModel = trs.getResourceModel(resourceShapeUrl);
					Resource shapeMainResource = resourceShapeModel.getResource(resourceShapeUrl);
					shape = new ResourceShape();
					NodeIterator i = resourceShapeModel.listObjectsOfProperty(shapeMainResource, SuspectModel.describes);
					while (i.hasNext()) {
						RDFNode node = i.next();
						if (node.isResource())
							shape.addDescribes(node.asResource().getURI());
					}
					resourceShapes.put(resourceShapeUrl, shape);
					return shape;
				} catch (IOException e) {
					logger.warn(new StringBuilder("Unable to load resource shape '").append(resourceShapeUrl).append("'").toString(), e);
				}
			}
			
			return shape;
		}

		/**
		 * For each suspect profile and each of its link-type profiles, each existing link of that
		 * type that touches the changed resource yields the artifact at its other end. That
		 * artifact becomes a target when the profile lists no instance shapes, or lists one
		 * described by the changed resource's shape that has no property definitions or shares one
		 * with the entry's changed properties. Missing suspect entries are then created.
		 */
		private void processSuspicion(Model suspectProfiles, ChangeLogEntry entry, Model model, Map<String, ResourceShape> resourceShapes, Set<IndexedLink> indexedLinks, Set<SuspectEntry> entriesCreated) throws IOException {
			Resource changedResource = model.getResource(entry.getChanged());
			String instanceShape = null;
			Resource instanceShapeResource = changedResource.getPropertyResourceValue(SuspectModel.oslcInstanceShape);
			if (instanceShapeResource != null)
				instanceShape = instanceShapeResource.getURI();
			
			Map<String, Set<String>> profilesToTargets = new HashMap<String, Set<String>>();
			NodeIterator suspectProfilesIterator = suspectProfiles.listObjectsOfProperty(SuspectModel.suspectProfile);
			while (suspectProfilesIterator.hasNext()) {
				RDFNode suspectProfileNode = suspectProfilesIterator.next();
				
				if (suspectProfileNode.isResource()) {
					Resource suspectProfile = suspectProfileNode.asResource();
					NodeIterator linkTypeProfilesIterator = suspectProfile.getModel().listObjectsOfProperty(suspectProfile, SuspectModel.linkTypeProfile);
					Set<String> matchingTargets = new HashSet<String>();
					while (linkTypeProfilesIterator.hasNext()) {
						RDFNode linkTypeProfileNode = linkTypeProfilesIterator.next();
						
						if (linkTypeProfileNode.isResource()) {
							Resource linkTypeProfile = linkTypeProfileNode.asResource();
							String linkType = linkTypeProfile.getPropertyResourceValue(SuspectModel.linkType).getURI();
						
							for (IndexedLink link : indexedLinks) {
								// Links flagged new are skipped, and the predicate must equal the
								// link type of this link-type profile.
								if (!link.isNew() && link.getPredicate().equals(linkType)) {
									// Picks the end that is not the changed resource; for a link
									// A→B where B changed, the target is A.
									String linkedArtifact = link.getObject().equals(entry.getChanged()) ? link.getSubject() : link.getObject();
	
									NodeIterator instanceShapesIterator = linkTypeProfile.getModel().listObjectsOfProperty(linkTypeProfile, SuspectModel.instanceShape);
									// A link-type profile with no instance shapes matches every
									// link of its type.
									boolean isMatch = !instanceShapesIterator.hasNext();
									ResourceShape instanceResourceShape = null;
									
									// The changed resource's own shape is loaded only when
									// instance shapes must be compared; a missing shape URI gives
									// null, which prevents any shape match.
									if (!isMatch)
										instanceResourceShape = getResourceShape(resourceShapes, instanceShape);
									
									while (!isMatch && instanceShapesIterator.hasNext()) {
										RDFNode instanceShapeNode = instanceShapesIterator.next();
										if (instanceShapeNode.isResource()) {
											Resource currentInstanceShape = instanceShapeNode.asResource();
											String currentInstanceUrl = currentInstanceShape.getPropertyResourceValue(SuspectModel.resourceType).getURI();
											ResourceShape currentShape = getResourceShape(resourceShapes, currentInstanceUrl);
											
											/*
											 * Make sure that the current instance shape is either the same OSLC resource shape that the
											 * artifact is or derived from the OSLC resource shape that the artifact is
											 */
											if (currentShape != null && instanceResourceShape != null && instanceResourceShape.containsDescribes(currentShape)) {
												/*
												 * If there aren't any property definitions that we're required to
												 * check then we consider this a match.
												 */
												StmtIterator propertyDefinitions = currentInstanceShape.listProperties(SuspectModel.propertyDefinition);
												if (!propertyDefinitions.hasNext()) {
													isMatch = true;
												} else {
													/*
													 * If we've modified one of the properties that we're required to check
													 * for the current instance shape then we consider this a match.
													 */
													if (entry.hasPropertyDefinitions()) {
														while (propertyDefinitions.hasNext()) {
															Statement statement = propertyDefinitions.next();
															// A match needs one of this instance shape's
															// property definitions among the properties the
															// entry reports as changed.
															if (statement.getObject().isResource() && entry.getPropertyDefinitions().contains(statement.getObject().asResource().getURI())) {
																isMatch = true;
																break;
															}
														}
													}
												}
											}
										}
									}
									
									if (isMatch)
										matchingTargets.add(linkedArtifact);
								}
							}
						}
					}
					
					if (!matchingTargets.isEmpty())
						profilesToTargets.put(suspectProfile.getURI(), matchingTargets);
				}
			}
			
			// One query fetches the existing entries for every matching profile with the changed
			// resource as source, and that result is reused for each target below.
			String[] profiles = profilesToTargets.keySet().toArray(new String[profilesToTargets.size()]);
			IEntriesService entriesService = ((IEntriesService)Activator.getInstance().getService(IEntriesService.class)); 
			Model suspectEntriesQuery = entriesService.getSuspectEntries(RRSConstants.PREAUTH_ACCESS_TOKEN,	profiles, null, new String[] { entry.getChanged() });
			
			for (String profile : profilesToTargets.keySet()) {
				for (String target : profilesToTargets.get(profile)) {
					SuspectEntry suspectEntry = new SuspectEntry(profile, entry.getChanged(), target);
					
					// entriesCreated lives for the whole batch, so two modification entries for
					// the same source cannot create the same profile, source and target triple
					// twice.
					if (entriesCreated.contains(suspectEntry))
						continue;
					
					/*
					 * We need to check to see if this trigger was already fired for the target URL.
					 * If it was then don't create another one until the trigger is resolved.
					 */
					NodeIterator suspectEntriesIterator = suspectEntriesQuery.listObjectsOfProperty(SuspectModel.suspectEntry);
					
					boolean found = false;
					while (!found && suspectEntriesIterator.hasNext()) {
						RDFNode suspectEntryNode = suspectEntriesIterator.next();
						if (suspectEntryNode.isResource()) {
							Resource suspectEntryResource = suspectEntryNode.asResource();
							String targetUrl = suspectEntryResource.getPropertyResourceValue(SuspectModel.target).getURI();
							String suspectProfileUrl = suspectEntryResource.getPropertyResourceValue(SuspectModel.suspectProfile).getURI();
							String sourceUrl = suspectEntryResource.getPropertyResourceValue(SuspectModel.source).getURI();
							
							// An existing entry counts only if source, target and profile all
							// match.
							found = entry.getChanged().equals(sourceUrl) && target.equals(targetUrl) && profile.equals(suspectProfileUrl);
							if (found)
								logger.debug(new StringBuilder("Already found suspect entry for target: ").append(target).toString());
						}
					}
					
					if (!found) {
						entriesService.createSuspectEntry(suspectEntry.getSuspectProfile(), suspectEntry.getSourceUrl(), suspectEntry.getTargetUrl());
						entriesCreated.add(suspectEntry);
					}					
				}
			}
		}

		/**
		 * Removes the indexed links found by the subject lookup for the deleted URL, then its
		 * suspect entries. A failure in the second step is logged and leaves the link deletions in
		 * place.
		 */
		private void processRemovedResource(String url) {
			ISuspectLinkIndexService linkIndexService = (ISuspectLinkIndexService)Activator.getInstance().getService(ISuspectLinkIndexService.class);
			
			Set<IndexedLink> currentIndexedLinks = linkIndexService.getIndexedLinksForSubject(this.trs.getURL(), url);
			linkIndexService.deleteIndexedLinks(currentIndexedLinks.toArray(new IndexedLink[currentIndexedLinks.size()]));

			try {
				((IEntriesService)Activator.getInstance().getService(IEntriesService.class)).deleteSuspectEntries(RRSConstants.PREAUTH_ACCESS_TOKEN, url);
			} catch (IOException e) {
				logger.error("Could not delete suspect entries for recently deleted link", e);
			}
		}

		/**
		 * Reconciles the index with the resource's current statements. Links are loaded where the
		 * resource is subject or object; a link is built for each resource-valued statement of
		 * every tracked link type; missing ones are added; and indexed links with this subject
		 * that were not found are deleted along with their suspect entries. The returned set
		 * includes links where the resource is only the object.
		 */
		private Set<IndexedLink> processResourceLinks(Resource oslcResource, Set<String> linkTypes) {
			ISuspectLinkIndexService linkIndexService = (ISuspectLinkIndexService)Activator.getInstance().getService(ISuspectLinkIndexService.class);
						
			Set<IndexedLink> currentIndexedLinks = linkIndexService.getIndexedLinksForSubjectOrObject(oslcResource.getURI());
			Set<IndexedLink> linksFound = new HashSet<IndexedLink>(currentIndexedLinks.size());
			Set<IndexedLink> linksToAdd = new HashSet<IndexedLink>();
			
			for (String linkType : linkTypes) {				
				/*
				 * Create a new indexed link for the embedded resource
				 */
				StmtIterator linkTypeResources = oslcResource.listProperties(oslcResource.getModel().getProperty(linkType));
				while (linkTypeResources.hasNext()) {
					Statement linkTypeResourceStmt = linkTypeResources.next();
					if (linkTypeResourceStmt.getObject().isResource()) {
						Resource linkTypeResource = linkTypeResourceStmt.getResource();
	
						if (linkTypeResource != null) {
							IndexedLink link = new IndexedLink(this.trs.getURL(), oslcResource.getURI(), linkType, linkTypeResource.getURI());
							// The contains check depends on IndexedLink equality, so an unchanged
							// link is neither re-added nor deleted.
							if (!currentIndexedLinks.contains(link))
								linksToAdd.add(link);
							else
								logger.debug(new StringBuilder("Already indexed ").append(link).toString());
							
							linksFound.add(link);
						}
					}
				}
			}
			
			linkIndexService.addIndexedLinks(linksToAdd.toArray(new IndexedLink[linksToAdd.size()]));
			// Merging the new links makes the returned set reflect the index after this call.
			currentIndexedLinks.addAll(linksToAdd);
			
			/*
			 * Remove any links of this subject that we've indexed but didn't find
			 * in the current resource
			 */			
			Set<IndexedLink> linksToDelete = new HashSet<IndexedLink>();
			Set<String> objectsToDelete = new HashSet<String>();
			for (IndexedLink link : currentIndexedLinks) {
				// Only links whose subject is this resource are pruned; links pointing at it
				// belong to the other resource and stay.
				if (link.getSubject().equals(oslcResource.getURI()) && !linksFound.contains(link)) {
					linksToDelete.add(link);
					objectsToDelete.add(link.getObject());
				}
			}
			linksToDelete.removeAll(linksFound);
			currentIndexedLinks.removeAll(linksToDelete);
			
			linkIndexService.deleteIndexedLinks(linksToDelete.toArray(new IndexedLink[linksToDelete.size()]));

			/*
			 * Lastly, delete any suspect entries that reference the deleted links.
			 */
			if (!objectsToDelete.isEmpty()) {
				try {
					((IEntriesService)Activator.getInstance().getService(IEntriesService.class)).deleteSuspectEntries(RRSConstants.PREAUTH_ACCESS_TOKEN, oslcResource.getURI(), objectsToDelete.toArray(new String[objectsToDelete.size()]));
				} catch (IOException e) {
					logger.error("Could not delete suspect entries for recently deleted link", e);
				}
			}
			
			// processChangeLogEntries caches this set per URL for processSuspicion to scan.
			return currentIndexedLinks;
		}
	}
}
