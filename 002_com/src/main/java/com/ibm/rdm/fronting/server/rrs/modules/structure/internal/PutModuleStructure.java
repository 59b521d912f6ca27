/*
 * Handles a PUT of a module structure sent as RDF, and accepts it only when the noMappingUpdate
 * parameter is set. executeServiceRequest parses the stream, finds the composite root, looks up
 * the module that owns it and stores a new structure version. It then copies binding concepts from
 * annotations on earlier versions of the structure into a new annotation, and rewrites the
 * bindings that searchForReparentedBindings reports. The response carries the new version location
 * and, when bindings were rewritten, a JSON map from each binding URL to its new version URI.
 */
package com.ibm.rdm.fronting.server.rrs.modules.structure.internal;

import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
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

public class PutModuleStructure extends OrdinaryServiceRequest<ModuleStructureParams> {

	private static final long serialVersionUID = 5139116511229808856L;

	public static final Log logger = LogFactory.getLog(PutModuleStructure.class);

	PutModuleStructure(ModuleStructureParams params) {
		super(params);
	}

	@Override
	protected IServiceResponse executeServiceRequest() {

		// Without the noMappingUpdate flag the request is rejected as a bad request before any
		// storage is touched.
		if (params.getNoMappingUpdate()) {
			Model model = RRMModules.initialiseRRMModel();
			model.read(params.getStream(), "");

			// Only the first resource typed as a composite artifact is used as the structure root.
			// A model with no such resource is a bad request.
			ResIterator iter = model.listResourcesWithProperty(RRMModules.nodeType, RRMModules.compositeArtifactType);

			String compUri = null;
			if (iter.hasNext()) {
				Resource compResource = iter.nextResource();
				compUri = compResource.getURI();
			} else {
				throw RRSException.newBadRequestException("PutModuleStructure:  unable to get composite root uri from Model");
			}

			// The binding tree is built from the parsed model, starting at the composite root, and
			// becomes the root of the module.
			Binding structureBinding = Binding.fromModel(model, compUri);


			RestParams restP = (RestParams) params.init(new RestParams());
			// Storage runs against a context built from a copy of this request's parameters.
			IModuleStorage moduleStorage = ModuleStorage.create(FakeContext.fakeContext(restP));

			IModuleStructureStorage moduleStructureStorage = moduleStorage.getModuleStructureStorage();

			String moduleUrl = null;
			try {
				// The owning module URL is read from the binding already stored for the composite
				// root. Throwables.propagate rethrows any lookup failure unchecked, so the code
				// below never runs after a failed lookup.
				BindingInfo compRootBinding = moduleStorage.getBindingInfo(compUri);
				moduleUrl = compRootBinding.getBinding().getModule();
			} catch (Exception e1) {
				Throwables.propagate(e1);
			}

			// This Module holds only the URL and the new root binding, which is what
			// updateModuleStructure writes. The string it returns is the location of the new
			// structure version.
			Module module = new Module();
			module.setUrl(moduleUrl);
			module.setRoot(structureBinding);

			try {
				String versionLocation = moduleStructureStorage.updateModuleStructure(module.getUrl(), null, module, false);

				VersionUpdateResponse response = new VersionUpdateResponse();

				response.setVersionLocation(versionLocation);

				// Carry binding concepts from earlier structure-version annotations into a new annotation
				storeAnnotation(params, versionLocation);

				// The annotation is stored before the rebinding step and its return value is
				// ignored. A null from the integrity check leaves the response with the version
				// location only and no body.
				JSONObject bindings = bindingHierarchyIntegrity(params, structureBinding, moduleUrl);

				if (bindings != null) {
					response.setContentType(HttpContentTypes.ApplicationJSON.getMimeType());
					StringWriter writer = new StringWriter();
					bindings.serialize(writer);
					String json = writer.getBuffer().toString();
					response.setStream(StreamUtil.stringToUTFByteStream(json));
				}
				return response;

			} catch (Exception e) {
				// Throwables.propagate always throws, wrapping checked exceptions in a
				// RuntimeException, so a failure in the structure, annotation or binding updates
				// reaches the caller.
				Throwables.propagate(e);
			}
		} else {
			throw RRSException.newBadRequestException("PutModuleStructure:  BAD params [missing noMappingUpdate]");
		}
		return new ServiceResponse(); //keep compiler happy - never reached
	}

