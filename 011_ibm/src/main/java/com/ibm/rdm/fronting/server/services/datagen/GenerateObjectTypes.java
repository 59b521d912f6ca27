/*
 * Generates object types for a component configuration described by a ComponentInfo. As a
 * Callable, it splits enumeration and multi-valued attribute URLs into fixed-size batches. Each
 * batch becomes an object-type model holding the well-known attributes plus that batch, and all
 * models of one kind are sent in a single bulk create call, with the created type URIs collected
 * per kind. generateSingularObjectType instead creates one type right away and commits it through
 * a mapping change set, or takes a literal RDF/XML route when the repository is 06-aware. Every
 * request uses the project and component from compInfo, and the configuration fixed at
 * construction or, on the 06 route, the root configuration.
 */
package com.ibm.rdm.fronting.server.services.datagen;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.types.ObjectType;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.configurations.RepositoryVersion;
import com.ibm.rdm.fronting.server.services.datagen.nls.Messages;
import com.ibm.rdm.fronting.server.services.requirements.internal.RRMModelUtil;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.types.ITypeService;
import com.ibm.rdm.fronting.server.services.types.TypeParams;
import com.ibm.rdm.fronting.server.services.vvc.IMappingService;
import com.ibm.rdm.fronting.server.services.vvc.MappingParameters;
import com.ibm.team.repository.common.UUID;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Defines more object types
 *
 */
public class GenerateObjectTypes implements Callable{

	/**
	 * Shared by all instances; records timing for the bulk run and the outcome of single type
	 * creation.
	 */
	private static Log logger = LogFactory.getLog(GenerateObjectTypes.class);
	/**
	 * Supplies the project, component and configuration URLs used by every type system lookup and
	 * service request.
	 */
	private ComponentInfo compInfo;
	/**
	 * Attribute URLs for the enumeration kind; stays an empty list unless the constructor replaces
	 * it, so call() then makes no requests for this kind.
	 */
	private List<String> enumUrls = Lists.newArrayList();
	/**
	 * Attribute URLs for the multi-valued kind, with the same empty default as enumUrls.
	 */
	private List<String> mvUrls = Lists.newArrayList();
	/**
	 * Batch size: how many attribute URLs go into each generated object type in call().
	 */
	private int customAttributeCount;
	/**
	 * Captured once from compInfo.currentConfig, so later changes to compInfo do not affect
	 * requests built by this instance.
	 */
	private String configUrl;
	
	/**
	 * Keeps compInfo and copies its current configuration and batch size. An attribute list is
	 * taken from returnMap only when the map contains the matching literal key, and it is then
	 * read under the localized key from Messages.
	 */
	public GenerateObjectTypes(ComponentInfo compInfo, Map<String, List<String>> returnMap){
		this.compInfo = compInfo;
		this.configUrl = compInfo.currentConfig;
		this.customAttributeCount = compInfo.getCustomAttributeCount();
		if(returnMap.containsKey("enum")) {
			enumUrls = returnMap.get(((Messages) RRSNLS.getNLS(Messages.class)).enumKey);
		}
		if(returnMap.containsKey("mv")) {
			mvUrls = returnMap.get(((Messages) RRSNLS.getNLS(Messages.class)).mvKey);
		}
	}

