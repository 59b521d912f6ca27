/*
 * Builds a batch of artifact-creation requests for one configuration and then, when run as a
 * Callable, submits them and reports the created URLs. The constructor copies the component's
 * project, component, configuration and folder state from ComponentInfo and immediately calls
 * generateRequests. For each item, generateRequests picks a title, a type and a folder, builds an
 * Artifact model via createArtifact, and wraps it in ArtifactParams. call() sends the queued
 * requests through CoreServices.bulk, in chunks no larger than reqMaxBulk, and turns the responses
 * into server path URIs. It then updates the counters on the shared ComponentInfo, waits for
 * indexing, releases the config latch and records the URLs.
 */
package com.ibm.rdm.fronting.server.services.datagen;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.common.types.ObjectType;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.core.indexing.IIndexingHelper;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.datagen.nls.Messages;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.types.TypeParams;

import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * The raw Callable's call() returns a List<String> of created artifact URLs, which can be empty.
 */
public class GenerateRequirementRequest implements Callable {
	private static final PerfLog.Logger logger = PerfLog.getLogger(GenerateRequirementRequest.class);
	
	private ComponentInfo compInfo;
	private int numToCreate = 0;
	private String configUrl = null;
	private String configIndex = null;
	private boolean isMultiValued;
	private boolean isEnumerated;
	private boolean isForCollection;
	/**
	 * The constructor fills this list once. The chunked path in call() drains it, while the
	 * single-call path leaves it intact; getRequests exposes this same list.
	 */
	private List<IServiceRequest> createReqRequests = Lists.newArrayList();
	
	public GenerateRequirementRequest(ComponentInfo compInfo, int numToGenerate,
			boolean isMv, boolean isEnum, boolean isForCollection) {
		this.compInfo = compInfo;
		this.numToCreate = numToGenerate;
		this.isMultiValued = isMv;
		this.isEnumerated = isEnum;
		this.configUrl = compInfo.currentConfig;
		// Every occurrence of "config" is stripped from the config title, so "config3" gives "3"
		// and a title without "config" gives "0"; the result becomes part of each generated title.
		this.configIndex = compInfo.currentConfigTitle.contains("config") ? compInfo.currentConfigTitle.replace("config", "") : "0";
		this.isForCollection = isForCollection;
		// Requests are built here on the constructing thread, reading compInfo's folder, type
		// lists and index at construction time rather than when call() runs.
		generateRequests();
	}
	