	/**
	 * Updates each binding that Binding.searchForReparentedBindings reports, giving it its parent
	 * from the new structure and this module URL. For example, if binding B now sits under P2, B
	 * is loaded, its parent is set to P2, it is saved, and the JSON maps B to the version URI that
	 * storage returns. Returns null when no binding is reported.
	 */
	private JSONObject bindingHierarchyIntegrity(ModuleStructureParams params, Binding newStructureBinding, String moduleUrl) throws Exception {

		List<String> searchBindings = Lists.newArrayList();
		List<String> bindingsToUpdate = Binding.searchForReparentedBindings(newStructureBinding, searchBindings);

		if (!bindingsToUpdate.isEmpty()) {
			HashMap<String, String> conceptToVersionUriMap = Maps.newHashMap();
			Map<String, String> bindingToParentMap;
			bindingToParentMap = Binding.getBindingParentUrlMap(newStructureBinding);
			for (String uri : bindingsToUpdate) {
				RestParams rParams = (RestParams) params.init(new RestParams());
				// Each binding gets its own storage instance over a fresh copy of the request
				// parameters.
				IModuleStorage storage = ModuleStorage.create(FakeContext.fakeContext(rParams));
				Binding binding = storage.getModuleBinding(uri, true, false, false);

				String newParentUri = bindingToParentMap.get(binding.getUrl());
				binding.setParentBinding(newParentUri);
				binding.setModule(moduleUrl);
				RestParams restParams = (RestParams) params.init(new RestParams());
				restParams.setConfigurationControl("noMappingUpdate");
				ModuleStorageUpdateParams<Binding> updateParams = new ModuleStorageUpdateParams<Binding>(binding, params.getProjectContext(), binding.getUrl(), "*", false, false);
				String bindingVersionUri = storage.updateModuleBinding(updateParams);
				// Keys are binding URLs, so a URL that is listed twice keeps only its last version
				// URI.
				conceptToVersionUriMap.put(binding.getUrl(), bindingVersionUri);

			}

			if (!conceptToVersionUriMap.isEmpty()) {
				JSONObject json = new JSONObject();
				json.putAll(conceptToVersionUriMap);
				return json;
			} else {
				return null;
			}
		}

		return null;
	}

	/**
	 * Collects binding concept URIs from the annotations of each version of this structure known
	 * in the session. If any are found, it creates one unversioned annotation for the new version
	 * that holds their union. Returns the service response, or null when no concept was found.
	 */
	private IServiceResponse storeAnnotation(ModuleStructureParams params, String structureVersionUri) throws Exception {
		IServiceResponse response = null;
		String moduleStructureAPIuri = params.getURI().toString();
		String moduleStructureConceptUri = ModuleStructureAnnotationModel.getStructureUriFromModuleStructureAPI(moduleStructureAPIuri);

		String sessionId = params.getSessionId();
		DeliverServiceParameters deliverParams = new DeliverServiceParameters();
		deliverParams.setSessionUUID(sessionId);

		deliverParams.addModuleStructureConcept(moduleStructureConceptUri);
		Map<String, List<String>> map = new HashMap<String, List<String>>();

		final IDeliverService deliverService = (IDeliverService) Activator.getInstance().getService(IDeliverService.class);
		try {
			// If the deliver service fails, the error is logged and the empty map is kept, so no
			// versions are read and no annotation is created.
			map = deliverService.getAllVersionsForConceptsInSession(deliverParams);
		} catch (Exception e) {
			PutModuleStructure.logger.error("PutModuleStructure:  JAF Service failure - ", e);
		}

		List<String> structureVersions = map.get(moduleStructureConceptUri);
		if (structureVersions == null) {
			structureVersions = new ArrayList<String>();
		}

		Set<String> bindingConceptsSet = new HashSet<String>();
		for (String structureUri : structureVersions) {

			ModuleStructureAnnotationParams annotationParams = new ModuleStructureAnnotationParams();
			annotationParams.setURI(ModuleStructureAnnotationModel.getAnnotationUrlFromStructureVersion(structureUri));
			// A version whose annotation cannot be fetched or parsed is skipped and adds no
			// concepts.
			try {
				IModuleStructureAnnotationService annotationService = (IModuleStructureAnnotationService) Activator.getInstance().getService(IModuleStructureAnnotationService.class);
				IServiceResponse resp = annotationService.getAnnotation(annotationParams);
				Model model = (Model) resp.getAdapter(Model.class);
				ModuleStructureAnnotation annotation = ModuleStructureAnnotationModel.fromModel(model);

				if (annotation.hasBindingConceptUris()) {
					Set<String> bindingConceptSet = annotation.getBindingConceptUris();
					bindingConceptsSet.addAll(bindingConceptSet);
				}
			} catch (Exception e) {
			}

		}

		if (!bindingConceptsSet.isEmpty()) {

			IModuleStructureAnnotationService service = (IModuleStructureAnnotationService) Activator.getInstance().getService(IModuleStructureAnnotationService.class);

			String annotationUrl = ModuleStructureAnnotationModel.getAnnotationUrlFromStructureVersion(structureVersionUri);
			ModuleStructureAnnotationParams msaParams = new ModuleStructureAnnotationParams();
			msaParams.setURI(annotationUrl);
			msaParams.setDontVersion(true);
			msaParams.setModuleStructureVersionUri(structureVersionUri);
			List<String> previousVersions = new ArrayList<String>();
			// The previous source version is always added, and the target version is added only
			// when it is non-null.
			previousVersions.add(params.getPreviousSourceVersion());
			if (params.getPreviousTargetVersion() != null) {
				previousVersions.add(params.getPreviousTargetVersion());
			}
			msaParams.setPreviousVersionUris(previousVersions);
			msaParams.setBindingConceptUris(new HashSet<String>(bindingConceptsSet));
			response = service.createAnnotation(msaParams);
		}

		return response;
	}
}