	/**
	 * Runs in two phases, building every request first and then submitting them. For each kind,
	 * URLs are added to a buffer, and whenever the buffer reaches customAttributeCount it becomes
	 * one object type and the buffer is cleared. URLs left after the last full batch produce no
	 * type: 7 URLs with a count of 3 give two types, and the seventh URL is unused. A count of
	 * zero or less never matches the size after an add, so no types are made.
	 */
	@Override
	public Map<String, Set<String>> call() {
		List<String> customAttributes1 = Lists.newArrayList();
		List<String> customAttributes2 = Lists.newArrayList();
		List<IServiceRequest> enumRequests = Lists.newArrayList();
		List<IServiceRequest> mvRequests = Lists.newArrayList();
		
		//for returning URLs
		Set<String> enumObjectTypes = Sets.newConcurrentHashSet();
		Set<String> mvObjectTypes = Sets.newConcurrentHashSet();
		// Holds one entry per kind that had at least one request, keyed by the localized enum or
		// mv key and mapping to that kind's created type URIs.
		Map<String, Set<String>> returnMap = Maps.newConcurrentMap();

		DatagenParams params = new DatagenParams();
		params.setProjectContext(compInfo.projectUrl)
			.setComponent(compInfo.componentUrl)
			.setConfigurationUri(configUrl);
		
		// Start time for the single log line below, covering both request building and both bulk
		// calls.
		long begin = System.currentTimeMillis();
		//create service request for the concept resource
		if(!enumUrls.isEmpty()) {
			for(String url : enumUrls){
				customAttributes1.add(url);
				if(customAttributes1.size() == customAttributeCount ){
					ObjectType object = generateObjectType(customAttributes1);
					// The model is turned into a create request here but not executed; execution
					// happens in the bulk call below.
					enumRequests.add(generateServiceRequest(object.getModel()));
					// Clearing is safe because generateObjectType has already copied the URLs into
					// the type and its ordering string.
					customAttributes1.clear();
				}
			}
		}
		if(!mvUrls.isEmpty()) {
			for(String url : mvUrls){
				customAttributes2.add(url);
				if(customAttributes2.size() == customAttributeCount ){
					ObjectType object = generateObjectType(customAttributes2);
					mvRequests.add(generateServiceRequest(object.getModel()));
					customAttributes2.clear();
				}
			}
		}	
				
		// Counts successful creations across both kinds, for logging only.
		int numCreated = 0;
		if(!enumRequests.isEmpty()) {
			// Sends all enumeration-type requests in one bulk call under the shared project,
			// component and configuration params.
			List<IServiceExchange> enumExchanges = CoreServices.bulk(params, enumRequests) ;
			for(IServiceExchange ex: enumExchanges){
				// Stops at the first failed exchange, so later exchanges are not recorded even if
				// they succeeded; the set keeps only URIs from exchanges before the failure.
				if(ex.getError()!=null){
					break;
				}
				enumObjectTypes.add(ex.getResponse().getServerPathURI());
				numCreated++;
			}
			// The entry is added even if the first exchange failed, in which case the set is
			// empty.
			returnMap.put(((Messages) RRSNLS.getNLS(Messages.class)).enumKey,enumObjectTypes);
		}
		if(!mvRequests.isEmpty()) {
			// Same bulk submission and stop-at-first-error handling as the enumeration kind.
			List<IServiceExchange> mvExchanges = CoreServices.bulk(params, mvRequests) ;
			for(IServiceExchange ex: mvExchanges){
				if(ex.getError()!=null){
					break;
				}
				mvObjectTypes.add(ex.getResponse().getServerPathURI());
				numCreated++;
			}
			returnMap.put(((Messages) RRSNLS.getNLS(Messages.class)).mvKey,mvObjectTypes);
		}
		logger.info("Generating " + numCreated + " object types took "+ (System.currentTimeMillis() - begin) + " ms");
		
		return returnMap ;
	}
	