	/*
	 * Bulk generate requirements
	 */
	@Override
	public List<String> call() throws Exception {
		// List of generated requirement URL's for a config
		List<String> returnUrls = Lists.newArrayList();
		// With no requests, bulk submission is skipped, but the indexing wait, latch countdown and
		// URL registration still happen with an empty list.
		if(!createReqRequests.isEmpty()) {
			DatagenParams params = new DatagenParams();
			params.setProjectContext(compInfo.projectUrl);
			params.setComponent(compInfo.componentUrl);
			params.setConfigurationUri(configUrl);
			params.setFolder(compInfo.currentFolder);
			// This will hold responses from bulk create requests
			List<IServiceExchange> reqExchanges = Lists.newArrayList();
			long begin = System.currentTimeMillis();
			try {
				// A list of exactly reqMaxBulk requests takes the single-call branch. Larger lists
				// are split; with reqMaxBulk 100 and 250 requests, the passes submit 100, 100 and
				// 50.
				if(createReqRequests.size() > DatagenCreateTask.componentProperties.reqMaxBulk) {
					// Bulk create number of artifacts equal to the max allowed
					begin = System.currentTimeMillis();
					while(!createReqRequests.isEmpty()) {
						int lastIndex = createReqRequests.size() > DatagenCreateTask.componentProperties.reqMaxBulk 
								? DatagenCreateTask.componentProperties.reqMaxBulk : createReqRequests.size();
						// Takes up to reqMaxBulk requests from the front of the list; lastIndex is
						// the smaller of the list size and reqMaxBulk.
						List<IServiceRequest> tempRequest = createReqRequests.subList(0, lastIndex);
						logger.info("Submitted " + tempRequest.size() + " requirements to create");
						Collection<IServiceExchange> collect = CoreServices.bulk(params, tempRequest, false, true);
						reqExchanges.addAll(collect);
						// Removes the submitted requests from the list so the next pass starts on
						// the remainder and the loop ends once the list is empty.
						createReqRequests.removeAll(tempRequest);
					}
					logger.info(String.format(RRSNLS.getNLS(Messages.class).requirementCreationTimer, reqExchanges.size(), System.currentTimeMillis() - begin));
				}else{
					logger.info("Submitted " + createReqRequests.size() + " requirements to create");
					begin = System.currentTimeMillis();
					Collection<IServiceExchange> collect = CoreServices.bulk(params, createReqRequests, false, true);
					logger.info(String.format(RRSNLS.getNLS(Messages.class).requirementCreationTimer, collect.size(), System.currentTimeMillis() - begin));
					reqExchanges.addAll(collect);
				}
			}catch(Exception e) {
				// The exception is printed and not rethrown. Exchanges already collected still
				// become URLs, so the result can hold fewer entries than numToCreate.
				e.printStackTrace();
			}
			// Add the URL's of generated artifacts
			for(IServiceExchange thisExchange : reqExchanges) {
				returnUrls.add(thisExchange.getResponse().getServerPathURI());
			}
			// Counters are reduced by the number of URLs actually returned, not by the number
			// requested.
			if(isEnumerated) {
				compInfo.decrementEnumResourceCount(returnUrls.size());
			}
			if(isMultiValued) {
				compInfo.decrementMultiValueResourceCount(returnUrls.size());
			}
		}
		// wait for indexing to finish
		((IIndexingHelper)Activator.getInstance().getService(IIndexingHelper.class)).waitForIndexing();
		
		logger.info("Finished generating " + returnUrls.size() + " requirements");
		// The latch is counted down only after the indexing wait has returned; a null latch is
		// skipped.
		if(compInfo.currentConfigLatch != null) {
			compInfo.currentConfigLatch.countDown();
		}
		// The URLs are registered on compInfo under this request's configuration URL.
		compInfo.addArtifactUrls(configUrl, returnUrls);
		return returnUrls;
	}

	/**
	 * Returns the live internal list, not a copy.
	 */
	public List<IServiceRequest> getRequests(){
		return createReqRequests;
	}
	
