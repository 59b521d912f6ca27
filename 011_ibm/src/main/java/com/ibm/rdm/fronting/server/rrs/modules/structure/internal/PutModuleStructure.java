/*
 * Stores a new version of a module structure sent as an RDF model, and keeps stored bindings
 * consistent with it. The request is handled only when its noMappingUpdate flag is set. The
 * composite root is found in the model and turned into a binding tree, and that root's stored
 * binding supplies the module URL. The tree is then saved as a new version and compared with the
 * tree of the previous source version, which decides the version reported and whether an
 * annotation is written. Bindings whose parent differs in the new tree are then re-saved, and
 * their new version URIs are returned as JSON.
 */
package com.ibm.rdm.fronting.server.rrs.modules.structure.internal;

import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.FakeContext;
import com.ibm.rdm.fronting.server.core.jpi.internal.ServiceResponse;
import com.ibm.rdm.fronting.server.core.spi.OrdinaryServiceRequest;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.modules.annotations.IModuleStructureAnnotationService;
import com.ibm.rdm.fronting.server.rrs.modules.annotations.ModuleStructureAnnotation;
import com.ibm.rdm.fronting.server.rrs.modules.annotations.ModuleStructureAnnotationModel;
import com.ibm.rdm.fronting.server.rrs.modules.annotations.ModuleStructureAnnotationParams;
import com.ibm.rdm.fronting.server.rrs.modules.internal.binding.BindingInfo;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.IModuleStorage;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleStorage;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleStorageUpdateParams;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.structure.IModuleStructureStorage;
import com.ibm.rdm.fronting.server.rrs.modules.structure.ModuleStructureParams;
import com.ibm.rdm.fronting.server.rrs.modules.structure.VersionUpdateResponse;
import com.ibm.rdm.fronting.server.services.modulemerge.internal.BindingTreeAdapter;
import com.ibm.rdm.fronting.server.services.modulemerge.internal.MergeableTree;
import com.ibm.rdm.fronting.server.services.vvc.deliver.DeliverServiceParameters;
import com.ibm.rdm.fronting.server.services.vvc.deliver.internal.IDeliverService;
import com.ibm.team.json.JSONObject;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Create a new version of the module structure.
 */
public class PutModuleStructure extends OrdinaryServiceRequest<ModuleStructureParams> {

	private static final long serialVersionUID = 5139116511229808856L;

	/**
	 * Used only by storeAnnotation, to log a failure of the deliver service.
	 */
	public static final Log logger = LogFactory.getLog(PutModuleStructure.class);

	/**
	 * The params given here are stored by the superclass and read below through the params field.
	 */
	PutModuleStructure(ModuleStructureParams params) {
		super(params);
	}