	/**
	 * Wraps a prepared object-type model in a type creation request without executing it. The type
	 * resource is looked up in the model at the placeholder fronting URL, and the same URL is set
	 * as the concept URI. Validation during type import is skipped and the request runs as a
	 * preauthorized user in this instance's configuration.
	 */
	protected IServiceRequest generateServiceRequest(Model model) {

		String resourceURI = RRCConstants.Service.Types.getFrontingUrl("EMPTY_TYPE_PLACEHOLDER");
		Resource res = model.getResource(resourceURI);
		// set up the params
		TypeParams typeParams = new TypeParams();
		typeParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
		// The same resource is passed both as user data under this key and as the type itself.
		typeParams.setUserData("RELATIVIZED_RDF_XML", res);
		typeParams.setType(res);
		typeParams.setSkipValidationDuringTypeImport(true);
		typeParams.setConceptUri(resourceURI);
		typeParams.setProjectContext(compInfo.projectUrl);
		typeParams.setComponent(compInfo.componentUrl);
		typeParams.setPreauthorizedUser();
		typeParams.setConfigurationUri(configUrl);
		
		IServiceRequest serviceRequest = ITypeService.CREATE.create(typeParams);
		return serviceRequest;
	}
	
	
	/**
	 * Builds an in-memory object type with a random UUID suffix in its title, so repeated runs
	 * never reuse a title. It gets the well-known attributes from the component's type system,
	 * split into regular and system attributes, and Text as its default format. Each given URL is
	 * then added as an attribute, and only these URLs make up the ordering string.
	 */
	private ObjectType generateObjectType(List<String> enumAttributes){
		
		ObjectType object = new ObjectType();
		String objectTypeTitle = "Object Type_" + UUID.generate().getUuidValue();
		object.setTitle(objectTypeTitle);
	
		IProjectTypeSystemProvider typeSystemProvider = 
		(IProjectTypeSystemProvider) Activator.getInstance().getService(IProjectTypeSystemProvider.class);
		IProjectTypeSystem typeSystem = typeSystemProvider.getProjectTypesystem(compInfo.componentUrl, configUrl);
		//require artifactFormat
		String projectScopedArtifactFormatDef = typeSystem.getWellKnownAttributeDefinition(
				RRMType.WellKnownAttributeDefinition.ArtifactFormat).getUrl();
		object.addHasAttributes(projectScopedArtifactFormatDef);
			
		//require primary text
		String primaryTextDef = typeSystem.getWellKnownAttributeDefinition(
				RRMType.WellKnownAttributeDefinition.PrimaryText).getUrl();
		object.addHasAttributes(primaryTextDef);

		//require title
		String projectScopedTitleAttrDef = typeSystem.getWellKnownAttributeDefinition(
				RRMType.WellKnownAttributeDefinition.Title).getUrl();
		object.addHasAttributes(projectScopedTitleAttrDef);
		
		//creator:  system attribute 
		String creatorDef = typeSystem.getWellKnownAttributeDefinition(
				RRMType.WellKnownAttributeDefinition.Creator).getUrl();
		
		object.addHasSystemAttributes(creatorDef);
		//contributor: system attribute
		String contributorDef = typeSystem.getWellKnownAttributeDefinition(
				RRMType.WellKnownAttributeDefinition.Contributor).getUrl();
		object.addHasSystemAttributes(contributorDef);
		
		// identifier:  system attribute
		String identifierDef = typeSystem.getWellKnownAttributeDefinition(
				RRMType.WellKnownAttributeDefinition.Identifier).getUrl();
		object.addHasSystemAttributes(identifierDef);
		
		//description
		String descriptionDef = typeSystem.getWellKnownAttributeDefinition(
				RRMType.WellKnownAttributeDefinition.Description).getUrl();
		object.addHasAttributes(descriptionDef);
		
		//created :  system attribute
		String createdOnDef = typeSystem.getWellKnownAttributeDefinition(
				RRMType.WellKnownAttributeDefinition.CreatedOn).getUrl();
		
		object.addHasSystemAttributes(createdOnDef);
		
		//modified:  system attribute
		String modifiedOnDef = typeSystem.getWellKnownAttributeDefinition(
				RRMType.WellKnownAttributeDefinition.ModifiedOn).getUrl();
		object.addHasSystemAttributes(modifiedOnDef);
		
		
		String format = typeSystem.getWellKnownArtifactFormat(RRMType.ArtifactFormats.Text);
		object.setDefaultFormat(format);
		
		// Builds a comma-joined ordering with no trailing comma: [a, b, c] becomes "a,b,c" because
		// the separator is skipped after the last index.
		StringBuilder sb = new StringBuilder();
		for(int index = 0; index < enumAttributes.size(); index++){
			String enumAttribute = enumAttributes.get(index);
			object.addHasAttributes(enumAttribute) ;
			sb.append(enumAttribute);
			if(index < enumAttributes.size() - 1){
				sb.append(",");
			}
		}
		
		object.setAttributeOrdering(sb.toString());
		
		return object;
	}
	
