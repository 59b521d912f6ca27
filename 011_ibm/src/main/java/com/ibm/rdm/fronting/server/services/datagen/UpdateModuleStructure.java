/*
 * Applies a prepared set of module changes for one configuration as a Callable task. It first runs
 * the delete requests in bulk, then runs each add request one at a time. Finally, when some module
 * has a positive move count, it rewrites the first child binding of that module's root so the
 * newly added bindings come first among its children. Every add, and every error-free exchange of
 * the delete and move bulks, gets a mapping registered and committed, with concept and version
 * both set to the server path of the response. Bindings made by the adds are gathered per module
 * and used by the move phase, so the adds must finish before move requests are built.
 */
package com.ibm.rdm.fronting.server.services.datagen;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Seq;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.ServiceParams;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.FakeContext;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.IModuleStorage;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleStorage;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.RDMStatus;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.vvc.IMappingService;
import com.ibm.rdm.fronting.server.services.vvc.MappingParameters;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This updates the structure of already created modules: removes and adds resources
 * and moves new bindings under the first child of the module root.
 */
public class UpdateModuleStructure implements Callable{
	
	/**
	 * Carries the project, component and configuration for every request this task builds; each
	 * params object below is derived from it through init.
	 */
	private DatagenParams params;
	/**
	 * Maps a module URL to the number of new bindings to move in it. After construction this is
	 * the caller's map itself, not a copy, and a count of zero means the module is skipped.
	 */
	private Map<String,Integer> moduleMoves;
	private List<IServiceRequest> addRequestList, deleteRequestList;
	/**
	 * True when at least one module has a count above zero; set once in the constructor and
	 * checked by call to decide whether to build move requests at all.
	 */
	private boolean willMove;
	IMappingService mappingService;
	IProjectTypeSystemProvider typeSystemProvider;
	IProjectTypeSystem typeSystem;
	private Log logger;
	
	public UpdateModuleStructure(ComponentInfo compInfo, Map<String,Integer> numModuleMoves,List<IServiceRequest> moduleAdds,
			List<IServiceRequest> moduleDeletes )
	{
		this.logger = LogFactory.getLog(UpdateModuleStructure.class);
		this.moduleMoves = Maps.newConcurrentMap();
		this.addRequestList = Lists.newArrayList();
		this.deleteRequestList = Lists.newArrayList();
		this.willMove = false;
		this.params = new DatagenParams();
		this.params.setProjectContext(compInfo.projectUrl)
				   .setComponent(compInfo.componentUrl)
				   .setConfigurationUri(compInfo.currentConfig); 
		
		
		moduleMoves = numModuleMoves;
		// The add and delete lists, unlike the move map, are copied into new lists, so later
		// changes to the caller's lists do not reach this task.
		addRequestList.addAll(moduleAdds);
		deleteRequestList.addAll(moduleDeletes);
		
		mappingService = Activator.getInstance().getService(IMappingService.class);
		typeSystemProvider = Activator.getInstance().getService(IProjectTypeSystemProvider.class);
		typeSystem = typeSystemProvider.getProjectTypesystem(params.getComponent(),params.getConfigurationUri());
		// Stops at the first positive count; for example, counts {A=0, B=2} set willMove to true
		// once B is reached.
		for(String module : moduleMoves.keySet())
		{
			if (moduleMoves.get(module)>0)
			{
				willMove = true;
				break;
			}
		}
		
	}