	@Override
	protected IServiceResponse executeServiceRequest() {

		// Only the noMappingUpdate path is supported; any other request gets the bad-request
		// exception in the else branch.
		if ( params.getNoMappingUpdate() )
		{
			Model model = RRMModules.initialiseRRMModel();
			// The request stream is parsed into a fresh model, so the stream is consumed here and
			// is not read again.
			model.read( params.getStream(), "" );

			String sourceVersion = params.getPreviousSourceVersion();

			// Only the first resource typed as a composite artifact is used as the root; an empty
			// iterator means the body has no root and is rejected.
			ResIterator iter = model.listResourcesWithProperty(RRMModules.nodeType, RRMModules.compositeArtifactType);

			if ( !iter.hasNext() )
			{
				throw RRSException.newBadRequestException("PutModuleStructure:  unable to get composite root uri from Model");
			}

			String compUri = iter.nextResource().getURI();

			// The in-memory binding tree rooted at compUri becomes the root of the new structure
			// version.
			Binding b = Binding.fromModel( model, compUri );

			// Copies the request params into RestParams, so storage can run under a context built
			// from this request.
			RestParams restP = (RestParams) params.init( new RestParams() );
			IModuleStorage moduleStorage = ModuleStorage.create( FakeContext.fakeContext( restP ) );


			//the composite root already exists; only its structure is updated
			IModuleStructureStorage moduleStructureStorage = moduleStorage.getModuleStructureStorage();

			String moduleUrl = null;

			try
			{
				// The module URL comes from the binding already stored for the root, not from the
				// request body; Throwables.propagate always throws, so a failed lookup ends the
				// request.
				BindingInfo compRootBinding  = moduleStorage.getBindingInfo( compUri );
				moduleUrl = compRootBinding.getBinding().getModule();

			}
			catch ( Exception e1 )
			{
				Throwables.propagate( e1 );
			}

			Module m = new Module();
			m.setUrl( moduleUrl );
			m.setRoot( b );

			try {

				BindingTreeAdapter adapter = new BindingTreeAdapter();
				VersionUpdateResponse response = new VersionUpdateResponse();

				// previousSourceVersion may be null when the structure is empty; the source tree then stays empty.
				MergeableTree<Binding> sourceTree = new MergeableTree<Binding>();
				// When there is no source version, sourceTree stays empty and the comparison below
				// is made against an empty tree.
				if ( sourceVersion != null )
				{
					Module sourceModule;
					try {
						sourceModule = moduleStorage.getModuleStructureStorage().getModuleStructureByVersion( null, sourceVersion, false );
					} catch (IllegalArgumentException e) {
						// An IllegalArgumentException while reading the source version falls back
						// to an empty Module, so the result will usually count as changed.
						sourceModule = new Module();		// source version not readable; compare against an empty module
					}

					sourceTree.setAdapter( adapter );
					sourceTree.fromObject( sourceModule.getRoot() );

				}


				// The new version is written before the comparison, so it is stored even when its
				// tree matches the source tree.
				String versionLocation = moduleStructureStorage.updateModuleStructure( m.getUrl() ,
						null,
						m,
						false );

				//if the result matches the source version, report the source version
				//instead of the newly stored one
				MergeableTree<Binding> resultTree = new MergeableTree<Binding>();
				resultTree.setAdapter( adapter );
				resultTree.fromObject( m.getRoot() );

				// Equal trees mean the structure did not change, so the client gets the source
				// version URI back and no annotation is copied.
				if ( resultTree.equals(sourceTree )) {
					response.setVersionLocation( sourceVersion );
				} else {
					response.setVersionLocation( versionLocation );

					// Runs only for a changed structure, so annotations are carried forward only
					// to versions that differ from their source.
					storeAnnotation((ModuleStructureParams) params, versionLocation);
				}

				// Runs after the structure is stored; the JSON body is set only when at least one
				// binding was re-saved, otherwise the response has no stream.
				JSONObject bindings = bindingHierarchyIntegrity( params, b, moduleUrl );
				if ( bindings != null )
				{
					//Append JSON response to the stream
					response.setContentType( HttpContentTypes.ApplicationJSON.getMimeType() );

					StringWriter writer = new StringWriter();
					bindings.serialize( writer );
					String json = writer.getBuffer().toString();

					response.setStream( StreamUtil.stringToUTFByteStream( json ) );
				}
				return response;
			} catch (Exception e) {
				// Any failure, including one from storeAnnotation, is rethrown unchecked, so a
				// partly finished update is not reported as a success.
				Throwables.propagate(e);
			}
		}
		else
		{
			throw RRSException.newBadRequestException( "PutModuleStructure:  BAD params [missing noMappingUpdate]" );
		}
		// Every branch above either returns or throws, so this line is reached only in form, to
		// satisfy the compiler.
		return new ServiceResponse();
	}

	/**
	 * Re-saves each binding whose parent in the new tree differs from its stored parent, and also
	 * sets its module to moduleUrl. Returns a JSON object that maps each updated binding URL to
	 * its new version URI, or null when nothing was saved.
	 */
	private JSONObject bindingHierarchyIntegrity( ModuleStructureParams params,
							 Binding newStructureBinding,
							 String moduleUrl) throws Exception {
		//get list of bindingsUrls with incorrect parents.
		List<String> list = Lists.newArrayList();
		// The empty list is passed in as the collector for the search.
		List<String> bindingsToUpdate =  Binding.searchForReparentedBindings( newStructureBinding, list );

		if ( !bindingsToUpdate.isEmpty() )
		{

			//Something has changed.
			//we need to update the module bindings for associated with the list of binding URLS
			HashMap<String, String> conceptToVersionUriMap = Maps.newHashMap();
			// Maps each binding URL to its parent URL as laid out in the new tree; it is the
			// source of the correct parents.
			Map<String, String> bindingToParentMap = Binding.getBindingParentUrlMap( newStructureBinding );

			for ( String uri : bindingsToUpdate )
			{
				RestParams rParams = (RestParams) params.init( new RestParams() );
				// A new storage is built for each binding, from a fresh copy of the request
				// params.
				IModuleStorage storage = ModuleStorage.create( FakeContext.fakeContext( rParams ) );

				Binding binding = storage.getModuleBinding( uri, true, false, false );
				String newParentUri = bindingToParentMap.get( binding.getUrl() );

				//Only update what we need to update
				if ( binding.getParentBinding() != null && binding.getParentBinding().equals( newParentUri )){
					continue;
				}

				binding.setParentBinding( newParentUri );  //update the incorrect parent
				binding.setModule( moduleUrl );
				ModuleStorageUpdateParams<Binding> updateParams =
						new ModuleStorageUpdateParams<Binding>( binding ,params.getProjectContext(), binding.getUrl(), "*", false, false);
				String bindingVersionUri = storage.updateModuleBinding( updateParams );
				// Keyed by binding URL, so the JSON carries one entry per re-saved binding.
				conceptToVersionUriMap.put(binding.getUrl(), bindingVersionUri);
			}

			//append json to response
			if ( !conceptToVersionUriMap.isEmpty() )
			{
				JSONObject json = new JSONObject();
				json.putAll( conceptToVersionUriMap );
				return json;
			}

		}
		return null;
	}


