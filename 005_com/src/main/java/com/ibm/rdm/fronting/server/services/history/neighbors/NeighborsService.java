/*
 * Serves create, read, update and delete of stored neighbors resources, and keeps the neighbors of
 * artifacts up to date. Each public CRUD call becomes one storage request of the same kind, built
 * by createRequestSequence with createStorageParams. addNeighbors keeps only local URIs and hands
 * the result to an AddToNeighborsTask on the shared static executor. getNeighbors fetches stored
 * neighbors in one bulk call. For any artifact not yet marked as processed at model version 2, it
 * rebuilds neighbors from change logs and module structure revisions, then schedules those to be
 * saved. A static initializer registers the adapter that turns a ServiceResponse into Neighbors,
 * which getNeighbors relies on.
 */
package com.ibm.rdm.fronting.server.services.history.neighbors;

import com.google.common.collect.Lists;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.history.ChangeEntry;
import com.ibm.rdm.fronting.server.common.history.ChangeLog;
import com.ibm.rdm.fronting.server.common.history.History;
import com.ibm.rdm.fronting.server.common.history.Neighbor;
import com.ibm.rdm.fronting.server.common.history.Neighbors;
import com.ibm.rdm.fronting.server.common.history.VvcRevision;
import com.ibm.rdm.fronting.server.common.history.VvcRevisions;
import com.ibm.rdm.fronting.server.common.jena.core.RRMHistory;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.concurrent.RRSConcurrency;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IRequestType;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.internal.FakeContext;
import com.ibm.rdm.fronting.server.core.jpi.internal.ServiceResponse;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.spi.AbstractOrdinaryService;
import com.ibm.rdm.fronting.server.core.spi.BaseServiceRequest;
import com.ibm.rdm.fronting.server.core.spi.RequestSequence;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.NotFoundException;
import com.ibm.rdm.fronting.server.rrs.modules.internal.binding.impl.BindingExpander;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleResourceUris;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.structure.ModuleStructureSerialiser;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.history.internal.ChangeLogRetrievalFromFeed;
import com.ibm.rdm.fronting.server.services.history.internal.ChangeLogRetrievalFromVVC;
import com.ibm.rdm.fronting.server.services.history.internal.HistoryParams;
import com.ibm.rdm.fronting.server.services.history.internal.diff.ChangeLogDiffer;
import com.ibm.rdm.fronting.server.services.history.internal.loader.ChangeLogLoader;
import com.ibm.rdm.fronting.server.services.history.internal.loader.IChangeLogLoader;
import com.ibm.rdm.fronting.server.services.history.internal.loader.ILoaderContext;
import com.ibm.rdm.fronting.server.services.history.internal.loader.LoaderContext;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.IVvcRevisionsService;
import com.ibm.rdm.fronting.server.services.vvc.QueryScopeParameters;
import com.ibm.rdm.fronting.server.services.vvc.VvcRevisionsParams;
import com.ibm.rdm.fronting.server.services.vvc.VvcRevisionsResponse;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.team.repository.common.AdapterManagerFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IAdapterFactory;

public class NeighborsService extends AbstractOrdinaryService<NeighborsParams>  implements INeighborsService {

	static {
        // Runs once when the class loads, so the Neighbors adapter is registered before any
        // getNeighbors call asks a response for getAdapter(Neighbors.class).
        registerAdapters();
    }
	
	/**
	 * createRequestSequence and createStorageParams compare the request type against these
	 * constants by identity to pick the storage action.
	 */
	public static enum NeighborServiceAction implements IRequestType {
		GET, DELETE, UPDATE, CREATE
	};
	private static Log logger = LogFactory.getLog(NeighborsService.class);
	
	/**
	 * One static executor is shared by all instances; it is created with a limit argument of 1,
	 * and both addNeighbors and getNeighbors schedule their save tasks on it.
	 */
	private static final ExecutorService executor = RRSConcurrency.createLimitedExecutorService("NeighborsService", 1);
	