	/**
	 * Creates one object type immediately and returns its server URI. On a 06-aware repository the
	 * work is handed to doThe06Thing. Otherwise the type is built with the same well-known
	 * attributes as generateObjectType, no custom attributes, and the caller's default format. It
	 * is then created inside a new mapping change set, registered under its own URI, and the
	 * change set is committed. The title is the caller's text plus an underscore and a UUID.
	 */
	public  String generateSingularObjectType(String title, RRMType.ArtifactFormats defaultFormat){
		
		if (RepositoryVersion.is06Aware()){
			return doThe06Thing(title, defaultFormat);
		}
		
		ObjectType object = new ObjectType();
		String objectTypeTitle = title+ "_" + UUID.generate().getUuidValue();
		object.setTitle(objectTypeTitle);
	
		IProjectTypeSystemProvider typeSystemProvider = 
		(IProjectTypeSystemProvider) Activator.getInstance().getService(IProjectTypeSystemProvider.class);
		IProjectTypeSystem typeSystem = typeSystemProvider.getProjectTypesystem(compInfo.componentUrl, configUrl);
		//require artifactFormat
		String projectScopedArtifactFormatDef = typeSystem.getWellKnownAttributeDefinition(
				RRMType.WellKnownAttributeDefinition.ArtifactFormat).getUrl();
		object.addHasAttributes(projectScopedArtifactFormatDef);
			
		//require primary text
		String primaryTextDef = typeSystem.getWellKnownAttributeDefinition(
				RRMType.WellKnownAttributeDefinition.PrimaryText).getUrl();
		object.addHasAttributes(primaryTextDef);

		//require title
		String projectScopedTitleAttrDef = typeSystem.getWellKnownAttributeDefinition(
				RRMType.WellKnownAttributeDefinition.Title).getUrl();
		object.addHasAttributes(projectScopedTitleAttrDef);
		
		//creator:  system attribute 
		String creatorDef = typeSystem.getWellKnownAttributeDefinition(
				RRMType.WellKnownAttributeDefinition.Creator).getUrl();
		
		object.addHasSystemAttributes(creatorDef);
		//contributor: system attribute
		String contributorDef = typeSystem.getWellKnownAttributeDefinition(
				RRMType.WellKnownAttributeDefinition.Contributor).getUrl();
		object.addHasSystemAttributes(contributorDef);
		
		// identifier:  system attribute
		String identifierDef = typeSystem.getWellKnownAttributeDefinition(
				RRMType.WellKnownAttributeDefinition.Identifier).getUrl();
		object.addHasSystemAttributes(identifierDef);
		
		//description
		String descriptionDef = typeSystem.getWellKnownAttributeDefinition(
				RRMType.WellKnownAttributeDefinition.Description).getUrl();
		object.addHasAttributes(descriptionDef);
		
		//created :  system attribute
		String createdOnDef = typeSystem.getWellKnownAttributeDefinition(
				RRMType.WellKnownAttributeDefinition.CreatedOn).getUrl();
		
		object.addHasSystemAttributes(createdOnDef);
		
		//modified:  system attribute
		String modifiedOnDef = typeSystem.getWellKnownAttributeDefinition(
				RRMType.WellKnownAttributeDefinition.ModifiedOn).getUrl();
		object.addHasSystemAttributes(modifiedOnDef);
		
		//default format as requested by the caller
		String format = typeSystem.getWellKnownArtifactFormat(defaultFormat);
		
		object.setDefaultFormat(format);
		String resourceURI = RRCConstants.Service.Types.getFrontingUrl("EMPTY_TYPE_PLACEHOLDER");
		
		// Create Types service request
		Model model = object.getModel();
		Resource res = model.getResource(resourceURI);
		// set up the params
		TypeParams typeParams = new TypeParams();
		typeParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
		typeParams.setUserData("RELATIVIZED_RDF_XML", res);
		typeParams.setType(res);
		typeParams.setSkipValidationDuringTypeImport(true);
		typeParams.setConceptUri(resourceURI);
		typeParams.setProjectContext(compInfo.projectUrl);
		typeParams.setComponent(compInfo.componentUrl);
		typeParams.setPreauthorizedUser();
		typeParams.setConfigurationUri(configUrl);
		
		IMappingService mappingService = (IMappingService) Activator.getInstance().getService(IMappingService.class);

		// Mapping parameters are derived from the fully configured type params, so they carry the
		// same project, component and configuration.
		MappingParameters p = (MappingParameters) typeParams.init(new MappingParameters());
		p.setPreauthorizedUser();
		p.setMappingChangeSetDescription("DATAGEN_CS");
		String vvcChangeSet = mappingService.createMappingChangeSet(p);
		// The change set must exist before the create call so the new type is recorded in it.
		typeParams.setMappingChangeSet(vvcChangeSet);

		// Executes synchronously, unlike batch generation, because the resulting URI is needed for
		// the mapping step.
		IServiceResponse response = ITypeService.CREATE.create(typeParams).execute();
		String typeUri = response.getServerPathURI();

		// The concept and the version are both set to the created type's URI before registering.
		p.setConceptUri(typeUri).setVersionUri(typeUri);
		// register the type mapping
		mappingService.register(p).execute();
		// Commit comes last, after create and register, so the change set contains the finished
		// mapping.
		mappingService.commit(p);

		return typeUri;
	}
	