	/*
	 * Generate create requirement requests
	 */
	private List<IServiceRequest> generateRequests() {
		// An unseeded Random, so type choices differ from run to run.
		Random random = new Random();
		String folderUrl = compInfo.currentFolder;
		List<String> multiValueTypesList = compInfo.getMVTypeList();
		List<String> enumTypesList = compInfo.getEnumTypeList();
		// Get list of requirement types supported for the component
		List<String> artifactTypesList = compInfo.getArtifactTypesList();
		// The multi-valued flag takes precedence over the enumerated flag. In those two branches,
		// random.nextInt throws IllegalArgumentException if the type list is empty, whereas the
		// default branch falls back to a null type.
		for(int i = 0; i < numToCreate; i++) {
			String type = null;
			String title = "arty";
			// Create a multi-valued type
			if(isMultiValued) {
				// With configIndex "3" and artifactIndex 17, the title is "requirement_mv_3.17".
				title = "requirement_mv_" + configIndex + "." + compInfo.artifactIndex.get();
				type = multiValueTypesList.get(random.nextInt(multiValueTypesList.size()));
				folderUrl = compInfo.defaultMvFolder;
			}
			// Create an enum type
			else if(isEnumerated) {
				title = "requirement_enum_" + configIndex + "." + compInfo.artifactIndex.get();
				type = enumTypesList.get(random.nextInt(enumTypesList.size()));
				folderUrl = compInfo.defaultEnumFolder;
			}
			// Create an artifact from a list of supported types randomly (including for collections)
			else{
				// For collections, folderUrl is not reassigned here, so it keeps its previous
				// value, starting from compInfo.currentFolder.
				if(!isForCollection) {
					// Generate and set the next folder for the artifact type being generated
					folderUrl = compInfo.setAndGetNextLeafFolder();
					// Couldn't set folder from list of generated folders
					if(Strings.isNullOrEmpty(folderUrl)) {
						// An empty or null leaf folder falls back to the component's root folder.
						folderUrl = compInfo.rootFolder;
						logger.debug("Failed to retrieve folder from generated folder hierarchy. Using root folder");
					}
				}
				// With configIndex "3" and artifactIndex 17, this gives "arty3.17".
				title = "arty" + configIndex + "." + compInfo.artifactIndex.get();
				// Get random artifact type
				type = artifactTypesList.size() > 0 ? artifactTypesList.get(random.nextInt(artifactTypesList.size())) : null;
			}
			logger.debug("Artifact type: " + type);
			// A null type is resolved inside createArtifact to the first object type whose default
			// format is text.
			Artifact artifact = createArtifact(title, "Initial primary text", type);
			ArtifactParams artyparams = generateUniqueArtifactParams(artifact, folderUrl);
			// artyparams is null only when the artifact is null, in which case no request is
			// queued for this item.
			if(artyparams != null) {
				IServiceRequest request = IArtifactService.CREATE.create(artyparams);
				createReqRequests.add(request);
			}
			// The shared index advances once per iteration, whether or not a request was queued.
			compInfo.artifactIndex.incrementAndGet();
		}
		if(createReqRequests.size() > 0) {
			logger.info("Generated " + createReqRequests.size() + " requests to generate requirements");
		}
		return createReqRequests;
	}
	
	/**
	 * Returns null for a null artifact; otherwise it targets this instance's project, component
	 * and configuration, sends the artifact's model as RDF/XML into the given folder, and sets the
	 * permissions check to be skipped.
	 */
	public ArtifactParams generateUniqueArtifactParams(Artifact artifact, String folderUrl) {
		if (artifact == null)
			return null;
		ArtifactParams params = new ArtifactParams();
		params.setProjectContext(compInfo.projectUrl);
		params.setComponent(compInfo.componentUrl);
		params.setConfigurationUri(configUrl);
		params.setContentType(HttpContentTypes.RdfXml.getMimeType());
		params.setFolderURI(folderUrl);
		Model model = artifact.getModel();
		params.setModel(model);		
		params.setSkipPermissionsCheck(true);
		return params;
	}
	
