/*
 * Builds artifact-creation requests for generated modules of large, medium and small size, then
 * groups them into Callable tasks that send them, commit their mapping change sets and record the
 * results on the shared ComponentInfo. The constructor takes up to modPerDepth size labels from
 * compInfo.moduleSizeIt and turns each into one request through createModule and
 * generateUniqueArtifactParams. generateModuleTasks then splits the ordered request list into
 * batches of about 5000 child artifacts. Each ModuleTask.call sends its batch through
 * CoreServices.bulk, waits for indexing, counts down the config latch and stores module, binding
 * and bound-artifact URLs in compInfo under configUrl.
 */
package com.ibm.rdm.fronting.server.services.datagen;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.ServiceParams;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.indexing.IIndexingHelper;
import com.ibm.rdm.fronting.server.core.internal.FakeContext;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.IModuleStorage;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleStorage;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.datagen.nls.Messages;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.types.TypeParams;
import com.ibm.rdm.fronting.server.services.vvc.IMappingService;
import com.ibm.rdm.fronting.server.services.vvc.MappingParameters;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GenerateModuleRequest {

	private static final Log logger = LogFactory.getLog(GenerateModuleRequest.class);
	
	/**
	 * Base for every URI built here: module URIs are this plus "/" plus a title, and the
	 * placeholder URI is this plus "/placeholder".
	 */
	private String placeholderUrl = RRCConstants.Service.getRDMFrontSideURL() + "/"
			+ RRCConstants.Service.Resources.getFrontingName();
	/**
	 * Goes on every params object. ModuleTask also reads this outer field as the key under which
	 * it stores its results in compInfo.
	 */
	private String configUrl = null;
	/**
	 * Digits used in module titles; see the constructor for how they are taken from the config
	 * title.
	 */
	private String configIndex = null;
	private ComponentInfo compInfo;
	
	/**
	 * Holds all requests in the order small, medium, large. The three size lists are kept
	 * separately so generateModuleTasks can tell each request's size by membership.
	 */
	protected List<IServiceRequest> requests =  Lists.newArrayList();
	protected List<IServiceRequest> smallRequests =  Lists.newArrayList();
	protected List<IServiceRequest> mediumRequests =  Lists.newArrayList();
	protected List<IServiceRequest> largeRequests =  Lists.newArrayList();
	public GenerateModuleRequest(ComponentInfo compInfo){
		this.compInfo = compInfo;
		configUrl = compInfo.currentConfig;
		// Removes every "config" from the title, so "config3" gives "3". A title without "config"
		// gives "0".
		configIndex = compInfo.currentConfigTitle.contains("config") ? compInfo.currentConfigTitle.replace("config", "") : "0";
		// Runs in the constructor so the request lists are filled before generateModuleTasks is
		// called. Its return value is not used.
		generateRequests();
	}
	
	/**
	 * Walks requests in order and adds each one's size from compInfo to a running total. When the
	 * total reaches 5000, the batch so far becomes one ModuleTask and the counters reset. With
	 * largeModSize 2000, three large requests reach 6000 and form one task. The log text names how
	 * many of each size the batch holds.
	 */
	public List<ModuleTask> generateModuleTasks(){
		List<ModuleTask> taskList = Lists.newArrayList();
		List<IServiceRequest> tempRequests = Lists.newArrayList();
		int cummulative = 0;
		int largeReqs = 0;
		int mediumReqs = 0;
		int smallReqs = 0;
		for(IServiceRequest req : requests){
			if (largeRequests.contains(req)){
				cummulative+=compInfo.largeModSize;
				largeReqs++;
			}
			else if (mediumRequests.contains(req)){
				cummulative+=compInfo.mediumModSize;
				mediumReqs++;
			}
			else  if (smallRequests.contains(req)){
				cummulative+=compInfo.smallModSize;
				smallReqs++;
			}
			tempRequests.add(req);
			if (cummulative >= 5000){
				// A copy is passed because tempRequests is cleared and reused for the next batch.
				taskList.add(new ModuleTask(compInfo, Lists.newArrayList(tempRequests), "Generated " + largeReqs + " large module(s), "+ mediumReqs + " medium module(s), "  + smallReqs + " small module(s)"));
				cummulative = 0;
				largeReqs=0;
				mediumReqs=0;
				smallReqs=0;
				tempRequests.clear();
			}
		}
		// Any requests left below the 5000 threshold become one final, smaller task.
		if (!tempRequests.isEmpty()){
			taskList.add(new ModuleTask(compInfo, Lists.newArrayList(tempRequests), "Generated " + largeReqs + " large module(s), "+ mediumReqs + " medium module(s), "  + smallReqs + " small module(s)"));
		}
		logger.info("There are "+taskList.size()+" tasks for generating modules");
		return taskList;
	}
	
    /**
     * Polls size labels from the shared queue and compares each with the localized large, medium
     * and small strings. Each branch picks a random module type, builds the module and its params,
     * and adds a create request to the matching size list. The size counter in compInfo is
     * decremented even when createModule returns null and no request is added.
     */
    private List<IServiceRequest> generateRequests()
	{
		List<String> moduleTypesList= compInfo.getModuleTypesList();
		Random random = new Random();
		
		// Forces at least one module per call, so a non-empty queue always gives up at least one
		// label.
		if (compInfo.modPerDepth < 1){
			compInfo.modPerDepth = 1;
		}
		
		int currentModCount =  compInfo.moduleSizeIt.size();
		// The smaller of the queue size and modPerDepth. With 10 labels queued and modPerDepth 4,
		// four labels are polled and six stay for a later instance.
		int loopCount = currentModCount > compInfo.modPerDepth  ? compInfo.modPerDepth : currentModCount;
		logger.debug("total mod count = " + currentModCount);
		logger.debug("mod per depth = " + compInfo.modPerDepth);
		
		for (int i=0; i < loopCount; i++){
			int size = 0;
			String temp =compInfo.moduleSizeIt.poll();
			String title = "";
			if (temp.equals(((Messages) RRSNLS.getNLS(Messages.class)).large)){
				size = compInfo.largeModSize;
				title = String.format(((Messages) RRSNLS.getNLS(Messages.class)).largeModule, configIndex, i, size);
				compInfo.decrementLargeModCount(1);
				// With no module types configured, null is passed and createModule falls back to
				// its default type.
				String ofType=(moduleTypesList.size() > 0) ? moduleTypesList.get(random.nextInt(moduleTypesList.size())) : null;
				Module mod = createModule(title, ofType, size);
				// The module label plus loop index becomes the suffix of the artifact URI.
				ArtifactParams artyparams = generateUniqueArtifactParams(mod, ((Messages) RRSNLS.getNLS(Messages.class)).module + i);
				if (artyparams != null){
					IServiceRequest request = IArtifactService.CREATE.create(artyparams);
					largeRequests.add(request);
				}
			}
			else if (temp.equals(((Messages) RRSNLS.getNLS(Messages.class)).medium)){
				size = compInfo.mediumModSize;
				title = String.format(((Messages) RRSNLS.getNLS(Messages.class)).mediumModule, configIndex, i, size);
				compInfo.decrementMediumModCount(1);
				String ofType=(moduleTypesList.size() > 0) ? moduleTypesList.get(random.nextInt(moduleTypesList.size())) : null;
				Module mod = createModule(title, ofType, size);
				ArtifactParams artyparams = generateUniqueArtifactParams(mod, ((Messages) RRSNLS.getNLS(Messages.class)).module + i);
				if (artyparams != null){
					IServiceRequest request = IArtifactService.CREATE.create(artyparams);
					mediumRequests.add(request);				
				}
			}
			else if (temp.equals(((Messages) RRSNLS.getNLS(Messages.class)).small)){
				size = compInfo.smallModSize;
				title = String.format(((Messages) RRSNLS.getNLS(Messages.class)).smallModule, configIndex, i, size);
				compInfo.decrementSmallModCount(1);
				String ofType=(moduleTypesList.size() > 0) ? moduleTypesList.get(random.nextInt(moduleTypesList.size())) : null;
				Module mod = createModule(title, ofType, size);
				ArtifactParams artyparams = generateUniqueArtifactParams(mod, ((Messages) RRSNLS.getNLS(Messages.class)).module + i);
				if (artyparams != null){
					IServiceRequest request = IArtifactService.CREATE.create(artyparams);
					smallRequests.add(request);
				}
			}
			// An empty label ends the loop by pushing i to modPerDepth, which is never below
			// loopCount.
			if (Strings.isNullOrEmpty(temp)){
				i = compInfo.modPerDepth;
			}
		}

		// The order of these additions fixes the order of requests, and so the order in which
		// batches are cut.
		if (!smallRequests.isEmpty()){
			requests.addAll(smallRequests);
		}
		if (!mediumRequests.isEmpty()){
			requests.addAll(mediumRequests);
		}
		if (!largeRequests.isEmpty()){
			requests.addAll(largeRequests);
		}
		logger.info("Generated "+requests.size() +" module requests");
		return requests;
		
	}
    
    /**
     * Sends one batch of module create requests and finishes the work that follows each created
     * module. Its result is the list of new module URIs.
     */
    public class ModuleTask implements Callable{
    	
    	DatagenParams params = new DatagenParams();
    	List<IServiceRequest> requests = Lists.newArrayList();
    	ComponentInfo compInfo;
    	String logInfo ="";
    	public ModuleTask(ComponentInfo componentInfo, List<IServiceRequest> requests, String info){
    		this.requests = requests;
    		this.compInfo = componentInfo;
    		this.logInfo = info;
    		// Project, component and configuration shared by the bulk call and the read-back
    		// params below.
    		params.setProjectContext(componentInfo.projectUrl).setComponent(componentInfo.componentUrl).setConfigurationUri(componentInfo.currentConfig);
    		
    	}
		
    	@Override
		public Object call() throws Exception {
    		IMappingService mappingService = (IMappingService)Activator.getInstance().getService(IMappingService.class);
			logger.info(requests.size()+" requests to generate modules");
    		long begin = System.currentTimeMillis();
    		// Exchanges are handled in the order returned.
    		List<IServiceExchange> reqExchanges = CoreServices.bulk(params, requests);
    		List<String> moduleUrls = Lists.newArrayList();
    		List<String> bindingUrls = Lists.newArrayList();
    		List<String>  boundArtifactUrls = Lists.newArrayList();
    		List<Binding>  moduleBindings = Lists.newArrayList();
    		for(int index=0;index<reqExchanges.size();index++) {
    			IServiceExchange current = reqExchanges.get(index);
    			// The first failed exchange stops processing, but the indexing wait, latch and
    			// compInfo updates below still run for the modules gathered so far.
    			if (current.getError() != null) {
    				break;
    			}
    			IServiceResponse response = current.getResponse();
    			String responseUri = response.getServerPathURI();
    			moduleUrls.add(responseUri);
    			
    			//commit change sets
    			ServiceParams serviceParams = current.getRequest().getParameters();
    			// Recovers the params built in generateUniqueArtifactParams so the change set
    			// created there can be committed for this module.
    			ArtifactParams artyparams = (ArtifactParams) serviceParams.as(ArtifactParams.class);
    			
    			MappingParameters mapping = (MappingParameters) artyparams.init(new MappingParameters());
    			// Concept and version are both set to the new module's server URI.
    			mapping.setConceptUri(responseUri).setVersionUri(responseUri);
    			mapping.setMappingChangeSet(artyparams.getMappingChangeSet());
    			mapping.setMappingChangeSetDescription(artyparams.getMappingChangeSetDescription());
    			
    			mapping.setConfigurationUri(params.getConfigurationUri());
    			mapping.setProjectContext(compInfo.projectUrl);
    			mapping.setComponent(compInfo.componentUrl);
    			
    			// On a failed commit the module URL is already recorded, but its bindings are not
    			// gathered.
    			try{
    			mappingService.commit(mapping);
    			}catch (Exception e){
    				logger.error("Failed to commit mapping to " + responseUri);
    				continue;
    			}
    			
    			// gather bindings and bound artifacts
    			RestParams restParams  = (RestParams) params.init(new RestParams());
        		restParams.setURI(responseUri)
                .setConceptUri(responseUri);
        		
        		IModuleStorage storage = ModuleStorage.create(FakeContext.fakeContext(restParams)) ;
                Module structure = storage.getModuleStructureStorage().getModuleStructure(responseUri, false);
                Binding root = structure.getRoot();
                moduleBindings.add(root);
                // toMap flattens the binding tree. Only non-empty URLs and bound-artifact URLs are
                // kept.
                Map<String,Binding> bindingMap = root.toMap();
                for (String key : bindingMap.keySet()){
                	Binding binding = bindingMap.get(key);
                	if (!Strings.isNullOrEmpty(binding.getUrl())){
                		bindingUrls.add(binding.getUrl());
                	}
                	if (!Strings.isNullOrEmpty(binding.getBoundArtifact())){
                		boundArtifactUrls.add(binding.getBoundArtifact());
                	}
                }
    		}
    		
    		IIndexingHelper indexingService = (IIndexingHelper) Activator.getInstance().getService(IIndexingHelper.class);
    		// Indexing is waited on before the latch is released, so code waiting on the latch
    		// runs after indexing has finished.
    		indexingService.waitForIndexing();
    		logger.info(logInfo);
    		logger.info(String.format(((Messages) RRSNLS.getNLS(Messages.class)).moduleCreationTimer, moduleUrls.size(), (System.currentTimeMillis() - begin)));
    		// The latch is optional; when present it is counted down once per task.
    		if (compInfo.currentConfigLatch!= null){
    			compInfo.currentConfigLatch.countDown();
    		}
    		compInfo.addModuleUrls(configUrl,moduleUrls);
    		compInfo.addModuleBindings(configUrl,moduleBindings);
    		compInfo.addBindingUrls(configUrl,bindingUrls);
    		compInfo.addBoundArtifactUrls(configUrl,boundArtifactUrls);
    		// Lowers the total by the number of modules actually created, not by the batch size.
    		compInfo.decrementTotalModCount(moduleUrls.size());
    		return moduleUrls;
		}
    }
    
    /**
     * Returns null for a null module. Otherwise builds ArtifactParams for a create under
     * placeholderUrl plus title, with checks skipped and format validation off. A RestParams copy
     * is stored in user data under "restParamsForModule" for a POST; it carries the module model
     * serialized as RDF/XML.
     */
    private ArtifactParams generateUniqueArtifactParams( Module module, String title){
    	if (module==null) return null;  
    	
    	ArtifactParams params = new ArtifactParams();
    	params.setURI(placeholderUrl + "/" + title);
    	params.setProjectContext(compInfo.projectUrl);
    	params.setComponent(compInfo.componentUrl);
    	params.setConfigurationUri(configUrl);
    	params.setPlaceholder(placeholderUrl +"/placeholder");
    	params.setContentType(HttpContentTypes.RdfXml.getMimeType());
    	params.setFolderURI(compInfo.defaultModuleFolder);
    	params.setSkipAuth(true);
    	params.setSkipPermissionsCheck(true);
    	Model model = module.getModel();
    	
    	params.setModel(model);
    	params.setArtifactFormatValidationEnabled(false);
    	params.setSkipPermissionsCheck(true);
    	
    	IMappingService mappingService = (IMappingService)Activator.getInstance().getService(IMappingService.class);
    	// One mapping change set is created per module before the request is sent. The same ID is
    	// set on both param objects so ModuleTask.call can commit it later.
    	String vvcChangeSet = mappingService.createMappingChangeSet((MappingParameters)params.init(new MappingParameters()));
    	params.setMappingChangeSet(vvcChangeSet);
    	params.setMappingChangeSetDescription("DATAGEN_CS"); //$NON-NLS-1$
    	
    	RestParams restparams = (RestParams) params.init(new RestParams());
    	restparams.setURI(placeholderUrl);
    	// Serializes the module model to a UTF-8 stream with an empty base URI for the POST body.
    	InputStream input = RDFWriterUtil.serializeModelToUTF8Stream(module.getModel(), ""); //$NON-NLS-1$
    	restparams.setStream(input);
    	restparams.setMappingChangeSet(vvcChangeSet);
    	restparams.setMappingChangeSetDescription("DATAGEN_CS"); //$NON-NLS-1$
    	restparams.setContentType(HttpContentTypes.RdfXml.getMimeType());
    	restparams.setUserData("targetFolder", compInfo.defaultModuleFolder); //$NON-NLS-1$
    	restparams.setConfigurationUri(configUrl);
    	restparams.setMethod("POST"); //$NON-NLS-1$
    	restparams.setSkipAuth(true);
    	
    	params.setUserData("restParamsForModule", restparams); //$NON-NLS-1$
    	return params;
	}
    
    /**
     * Builds an in-memory Module with the placeholder URL, resolves the project type system for
     * this project, config and component, and sets type, format, title and an empty description.
     * It then adds one child binding per unit of children, each copied from an artifact made by
     * GenerateRequirementRequest. A medium size of 50 gives children titled by the modArtifact
     * pattern with 0 to 49. Returns null when no type can be found.
     */
    private Module createModule(String title, String ofType, int children){
    	Module mod = new Module();
    	mod.setUrl(placeholderUrl +"/placeholder" );
    	
    	TypeParams typeparams = new TypeParams();
    	typeparams.setProjectContext(compInfo.projectUrl)
    	  .setConfigurationUri(configUrl).setComponent(compInfo.componentUrl);

  		typeparams.setConceptUri(RRCConstants.Service.Types.getFrontingUrl());
  		IProjectTypeSystemProvider typeSystemProvider = (IProjectTypeSystemProvider)Activator.getInstance().getService(IProjectTypeSystemProvider.class);
  		IProjectTypeSystem typeSystem = typeSystemProvider.getProjectTypesystemParams(typeparams);
    	mod.setProcessArea(compInfo.projectUrl);
    	if (ofType==null){
    		// Default type looked up by title when no module type was chosen.
    		ofType = typeSystem.findObjectTypeUriByTitle("Use Case Specification", false); //$NON-NLS-1$
    		if (Strings.isNullOrEmpty(ofType)){
    			logger.info("Failed to load default module type. Module will not be created");
    			return null;
    		}
    	}
    	mod.addOfType(ofType);
    	String projectScopedArtifactFormatDef = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ArtifactFormat).getUrl();
    	String projectScopedArtifactFormatsValue = typeSystem.getWellKnownArtifactFormat(RRMType.ArtifactFormats.Module);
    	String projectScopedTitleAttrDef = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Title).getUrl();
    	String projectScopedDescriptionDef = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Description).getUrl();
    	// The artifact format attribute holds a resource value, the project's well-known Module
    	// format.
    	mod.addAttrVal(new Attribute(projectScopedArtifactFormatDef, projectScopedArtifactFormatsValue, Attribute.Type.RESOURCE));
    	mod.addAttrVal(new Attribute(projectScopedTitleAttrDef, title));
    	mod.addAttrVal(new Attribute(projectScopedDescriptionDef, ""));
    	
    	// add module children
    	if (children > 0){
    		for (int count = 0; count < children; count++){
    			String artyTitle = String.format(((Messages) RRSNLS.getNLS(Messages.class)).modArtifact,  count);
    			// A child that cannot be created is logged and skipped, so a module may end up
    			// with fewer children than its size.
    			Artifact tempChild = GenerateRequirementRequest.createArtifact(compInfo.projectUrl, compInfo.componentUrl, configUrl, artyTitle, "", null); //$NON-NLS-1$
    			if (tempChild!= null){
    				Binding binding = new Binding();
    				binding.copyFrom(tempChild);
    				// Each child binding gets placeholderUrl plus "/" plus its title as its URL.
    				binding.setUrl(placeholderUrl+"/" +artyTitle);
    				mod.addChild(binding);
    			}
    			else{
    				logger.info("Failed to generate artifact for module because the default type failed to load");
    			}
    		}
    		return mod;
    	}
    	
    	return mod;
    }
}