	/**
	 * Gathers the binding concept URIs annotated on every version of this structure concept in the
	 * session, then creates an annotation on the new structure version holding their union. The
	 * caller ignores the returned response, which is null when no concepts were found.
	 */
	private IServiceResponse storeAnnotation(ModuleStructureParams params, String structureVersionUri) throws Exception{
		IServiceResponse response = null;
		String moduleStructureAPIuri = params.getURI().toString();
		String moduleStructureConceptUri = ModuleStructureAnnotationModel.getStructureUriFromModuleStructureAPI(moduleStructureAPIuri);

		final String sessionId = params.getSessionId();
		DeliverServiceParameters deliverParams = new DeliverServiceParameters();
		deliverParams.setSessionUUID(sessionId);
		deliverParams.addModuleStructureConcept(moduleStructureConceptUri);
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		IDeliverService deliverService = (IDeliverService) Activator.getInstance().getService(IDeliverService.class);
		try {
			// On a service failure the map stays empty and no annotation is created; the failure
			// is only logged.
			map = deliverService.getAllVersionsForConceptsInSession(deliverParams);
		} catch (Exception e) {
			logger.error("PutModuleStructure:  JAF Service failure - ", e);
		}
		List<String> structureVersions = map.get(moduleStructureConceptUri);
		Set<String> bindingConceptsSet = new HashSet<String>();
		if (structureVersions != null) {
			for (String  structureUri :  structureVersions ){
				//Get the annotation for the structure version

				final ModuleStructureAnnotationParams annotationParams = new ModuleStructureAnnotationParams();
				annotationParams.setURI(ModuleStructureAnnotationModel.getAnnotationUrlFromStructureVersion(structureUri));
				try {
					IModuleStructureAnnotationService annotationService = (IModuleStructureAnnotationService) ((com.ibm.rdm.fronting.server.Activator.getInstance())).getService(IModuleStructureAnnotationService.class);
					IServiceResponse resp = null;
					resp = annotationService.getAnnotation(annotationParams);
					final Model model = (Model) resp.getAdapter(Model.class);
					final ModuleStructureAnnotation annotation = ModuleStructureAnnotationModel.fromModel(model);
					if (annotation.hasBindingConceptUris()) {
						//collect the binding concepts annotated on this structure version
						bindingConceptsSet.addAll(annotation.getBindingConceptUris());
					}
				} catch (Exception e) {
					//a structure version without a readable annotation is skipped
				}
			}
		}

		if (!bindingConceptsSet.isEmpty()){
			//the target structure version gets an annotation carrying the collected binding concepts
			final IModuleStructureAnnotationService service = (IModuleStructureAnnotationService) Activator.getInstance().getService(IModuleStructureAnnotationService.class);
			final String annotationUrl = ModuleStructureAnnotationModel.getAnnotationUrlFromStructureVersion(structureVersionUri);
			final ModuleStructureAnnotationParams msaParams = new ModuleStructureAnnotationParams();
			msaParams.setURI(annotationUrl);
			// The annotation is tied to structureVersionUri and records the previous source
			// version, followed by the previous target version when one is set.
			msaParams.setDontVersion(true);
			msaParams.setModuleStructureVersionUri(structureVersionUri);
			final List<String> previousVersions = new ArrayList<String>();
			previousVersions.add(params.getPreviousSourceVersion());
			if (params.getPreviousTargetVersion() !=  null){
				previousVersions.add(params.getPreviousTargetVersion());
			}
			msaParams.setPreviousVersionUris(previousVersions);
			// Passes a copy of the set, so the service does not hold the set built here.
			msaParams.setBindingConceptUris(new HashSet<String>(bindingConceptsSet));
			response = service.createAnnotation(msaParams);
		}

		return response;
	}
}