	@Override
	protected String getServiceName() {
		return INeighborsService.class.getSimpleName();
	}

	@Override
	public IServiceResponse createNeighbors(NeighborsParams params) {
		// Each public CRUD method builds a request of the matching action and executes it at once;
		// the actual work comes from the sequence built in createRequestSequence.
		return INeighborsService.CREATE.create(params).execute();
	}

	@Override
	public IServiceResponse updateNeighbors(NeighborsParams params) {
		return INeighborsService.UPDATE.create(params).execute();
	}

	@Override
	public IServiceResponse getNeighbors(NeighborsParams params) {
		return INeighborsService.GET.create(params).execute();
	}

	@Override
	public IServiceResponse deleteNeighbors(NeighborsParams params) {
		return INeighborsService.DELETE.create(params).execute();
	}

	@Override
	protected RequestSequence createRequestSequence(
			BaseServiceRequest<NeighborsParams> params) {
		RequestSequence seq = new RequestSequence();

        // Each action maps to exactly one storage request of the same kind (GET to RETRIEVE, and
        // so on); a request type matching none of these yields an empty sequence.
        if (params.getRequestType() == NeighborsService.NeighborServiceAction.GET) {
			IServiceRequest get = IStorageService.RETRIEVE.create(createStorageParams(params));
			seq.addSequential(get);
		} else if (params.getRequestType() == NeighborsService.NeighborServiceAction.DELETE) {
			IServiceRequest del = IStorageService.DELETE.create(createStorageParams(params));
			seq.addSequential(del);
		} else if (params.getRequestType() == NeighborsService.NeighborServiceAction.UPDATE) {
			IServiceRequest update = IStorageService.UPDATE.create(createStorageParams(params));
			seq.addSequential(update);
		} else if (params.getRequestType() == NeighborsService.NeighborServiceAction.CREATE) {
			IServiceRequest create = IStorageService.CREATE.create(createStorageParams(params));
			seq.addSequential(create);
		}
        
		return seq;
	}

	@Override
	protected boolean hasRequestSequence(
			BaseServiceRequest<NeighborsParams> params) {
		// Returns true for every request, so each one is handled through the sequence built above.
		return Boolean.TRUE;
	}

	/**
	 * Varargs convenience that wraps the array as a list and delegates to the collection overload.
	 */
	public void addNeighbors(CoreParams params, Neighbors... neighbors) {
		addNeighbors(params, Arrays.asList(neighbors));
	}
	
	@Override
	public void addNeighbors(CoreParams coreParams, Collection<Neighbors> neighbors) {
		// filter any contained URIs
		if (logger.isDebugEnabled()) {
			logger.debug("addNeighbors() passed this many neighbors (not yet filtered): " + neighbors.size());
		}
		// The result is keyed by neighbors-resource URL and holds copies; entries whose own URL or
		// all of whose neighbors are non-local are gone.
		Map<String, Neighbors> neighborsToAdd = filterNeighbors(neighbors);
		if (logger.isDebugEnabled()) {
			logger.debug("    addNeighbors() filtered neighbors, '" + neighborsToAdd.size() + "' remain. Complete list:");
			for (Neighbors n : neighborsToAdd.values()) {
				logger.debug("    URL: "  + n.getUrl() );
				Object[] neighborArray = n.getNeighbors().toArray();
				for (int i=0; i<neighborArray.length; i++) {
					Neighbor neighbor = (Neighbor)neighborArray[i];
					logger.debug("        Neighbor: " + neighbor.getUrl() );
				}
			}
		}
		
		// Nothing is scheduled when filtering removed every entry, for example when all passed
		// URLs are external web links.
		if (neighborsToAdd.isEmpty())
			return;

		// The save runs asynchronously, so this method returns before storage is written and a
		// getNeighbors call right after may not see the new neighbors.
		AddToNeighborsTask task = new AddToNeighborsTask(coreParams, neighborsToAdd);
		task.schedule(executor);
	}