	@Override
	public RDMStatus call() throws Exception {
		long begin = System.currentTimeMillis();
		//First perform deletes
		if (!deleteRequestList.isEmpty())
		{
			logger.info(deleteRequestList.size()+" requests to delete resources from modules.");
			long timer = System.currentTimeMillis();
			// Deletes go in one bulk call. An exception thrown here is not caught and ends call,
			// while errors on single exchanges are only logged by completeModuleStructureMappings.
			List<IServiceExchange> exchangeList = CoreServices.bulk(params, deleteRequestList);
			completeModuleStructureMappings(exchangeList);
			logger.info((System.currentTimeMillis() - timer)+" ms to delete resources from modules.");
			
		}
		
		//For each module, hold associated binding urls
		Map<String,List<String>> newModuleArtifacts = Maps.newConcurrentMap();
		//Do the adds
		if (!addRequestList.isEmpty())
		{
			logger.info("Adding "+addRequestList.size()+" resources to modules.");
			int counter = 0;
			long timer = System.currentTimeMillis();
			// Each add runs on its own so its response can be inspected at once. Any exception in
			// the steps below only logs a warning, and that request is left out of counter.
			for (IServiceRequest request : addRequestList)
			{
				try
				{
					IServiceResponse response = request.execute();
					String updatedUrl = response.getServerPathURI();
					Model model = (Model) response.getAdapter(Model.class);
					Resource resource = model.getResource(updatedUrl);
					// The owning module is read from the RRMModules.module property of the updated
					// resource. With no such property moduleUrl stays null, and the binding is not
					// recorded for moving, though its mapping is still registered.
					Statement st = resource.getProperty(RRMModules.module);
					String moduleUrl = null;
					if (st != null && st.getResource() != null)
					{
						moduleUrl = st.getResource().getURI();
					}
					if (!Strings.isNullOrEmpty(moduleUrl))
					{
						if (moduleMoves.containsKey(moduleUrl))
						{
							int moves = moduleMoves.get(moduleUrl);
							// Only modules expecting moves collect bindings, and a URL already in
							// the list is not added again, so each list keeps the order in which
							// the adds returned.
							if (moves>0)
							{
								//Append to list
								if (newModuleArtifacts.keySet().contains(moduleUrl))
								{
									List<String> temp = newModuleArtifacts.get(moduleUrl);
									if (!temp.contains(updatedUrl))
									{
										temp.add(updatedUrl);
										newModuleArtifacts.put(moduleUrl, temp);
									}
								}
								else{
									List<String> temp = Lists.newArrayList(updatedUrl);
									newModuleArtifacts.put(moduleUrl, temp);
								}
							}
						}
					}
					ServiceParams serviceparams = request.getParameters();
					ArtifactParams artyParams = serviceparams.as(ArtifactParams.class);
					MappingParameters mapping = artyParams.init(new MappingParameters());
					
					// Concept and version URI are both the new server path, and the change set is
					// the one carried by the add request's own parameters.
					mapping.setConceptUri(updatedUrl)
					   .setVersionUri(updatedUrl);
					mapping.setMappingChangeSet(artyParams.getMappingChangeSet());
					mapping.setMappingChangeSetDescription(artyParams.getMappingChangeSetDescription());
					mappingService.register(mapping).execute();
					mappingService.commit(mapping);
					counter++;
				}
				catch (Exception e)
				{
					logger.warn(e);
				}
			}
			
			logger.info((System.currentTimeMillis() - timer)+" ms to add "+counter+" resources to modules.");
		}
		
		
		// Moves are tried only after all adds, since the bindings they reorder are the ones
		// gathered above. A failure of this bulk call is logged and does not fail the task.
		if (willMove)
		{
			
			List<IServiceRequest> moveRequestList = generateModuleMoveRequests(newModuleArtifacts);
			if (!moveRequestList.isEmpty())
			{
				long timer = System.currentTimeMillis();
				try
				{
					List<IServiceExchange> exchangeList = CoreServices.bulk(params, moveRequestList);
					completeModuleStructureMappings(exchangeList);
				}
				catch(Exception e)
				{
					logger.warn("Failed to do the module move requests for this reason : "+e.getMessage());
				}
				logger.info((System.currentTimeMillis() - timer)+" ms to complete the module move requests");
			}
		}
		logger.info((System.currentTimeMillis() - begin)+" ms to complete the module structure versioning for this configuration.");
		
		
		// The status is OK whenever call gets this far, even if single adds, moves or mappings
		// only logged warnings.
		RDMStatus status = new RDMStatus(0, "OK","Module Structure Update Complete");
		
		return status;
	}
	/**
	 * Builds at most one UPDATE request per module with a nonzero move count, aimed at the first
	 * child of the module root. A module whose count exceeds the number of collected bindings gets
	 * no request.
	 */
	private List<IServiceRequest> generateModuleMoveRequests(Map<String,List<String>> newModuleArtifacts)
	{
		List<IServiceRequest> moveRequests = Lists.newArrayList();
		
		for (String moduleUrl : moduleMoves.keySet())
		{
			int numMoves = moduleMoves.get(moduleUrl);
			if (numMoves == 0)
				continue;
			List<String> moduleArtifactBindings = Lists.newArrayList();
			if (newModuleArtifacts.keySet().contains(moduleUrl))
			{
				moduleArtifactBindings = newModuleArtifacts.get(moduleUrl);
			}
			
			//Get binding children map for module
			Map<String, String> postViewHeaders = new HashMap<String, String>();
			// The structure is read through a FakeContext built from a GET on the module URL, with
			// the query timeout header set to false.
			postViewHeaders.put("X-RM-Query-Timeout-Enable", "false");
			RestParams restparams = params.init(new RestParams());
			
			restparams.setMethod("GET")
					  .setURI(moduleUrl);
			
			FakeContext fakeContext = FakeContext.fakeContext(restparams);
			fakeContext.setHeaders(postViewHeaders);
	    	IModuleStorage storage = ModuleStorage.create(fakeContext);
	    	List<Binding> moduleChildren = Lists.newArrayList();
	    	// If reading the structure fails, the warning is logged and moduleChildren stays
	    	// empty.
	    	try{
	    		
	    		Module module = storage.getModuleStructureStorage().getModuleStructure(moduleUrl, false);
	    		Binding root = module.getRoot();
	    		moduleChildren = root.getChildren();
	    	}
	    	catch (Exception e)
	    	{
	    		logger.warn(e);
	    	}
			if (numMoves <= moduleArtifactBindings.size())
			{
				//Get a "sublist" of the bindings to move
				List<String> sublist = Lists.newArrayList();
				if (numMoves < moduleArtifactBindings.size())
				{
					// Example: with 5 collected bindings, a count of 3 gives index 2 and moves the
					// first 2, and a count of 1 gives index 1 and moves the first one. A count
					// equal to the list size moves every binding.
					int index = numMoves > 1 ? numMoves - 1 : numMoves;
					// subList returns a view backed by the list held in newModuleArtifacts, not a
					// copy.
					sublist = moduleArtifactBindings.subList(0, index);
				}
				else
				{
					sublist.addAll(moduleArtifactBindings);
				}
				// The target parent is always the first child of the module root. Its current
				// child URLs are passed on so they are kept after the moved bindings.
				Binding parentBinding = moduleChildren.get(0);
				String parentBindingUrl = parentBinding.getUrl();
				List<String> childList = parentBinding.getChildUrlList();
				if (childList == null)
					childList = Lists.newArrayList();
				
				//Create module request with update params
				ArtifactParams artyparams = generateMoveParams(parentBindingUrl, childList, sublist);
				
				moveRequests.add(IArtifactService.UPDATE.create(artyparams));
			}			
		}
		return moveRequests;
	}
	/**
	 * Builds RDF/XML update parameters for the parent binding, under a newly created mapping
	 * change set in the current configuration.
	 */
	private ArtifactParams generateMoveParams(String parentBindingUrl, List<String> currentChildrenUrls, List<String> bindingsToMove)
	{
		ArtifactParams artyParams = params.init(new ArtifactParams());
		artyParams.setURI(parentBindingUrl)
		.setConceptUri(parentBindingUrl);
		
		artyParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
		
		MappingParameters p = params.init(new MappingParameters());
	    p.setPreauthorizedUser();
	    p.setMappingChangeSetDescription("DATAGEN_CS");
	    p.setConfigurationUri(params.getConfigurationUri());
	    
	    // Each call creates its own change set, so every move request is versioned on its own.
	    String vvcChangeSet = mappingService.createMappingChangeSet(p);
		
		artyParams.setMappingChangeSet(vvcChangeSet);
		artyParams.setMappingChangeSetDescription("Module Structure Version Move");
		
		Model model = RRMRequirements.initialiseRRMModel();
		Resource resource = model.createResource("", RRMRequirements.artifactType);

		// With nothing to move, the model carries no children property. Otherwise the Seq lists
		// the moved bindings first, in the given order, then the current children; for example,
		// moving [n1, n2] under children [c1] gives [n1, n2, c1].
		if (!bindingsToMove.isEmpty()) {
			Seq seq = model.createSeq();
			
			//Add new bindings to list
			for (String binding : bindingsToMove) {
				seq.add(model.createResource(binding));
			}
			
			//Re-add original children
			for (String currentChild : currentChildrenUrls)
			{
				seq.add(model.createResource(currentChild));
			}
			
			resource.addProperty(RRMModules.children, seq);
		}
		artyParams.setModel(model);
		return artyParams;
	}
	
	/**
	 * Registers and commits a mapping for each exchange without an error, taking change set and
	 * description from the request parameters. Exchanges with errors are only logged, and
	 * exceptions from the mapping service propagate to the caller.
	 */
	private void completeModuleStructureMappings(List<IServiceExchange> exchangeList)
	{
		for (IServiceExchange exchange : exchangeList)
		{
			
			if (exchange.getError() != null)
			{
				logger.warn(exchange.getError());
				continue;
			}
			
			IServiceResponse response = exchange.getResponse();
			String updatedUrl = response.getServerPathURI();
			
			ServiceParams serviceparams = exchange.getRequest().getParameters();
			ArtifactParams artyParams = serviceparams.as(ArtifactParams.class);
			MappingParameters mapping = artyParams.init(new MappingParameters());
			
			mapping.setConceptUri(updatedUrl).setVersionUri(updatedUrl);
			mapping.setMappingChangeSet(artyParams.getMappingChangeSet());
			mapping.setMappingChangeSetDescription(artyParams.getMappingChangeSetDescription());
			mappingService.register(mapping).execute();
			mappingService.commit(mapping);
			
		}
	}
}