	/**
	 * Static form of the instance createArtifact that takes the project, component and
	 * configuration URLs as arguments instead of reading them from ComponentInfo; the steps are
	 * otherwise the same.
	 */
	public static Artifact createArtifact(String projectUrl, String componentUrl, String configurationUrl, String title, String text, String ofType) {
		Artifact arty = new Artifact();
			
		// The plain text is wrapped as XHTML before being stored as the primary-text value.
		text = createPrimaryTextXML(text);
		
		TypeParams typeparams = new TypeParams();
		typeparams.setProjectContext(projectUrl).setComponent(componentUrl).setConfigurationUri(configurationUrl);
		typeparams.setConceptUri(RRCConstants.Service.Types.getFrontingUrl());
		
		IProjectTypeSystemProvider typeSystemProvider = (IProjectTypeSystemProvider)Activator.getInstance().getService(IProjectTypeSystemProvider.class);
		IProjectTypeSystem typeSystem = typeSystemProvider.getProjectTypesystemParams(typeparams);
				
		// When no type is given, the type system's object types are scanned in order and the first
		// whose default format equals "text" (ignoring case) is used. If none matches, ofType
		// stays null or empty.
		if(Strings.isNullOrEmpty(ofType)) {
			List<String> objectTypes = typeSystem.findAllObjectTypeUris();
			for(String typeUri : objectTypes) {
				ObjectType tempType = typeSystem.getObjectType(typeUri);
				if(tempType.getDefaultFormat().toLowerCase().equals("text")) {
					ofType = typeUri;
					break;
				}
			}
		}
		
		// Attribute definition URLs are project scoped, so they are resolved from this
		// configuration's type system rather than fixed.
		String projectScopedArtifactFormatDef = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ArtifactFormat).getUrl();
		String primaryTextDef = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.PrimaryText).getUrl();
		String projectScopedArtifactFormatsValue = typeSystem.getWellKnownArtifactFormat(RRMType.ArtifactFormats.Text);
		String projectScopedTitleAttrDef = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Title).getUrl();

		// The format attribute is added as a resource reference, while the title and primary text
		// are added as plain values.
		arty.addAttrVal(new Attribute(projectScopedArtifactFormatDef, projectScopedArtifactFormatsValue, Attribute.Type.RESOURCE));
		arty.addAttrVal(new Attribute(projectScopedTitleAttrDef, title));
		arty.addAttrVal(new Attribute(primaryTextDef, text));
		arty.addOfType(ofType);
		
		return arty;
	}
	
	/**
	 * Builds the artifact against compInfo's project and component and this request's configUrl.
	 */
	private Artifact createArtifact(String title, String text, String ofType) {
		Artifact arty = new Artifact();
			
		text = createPrimaryTextXML(text);
		
		TypeParams typeparams = new TypeParams();
		typeparams.setProjectContext(compInfo.projectUrl).setConfigurationUri(configUrl).setComponent(compInfo.componentUrl);
		typeparams.setConceptUri(RRCConstants.Service.Types.getFrontingUrl());
		
		IProjectTypeSystemProvider typeSystemProvider = (IProjectTypeSystemProvider)Activator.getInstance().getService(IProjectTypeSystemProvider.class);
		IProjectTypeSystem typeSystem = typeSystemProvider.getProjectTypesystemParams(typeparams);
				
		// Same text-format fallback as the static variant: the first object type with default
		// format "text" wins.
		if(Strings.isNullOrEmpty(ofType)) {
			List<String> objectTypes = typeSystem.findAllObjectTypeUris();
			for(String typeUri : objectTypes) {
				ObjectType tempType = typeSystem.getObjectType(typeUri);
				if(tempType.getDefaultFormat().toLowerCase().equals("text")) {
					ofType = typeUri;
					break;
				}
			}
		}
		
		// Resolves the format, primary-text and title definitions, plus the text format value,
		// from the type system for this configuration.
		String projectScopedArtifactFormatDef = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ArtifactFormat).getUrl();
		String primaryTextDef = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.PrimaryText).getUrl();
		String projectScopedArtifactFormatsValue = typeSystem.getWellKnownArtifactFormat(RRMType.ArtifactFormats.Text);
		String projectScopedTitleAttrDef = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Title).getUrl();

		arty.addAttrVal(new Attribute(projectScopedArtifactFormatDef, projectScopedArtifactFormatsValue, Attribute.Type.RESOURCE));
		arty.addAttrVal(new Attribute(projectScopedTitleAttrDef, title));
		arty.addAttrVal(new Attribute(primaryTextDef, text));
		arty.addOfType(ofType);
		
		return arty;
	}
	
	/**
	 * Wraps the text in an XHTML div holding a single paragraph. The paragraph id is "_" followed
	 * by the current time in milliseconds, and the text is appended exactly as given.
	 */
	private static String createPrimaryTextXML(String text) {
		StringBuilder pt = new StringBuilder();
		pt.append("<div xmlns=\"");
		pt.append(XmlNamespaces.XHTML.getURL());
		pt.append("\"><p id=\"_");
		pt.append(System.currentTimeMillis());
		pt.append("\">");
		pt.append(text);
		pt.append("</p></div>");
		return pt.toString();
	}
}