	@Override
	public Map<String, Neighbors> getNeighbors(final CoreParams coreParams,	Collection<String> concepts) {
		// An empty input returns an empty map without touching the registry or making any storage
		// call.
		Map<String,Neighbors> results = new HashMap<String,Neighbors>(concepts.size());

		if (concepts.size() == 0)
			return results;

		// Build bulk GET for the neighbors
		logger.debug("Building bulk GET for the neighbors resources:");
		List<IServiceRequest> bulkRequests = new ArrayList<IServiceRequest>();

		IServiceInfoRegistry serviceInfoRegistry = (IServiceInfoRegistry) ServiceManager.getService(this,IServiceInfoRegistry.class);

		// get call for each concept
		for (String concept : concepts) {
			IRRSResourceMapping thisMapping = serviceInfoRegistry.getResourceMapping(concept);

			// Only concepts whose resource mapping belongs to the Resources service get a GET;
			// unmapped concepts and those of other services are simply absent from the returned
			// map.
			if (thisMapping != null && thisMapping.getAssociatedServiceInfo().getFrontingName().equals(RRCConstants.Service.Resources.getName())) {
				// The copy carries the caller's request context, and the artifact URL is converted
				// to its neighbors-resource URL for the storage lookup.
				NeighborsParams params = (NeighborsParams) coreParams.copy(new NeighborsParams());
				params.setConceptUri(Neighbors.resourcesToNeighborsUrl(concept));
				logger.debug("    Bulk GET request for the neighbor resource: " + params.getConceptUri() + " (artifact " + concept + ")");
				bulkRequests.add(INeighborsService.GET.create(params));
			}
		}

		// execute the bulk retrieval get
		List<IServiceExchange> exchanges = CoreServices.bulk(coreParams, bulkRequests);

		//Neighbors which were retrieved but need to be updated since they haven't been evaluated for legacy project artifact data
		Map<String, Neighbors> legacyNeighborsToAdd = new HashMap<String, Neighbors>(); 
		for (IServiceExchange exchange : exchanges) {
			Neighbors neighbors = null;
			NeighborsParams params = (NeighborsParams) exchange.getRequest().getParameters();

			try {			
				IServiceResponse neighborsResponse = exchange.getResponse();
				// Uses the adapter registered in the static block, which builds Neighbors from the
				// response model and location.
				neighbors = neighborsResponse.getAdapter(Neighbors.class);

				if (logger.isDebugEnabled()) {
					logger.debug("Bulk GET found neighbors resource: " + params.getConceptUri() + ", neighbors.getUrl() is " + neighbors.getUrl() + ", existing neighbors:");
					for (Neighbor existingNeighbor : neighbors.getNeighbors()) {
						logger.debug("    Existing Neighbor: " + existingNeighbor.getUrl());
					}
				}

			} catch (NotFoundException e) {
				// The neighbors URL is converted back to the artifact URL because Neighbors
				// objects are keyed by artifact URL.
				String artifactConceptUri = Neighbors.neighborsToResourcesUrl(params.getConceptUri());
				neighbors = new Neighbors(artifactConceptUri);
				logger.debug("Bulk GET did not find neighbors resource, creating Neighbors: " + params.getConceptUri() + ", neighbors.getUrl() is " + neighbors.getUrl() );
			} 

			// Legacy processing is skipped only when both conditions hold; a resource flagged as
			// processed but at model version 1 is reprocessed.
			if (neighbors.isLegacyChangeLogsProcessed() && neighbors.getNeighborsModelVersion() >= 2)
				logger.debug("Legacy ChangeLogs already processed for: " + params.getConceptUri());
			else {
				// processLegacyChangeLogs also adds what it finds into this Neighbors, so the
				// returned result already includes the legacy neighbors while the separate legacy
				// copy is what gets saved.
				Neighbors legacyNeighbors = processLegacyChangeLogs(coreParams, neighbors);
				String resourceUrl = Neighbors.resourcesToNeighborsUrl(neighbors.getUrl());
				legacyNeighborsToAdd.put(resourceUrl, legacyNeighbors);
			}
			// Results are keyed by artifact URL, matching the concepts the caller passed in.
			results.put(Neighbors.neighborsToResourcesUrl(neighbors.getUrl()), neighbors);
		}

		if (legacyNeighborsToAdd.size() > 0) 
		{ 
			if (logger.isDebugEnabled()) {
				logger.debug("getNeighbors() found Neighbors resources needing updating, saving these via AddToNeighborsTask:");
				Iterator<Map.Entry<String, Neighbors>> iter = legacyNeighborsToAdd.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, Neighbors> entry = iter.next();
					logger.debug("    Neighbors:" + entry.getKey() + ", Neighbor URI: " + entry.getValue().getUrl());
				}
			}
			// Saving the processed flag and version lets later calls skip the costly legacy scan
			// for these artifacts.
			AddToNeighborsTask task = new AddToNeighborsTask(coreParams, legacyNeighborsToAdd);
			task.schedule(executor);
		}
		return results;
	}

	
	/*
	 * This method examines the change logs that can be generated for a given RRR artifact 
	 * and determine what the neighbors are. It will do this for every given change log. 
	 * 
	 * PLEASE NOTE once this information is pulled out once it should NOT be necessary to 
	 * ever run it again, and the code has been written to avoid doing this. 
	 * 
	 */
	private Neighbors processLegacyChangeLogs(CoreParams coreParams, Neighbors currentNeighbors) 
	{
		String conceptUri = currentNeighbors.getUrl();
		logger.debug("Processing legacy neighbors, because flag not set true yet, for neighbors of: " + conceptUri);
		// The new Neighbors is marked processed at version 2 up front, so even a partial result,
		// once stored, stops getNeighbors from rerunning this scan.
		Neighbors legacyNeighbors = new Neighbors(conceptUri);
		legacyNeighbors.setLegacyChangeLogsProcessed(true);
		legacyNeighbors.setNeighborsModelVersion(2);
		FakeContext fakeContext = FakeContext.fakeContext(coreParams, null);
		ILoaderContext loaderContext = LoaderContext.create(fakeContext);
		IChangeLogLoader loader = new ChangeLogLoader(loaderContext);
		HistoryParams historyParams = new HistoryParams(coreParams);
		historyParams.setConceptUri(conceptUri);
		try {
			// Fetches the artifact's change history from the feed using a loader built on a
			// context derived from the core params.
			Model historyModel = new ChangeLogRetrievalFromFeed(fakeContext).fetch(historyParams, loader);
			History history = History.deserializeHistoryFromModel(historyModel);
			//Now find out if there are any relationships between this artifact and those named in the change log. 
			List<ChangeLog> changeLogs = history.getChangeLogs();
			for (ChangeLog changeLog : changeLogs) 
			{
				List<ChangeEntry> changeEntries = changeLog.getChangeEntries();
				for (ChangeEntry changeEntry : changeEntries) 
				{
					RRMHistory.CHANGE_EVENT changeEvent = changeEntry.getChangeEvent();
					if (logger.isDebugEnabled()) 
					{
						logger.debug("Handling change event of type: " + changeEvent.toString());
						logger.debug("URL this one is about is: " + changeEntry.getSourceUri());
					}
					// Only folder, link, tag and comment events yield neighbors; every other event
					// type is ignored.
					if (changeEvent.equals(RRMHistory.CHANGE_EVENT.FOLDER) || changeEvent.equals(RRMHistory.CHANGE_EVENT.LINK) || changeEvent.equals(RRMHistory.CHANGE_EVENT.TAG) || changeEvent.equals(RRMHistory.CHANGE_EVENT.COMMENT))
					{
						String sourceUri = changeEntry.getSourceUri();
						int queryPart = sourceUri.indexOf('?');
						if (queryPart > 0)
							sourceUri = sourceUri.substring(0, queryPart);
						Neighbor changeNeighbor = new Neighbor(sourceUri, conceptUri);
						legacyNeighbors.add(changeNeighbor);
						// The same neighbor goes into both sets: the legacy copy to be stored and
						// the caller's Neighbors to be returned.
						currentNeighbors.add(changeNeighbor);
					}
				}
			}

			/* Now to get the modules from the artifact */
			StorageParams retrieveConceptParams = coreParams.init(new StorageParams());
			retrieveConceptParams.setURI(conceptUri);
			IServiceRequest retrieveConceptRequest = IStorageService.RETRIEVE.create(retrieveConceptParams);
			IServiceResponse retrieveResponse = retrieveConceptRequest.execute();
			Model model = retrieveResponse.getAdapter(Model.class);
			Resource resource = model.getResource(conceptUri);

			// get some properties from the artifact
			Statement structureStatement = resource.getProperty(RRMModules.structure);
			
			// Only artifacts carrying an RRMModules.structure property are treated as modules; the
			// others get neighbors from change logs alone.
			if (structureStatement != null) {
				IConfigurationCacheService service = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
				QueryScopeParameters p = (QueryScopeParameters)historyParams.init(new QueryScopeParameters());
				List<VvcRevision> structureRevision = new ArrayList<VvcRevision>();
				
				// get each revision of this concept with module content
				Set<String> allConfigurations = new HashSet<String>();
				List<String> localConfigurations = Lists.newArrayList(service.findConfigurationsForProject(coreParams.getProjectContext(), true, false, true));
				allConfigurations.addAll(localConfigurations);		
				
				ChangeLogRetrievalFromVVC changeRetrieval = new ChangeLogRetrievalFromVVC(fakeContext);
				for (String config : allConfigurations) {
					p.setConfigurationUri(config);
					// check if data in this stream
					if (service.isConceptInConfiguration(p)) 
					{
						String structureUri = ModuleResourceUris.getStructureConceptFromModuleUrl(conceptUri);
						VvcRevisionsParams revs = p.init(new VvcRevisionsParams());
						revs.setIncludeRevisions(Boolean.TRUE);
						revs.setConceptUri(structureUri);

						IVvcRevisionsService vvcRevisionsService = (IVvcRevisionsService) Activator.getInstance().getService(IVvcRevisionsService.class);
						VvcRevisionsResponse resp = vvcRevisionsService.getRevisions(revs);
						VvcRevisions revisions = resp.getVvcRevisions();
						List<VvcRevision> revisionList = revisions.getRevisions();
						structureRevision.addAll(revisionList);
					}
				}
				
				if (structureRevision.size() > 0) 
				{
					Map<String,VvcRevision> revMap = new HashMap<String, VvcRevision>();
					for (VvcRevision r : structureRevision) {
						// Predecessor and successor links are cleared, and keying by revision URL
						// drops any revision reported by more than one configuration.
						r.setPredecessor(null);
						r.setSuccessor(null);
						revMap.put(r.getRevisionUrl(), r);
					}

					structureRevision = new ArrayList<VvcRevision>(revMap.values());
					// Fetches the content of every collected structure revision in one batch for
					// the binding expansion below.
					List<ChangeLogDiffer.RevisionDetails> structureRevList = changeRetrieval.batchRetrieveRevisions(historyParams, structureRevision);
					Set<Binding> historyModMembers = findAllHistoricalModuleMembers(structureRevList);
					for (Binding bind: historyModMembers)
					{
						// The root binding is skipped, so the module is not recorded as its own
						// neighbor.
						if (bind.isRoot())
							continue;
						// Each member gives two neighbors: one for the binding URL with its bound
						// artifact, and one for the bound artifact alone, both owned by this
						// module.
						Neighbor bindingNeighbor = new Neighbor(bind.getUrl(), bind.getBoundArtifact(), conceptUri);
						Neighbor boundNeighbor = new Neighbor(bind.getBoundArtifact(), conceptUri);
						legacyNeighbors.add(bindingNeighbor);
						legacyNeighbors.add(boundNeighbor);
						currentNeighbors.add(bindingNeighbor);
						currentNeighbors.add(boundNeighbor);
					}
				}
			}
		} catch (Exception ignored) {
			ignored.printStackTrace();
			// absorb the exception and return what was found so far
		}
		// Both branches return the same object; the debug branch only logs each legacy neighbor
		// first.
		if (logger.isDebugEnabled()) 
		{
			for (Neighbor neighbor : legacyNeighbors.getNeighbors()) 
			{
				logger.debug("    Found legacy neighbor: " + neighbor.getUrl());
			}
			return legacyNeighbors;
		}
		else
			return legacyNeighbors;
	}
	
    /**
     * This method will filter out from the passed neighbors any entries which
     * have URIs in them that are just web links; for this kind of data
     * there is no point to storing it in neighbours as it will never be 
     * used by this system, since it doesn't fit the idea of being located
     * on exactly this system. So we remove it.
     * 
     * @param neighborsCollection
     * @return a new filtered Map<Neighbors>
     */
	private Map<String, Neighbors> filterNeighbors(
			Collection<Neighbors> neighborsCollection) {
		// Keyed by neighbors-resource URL, the same keying addNeighbors passes on to
		// AddToNeighborsTask.
		Map<String, Neighbors> filtered= new HashMap<String, Neighbors>(neighborsCollection.size());
		IConfig config = (IConfig) ServiceManager.getService(this, IConfig.class);
		for (Neighbors n : neighborsCollection) {
			// in this case an outgoing neighbor, which isn't local, is worthless to us, so skip
			if (!config.isValidFrontUri(n.getUrl()))
				continue;
			Set<Neighbor> filteredNeighbors = new HashSet<Neighbor>();
			// Remove any neighbors the config doesn't know about, it has to be one if we are to handle it
			for (Neighbor neighbor : n.getNeighbors()) {
				String neighborUrl = neighbor.getUrl();
				if (config.isValidFrontUri(neighborUrl)) {
                    // for any incoming items with a url parameter query, remove from the url and store a copy without it
                    int queryIdx = neighborUrl.indexOf("?");
                    if (queryIdx >= 0) {
                    	neighborUrl = neighborUrl.substring(0, queryIdx);
    					// The replacement keeps the bound artifact but takes the owning Neighbors
    					// URL as its third argument.
    					Neighbor temp = new Neighbor(neighborUrl, neighbor.getBoundArtifact(), n.getUrl());
    					filteredNeighbors.add(temp);
                    }
                    else {
                    	filteredNeighbors.add(neighbor);
                    }
                    
				}
			}
			// Entries left with no neighbors are dropped; surviving ones are copies, so the passed
			// Neighbors objects are not modified.
			if (!filteredNeighbors.isEmpty()) {
				Neighbors nCopy = new Neighbors(n.getUrl());
				nCopy.addNeighbors(filteredNeighbors);
				filtered.put(Neighbors.resourcesToNeighborsUrl(nCopy.getUrl()), nCopy);
			}
		}
		return filtered;
	}
	
	/**
	 * Deserialises each revision's structure, expands the bindings under its root, and returns
	 * every member collected across all revisions, with duplicates removed by Binding equality.
	 */
	private Set<Binding> findAllHistoricalModuleMembers(List<ChangeLogDiffer.RevisionDetails> structureRevList) throws IOException {
		Set<Binding> moduleMemberUrls = new HashSet<Binding>();
		BindingExpander expander = new BindingExpander();
		ModuleStructureSerialiser mss = new ModuleStructureSerialiser();
		/* Now to see if the binding, or the object bound has changed since the prior revision */
		Boolean found = Boolean.FALSE;
		for (ChangeLogDiffer.RevisionDetails rev : structureRevList)
		{
			Module structure = mss.deserialise(rev.getResponse());
			List<Binding> members = expander.expandBindings(structure.getRoot(), Boolean.TRUE);
			for (Binding member : members)
			{
				if (moduleMemberUrls.size() > 0) 
				{

					for (Binding b : moduleMemberUrls)
					{
						if (member.getBoundArtifact() == b.getBoundArtifact())
						{
							String bVersion = member.getBoundVersion();
							String historyVersion = b.getBoundVersion();
						}
					}
				}
				if (!found)
					moduleMemberUrls.add(member);

			}
		}
		return moduleMemberUrls;
	}

    /**
     * Create an instance of {@link StorageParams} using the data held by the specified
     * {@link NeighborsParams}.
     * 
     * @param params
     *            An instance of {@link NeighborsParams} containing the parameter values
     *            to be used while creaing the {@link StorageParams} object.
     * @return An instance of {@link StorageParams} with values derived from the
     *         specified {@link NeighborsParams} object.
     */
    private StorageParams createStorageParams(
			BaseServiceRequest<NeighborsParams> params) {
		
		NeighborsParams p = params.getParameters();
		// Converts the neighbors params to storage params and carries the if-match value across
		// for conditional storage requests.
		StorageParams storageParams = p.as(StorageParams.class);
        storageParams.setIfMatches(p.getIfMatches());
		// A body is written only when the params hold a Neighbors object, for example on create or
		// update.
		if ((p.getNeighbors() != null)) {	
			Model model = p.getNeighbors().getModel();
			if (logger.isDebugEnabled()) {
				System.out.println("The Neighbors model to write out: " + p.getConceptUri());
				model.write(System.out, "RDF/XML-ABBREV");
			}
			
			// Serialized as RDF/XML in UTF-8, with the concept URI passed to the writer along with
			// the model.
			byte[] bytes = RDFWriterUtil.serializeModelToUTF8(model.getWriter("RDF/XML"), model,
					p.getConceptUri());
			storageParams.setStream(new ByteArrayInputStream(bytes));
		}	
		
		String uri = Config.getInstance().getJFSStorageUrl() + RRCConstants.Service.Neighbors.getNamespace();
		// The name is the last path segment of the concept URI; for example a concept ending in
		// "/abc" gives "abc".
		String name = p.getConceptUri().substring(p.getConceptUri().lastIndexOf("/") + 1);
		
		// CREATE addresses the storage collection and passes the name separately, while the other
		// actions address the item itself, for example the collection URL plus "/abc".
		if (params.getRequestType() == NeighborServiceAction.CREATE) {
			storageParams.setName(name);
		} else {
			uri += "/" + name;
		}
		storageParams.setURI(uri);

		return storageParams;
	}
    
    private static void registerAdapters()
    {
        // The factory is registered for ServiceResponse, so only service responses are adapted
        // through it.
        AdapterManagerFactory.getAdapterManager().registerAdapters(new IAdapterFactory(){
            /* (non-Javadoc)
             * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
             */
            public Class[] getAdapterList()
            {
                return new Class[]{Neighbors.class};
            }

            /* (non-Javadoc)
             * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
             */
            public Object getAdapter(Object adaptableObject, Class adapterType)
            {
            	// The cast holds because the factory is registered only for ServiceResponse.
            	ServiceResponse r = (ServiceResponse)adaptableObject;
                if(adapterType == Neighbors.class){
                    Model model = r.getAdapter(Model.class);
                    Neighbors neighbors = null;
                    // A response with no model, or a request for any type other than Neighbors,
                    // gives null; the response location becomes the Neighbors URL.
                    if(model != null)
                        neighbors = Neighbors.fromModel(model, r.getLocation());
                    return neighbors; 
                }
                
                return null;
            }
        }, ServiceResponse.class);
    }
}
