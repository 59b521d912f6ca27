/*
 * Edits already created modules for one configuration as a Callable task. It reads the modules in
 * bulk, builds an update for each successful read, sends those updates in bulk, waits for
 * indexing, then registers and commits a mapping for each update result. Each update toggles the
 * module's description and strips the identifier, creator, created-on, modified-on and contributor
 * attributes before the model is sent back as RDF/XML. A read error is logged and that module is
 * left out, and a mapping failure after the update is logged per module.
 */
package com.ibm.rdm.fronting.server.services.datagen;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.modules.Module;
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
import com.ibm.rdm.fronting.server.services.documentConverter.internal.RDMStatus;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.vvc.IMappingService;
import com.ibm.rdm.fronting.server.services.vvc.MappingParameters;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdateModules implements Callable{
	
	/**
	 * Project, component and configuration shared by the bulk calls and by every params object
	 * that updateModule derives through init.
	 */
	private DatagenParams params;
	private List<IServiceRequest> readRequestList;
	IMappingService mappingService;
	IProjectTypeSystemProvider typeSystemProvider;
	IProjectTypeSystem typeSystem;
	private Log logger;
	
	public UpdateModules(ComponentInfo compInfo, List<IServiceRequest> moduleReads )
	{
		this.logger = LogFactory.getLog(UpdateModules.class);
		this.readRequestList = Lists.newArrayList();
		this.params = new DatagenParams();
		this.params.setProjectContext(compInfo.projectUrl)
				   .setComponent(compInfo.componentUrl)
				   .setConfigurationUri(compInfo.currentConfig);
		
		// The read requests are copied, so later changes to the caller's list do not reach this
		// task.
		readRequestList.addAll(moduleReads);
		
		mappingService = Activator.getInstance().getService(IMappingService.class);
		typeSystemProvider = Activator.getInstance().getService(IProjectTypeSystemProvider.class);
		// The type system supplies the URLs of the well-known attributes that updateModule looks
		// up.
		typeSystem = typeSystemProvider.getProjectTypesystem(params.getComponent(),params.getConfigurationUri());
		
		
	}

	@Override
	public RDMStatus call() throws Exception {
		long timer = System.currentTimeMillis();
		List<IServiceExchange> exchangeList = CoreServices.bulk(params, readRequestList);
		List<IServiceRequest> updateRequests = Lists.newArrayList();
		for (IServiceExchange thisExchange : exchangeList)
		{
			if (thisExchange.getError() != null)
			{
				logger.warn("Failed to read modules for this reason: "+thisExchange.getError());
				continue;
			}
			
			IServiceResponse reqResponse = thisExchange.getResponse();
			IServiceRequest request = thisExchange.getRequest();
			// The concept URL comes from the read request's parameters and falls back to the
			// response's server path when it is missing or empty.
			String conceptUrl =null;
			if(request!=null){
				ArtifactParams params = request.getParameters().as(ArtifactParams.class);
				conceptUrl = params.getConceptUri();
				}
			if (Strings.isNullOrEmpty(conceptUrl))
				conceptUrl = reqResponse.getServerPathURI();
			
			Model artifactModel = (Model) reqResponse.getAdapter(Model.class);
			
			ArtifactParams artyparams = updateModule(artifactModel, conceptUrl);
			
			updateRequests.add(IArtifactService.UPDATE.create(artyparams));
		}
		
		

		// With no successful reads nothing is sent, and the status returned is still OK.
		if (updateRequests.size()>0)
		{
			Collection<IServiceExchange> updateResponses = CoreServices.bulk(params, updateRequests);
			logger.info("Module versioning took "+(System.currentTimeMillis()-timer)+" ms for "+ updateResponses.size()+" modules.");	
			
			IIndexingHelper helper = (IIndexingHelper) Activator.getInstance().getService(IIndexingHelper.class);
			// Mapping registration starts only once waitForIndexing returns.
			helper.waitForIndexing();
	
			for (IServiceExchange updateRes : updateResponses)
			{
				
				IServiceResponse tempRes = updateRes.getResponse();
				ServiceParams serviceParams = updateRes.getRequest().getParameters();
				String updatedUrl = tempRes.getServerPathURI();
				ArtifactParams artyparams = serviceParams.as(ArtifactParams.class);
				MappingParameters mapping = artyparams.init(new MappingParameters());
				
				// Concept and version are both the updated server path, and the change set is the
				// one that updateModule created for that module.
				mapping.setConceptUri(updatedUrl).setVersionUri(updatedUrl);
				mapping.setMappingChangeSet(artyparams.getMappingChangeSet());
				mapping.setMappingChangeSetDescription(artyparams.getMappingChangeSetDescription());
				
				try
				{
					mappingService.register(mapping).execute();
					mappingService.commit(mapping);
				}
				catch (Exception e)
				{
					logger.warn("Failed to commit mapping for "+updatedUrl);
					logger.warn(e.getMessage());
				}
			}
		}
				
		RDMStatus status = new RDMStatus(0, "OK","Requests Complete");
		
		return status;
	}
	/**
	 * Returns parameters for a PUT of the edited module model. The module is rebuilt from the read
	 * model with Module.fromModel and edited in place.
	 */
	private ArtifactParams updateModule(Model modModel, String conceptUrl)
    {
		List<String> attributesToRemove = Lists.newArrayList();
		String descriptionResource = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Description).getUrl();
		String idResource = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Identifier).getUrl();
		String creatorResource = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Creator).getUrl();
		String createdResource = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.CreatedOn).getUrl();
		String modifiedResource = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ModifiedOn).getUrl();
		String contributorResource = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Contributor).getUrl();
		attributesToRemove.add(idResource);
		attributesToRemove.add(creatorResource);
		attributesToRemove.add(createdResource);
		attributesToRemove.add(modifiedResource);
		attributesToRemove.add(contributorResource);
		
		// The text written when the description is absent or empty.
		Attribute newAttribute = new Attribute(descriptionResource, "description edit");
		Module mod = Module.fromModel(modModel, conceptUrl);
		String modConcept = mod.getUrl();
		
		ArtifactParams artyparams = params.init(new ArtifactParams());
		artyparams.setContentType(HttpContentTypes.RdfXml.getMimeType());
		artyparams.setSkipPermissionsCheck(true);
		artyparams.setConceptUri(modConcept).setURI(modConcept);
		
		String tempId = mod.getId();
		// tempId serves only the debug message below. It takes the module id, then the Identifier
		// attribute value, then the concept URL.
		if (Strings.isNullOrEmpty(tempId))
		{
			Attribute idAtt = mod.getAttributeIfExists(idResource);
			if (idAtt != null)
			{
				tempId = idAtt.getAttrValue();
			}
			if (Strings.isNullOrEmpty(tempId))
				tempId = conceptUrl;
		}
		
		logger.debug("Changing the description for module "+tempId);
		Attribute modAtt = mod.getAttributeIfExists(descriptionResource);
		// The description toggles between runs: an attribute with text is set to null, an empty or
		// null one gets "description edit", and a missing one is added with that text.
		if (modAtt != null)
		{
			if(modAtt.getAttrValue() == null || modAtt.getAttrValue().isEmpty())
			{
				modAtt.setAttrValue(newAttribute.getAttrValue());
			}
			else
			{
				modAtt.setAttrValue(null);
			}
		}
		else
		{
			mod.addAttrVal(newAttribute);
		}
		
		// Removal comes after the description edit, and the description is not in the list, so the
		// edit survives. The Identifier attribute was read above, before it is removed here.
		mod.removeAllAttributes(attributesToRemove);
		Model model = mod.getModel();
		
		MappingParameters p = artyparams.init(new MappingParameters());
	    p.setPreauthorizedUser();
	    p.setMappingChangeSetDescription("DATAGEN_CS");
	    // A new mapping change set is created for each module updated.
	    String vvcChangeSet = mappingService.createMappingChangeSet(p);
		
	    String folderUrl= mod.getAssetFolder();
		
	    // A separate RestParams for a PUT to the concept URL is kept as user data under
	    // restParamsForModule. It has its own freshly serialized stream and the same change set as
	    // the artifact params.
	    RestParams rparams = artyparams.init(new RestParams());
		rparams.setURI(conceptUrl);
		rparams.setMethod("PUT");
		rparams.setStream(RDFWriterUtil.serializeModelToUTF8Stream(model, ""));
		rparams.setContentType(HttpContentTypes.RdfXml.getMimeType());
		rparams.setMappingChangeSet(vvcChangeSet);
		rparams.setMappingChangeSetDescription("Update datagen module");
		
		artyparams.setMappingChangeSet(vvcChangeSet);
		artyparams.setMappingChangeSetDescription("Update datagen module");
		
		artyparams.setStream(RDFWriterUtil.serializeModelToUTF8Stream(model, ""));
		artyparams.setModel(model);
		artyparams.setUserData("restParamsForModule", rparams);
		artyparams.setFolderURI(folderUrl);
		return artyparams;
    }
}