	/**
	 * Creates a type from a hand-written RDF/XML document instead of the type-system model. It
	 * targets compInfo.rootConfig rather than the instance's current configuration. On success it
	 * commits the mapping change set without a separate register step. Any exception during
	 * creation is logged as a warning and null is returned; null is also returned when the service
	 * returns no response.
	 */
	private  String doThe06Thing(String title, RRMType.ArtifactFormats defaultFormat){
		  logger.info("Attempting to create object type " + title);
		  String typeUri = null;

		String resourceURI = RRCConstants.Service.Types.getFrontingUrl("EMPTY_TYPE_PLACEHOLDER");
		
		
		// Create Types service request
		TypeParams params = new TypeParams();
		params.setProjectContext(compInfo.projectUrl)
			.setComponent(compInfo.componentUrl)
			.setConfigurationUri(compInfo.rootConfig);
		
		params.setConceptUri(resourceURI) 	
		.setContentType(HttpContentTypes.RdfXml.getMimeType())
		.setIsCreationWithFixedConcept(false);
	
		params.setIsPAPIRequest(false);
				
		IMappingService mappingService = (IMappingService) Activator.getInstance().getService(IMappingService.class);
		MappingParameters p = (MappingParameters) params.init(new MappingParameters());
		p.setPreauthorizedUser();
		p.setMappingChangeSetDescription("DATAGEN_CS");
		// Created before the request so its id can be attached to the type params below.
		String vvcChangeSet = mappingService.createMappingChangeSet(p);
		
		params.setMappingChangeSet( vvcChangeSet ) ;	
		
		
		params.setMappingChangeSetDescription("DATAGEN_CS");

		final StringBuilder sb = new StringBuilder();

		// The about="" subject is resolved against resourceURI when parsed below. The title is
		// escaped so characters such as < or & cannot break the XML. The default format is the
		// enum constant's name appended to the formats namespace, so Text yields
		// "...ArtifactFormats#Text".
		sb.append("<rdf:RDF\r\n"
				+ "xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\r\n"
				+ "xmlns:rm=\"http://www.ibm.com/xmlns/rdm/rdf/\"\r\n"
				+ "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"\r\n"
				+ "xmlns:dcterms=\"http://purl.org/dc/terms/\"\r\n"
				+ "xmlns:jfs=\"http://galbenia.net/xmlns/foundation/1.0/\"\r\n"
				+ "xmlns:xs=\"http://www.w3.org/2001/XMLSchema#\"\r\n"
				+ "xmlns:owl=\"http://www.w3.org/2002/07/owl#\"\r\n"
				+ "xmlns:h=\"http://www.w3.org/TR/REC-html40\">\r\n"
				+ "<rm:ObjectType rdf:about=\"\">"
					+ "<dcterms:title>" + escapeXml(title) + "</dcterms:title>\r\n"
					+ "<dcterms:description></dcterms:description>\r\n"
					+ "<rm:hasAttribute rdf:resource=\"http://www.ibm.com/xmlns/rdm/types/ArtifactFormat\"/>\r\n"
					+ "<rm:hasAttribute rdf:resource=\"http://www.ibm.com/xmlns/rdm/types/PrimaryText\"/>\r\n"
					+ "<rm:hasSystemAttribute rdf:resource=\"http://purl.org/dc/terms/creator\"/>\r\n"
					+ "<rm:hasSystemAttribute rdf:resource=\"http://purl.org/dc/terms/contributor\"/>\r\n"
					+ "<rm:hasSystemAttribute rdf:resource=\"http://purl.org/dc/terms/identifier\"/>\r\n"
					+ "<rm:hasAttribute rdf:resource=\"http://purl.org/dc/terms/title\"/>\r\n"
					+ "<rm:hasAttribute rdf:resource=\"http://purl.org/dc/terms/description\"/>\r\n"
					+ "<rm:hasSystemAttribute rdf:resource=\"http://purl.org/dc/terms/modified\"/>\r\n"
					+ "<rm:hasSystemAttribute rdf:resource=\"http://purl.org/dc/terms/created\"/>\r\n"
					+ "<rm:attributeOrdering></rm:attributeOrdering>\r\n"
					+ "<rm:defaultFormat rdf:resource=\"http://www.ibm.com/xmlns/rdm/types/ArtifactFormats#" + defaultFormat.name() +  "\"/>\r\n"
					+ "<rm:inCreationMenu>true</rm:inCreationMenu>\r\n"
				+ "</rm:ObjectType>\r\n"
				+ "</rdf:RDF>");
		
				InputStream stream = StreamUtil.stringToUTFByteStream(sb.toString());
				
				// The document is parsed with resourceURI as its base, which is why the type
				// resource is then looked up at that URI.
				Model model = RRMModelUtil.makeNormalizedModel(stream, resourceURI);
				params.setType(model.getResource(resourceURI));
				
		try{
			IServiceResponse response =  ITypeService.CREATE.create(params).execute();

			// Commits only when a response exists, so a null response leaves the change set
			// uncommitted and returns null.
			if(response!=null){
				 typeUri = response.getServerPathURI() ;
				mappingService.commit(p) ;
			}
			 logger.info("Type created: " + typeUri);
		}
		catch(Exception e){
			logger.warn(e);
		}
		 return typeUri;
	}

	// escapes text so it can be embedded as XML element content
	private static String escapeXml(String text){
		// Ampersands are replaced first so that entities produced by the later replacements are
		// not escaped twice: "a<b&c" becomes "a&lt;b&amp;c". A null title becomes the text "null"
		// through String.valueOf. Quotes are left as they are, which is enough for element
		// content.
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
}
