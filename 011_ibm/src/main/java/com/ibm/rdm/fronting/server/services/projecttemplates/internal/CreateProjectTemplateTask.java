/*
 * Builds a project template archive: it finds the project's resources of each kind the template
 * selects, describes them, and writes a JAR manifest with one entry per archived resource. It then
 * fetches and cleans each resource into a JAR entry, and stores the JAR and the template metadata.
 * execute checks permissions, then createProjectTemplateArchive runs
 * determineProjectTemplateResources, createManifest, populateJarArchive and the workflow step, in
 * that order. The resource queries run in parallel on a shared executor, and one of them fills
 * wrappedResourceToWrapperMapping, which createManifest reads later. Manifest attributes
 * (Resource-Id, Resource-Type, Content-Type) carry what the JAR step needs, and module bindings
 * found while building the manifest are cached in a map handed to that step.
 */
package com.ibm.rdm.fronting.server.services.projecttemplates.internal;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.OslcConfig;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMProjectTemplates;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.ArtifactFormats;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplate;
import com.ibm.rdm.fronting.server.common.query.DescribeEntry;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.types.AttributeDefinition;
import com.ibm.rdm.fronting.server.common.types.AttributeType;
import com.ibm.rdm.fronting.server.common.types.ObjectType;
import com.ibm.rdm.fronting.server.common.util.RelativeUriUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.views.GridView;
import com.ibm.rdm.fronting.server.common.views.View;
import com.ibm.rdm.fronting.server.common.vvc.ComponentProjectUris;
import com.ibm.rdm.fronting.server.concurrent.RRSConcurrency;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.FakeContext;
import com.ibm.rdm.fronting.server.core.nav.folder.IFolderHelper;
import com.ibm.rdm.fronting.server.core.nav.internal.BookmarkService;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.core.tasks.Task;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.IModuleStorage;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleStorage;
import com.ibm.rdm.fronting.server.services.LegacyPermissions;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.comments.CommentsHelper;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.RDMStatus;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.ProjectTemplateArchiveUtil.ArchiveResourceType;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.IMappingService;
import com.ibm.rdm.fronting.server.services.vvc.MappingParameters;
import com.ibm.rdm.fronting.server.services.vvc.OriginalComponentCache;
import com.ibm.rdm.fronting.server.services.vvc.QueryScopeParameters;
import com.ibm.rdm.fronting.server.services.workflow.IWorkflowConfigService;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.RelativeUriHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import net.galbenia.ajax.BootstrapProperties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * A task that produces one archive per run; the cached root folder and the wrapper map are
 * instance state, so each instance carries what it learned from the project it was run against.
 */
public class CreateProjectTemplateTask extends Task {
	
	/**
	 * Query parameter name appended as "=true" to template URLs in populateJarArchive, so that
	 * template resources are retrieved with their members.
	 */
	public static final String FRONTING_TEMPLATES_MEMEBERS_QUERY_PARAM = "members";

	private static final Log log = LogFactory.getLog(CreateProjectTemplateTask.class);
	
	/**
	 * Describe lists longer than this are cut into slices of at most this many URLs, each
	 * described by its own query, in createManifest.
	 */
	private static final int CHUNK_DESCRIBE_SIZE = 20000;
	/**
	 * Above this many describable resources createManifest throws, unless RDM debug is enabled, in
	 * which case it only logs the same message and goes on.
	 */
	private static final int MAX_DESCRIBE_SIZE = 1000000; 
	
	/**
	 * Units given to the progress monitor: execute reports 1, resource discovery 9, describing 10,
	 * the rest of the manifest 4, and the JAR step adds shares scaled against 75.
	 */
	private static final int TOTAL_WORK = 100; 	
	
    /**
     * Its contents list selects which resource kinds are gathered; its archive URL and resource
     * URL are overwritten once the JAR is stored, before its metadata model is posted.
     */
    private final ProjectTemplate template;
    /**
     * Configuration passed to every query, describe, type system lookup, module storage context
     * and version mapping made by this task.
     */
    private final String configurationUri;
    
    // Used to control the level of concurrency in this class
    private static final ExecutorService executor = RRSConcurrency.createLimitedExecutorService("Project Template Creation", 4);
    
    /**
     * Root folder URI filled on the first isRootFolder call and reused for every later call on
     * this instance; it is never reset.
     */
    private String componentRootFolder = null;
    
    /**
     * Maps a wrapped resource URI to the URI of its wrapper; it stays this empty read-only map
     * unless requirements are part of the template, in which case the wrapper query replaces it
     * before the manifest is built.
     */
    private Map<String, String> wrappedResourceToWrapperMapping = Collections.unmodifiableMap(new HashMap<String, String>());
	    
	/**
	 * The parent task gets null; configurationUri may also be null, and it is then passed
	 * unchanged to every query.
	 */
	public CreateProjectTemplateTask(ProjectTemplate template, String configurationUri) {
		super(null);
		this.configurationUri = configurationUri;
		this.template = template;
	}
	

	@Override
	public String getName() {
		return "Create project template archive"; //$NON-NLS-1$
	}
	
	/**
	 * Runs the whole creation: the permission check comes first and throws when both checks fail,
	 * so no archive is built without permission; the returned OK status carries the parsed
	 * metadata URI under the "location" property.
	 */
	@Override
	protected RDMStatus execute(IProgressMonitor monitor) throws Exception {
		// The total of TOTAL_WORK units is shared by execute and the steps below.
		monitor.beginTask("", TOTAL_WORK);
		
		validate();
		
		monitor.worked(1);
		// Any failure inside comes back as a RuntimeException, so the OK status below is reached
		// only when both the archive and its metadata were stored.
		URIUtil.ParsedURI archiveURI = (createProjectTemplateArchive(monitor, template));
		monitor.done();
				
		RDMStatus status = new RDMStatus(IStatus.OK, "OK", "Created archive");  //$NON-NLS-1$ //$NON-NLS-2$
		status.setProperty("location", archiveURI);
		
		return status;	
	}
	
	/**
	 * Tries the project-template security check with the create-template audit message first; an
	 * RRSException from it falls back to the legacy permission check for the project templates
	 * service with empty parameters, and only an exception from that second check reaches the
	 * caller.
	 */
	protected void validate() {
		try {
			ProjectTemplateUtil.getInstance().checkSecurity(
					RRSNLS.getNLS(ServerMessages.class).AuditAdminCreateProjectTemplate);
		} catch (RRSException e) {
			// Fall back to the legacy permission check
			LegacyPermissions.checkPermissions(RRCConstants.Service.ProjectTemplates,
					new RestParams(), null);
		}
	}
	

   /**
     * Creates the project template archive, stores it together with the template meta data
     * and returns the URI of the stored meta data.
     * 
     * @param monitor the progress monitor
     * @param template the project template to archive
     * @return the parsed URI of the stored template meta data
     */
    public URIUtil.ParsedURI createProjectTemplateArchive(IProgressMonitor monitor, ProjectTemplate template) {
	    
	    // Declared outside the try so the catch block can close it on failure; it is set to null
	    // after the normal close so the catch never closes it a second time.
	    JarOutputStream jarOutputStream = null;
	    String archiveUrl = null;
	    
		try {

			// The template holds a relative project URL; it is resolved against the project
			// template URL, and the resulting component project URI is mapped to the project area
			// URI that every later query uses as its context.
			String projectUrl = RelativeUriUtil.resolveRelativeUri(RelativeUriHelper.getProjectTemplateUrl(), template.getProjectUrl());
			projectUrl = ComponentProjectUris.jtsProjectAreaFromComponentProjectUri(projectUrl);

			
			// Type system for this project and configuration, used both to find artifact formats
			// while gathering resources and to clean attribute data while writing entries.
			IProjectTypeSystem projectTypesystem = Activator.getInstance().getService(IProjectTypeSystemProvider.class).getProjectTypesystem(projectUrl, configurationUri);
		    	    
			// First we determine all the resources we should include in the project template.
			Set<String> resourceUrls = determineProjectTemplateResources(projectTypesystem, projectUrl, template);
		    
			// With the 1 unit from execute, 10 of the 100 units are now reported.
			monitor.worked(9);
		    // Create a manifest file using the generated resource urls
		    Map<String,Binding> bindingMap = new HashMap<String,Binding>();
		    // createManifest puts each archived module's root binding into bindingMap under its
		    // JAR path; populateJarArchive reads the same map for BINDING entries, so the same
		    // instance must reach both calls.
		    Manifest manifest = createManifest(monitor, resourceUrls, bindingMap, template, projectUrl);
			
		    // Add the manifest to the template stream to be added in the archive
		    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		    // The manifest is written when the stream is created, so every entry must already be
		    // in it; entries added to the Manifest object later would not appear in the archive.
		    jarOutputStream = new JarOutputStream(byteArrayOutputStream, manifest);
		    
		    // Write the template resources to the output stream
		    populateJarArchive(monitor, projectTypesystem, jarOutputStream, manifest, bindingMap);
		    
		    // Process workflow configs
		    if (template.getContents() != null
					&& template.getContents().contains(RRMProjectTemplates.hasRequirementTypes)) {
				IWorkflowConfigService workflowConfigRestService = Activator.getInstance().getService(IWorkflowConfigService.class);
				// Workflow XML is taken only when requirement types are part of the template; a
				// null result means no workflow entry is written.
				String workflowModel = workflowConfigRestService.getWorkflowsXML(projectUrl);
				if (workflowModel != null) {
					populateWorkflowEntry(jarOutputStream, workflowModel,
							"com.ibm.rdm.process.configuration.workflow");
				}
			}
			
		    // Closing finishes the ZIP data (the central directory) in the byte buffer, which must
		    // happen before toByteArray or the stored bytes would not form a complete archive.
		    jarOutputStream.close();
		    jarOutputStream = null; //Don't close again
		    
		    // Store the template in the fronside storage
		    byte[] byteArray = byteArrayOutputStream.toByteArray();
		    // The finished JAR bytes are posted with the JAR MIME type into the project template
		    // storage area below the JFS storage URL.
		    StorageParams params = new StorageParams();
		    params.setStream(StreamUtil.toStream(byteArray));
			params.setContentType(HttpContentTypes.Jar.getMimeType());
			params.setURI(Config.getInstance().getJFSStorageUrl() + RRCConstants.Service.ProjectTemplates.getStorageName());
			log.debug(String.format("POSTing template jar with %d bytes", byteArray.length));
			
			// The server path of the created archive resource is taken from the POST response.
			IServiceResponse postResponse = IStorageService.CREATE.create(params).execute();
		    archiveUrl = postResponse.getServerPathURI();
			
		    // The storage path is turned into the front-side URL that is recorded as the
		    // template's archive.
		    archiveUrl = ProjectTemplateUtil.getInstance().getFrontSideUrl(archiveUrl);
		    
		    // Add the meta data for the template to the project template sub service
		    template.setArchive(archiveUrl);
		    // The resource URL is cleared before the metadata model is built, so the posted
		    // metadata carries the new archive URL and an empty resource URL.
		    template.setResourceURL("");
			
			// The template's metadata model is posted as RDF/XML into the same storage area, and
			// the server path of that new resource is what this method returns, parsed.
			IServiceResponse meta = 
					IStorageService.CREATE.create(new StorageParams().setURI(
							Config.getInstance().getJFSStorageUrl() + RRCConstants.Service.ProjectTemplates.getStorageName()).
							setContentType(HttpContentTypes.RdfXml.getMimeType()).setModel(template.getResourceModel())).execute();
			
			return URIUtil.parse(meta.getServerPathURI());

		} catch(Exception e) {
			// On failure the JAR stream is still open; a failure while closing it is only logged,
			// so the original exception is the one rethrown.
			if (jarOutputStream != null) {
				try {
					jarOutputStream.close();
				} catch (IOException e1) {
					log.error(e1);
				}
			}
			
			log.error(e);
			// Every failure, checked or not, reaches the caller as a RuntimeException wrapping the
			// cause.
			throw new RuntimeException(e);
		}
	}


	/**
	 * Returns the application version with all whitespace removed, for the manifest's
	 * implementation version; for example "1.2 (build 7)" becomes "1.2(build7)", and a null
	 * version gives "".
	 */
	public static String getBuildVersion() {
		String text = BootstrapProperties.getApplicationVersion(Locale.getDefault());
		if (text != null) {
			int length = text.length();
			StringBuilder b = new StringBuilder(length);
			for (int i = 0; i < text.length(); i++) {
				char ch = text.charAt(i);
				if (Character.isWhitespace(ch)) {
					continue;
				}
				b.append(ch);
			}
			return b.toString();
		}
		return "";
	}
	

	/**
	 * Builds the archive manifest: version attributes, directory placeholder entries, the describe
	 * results, one entry per resource whose archive type is known and is not a binding, and one
	 * binding entry per archived module. It reads wrappedResourceToWrapperMapping, so it must run
	 * after determineProjectTemplateResources has collected all its query results. Reports 10
	 * units after describing and 4 at the end.
	 */
	private Manifest createManifest(IProgressMonitor monitor, Set<String> resourceUrls, 
			Map<String, Binding> bindingMap, ProjectTemplate template, String projectUrl) throws Exception  {
		Manifest manifest = new Manifest();
		
		// getBuildVersion returns "" instead of null, so both main attributes are set on every
		// call, with an empty implementation version when none is known.
		String buildVersion = getBuildVersion();
		if (buildVersion != null) {
			manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
			manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, buildVersion);
		}
		
		// Placeholder entries go in first, so they receive the lowest Manifest-Index values,
		// starting at 0.
		addFoldersToManifest(manifest, template);
		
		IProjectTypeSystem projectTypesystem = Activator.getInstance().getService(IProjectTypeSystemProvider.class).getProjectTypesystem(projectUrl, configurationUri);
		// One project-scoped value per artifact format; determineResourceType uses it to recognise
		// requirements and modules.
		List<String> artifactFormatValues = getWellKnownFormats(projectTypesystem);

		// Resources in some storage areas are left out of the describe; they get no describe
		// result, so below their content type comes from the wrapper map or defaults, and their
		// archive type comes from their URL.
		List<String> filteredDescribeList = getResourcesToDescribe(resourceUrls);
		log.debug(String.format("Manifest describe on %d resource urls", filteredDescribeList.size()));
		// The limit counts only the resources that will be described, not every gathered URL.
		if (filteredDescribeList.size() > MAX_DESCRIBE_SIZE) {
			if (!Config.getInstance().getRDMDebugEnabled()) {
				throw new RuntimeException(NLS.bind(RRSNLS.getNLS(ServerMessages.class).ProjectTemplateArchivePostRequest_There_are_too_many_resources_to_be_, projectUrl));
			} else {
				log.debug(NLS.bind(RRSNLS.getNLS(ServerMessages.class).ProjectTemplateArchivePostRequest_There_are_too_many_resources_to_be_, projectUrl));
			}
		}
		
		// Large describe lists are broken into pieces of size CHUNK_DESCRIBE_SIZE,
		// each piece is described with its own query, and the results are merged
		// into one map that is used for all further processing.
		Map<String, DescribeResult> describeMap = new HashMap<String, DescribeResult>();
		// Example: 45000 URLs give slices [0,20000), [20000,40000) and [40000,45000), three
		// describe queries whose maps are merged; 20000 or fewer URLs take the single describe in
		// the else branch.
		if (filteredDescribeList.size() > CHUNK_DESCRIBE_SIZE) {
			int currentDescribeEndIndexExclusive = 0;
			while (currentDescribeEndIndexExclusive < filteredDescribeList.size()) {
				int currentDescribeStartIndexInclusive = currentDescribeEndIndexExclusive;
				// The last slice ends at the list size, so it may be shorter than
				// CHUNK_DESCRIBE_SIZE.
				currentDescribeEndIndexExclusive = Math.min(currentDescribeStartIndexInclusive + CHUNK_DESCRIBE_SIZE, filteredDescribeList.size());
				// subList is a view of the filtered list, and that list is not changed while the
				// slices are in use.
				List<String> describeChunk = filteredDescribeList.subList(currentDescribeStartIndexInclusive, currentDescribeEndIndexExclusive);

				Map<String, DescribeResult> describeChunkMap = QueryServiceUtil.describeWithNodes(describeChunk, 
						new QueryParams().setConfigurationUri(configurationUri)).getDescribeResultMap();
				
				// merge the describe chunk into the main describe result set
				describeMap.putAll(describeChunkMap);
			}
		} else {
			describeMap = QueryServiceUtil.describeWithNodes(filteredDescribeList,
					new QueryParams().setConfigurationUri(configurationUri)).getDescribeResultMap();
		}
		monitor.worked(10);

		// Manifest attributes of the modules added to the manifest, keyed by resource URL
		Map<String, Attributes> archivedModuleAttributes = new HashMap<String, Attributes>();
		
		// The content type is chosen in three steps: a described resource uses its format entry,
		// or RDF/XML when it has none; an undescribed resource that is wrapped uses its wrapper's
		// wrappedResourceMimeType, or octet-stream when that is absent; anything else is treated
		// as RDF/XML.
		for (String resourceUrl : resourceUrls) {	
			String contentType = null;
			DescribeResult describeResult = describeMap.get(resourceUrl);
			if (describeResult != null) {
				// If the result was returned from the describe query
				DescribeEntry formatEntry = describeResult.getFirstDescribeEntry("format");
				if (formatEntry == null) {
					contentType = HttpContentTypes.RdfXml.getMimeType(); 
				} else {
					contentType = formatEntry.getValue(); 
				}		
			} else {
				// Try to lookup the resource URI is a wrapped resource or wrapper
				String mappedWrapperResource = wrappedResourceToWrapperMapping.get(resourceUrl);
				// The lookup needs the wrapper's own describe result in describeMap to read the
				// MIME type of the wrapped content.
				if (mappedWrapperResource != null) {
					// We found the wrapper that the resource URI is associated to
					// so we can determine the content type from the wrapper
					DescribeEntry formatEntry = describeMap.get(mappedWrapperResource).
							getFirstDescribeEntry("wrappedResourceMimeType");
					if (formatEntry == null) {
						contentType = HttpContentTypes.ApplicationOctet.getMimeType(); 
					} else {
						contentType = formatEntry.getValue();
					}					
				} else {
					// If we don't know the content type, we default to RDF/XML
					contentType = HttpContentTypes.RdfXml.getMimeType(); 
				}
			} 
			
			// The JAR name is the last path segment, for example "abc" for a URL ending in
			// "/resources/abc".
			String name = resourceUrl.substring(resourceUrl.lastIndexOf("/") + 1);
			

			// A null type (composite artifact, unrecognised artifact format or unmatched storage
			// area) gives no manifest entry, so that resource is never fetched or archived.
			ArchiveResourceType resourceType = determineResourceType(resourceUrl, artifactFormatValues, projectUrl, template.getComponentUri(), describeMap, projectTypesystem);
			if (resourceType != null && resourceType != ArchiveResourceType.BINDING) {
				// The binding URLs in the archive should be retrieved from the module service
				// rather than the service registry, so just ignore any binding in the loop, we'll specifically
				// consider these later if any module is included in the template.
				String pathname = resourceType + "/" + name;
				// Entries are keyed by the path "TYPE/name", so a later resource with the same
				// type and last path segment replaces the earlier entry.
				addManifestEntry(manifest, pathname, resourceUrl, contentType, resourceType);

				// If it was a module, we record the attributes from the entry we just added.
				if (resourceType == ArchiveResourceType.MODULE) {
					// Only the keys of this map are used: they drive the binding loop below.
					archivedModuleAttributes.put(resourceUrl, manifest.getAttributes(pathname));
				}
			}
		}
		
		// Add the bindings for each module that was added
		IModuleStorage storage = ModuleStorage.create(FakeContext.fakeContext(new CoreParams().setConfigurationUri(configurationUri).setProjectContext(projectUrl)));
		for (String resUrl : archivedModuleAttributes.keySet()) {
			// The stored structure of each archived module is read, and its root binding is the
			// one archived.
			Module m = storage.getModuleStructureStorage().getModuleStructure(resUrl, false);
			Binding structure = m.getRoot();
			
			// The root binding URL of this structure
			String structureUrl = structure.getUrl();
			
			String name = structureUrl.substring(structureUrl.lastIndexOf("/") + 1);
			// The binding entry path follows the same "TYPE/name" pattern, with the last segment
			// of the root binding URL as its name.
			String bindingPathName = ArchiveResourceType.BINDING + "/" + name;
			addManifestEntry(manifest, bindingPathName,
					structureUrl, HttpContentTypes.RdfXml.getMimeType(), ArchiveResourceType.BINDING);
			
			// Cache this to avoid doing another storage call later on when actually
			// retrieving the bindings themselves
			bindingMap.put(bindingPathName, structure);
		}
		
		// Together with the earlier steps, 24 of the 100 units are now reported.
		monitor.worked(4);
		return manifest;
	}


	/**
	 * Returns the gathered URLs that should be described, in set order. A URL is left out when its
	 * JFS storage area URL has a storage name among templates, views, tags, bookmarks, links,
	 * folders, link preferences or wrapped resources. That name is the segment before the last
	 * one; for example an area URL ending in "/seg/id" gives "seg". A mapping lookup that throws
	 * is logged, and that resource is still described.
	 */
	private List<String> getResourcesToDescribe(Set<String> resourceUrls) {
		List<String> filteredDescribeList = new ArrayList<String>();
		IServiceInfoRegistry serviceInfoRegistry = Activator.getInstance().getService(IServiceInfoRegistry.class);
		for (String resourceUrl : resourceUrls) {
			boolean describeResource = true;
			
			try {
				// Skip resources of storage areas that are handled without a describe
				IRRSResourceMapping resourceMapping = serviceInfoRegistry.getResourceMapping(resourceUrl, false);
				// A null storage area URL keeps the resource in the describe list.
				String jfsStorageAreaResourceUrl = resourceMapping.getJFSStorageAreaResourceUrl();

				if (jfsStorageAreaResourceUrl != null) {
					int lastIndexOf = jfsStorageAreaResourceUrl.lastIndexOf("/");
					// The last slash must exist and not be the final character, so that a last
					// segment follows it; then a slash before it is needed to bound the storage
					// name.
					if (lastIndexOf != -1 && lastIndexOf < jfsStorageAreaResourceUrl.length() - 1) {
						int segmentIndex = jfsStorageAreaResourceUrl.lastIndexOf("/", lastIndexOf - 1);
						if (segmentIndex != -1) {
							String namespaceSegment = jfsStorageAreaResourceUrl.substring(segmentIndex + 1, lastIndexOf);
							if (RRCConstants.Service.Templates.getStorageName().equals(namespaceSegment) 
									|| RRCConstants.Service.Views.getStorageName().equals(namespaceSegment) 
									|| RRCConstants.Service.Tags.getStorageName().equals(namespaceSegment)
									|| RRCConstants.Service.Bookmarks.getStorageName().equals(namespaceSegment)
									|| RRCConstants.Service.Links.getStorageName().equals(namespaceSegment)	
									|| RRCConstants.Service.Folders.getStorageName().equals(namespaceSegment)
									|| RRCConstants.Service.LinkPreferences.getStorageName().equals(namespaceSegment)
									|| RRCConstants.Service.WrappedResources.getStorageName().equals(namespaceSegment))	{
								
								 describeResource = false;
							}
						} 
					}
				}
			} catch (Exception e1) {
				// describeResource is still true here, so a resource whose mapping fails is
				// described rather than skipped.
				LogFactory.getLog(this.getClass()).error(e1);
			}
			if (describeResource) {
				filteredDescribeList.add(resourceUrl);
			}
		}
		return filteredDescribeList;
	}
	
	/**
	 * Orders manifest paths so that module entries come first (rank 1) and every other entry,
	 * including placeholders without a Resource-Type, follows (rank 2). Collections.sort is
	 * stable, so entries of equal rank keep the key-set order. For example [FOLDER, REQUIREMENT/a,
	 * MODULE/m] becomes [MODULE/m, FOLDER, REQUIREMENT/a].
	 */
	private List<String> sortManifestEntries(final Map<String, Attributes> entries) {
		List<String> list = new ArrayList<String>(entries.keySet());
		Collections.sort(list, new Comparator<String>() {
			public int compare(String o1, String o2) {
				return getSortOrder(entries.get(o1)).compareTo(getSortOrder(entries.get(o2)));
			}

			private Integer getSortOrder(Attributes attributes) {
				String typeValue = attributes.getValue("Resource-Type");
				// Placeholder entries from addFoldersToManifest have no Resource-Type, so they
				// rank with ordinary entries.
				if (typeValue == null) {
					return 2;
				}
				ArchiveResourceType type = ArchiveResourceType.valueOf(typeValue);
				if (type.equals(ArchiveResourceType.MODULE)) {
					return 1;
				}
				return 2;
			}
			
		});
		return list;
	}


	/**
	 * Builds one storage retrieve request per manifest entry that has a Resource-Id, in sorted
	 * order, sends them all in one bulk call, and writes one JAR entry per returned exchange
	 * through populateJarEntry. Progress is reported in batches of roughly a seventh of the
	 * entries, scaled so the JAR step adds about 75 units.
	 */
	private void populateJarArchive(final IProgressMonitor monitor, final IProjectTypeSystem projectTypeSystem, JarOutputStream jarOutputStream, Manifest manifest, Map<String, Binding> bindingMap) throws Exception, IOException {
    	
		// Manifest attributes of the modules written to the archive, keyed by resource URL
		Map<String, Attributes> archivedModuleAttributes = new HashMap<String, Attributes>();
		
		Map<String, Attributes> entries = manifest.getEntries();
		int count = 0;
		int chunk = 1;
		// Batch size for progress: for example 70 entries give a chunk of 10, and fewer than 7
		// entries keep a chunk of 1.
		if (entries.size() >= 7) {
			chunk = entries.size() / 7;
		}
		log.debug(String.format("Creating jar with %d manifest entries", entries.size()));
		
		// Sized for every entry, although placeholders are skipped and add no request.
		List<IServiceRequest> bulkRequests = Lists.newArrayListWithExpectedSize(entries.size());

		for (String pathName : sortManifestEntries(entries)) {
		
			Attributes attributes = entries.get(pathName);
		    String resourceUrl = attributes.getValue("Resource-Id");
		    // Directory placeholders have no Resource-Id and so are never fetched; they appear
		    // only in the manifest.
		    if (resourceUrl == null) {
		    	continue;
		    }
		    
		    ArchiveResourceType type = ArchiveResourceType.valueOf(attributes.getValue("Resource-Type"));
		    
		    // Bookmarks and templates are retrieved from adjusted URLs
		    if (ArchiveResourceType.TAG_ASSOCIATIONS.equals(type)) {
		    	// Tag associations are read from the bookmark storage location derived from the
		    	// bookmark URL, not from the bookmark URL itself.
		    	resourceUrl = BookmarkService.getBookmarkStorageLocation(resourceUrl);
		    } else if (ArchiveResourceType.TEMPLATE.equals(type)) {
		    	// The appended members query parameter stays on the URL used for the version
		    	// lookup and for the retrieve.
		    	resourceUrl += "?" + FRONTING_TEMPLATES_MEMEBERS_QUERY_PARAM + "=true";
		    }

			StorageParams params = new StorageParams();

			// The retrieve defaults to the concept URL; a versioned storage area swaps in the
			// version URI this configuration resolves it to, when one is found.
			String retrieveUrl = resourceUrl;
		    // If version storage, retrieve the version URL of this concept URI in the configuration
			MappingParameters mp = new MappingParameters();
			mp.setConceptUri(resourceUrl);
			mp.setConfigurationUri(configurationUri);
			if (Activator.getInstance().getService(IMappingService.class).isStorageAreaVersioned(mp)) {
				String versionUri = Activator.getInstance().getService(IConfigurationCacheService.class).getVersion(mp.init(new QueryScopeParameters()));
				if (versionUri != null) { 
					retrieveUrl = versionUri;
				}
			}
			// Use user data to track this context against the result 
			params.setUserData("pathName", pathName);
			IServiceRequest request =
					IStorageService.RETRIEVE.create(params.setURI(retrieveUrl));

			bulkRequests.add(request);
		}
		
		// bulk retrieve
		List<IServiceExchange> bulkExchanges = CoreServices.bulk(new CoreParams(), bulkRequests);
		
		for (IServiceExchange se : bulkExchanges) {
			// The progress counter is passed through every call, because each call returns its
			// updated value.
			count = populateJarEntry(monitor, projectTypeSystem, jarOutputStream, entries, bindingMap, count, chunk, archivedModuleAttributes, se);
		}
	}


	/**
	 * Writes one JAR entry for one retrieved resource. The retrieved content is cleaned according
	 * to the entry's Resource-Type; folders, attribute definitions, requirements and requirement
	 * types then also lose dcterms:identifier and the OSLC config component. The entry is closed,
	 * progress is reported when the counter passes the chunk size, and the updated counter is
	 * returned.
	 */
	private int populateJarEntry(IProgressMonitor monitor, IProjectTypeSystem projectTypeSystem,
			JarOutputStream jarOutputStream, Map<String, Attributes> entries, Map<String, Binding> bindingMap, int count, int chunk, Map<String, Attributes> archivedModuleAttributes, IServiceExchange se) throws Exception {
		IServiceResponse response = se.getResponse();
		IServiceRequest request = se.getRequest();
		
		// The URI is the URL actually retrieved (a version URI, or a template URL with the members
		// parameter), and it serves as the base URI when the RDF is parsed.
		String resourceUrl = ((StorageParams)request.getParameters()).getURI();
		// The manifest path put into the request's user data in populateJarArchive.
		String pathName = (String)((StorageParams) request.getParameters()).getUserData("pathName");
		Attributes attributes = entries.get(pathName);
		// Resource-Type is always present here, since only entries with a Resource-Id, which come
		// from typed entries, were requested.
		ArchiveResourceType archiveResourceType = ArchiveResourceType.valueOf(attributes.getValue("Resource-Type"));

		JarEntry jarEntry = new JarEntry(pathName);
		// The entry is opened before any content is processed, so a resource whose content ends up
		// null still produces an empty entry.
		jarOutputStream.putNextEntry(jarEntry);
		
		Model model = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		InputStream originalContent = null;
		InputStream updatedContent = null;
	
		try {
			// The response stream, owned here and closed in the finally block.
			originalContent = (InputStream) response.getAdapter(InputStream.class);
			switch(archiveResourceType) {
			case TEMPLATE:
				// Remove all attribute definitions specified as nested attr defs that are not defined by the object type
				model = RRMModel.initialiseRRMModel();
				model.read(originalContent, resourceUrl);
				// Throws IllegalStateException when no resource in the content has rm:ofType,
				// which aborts the whole archive.
				removeAttributeDefinitionsNotDefinedByObjectType(projectTypeSystem, model);
				// Write out the modified artifact XML
				byteArrayOutputStream = new ByteArrayOutputStream();
				model.getWriter("RDF/XML-ABBREV").write(model, byteArrayOutputStream, "RDF/XML-ABBREV");
				updatedContent = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
				break;
			case ATTRIBUTE_DEFINITION:
				model = RRMModel.initialiseRRMModel();
				model.read(originalContent, resourceUrl);
				// The content must hold a resource with rdf:type; if it holds none, next() throws
				// and the archive fails.
				Resource attrDefResource = model.listResourcesWithProperty(RDF.type).next();
				// Only attribute definitions carrying the matching property are archived with
				// content, and that property is removed before writing.
				if(attrDefResource.hasProperty(RRMType.matchingProperty))
				{
					attrDefResource.removeAll(RRMType.matchingProperty);
					byteArrayOutputStream = new ByteArrayOutputStream();
					model.getWriter("RDF/XML-ABBREV").write(model, byteArrayOutputStream, "RDF/XML-ABBREV");
					updatedContent = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
				}
				else
				{
					// updatedContent stays null, so the entry opened above is left empty.
					LogFactory.getLog(this.getClass()).error("Attribute definition "+resourceUrl+" did not contain required attribute "+RRMType.matchingProperty.getLocalName()+".  Resource content not included in template.");
				}
				break;
			case REQUIREMENT:
				// Remove all attribute definitions specified as nested attr defs that are not defined by the object type
				model = RRMModel.initialiseRRMModel();
				model.read(originalContent, resourceUrl);
				removeAttributeDefinitionsNotDefinedByObjectType(projectTypeSystem, model);
				// Write out the modified artifact XML
				byteArrayOutputStream = new ByteArrayOutputStream();
				model.getWriter("RDF/XML-ABBREV").write(model, byteArrayOutputStream, "RDF/XML-ABBREV");
				updatedContent = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
				break;
			case REQUIREMENT_TYPE:
				model = RRMModel.initialiseRRMModel();
				model.read(originalContent, resourceUrl);
				// Object types lose hasAttribute references to definitions the type system does
				// not know or whose range has no attribute type.
				removeNonExistentAttributeDefinitions(projectTypeSystem, model);
				// Write out the modified object type XML
				byteArrayOutputStream = new ByteArrayOutputStream();
				model.getWriter("RDF/XML-ABBREV").write(model, byteArrayOutputStream, "RDF/XML-ABBREV");
				updatedContent = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
				break;
			case VIEW:
				model = RRMModel.initialiseRRMModel();
				model.read(originalContent, resourceUrl);
				// GridView works on this same model, so the scope changes below are part of what
				// the writer writes.
				View viewPojo = new GridView(model);
				viewPojo.setScopeRoles(null);
				viewPojo.setScopeProcessArea(null);
				// Write out the modified artifact XML
				byteArrayOutputStream = new ByteArrayOutputStream();
				model.getWriter("RDF/XML-ABBREV").write(model, byteArrayOutputStream, "RDF/XML-ABBREV");
				updatedContent = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
				break;
			// Modules are recorded and then cleaned like requirements.
			case MODULE:
				// Record the attributes of this module entry
				archivedModuleAttributes.put(resourceUrl, attributes);
				// Remove all attribute definitions specified as nested attr defs that are not defined by the object type
				model = RRMModel.initialiseRRMModel();
				model.read(originalContent, resourceUrl);
				removeAttributeDefinitionsNotDefinedByObjectType(projectTypeSystem, model);
				// Write out the modified artifact XML
				byteArrayOutputStream = new ByteArrayOutputStream();
				model.getWriter("RDF/XML-ABBREV").write(model, byteArrayOutputStream, "RDF/XML-ABBREV");
				updatedContent = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
				break;
			case BINDING:
				// Retrieved and cached from the module storage
				Binding structure = bindingMap.get(pathName);
				// Bindings come from the structures cached by createManifest and are serialised as
				// UTF-8; the retrieved response content is not used for them and is only closed.
				updatedContent = new ByteArrayInputStream(structure.toRdfXml().getBytes(CharSet.Utf8.getJavaNioCanonicalForm()));
				break;
			case COMMENT:
				// Comment content is rewritten with URLs relativised against the comment service
				// URL.
				InputStream commentContent = CommentsHelper.processCommentResourceForURLRelativisation(originalContent,
						RelativeUriHelper.getCommentUrl());
				updatedContent = commentContent;
				break;
		    default:
		    	// Every other type, including folders at this point, is copied unchanged; folders
		    	// are cleaned only by the switch below.
		    	updatedContent = originalContent;
			}
			
			// Remove the identifier and component properties from folders, attribute definitions,
			// requirements and requirement types
			InputStream componentContent;
			switch(archiveResourceType){
			case FOLDER:
			case ATTRIBUTE_DEFINITION:
			case REQUIREMENT:
			case REQUIREMENT_TYPE:
				// The content is parsed again with the same base URI, and the two properties are
				// removed; null content stays null.
				componentContent = updatedContent == null ? null : removeSourceSpecificPropertiesFromTargetEntry(updatedContent, resourceUrl, DCTerms.identifier,  OslcConfig.component);
				break;
			default:
				componentContent = updatedContent;
			}
			// When a new cleaned stream replaced the old one, the old one is closed now; otherwise
			// the same stream is kept and closed in the finally block.
			if(updatedContent != null && updatedContent != componentContent)
				updatedContent.close();
			updatedContent = componentContent;
			// Write the jar entry for the model, folder, tag etc JarOutputStream
			if (updatedContent != null) {
				// Null content (an attribute definition without the matching property) writes
				// nothing.
				writeJarEntry(jarOutputStream, updatedContent);
			}
		} finally {
			// If any of the streams are not closed by the respective writes, then we need to cleanup
			if (originalContent != null) {
				originalContent.close();
			}
			
			if(updatedContent != null){
				updatedContent.close();
			}
			
			if (byteArrayOutputStream != null) {
				byteArrayOutputStream.close();
			}
		}
		// closeEntry is outside the finally block, so an exception leaves the entry open and the
		// exception goes to the caller.
		jarOutputStream.closeEntry();
		
	    // Example with 70 entries and a chunk of 10: on the eleventh call count goes from 10 to
	    // 11, so ceil(75 × 11 / 70) = 12 units are reported and the counter restarts at 0.
	    if (count++ >= chunk) {
	    	int workDone = (int) Math.ceil(75.0 * count / entries.size());
	    	monitor.worked(workDone);
	    	count = 0;
	    }
		return count;
	}

	/**
	 * Copies the whole stream into the current JAR entry in buffer-sized reads until end of
	 * stream; it closes neither the stream nor the entry, so the caller does both.
	 */
	private void writeJarEntry(JarOutputStream jarOutputStream, InputStream content) throws IOException {

        int bytesRead = -1;
        byte[] buffer = new byte[ProjectTemplateArchiveUtil.bufferSize];
        while( (bytesRead=content.read(buffer))!=-1 ) {
            jarOutputStream.write( buffer, 0, bytesRead );
        }
	}

	/**
	 * Gathers the URLs of every resource the template should contain. For each selected content
	 * kind it submits one query job to the shared executor, then waits for each future in list
	 * order and adds every result's "resource" binding to a set, so a URL found by two queries
	 * appears once. Module templates are kept only when their source module was gathered, and a
	 * module found while requirements are included without folders is rejected. Every failure,
	 * including that rejection, reaches the caller as a RuntimeException.
	 */
	private Set<String> determineProjectTemplateResources(final IProjectTypeSystem projectTypesystem, final String projectUrl, final ProjectTemplate template) throws RRSException {
		
		Set<String> resourceUrls = new HashSet<String>();

		// Kept in their own variables so the processing loop can recognise the module template
		// future and tell whether requirements were queried.
		Future<List<Result>> requirementsFuture = null;
		Future<List<Result>> moduleTemplatesFuture = null;

		try {
			List<Property> contents = template.getContents();
						
			List<Future<List<Result>>> futures = new ArrayList<Future<List<Result>>>();

			// One set of REST and query parameters with project context and configuration is
			// shared by every job that does not need its own.
			final RestParams rp = new RestParams().setProjectContext(projectUrl).setConfigurationUri(configurationUri);
			final QueryParams qp = new QueryParams().setProjectContext(projectUrl).setConfigurationUri(configurationUri);
									
			// Folders
			if (contents.contains(RRMProjectTemplates.hasFolders)) {
				// Get the URIs of the folders of the current project context
				Future<List<Result>> future = executor.submit(new Callable<List<Result>>() {

					@Override
					public List<Result> call() throws Exception {
						log.debug("Collecting folders"); //$NON-NLS-1$
						// Folder query: resources that are part of the folders area and have the
						// project as resource context, asking for dc:format as well.
						QueryResults projectSpecificTypes = QueryServiceUtil.query(
								"dc:isPartOf=<" + Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.Folders.getFrontingName() + ">" +
										" and " + 
                                        "jazz:resourceContext=<" + projectUrl + ">", 
									new String[] {"dc:format"}, null, rp, qp, null, true);
						
						return projectSpecificTypes.getResults();
					}
					
				});
				futures.add(future);
			}

			// Comments
			if (contents.contains(RRMProjectTemplates.hasComments) || Config.getInstance().isTemplateCommentsEnabled()) {
				// Comments are gathered when the template asks for them or when the server
				// configuration enables template comments.
				Future<List<Result>> future = executor.submit(new Callable<List<Result>>() {

					@Override
					public List<Result> call() throws Exception {
						List<Result> candidates = new ArrayList<Result>();
						// Collect project specific comments
						log.debug("Collecting comments and comment feeds"); //$NON-NLS-1$
						QueryResults comments = QueryServiceUtil.query(
			        			   "dc:isPartOf=<" + Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.Comments.getFrontingName() + ">" +
		        					" and " + 
				        		   "jazz:resourceContext=<" + projectUrl + ">", 
				    				new String[] {"dc:format"}, null, rp, qp, null, true);
			       	 	candidates.addAll(comments.getResults());
						
						return candidates;
					}
					
				});
				futures.add(future);
			}

			// Tags
			if (contents.contains(RRMProjectTemplates.hasTags)) {
				Future<List<Result>> future = executor.submit(new Callable<List<Result>>() {
					@Override
					public List<Result> call() throws Exception {
						log.debug("Collecting tags"); //$NON-NLS-1$
						// Only tags with public navigation scope are gathered.
						QueryResults projectSpecificTypes = QueryServiceUtil.query(
								"dc:isPartOf=<" + Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.Tags.getFrontingName() + ">" +
										" and " + 
				        				"jazz:resourceContext=<" + projectUrl + ">" +
				        				" and " +
				        				"nav:scope=\"public\"",
		    				new String[] {"dc:format"}, null, rp, qp, null, true);
						
						return projectSpecificTypes.getResults();
					}
				});
				futures.add(future);
			}
			
			// Types
			if (contents.contains(RRMProjectTemplates.hasRequirementTypes)) {
				Future<List<Result>> future = executor.submit(new Callable<List<Result>>() {
					@Override
					public List<Result> call() throws Exception {
						log.debug("Collecting types"); //$NON-NLS-1$
						String typeStorageAreaUrl = Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.Types.getFrontingName();
						
						// SPARQL over the types area selects object types, attribute types and
						// attribute definitions whose range is an attribute type, all in this
						// project.
						String queryString = makeTypesQuery(typeStorageAreaUrl, projectUrl);
						QueryResults projectSpecificTypes = QueryServiceUtil.querySparql(queryString, rp, qp, null, true, false);
						
						return projectSpecificTypes.getResults();
					}
				});
				futures.add(future);
			}
			
			// Artifacts and Modules
			if (contents.contains(RRMProjectTemplates.hasRequirements)) {				
				requirementsFuture = executor.submit(new Callable<List<Result>>() {
					@Override
					public List<Result> call() throws Exception {
						log.debug("Collecting requirements"); //$NON-NLS-1$
						String artifactFormatUrl = null;
						try {
							// URL of the well-known ArtifactFormat attribute definition; a failure
							// is logged and ends this job with a RuntimeException.
							artifactFormatUrl = projectTypesystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ArtifactFormat).getUrl();
						} catch (Exception e) {
							log.error(e);
							throw new RuntimeException(e);
						}
						List<String> artifactFormatValues = getWellKnownFormats(projectTypesystem);

						// Artifacts in this project whose format is one of the well-known formats,
						// together with module bindings.
						String queryString = makeResourcesQuery(artifactFormatUrl, 
								artifactFormatValues.toArray(new String[] {}), projectUrl);
						QueryResults requirements = QueryServiceUtil.querySparql(queryString, rp, qp, null, true, false);
						
						return requirements.getResults();
					}
				});
				futures.add(requirementsFuture);
				
				// Collects wrapper and wrapped resource pairs for this project; the wrapped
				// resources' URIs come back in the "resource" binding, so the processing loop adds
				// them to the template as well.
				Future<List<Result>> wrapperFuture = executor.submit(new Callable<List<Result>>() {
					@Override
					public List<Result> call() throws Exception {
						
						// Own query parameters, so this raw query is not sent with the shared
						// ones.
						QueryParams qp = new QueryParams();
						qp.setConfigurationUri(configurationUri);
						qp.setProjectContext(projectUrl);
						StringBuilder builder = new StringBuilder();
						builder.append("PREFIX dc: <http://purl.org/dc/terms/> \n");
						builder.append("PREFIX jfs: <http://galbenia.net/xmlns/foundation/1.0/> \n");
						builder.append("PREFIX oslc_config: <http://open-services.net/ns/config#> \n");
						builder.append("PREFIX rm: <" + XmlNamespaces.RRS30.getURL() + "> \n");
						builder.append("SELECT ?wrapper ?resource \n");
						builder.append("WHERE { \n");
						builder.append("	?wrapper rm:wrappedResourceURI ?resource .\n");
						builder.append("	?wrapper jfs:resourceContext <" + projectUrl + "> .\n");
						builder.append("} \n");
								
						qp.setQuery(builder.toString());
						QueryResults queryResults = (QueryResults) IQueryService.QUERY.execute(qp).getAdapter(QueryResults.class);
						List<Result> results = queryResults.getResults();
				
						// A new map replaces the field before it is filled; createManifest reads
						// it only after every future has completed.
						wrappedResourceToWrapperMapping = new ConcurrentHashMap<String, String>(results.size());
						
						for (Result currentResult : results) {
							// Key is the wrapped resource URI and value is its wrapper URI, as
							// createManifest looks them up.
							wrappedResourceToWrapperMapping.put(currentResult.getBindingByName("resource").getUri(), 
									currentResult.getBindingByName("wrapper").getUri());
						}
						
						return results;
					}
				});
				futures.add(wrapperFuture);
				
				Future<List<Result>> bookmarkFuture = executor.submit(new Callable<List<Result>>() {
					@Override
					public List<Result> call() throws Exception {
						log.debug("Collecting bookmarks"); //$NON-NLS-1$
						// Bookmarks are gathered only together with requirements and are archived
						// as tag associations.
						QueryResults bookmarks = QueryServiceUtil.query(
								  "dc:isPartOf=<" + Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.Bookmarks.getFrontingName() + ">" +
        							" and " +
										"jazz:resourceContext=<" + projectUrl + ">", 
		    					null, null, rp, qp, null, true);
						
						return bookmarks.getResults();
					}
				});					
				futures.add(bookmarkFuture);
			}

			// Views and Queries
			if (contents.contains(RRMProjectTemplates.hasViews)) {
				Future<List<Result>> future = executor.submit(new Callable<List<Result>>() {
					@Override
					public List<Result> call() throws Exception {
						List<Result> candidates = new ArrayList<Result>();

						// Views
						log.debug("Collecting views"); //$NON-NLS-1$
						// Views of three navigation scopes are gathered by three queries: public,
						// module public and collection public.
						QueryResults views = QueryServiceUtil.query(
								"rdf:type=<" + XmlNamespaces.RRS30.getURL() + "View>" +
									" and " + 
									"jazz:resourceContext=<" + projectUrl + ">" +
									" and " +
									"nav:scope=\"public\"", null, null, rp, qp, null, true);
						candidates.addAll(views.getResults());
						
						views = QueryServiceUtil.query(
								"rdf:type=<" + XmlNamespaces.RRS30.getURL() + "View>" +
									" and " + 
									"jazz:resourceContext=<" + projectUrl + ">" +
									" and " +
									"nav:scope=\"modulePublic\"", null, null, rp, qp, null, true);
						candidates.addAll(views.getResults());
						
						views = QueryServiceUtil.query(
								"rdf:type=<" + XmlNamespaces.RRS30.getURL() + "View>" +
									" and " + 
									"jazz:resourceContext=<" + projectUrl + ">" +
									" and " +
									"nav:scope=\"collectionPublic\"", null, null, rp, qp, null, true);
						candidates.addAll(views.getResults());
						
						return candidates;
					}
				});
				futures.add(future);
			}			

			// Templates
			if (contents.contains(RRMProjectTemplates.hasTemplates)) {
				Future<List<Result>> future = executor.submit(new Callable<List<Result>>() {
					@Override
					public List<Result> call() throws Exception {
						log.debug("Collecting artifact templates"); //$NON-NLS-1$
						String componentUri = template.getComponentUri();
						
						// Templates are queried for the template's component; the false argument
						// excludes module-format templates.
						String queryString = makeTemplatesQuery(false, projectUrl, componentUri);
						// A copy of the shared query parameters, so removing the VVC configuration
						// here leaves the other jobs' parameters unchanged.
						QueryParams novvc = new QueryParams(qp);
						novvc.removeVvcConfiguration();	// Templates are queried without the VVC configuration
						
						return QueryServiceUtil.querySparql(queryString, rp, novvc, null, true, false).getResults();
					}
				});
				futures.add(future);
			}

			// and also Module Templates
			if (contents.contains(RRMProjectTemplates.hasModuleTemplates)) { 
				// Held in its own variable because the processing loop filters these results
				// against the gathered module URLs.
				moduleTemplatesFuture = executor.submit(new Callable<List<Result>>() {
					@Override
					public List<Result> call() throws Exception {
						log.debug("Collecting module templates"); //$NON-NLS-1$
						String componentUri = template.getComponentUri();
						
						String queryString = makeTemplatesQuery(true, projectUrl, componentUri);
						QueryParams novvc = new QueryParams(qp);
						novvc.removeVvcConfiguration();	// Templates are queried without the VVC configuration
						
						return QueryServiceUtil.querySparql(queryString, rp, novvc, null, true, false).getResults();
					}
				});
				futures.add(moduleTemplatesFuture);
			}

			// Link Types and links
			if (contents.contains(RRMProjectTemplates.hasLinkTypes)) {				
				Future<List<Result>> future = executor.submit(new Callable<List<Result>>() {
					@Override
					public List<Result> call() throws Exception {
						log.debug("Collecting link types"); //$NON-NLS-1$

						// Link types are resources in the types area of this project with rdf:type
						// LinkType.
						QueryResults projectSpecificTypes = QueryServiceUtil.query(
								"dc:isPartOf=<" + Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.Types.getFrontingName() + ">" +
										" and " + 
				        				"jazz:resourceContext=<" + projectUrl + ">" +
										" and "+
										" rdf:type = <"+ RRMType.RmType.LinkType.getResource() +">",
		    				new String[] {"dc:format"}, null, rp, qp, null, true);
						
						return projectSpecificTypes.getResults();
					}
				});
				futures.add(future);
			}
			if (contents.contains(RRMProjectTemplates.hasLinks)) {				
				Future<List<Result>> future = executor.submit(new Callable<List<Result>>() {
					@Override
					public List<Result> call() throws Exception {
						List<Result> candidates = new ArrayList<Result>();

						log.debug("Collecting links"); //$NON-NLS-1$
						
						String linkStorageAreaUrl = Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.Links.getFrontingName();
						// Links are found through the version graphs of this project, and each
						// result is then filtered before it is kept.
						String queryString = makeLinksQuery(linkStorageAreaUrl, projectUrl);
						
						QueryResults templatableLinks = QueryServiceUtil.querySparql(queryString, rp, qp, null, true, false);
						
                        // A result is dropped when it has neither object nor object type, when its
                        // link type literal equals "CALM" ignoring case, or when it has no object
                        // type and its object is a URL on this server without "/resources/" in it;
                        // every other result is kept.
                        for (Result result : templatableLinks.getResults()) {
                            com.ibm.rdm.fronting.server.common.query.Binding bindObject = result.getBindingByName("object");
                            com.ibm.rdm.fronting.server.common.query.Binding bindobjectType = result.getBindingByName("objectType");
                            com.ibm.rdm.fronting.server.common.query.Binding bindLinkType = result.getBindingByName("linkType");
                            if (bindobjectType == null && bindObject == null) {
                            	 // Skip links without an object
                            	continue;
                            } else if (bindLinkType != null && bindLinkType.getLiteral().getContent().equalsIgnoreCase("CALM")) {
                            	// Skip links of the CALM link type
                            	continue;
                            } else {
                            	// A link whose object has no objectType but an object URL on this server
                            	// is skipped, unless the object is a resource.
                            		
	                			if (bindobjectType == null && bindObject != null) {
	                				String uri = bindObject.getUri();
	                			
		                			if (uri != null && uri.startsWith(Config.getInstance().getRDMFrontSideURL())){
		                				if (!uri.contains("/resources/")) {
		                					// Links to resources (e.g. module requirements) are kept
			                				continue;
		                				}
		                			}
			                	}
                            }
                       	 	candidates.add(result);
                        }

						return candidates;
					}
				});
				futures.add(future);
			}

			if (contents.contains(RRMProjectTemplates.hasLinkPreferences)) {
				Future<List<Result>> future = executor.submit(new Callable<List<Result>>() {
					@Override
					public List<Result> call() throws Exception {
						List<Result> candidates = new ArrayList<Result>();

						log.debug("Collecting link preferences"); //$NON-NLS-1$
						
						// Link preference resources whose version has this project as resource
						// context.
						StringBuilder stringBuilder = new StringBuilder();
						stringBuilder.append("PREFIX dc: <http://purl.org/dc/terms/>\n");
						stringBuilder.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n");
						stringBuilder.append("PREFIX jazz: <http://galbenia.net/xmlns/foundation/1.0/>\n");
						stringBuilder.append("PREFIX rmTypes: <http://www.ibm.com/xmlns/rdm/types/>\n");
						stringBuilder.append("SELECT ?resource\n");
						stringBuilder.append("WHERE {\n");
						stringBuilder.append("  GRAPH ?g {\n");
						stringBuilder.append("    ?resource rdf:type <http://www.ibm.com/xmlns/rdm/rdf/LinkPreferences> .\n");
						stringBuilder.append("    ?version jazz:resourceLocation ?g .\n");
						stringBuilder.append("    ?version jazz:resourceContext <"+projectUrl+"> .\n");
						stringBuilder.append("  }\n");
						stringBuilder.append("}\n");
						String queryString = stringBuilder.toString();
						
						QueryResults results = QueryServiceUtil.querySparql(queryString, rp, qp, null, true, false);

                        candidates.addAll(results.getResults());
						return candidates;
					}
				});
				futures.add(future);
			}

			// Link constraints
			if (contents.contains(RRMProjectTemplates.hasLinkTypes) && contents.contains(RRMProjectTemplates.hasRequirementTypes)) {
				// Link constraints are gathered only when both link types and requirement types
				// are in the template, as addFoldersToManifest also requires.
				Future<List<Result>> future = executor.submit(new Callable<List<Result>>() {
					@Override
					public List<Result> call() throws Exception {
						List<Result> candidates = new ArrayList<Result>();

						log.debug("Collecting link preferences"); //$NON-NLS-1$
						
						StringBuilder stringBuilder = new StringBuilder();
						stringBuilder.append("PREFIX dc: <http://purl.org/dc/terms/>\n");
						stringBuilder.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n");
						stringBuilder.append("PREFIX jazz: <http://galbenia.net/xmlns/foundation/1.0/>\n");
						stringBuilder.append("PREFIX rmTypes: <http://www.ibm.com/xmlns/rdm/types/>\n");
						stringBuilder.append("SELECT ?resource\n");
						stringBuilder.append("WHERE {\n");
						stringBuilder.append("  GRAPH ?g {\n");
						stringBuilder.append("    ?resource rdf:type <http://www.ibm.com/xmlns/rdm/rdf/LinkConstraints> .\n");
						stringBuilder.append("    ?version jazz:resourceLocation ?g .\n");
						stringBuilder.append("    ?version jazz:resourceContext <"+projectUrl+"> .\n");
						stringBuilder.append("  }\n");
						stringBuilder.append("}\n");
						String queryString = stringBuilder.toString();
						
						QueryResults results = QueryServiceUtil.querySparql(queryString, rp, qp, null, true, false);

                        candidates.addAll(results.getResults());
						return candidates;
					}
				});
				futures.add(future);
			}
		
			// Process all futures.  get() blocks until a future returns.
			// The module templates future is added after the requirements future, so the
			// requirement URLs are already collected when it is processed.
			for (Future<List<Result>> future : futures) {
			
				// get() blocks until the job finishes; a job failure arrives here as an
				// ExecutionException and is wrapped by the catch below.
				List<Result> candidates = future.get();	
				// For module templates we filter out templates that are not related to included modules,
				// but only if the artifacts were added.  If none are added, the results are cleared.
				if (future == moduleTemplatesFuture) {
					// Example: a module template whose dc:source is module M is kept only when M
					// is already in resourceUrls from the requirements results, which the list
					// processed earlier; without requirements, every module template result is
					// dropped.
					if (requirementsFuture != null) {
						List<Result> removes = new ArrayList<Result>();
						for (Result resources : candidates) {
							String moduleSourceUri = resources.getBindingByName("source").getUri();
							if (!resourceUrls.contains(moduleSourceUri)) {
								removes.add(resources);
							}
						}					
						candidates.removeAll(removes);
					} else {
						// Just clear these module template results
						candidates.clear();
					}
				} 

				for (Result resources : candidates) {
				
					// Every query result must carry a "resource" binding; a set keeps each URL
					// once.
					String uri = resources.getBindingByName("resource").getUri();
					resourceUrls.add(uri);

					// Modules are not allowed in a template that includes requirements but no folders.
					if (!contents.contains(RRMProjectTemplates.hasFolders) && contents.contains(RRMProjectTemplates.hasRequirements)) {
						// Only results with a "format" binding are checked, which the requirements
						// and template queries supply; a format ending in "#Module" triggers the
						// rejection.
						com.ibm.rdm.fronting.server.common.query.Binding binding = resources.getBindingByName("format");
						if (binding != null) {
							String format = binding.getUri();
							if (format != null && format.endsWith("#Module")) {
								LogFactory.getLog(this.getClass()).error(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Module_without_folders); //$NON-NLS-1$
								RRSException ex = new RRSException(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Module_without_folders); //$NON-NLS-1$
								// This RRSException is caught by the catch below and reaches the
								// caller wrapped in a RuntimeException.
								throw ex;
							}
						}
					}		
				}
			}
			
			return resourceUrls;

		} catch (Exception e) {
			log.error(e);
			throw new RuntimeException(e);
		}	   
	}

	/**
	 * Builds a SPARQL query for templates in the templates area, returning resource, format and
	 * source. When the component is the original component of the context, templates of that
	 * component in the context match, and so do templates of the context without any component;
	 * otherwise only the component and context that are not empty are required. For example, with
	 * component C equal to the context's original component, a context template without a
	 * component matches, while with a different component D only templates of D match.
	 */
	private String makeTemplatesQuery(boolean isModuleTemplate, String resourceContext, String componentUri) {

		String templateStorageUrl = Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.Templates.getFrontingName();
		
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("PREFIX dc: <http://purl.org/dc/terms/>\n");
		stringBuilder.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n");
		stringBuilder.append("PREFIX jfs: <http://galbenia.net/xmlns/foundation/1.0/>\n");
		stringBuilder.append("PREFIX rmTypes: <http://www.ibm.com/xmlns/rdm/types/>\n");
		stringBuilder.append("PREFIX os: <http://open-services.net/ns/config#>\n");
		stringBuilder.append("SELECT ?resource ?format ?source\n");
		stringBuilder.append("WHERE {\n");
		stringBuilder.append("GRAPH ?g {\n");
		stringBuilder.append("    ?resource dc:isPartOf <"+templateStorageUrl+"> .\n");
		// For the original component of the context, also match templates of the context without any component
		String componentSubjNPredicate = "?resource os:component";
		String contextSubjNPredicate = "?resource jfs:resourceContext";
		// Original component of the project context, compared with the requested component to
		// choose between the two patterns.
		String originalComponentUri = OriginalComponentCache.getOriginalComponent(resourceContext);
		if (!Strings.isNullOrEmpty(resourceContext) && !Strings.isNullOrEmpty(componentUri)
				&& componentUri.equals(originalComponentUri)) {
			String contextTriple = contextSubjNPredicate + " <" + resourceContext + "> .";
			// Two UNION branches: the component and context pair, or the context with no component
			// triple at all.
			stringBuilder.append("\t{\t" + componentSubjNPredicate + " <" + componentUri + "> .\n")
					.append("\t\t" + contextTriple + "\n").append("\t}\n").append("\tUNION\n")
					.append("\t{\t" + contextTriple + "\n")
					.append("\t\tFILTER NOT EXISTS { " + componentSubjNPredicate + " ?componentMiss . }\n").append("\t}\n");
		} else {
			if (!Strings.isNullOrEmpty(componentUri)) {
				stringBuilder.append("\t" + componentSubjNPredicate + " <" + componentUri + "> .\n");
			}
			if (!Strings.isNullOrEmpty(resourceContext)) {
				stringBuilder.append("\t" + contextSubjNPredicate + " <" + resourceContext + "> .\n");
			}
		}
		// Both ArtifactFormat and dc:source must be present, so templates without a source are
		// never returned.
		stringBuilder.append("    ?resource rmTypes:ArtifactFormat ?format .\n");
		stringBuilder.append("    ?resource dc:source ?source . \n");
		// Module templates and other templates are split by whether the format string contains the
		// Module format name.
		if (isModuleTemplate) {
			stringBuilder.append("    FILTER (REGEX(str(?format), \"" + ArtifactFormats.Module.getName() + "\"))\n");
		} else {
			stringBuilder.append("    FILTER (!REGEX(str(?format), \"" + ArtifactFormats.Module.getName() + "\"))\n");
		}
		stringBuilder.append("}\n");
		stringBuilder.append("}\n");
		return stringBuilder.toString();
	}
	
	/**
	 * Builds a SPARQL query with two branches: artifacts in the context whose format is one of the
	 * given formats, whose rm:ofType is an ObjectType and which are of rdf:type Artifact; and
	 * module bindings, meaning artifacts in the context with both rm:boundArtifact and rm:module.
	 * The second branch leaves ?format unbound.
	 */
	private String makeResourcesQuery(String artifactFormatsUrl, String[] formats, String resourceContext) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n");
		stringBuilder.append("PREFIX jazz: <http://galbenia.net/xmlns/foundation/1.0/>\n");
		stringBuilder.append("PREFIX rm: <http://www.ibm.com/xmlns/rdm/rdf/>\n");
		stringBuilder.append("PREFIX rmTypes: <http://www.ibm.com/xmlns/rdm/types/>\n");
		stringBuilder.append("PREFIX dc: <http://purl.org/dc/terms/>\n");
		stringBuilder.append("SELECT ?resource ?format\n");
		stringBuilder.append("WHERE {\n");
		stringBuilder.append("{\n");
		
		// Each format becomes one group, and groups after the first are joined with UNION; for
		// example two formats F1 and F2 give "{ format F1 } UNION { format F2 }" followed by the
		// shared patterns.
		for (int i=0;i<formats.length;i++) {
			if (i > 0) {
				stringBuilder.append("    UNION \n");
			}
			stringBuilder.append("    { \n");
			stringBuilder.append("       ?resource rmTypes:ArtifactFormat <");
			stringBuilder.append(formats[i]);
			stringBuilder.append("> \n");
			stringBuilder.append("    } \n");
		}
		stringBuilder.append("    ?resource jazz:resourceContext <");
		stringBuilder.append(resourceContext);
		stringBuilder.append("> .\n");
		stringBuilder.append("    {\n");
		stringBuilder.append("       ?resource rm:ofType ?o .\n");
		stringBuilder.append("       ?o rdf:type <http://www.ibm.com/xmlns/rdm/rdf/ObjectType> .\n");
		stringBuilder.append("    }\n");
		stringBuilder.append("    ?resource rdf:type <http://www.ibm.com/xmlns/rdm/rdf/Artifact> .\n");
		stringBuilder.append("    OPTIONAL { ?resource rmTypes:ArtifactFormat ?format . }\n");
		stringBuilder.append("}\n");
		stringBuilder.append("  UNION {\n");
		stringBuilder.append("    ?resource jazz:resourceContext <");
		stringBuilder.append(resourceContext);
		stringBuilder.append("> .\n");
		stringBuilder.append("    ?resource rm:boundArtifact ?boundArtifact .\n");
		stringBuilder.append("    ?resource rm:module ?module .\n");
		stringBuilder.append("    ?resource rdf:type <http://www.ibm.com/xmlns/rdm/rdf/Artifact> .\n");
		stringBuilder.append("  }\n");
		stringBuilder.append("}\n");
		
		return stringBuilder.toString();
	}
	
	/**
	 * Builds a SPARQL query over the types area of the context that returns object types and
	 * attribute types, plus attribute definitions whose rm:range is an AttributeType.
	 */
	private String makeTypesQuery(String typeStorageUrl, String resourceContext) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n");
		stringBuilder.append("PREFIX jazz: <http://galbenia.net/xmlns/foundation/1.0/>\n");
		stringBuilder.append("PREFIX rm: <http://www.ibm.com/xmlns/rdm/rdf/>\n");
		stringBuilder.append("PREFIX dc: <http://purl.org/dc/terms/>\n");
		stringBuilder.append("SELECT ?resource\n");
		stringBuilder.append("WHERE\n");
		stringBuilder.append("{   \n");
		stringBuilder.append("  {\n");
		stringBuilder.append("       ?resource dc:isPartOf <");
		stringBuilder.append(typeStorageUrl);
		stringBuilder.append("> .\n");
		stringBuilder.append("       ?resource jazz:resourceContext <");
		stringBuilder.append(resourceContext);
		stringBuilder.append("> .\n");
		stringBuilder.append("       ?resource rdf:type ?type .\n");
		stringBuilder.append("       FILTER ( ?type != <http://www.ibm.com/xmlns/rdm/rdf/LinkType> && (?type = <http://www.ibm.com/xmlns/rdm/rdf/ObjectType>\n");
		stringBuilder.append("          || ?type = <http://www.ibm.com/xmlns/rdm/rdf/AttributeType> ))\n");
		stringBuilder.append("    } UNION {\n");
		stringBuilder.append("       ?resource dc:isPartOf <");
		stringBuilder.append(typeStorageUrl);
		stringBuilder.append("> .\n");
		stringBuilder.append("       ?resource jazz:resourceContext <");
		stringBuilder.append(resourceContext);
		stringBuilder.append("> .\n");
		stringBuilder.append("       ?resource rdf:type ?type .\n");
		stringBuilder.append("       ?resource rm:range ?a .\n");
		stringBuilder.append("       {\n");
		stringBuilder.append("         ?a        rdf:type <http://www.ibm.com/xmlns/rdm/rdf/AttributeType> . \n");
		stringBuilder.append("       }\n");
		stringBuilder.append("       FILTER ( ?type != <http://www.ibm.com/xmlns/rdm/rdf/LinkType> && ?type = <http://www.ibm.com/xmlns/rdm/rdf/AttributeDefinition>)\n");
		stringBuilder.append("    }\n");
		stringBuilder.append("}\n");
		
		return stringBuilder.toString();
	}
	
	/**
	 * Builds a SPARQL query for links held in version graphs whose version has this context. The
	 * first branch needs rdf:object and a predicate with a type, and fetches the subject type, the
	 * object type and the predicate's dc:type as linkType when present. The second branch matches
	 * links whose subject has a type and whose predicate is owl:sameAs the External type, and
	 * binds no object.
	 */
	private String makeLinksQuery(String linkStorageUrl, String resourceContext) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n");
		stringBuilder.append("PREFIX jazz: <http://galbenia.net/xmlns/foundation/1.0/>\n");
		stringBuilder.append("PREFIX rm: <http://www.ibm.com/xmlns/rdm/rdf/>\n");
		stringBuilder.append("PREFIX dc: <http://purl.org/dc/terms/>\n");
		stringBuilder.append("PREFIX owl: <http://www.w3.org/2002/07/owl#>\n");

		stringBuilder.append("SELECT ?resource ?object ?objectType ?linkType \n");
		stringBuilder.append("WHERE {\n");
		stringBuilder.append(" {\n");
        // Links are found through the graph they are stored in and the version resource that
        // points to that graph.
        stringBuilder.append("      GRAPH ?g {");
        stringBuilder.append("      ?resource rdf:type rm:Link .");
        stringBuilder.append("      ?resource rdf:subject ?subject .");
        stringBuilder.append("      }");
        stringBuilder.append("      ?v jazz:resourceLocation ?g .");
        stringBuilder.append("      ?v jazz:resourceContext <");
		stringBuilder.append(resourceContext);
		stringBuilder.append("> .\n");
		stringBuilder.append("	    OPTIONAL { ?subject  rdf:type ?subjectType } .\n");
		stringBuilder.append("	    ?resource rdf:object ?object .\n");
		stringBuilder.append("	    OPTIONAL {\n");
		stringBuilder.append("	      { \n");
		stringBuilder.append("	         ?object rdf:type ?objectType . \n");			
		stringBuilder.append("	      } \n");
		stringBuilder.append("	    } .\n");		
		stringBuilder.append("	    {\n");
		stringBuilder.append("	       ?resource rdf:predicate ?predicate .\n");
		stringBuilder.append("	       ?predicate  rdf:type ?predicateType .\n");
		stringBuilder.append("	       OPTIONAL { ?predicate dc:type ?linkType } .\n");
		stringBuilder.append("	    }\n");
		stringBuilder.append("} UNION { \n");
        stringBuilder.append("      GRAPH ?g {");
        stringBuilder.append("      ?resource rdf:type rm:Link .");
        stringBuilder.append("      ?resource rdf:subject ?subject .");
        stringBuilder.append("      }");
        stringBuilder.append("      ?v jazz:resourceLocation ?g .");
        stringBuilder.append("      ?v jazz:resourceContext <");
		stringBuilder.append(resourceContext);
		stringBuilder.append("> .\n");
		stringBuilder.append("	    ?subject  rdf:type ?subjectType .\n");
		stringBuilder.append("	    ?resource rdf:predicate ?predicate .\n");
		stringBuilder.append("	    ?predicate owl:sameAs <http://www.ibm.com/xmlns/rdm/types/External> .\n");
		stringBuilder.append(" }\n");
		stringBuilder.append("}\n");
		
		return stringBuilder.toString();
	}
	
	/**
	 * Returns the project-scoped value of every ArtifactFormats constant, in enum order; any
	 * lookup failure is logged and rethrown as a RuntimeException.
	 */
	private List<String> getWellKnownFormats(IProjectTypeSystem projectTypesystem) throws IOException {
		List<String> formats = new ArrayList<String>();
		
		for (ArtifactFormats format : ArtifactFormats.values()) {
			
			try {
				String projectScopedArticatFormatsValue = projectTypesystem.getWellKnownArtifactFormat(format);
				formats.add(projectScopedArticatFormatsValue);
			} catch (Exception e) {
				log.error(e);
				throw new RuntimeException(e);
			}
			
		}
		return formats;
	}

	/**
	 * Picks the archive type for a URL. A boundArtifact entry makes it a binding. Otherwise the
	 * storage area name comes from the isPartOf entry's last segment or, without one, from the
	 * URL's second to last segment, and it is matched against each service's fronting name. The
	 * rdf:type, the type system and the artifact format refine that match. null means the resource
	 * is not archived.
	 */
	private ArchiveResourceType determineResourceType(String resourceUrl, List<String> artifactFormatValues, String projectUrl, String componentUri, Map<String, DescribeResult> describeMap, IProjectTypeSystem projectTypesystem) {
			
		// The resource type is resolved from the storage area segment of the resource URL,
		// using the describe result where one is available.
		
		DescribeResult describeResult = describeMap.get(resourceUrl);
		
		DescribeEntry namespaceEntry = null;
		String type = null;
		if (describeResult != null) {
			namespaceEntry = describeResult.getFirstDescribeEntry("isPartOf");
			DescribeEntry boundArtifact = describeResult.getFirstDescribeEntry("boundArtifact");
			if (boundArtifact != null) {
				// Resources with a boundArtifact describe entry are module bindings
				return ArchiveResourceType.BINDING;
			}
			
			// Only a type entry in the RDF namespace counts; type stays null when there is none.
			DescribeEntry typeEntry = describeResult.getFirstDescribeEntryNS("type", RDF.getURI());
			if (typeEntry != null) {
				type = typeEntry.getValue();
			}
		}
		ArchiveResourceType resourceType = null;
		
		String namespaceSegment = null;
		// For example an isPartOf value ending in "/views" gives the name "views".
		if (namespaceEntry != null) {
			String namespaceUrl = namespaceEntry.getValue();
			namespaceSegment = namespaceUrl.substring(namespaceUrl.lastIndexOf("/")+1);
		} else {
			// For example a URL ending in "/resources/abc" gives "resources"; a URL ending in "/"
			// or with a single slash gives no name and so a null type.
			int lastIndexOf = resourceUrl.lastIndexOf("/");
			if (lastIndexOf != -1 && lastIndexOf < resourceUrl.length() - 1) {
				int segmentIndex = resourceUrl.lastIndexOf("/", lastIndexOf - 1);
				if (segmentIndex != -1) {
					namespaceSegment = resourceUrl.substring(segmentIndex + 1, lastIndexOf);
				}
			}
		}
		if (namespaceSegment != null) {
			// The types area needs a describe result, since both the sameAs entry and the type
			// come from it.
			if (RRCConstants.Service.Types.getFrontingName().equals(namespaceSegment)) {
				DescribeEntry sameAsEntry = describeResult.getFirstDescribeEntry("sameAs");
				if (RRMType.RmType.AttributeType.getResource().getURI().equals(type)) {
					// An attribute type with a sameAs entry is archived as well-known.
					resourceType = sameAsEntry == null ? ArchiveResourceType.ATTRIBUTE_TYPE : ArchiveResourceType.ATTRIBUTE_TYPE_WELL_KNOWN;
				} else if (RRMType.RmType.AttributeDefinition.getResource().getURI().equals(type)) {
					// Attribute definitions and link types known to the type system as well-known,
					// or as OSLC link types for links, get the well-known variants.
					if (projectTypesystem.getWellKnownAttributeDefinition(resourceUrl) != null) {
						resourceType = ArchiveResourceType.ATTRIBUTE_DEFINITION_WELL_KNOWN;
					} else {
						resourceType = ArchiveResourceType.ATTRIBUTE_DEFINITION;
					}
				} else if (RRMType.RmType.ObjectType.getResource().getURI().equals(type)) {
	                resourceType = ArchiveResourceType.REQUIREMENT_TYPE;
				} else if (RRMType.RmType.LinkType.getResource().getURI().equals(type)) {
					if (projectTypesystem.getWellKnownLinkType(resourceUrl) != null ||
							projectTypesystem.getOSLCLinkType(resourceUrl) != null) {
						resourceType = ArchiveResourceType.LINK_TYPE_WELL_KNOWN;
					} else {
						resourceType = ArchiveResourceType.LINK_TYPE;
					}
				}
			} else if (RRCConstants.Service.Bookmarks.getFrontingName().equals(namespaceSegment)) {
				resourceType = ArchiveResourceType.TAG_ASSOCIATIONS;
		    } else if (RRCConstants.Service.Views.getFrontingName().equals(namespaceSegment)) {
				resourceType = ArchiveResourceType.VIEW;
			} else if (RRCConstants.Service.Templates.getFrontingName().equals(namespaceSegment)) {
				resourceType = ArchiveResourceType.TEMPLATE;
			} else if (RRCConstants.Service.Folders.getFrontingName().equals(namespaceSegment)) { 
				// The project's root folder is archived as ROOT_FOLDER; every other folder is
				// FOLDER.
				if (isRootFolder(resourceUrl, projectUrl)) {
					resourceType = ArchiveResourceType.ROOT_FOLDER;
				} else {
					resourceType = ArchiveResourceType.FOLDER;
				}
				
			} else if (RRCConstants.Service.Tags.getFrontingName().equals(namespaceSegment)) {
				resourceType = ArchiveResourceType.TAG;
				
			} else if (RRCConstants.Service.Comments.getFrontingName().equals(namespaceSegment)) {
				resourceType = ArchiveResourceType.COMMENT;
				
			} else if (RRCConstants.Service.Resources.getFrontingName().equals(namespaceSegment)) {
				
				// Skip composite artifacts
				if (type != null && type.equals(RRMModules.compositeArtifactType.getURI())) {
					// Composite artifacts get null, so createManifest adds no entry for them.
					return null;
				}
				// Without a describe result in debug mode, treat the resource as a requirement
				if (describeResult == null && Config.getInstance().getRDMDebugEnabled()) {
					resourceType = ArchiveResourceType.REQUIREMENT;
				} else {
					// Determine the type from the artifact format
					DescribeEntry[] entries = describeResult.getDescribeEntries("ArtifactFormat");
					// Only the first ArtifactFormat entry counts, and it must be one of the
					// project's well-known values; a value ending in the Module format name gives
					// MODULE, any other known value REQUIREMENT, and an unknown value leaves the
					// type null.
					if (entries != null && entries.length > 0) {
						try {
							String value = entries[0].getValue();
							if (artifactFormatValues.contains(value)) { 
								boolean module = value.endsWith(ArtifactFormats.Module.getName());
								resourceType = module ? ArchiveResourceType.MODULE : ArchiveResourceType.REQUIREMENT;
							}
						} catch (Exception e) {
							log.error(e);
							throw new RuntimeException(e);
						}	
					}
				}
		    } else if (RRCConstants.Service.Links.getFrontingName().equals(namespaceSegment)) {
		    	resourceType = ArchiveResourceType.LINK;
		    } else if (RRCConstants.Service.WrappedResources.getFrontingName().equals(namespaceSegment)) {
		    	resourceType = ArchiveResourceType.WRAPPED_RESOURCE;
		    } else if (RRCConstants.Service.LinkPreferences.getFrontingName().equals(namespaceSegment)) {
		    	resourceType = ArchiveResourceType.LINK_PREFERENCES;
		    } else if (RRCConstants.Service.LinkConstraints.getFrontingName().equals(namespaceSegment)) {
		    	resourceType = ArchiveResourceType.LINK_CONSTRAINTS;
		    }
		}
		// null when no storage area name matched or the matched branch chose no type.
		return resourceType;
	}

	/**
	 * True when the URL equals the project's root folder URI, which is fetched on the first call
	 * and reused after it, whatever projectUrl later calls pass.
	 */
	private boolean isRootFolder(String resourceUrl, String projectUrl) {
		// The root folder is looked up once and cached
		componentRootFolder = componentRootFolder == null ? Activator.getInstance().getService(IFolderHelper.class).getRootFolder(projectUrl, configurationUri).getUri() : componentRootFolder;
		// A null URL is never the root folder.
		if (resourceUrl != null && resourceUrl.equals(componentRootFolder)) {
			return true;
		}
		return false;
	}

	/**
	 * Adds one placeholder entry per selected directory, holding only a Manifest-Index, so the
	 * archive lists each selected kind even when no resource of that kind is found. Requirement
	 * types bring the attribute type, attribute definition, requirement type and workflow
	 * directories, and link constraints need both link types and requirement types.
	 */
	private void addFoldersToManifest(Manifest manifest, ProjectTemplate template) {
		List<Property> contents = template.getContents();
		if (contents.contains(RRMProjectTemplates.hasFolders)) {
			addManifestEntry(manifest, ArchiveResourceType.FOLDER.toString(), null, null, null);
		}
		if (contents.contains(RRMProjectTemplates.hasRequirementTypes)) {
			addManifestEntry(manifest, ArchiveResourceType.ATTRIBUTE_TYPE.toString(), null, null, null);
			addManifestEntry(manifest, ArchiveResourceType.ATTRIBUTE_DEFINITION.toString(), null, null, null);
			addManifestEntry(manifest, ArchiveResourceType.REQUIREMENT_TYPE.toString(), null, null, null);
			addManifestEntry(manifest, ArchiveResourceType.WORKFLOW_DEFINITION.toString(), null, null, null);
		}
		if (contents.contains(RRMProjectTemplates.hasRequirements)) {
			addManifestEntry(manifest, ArchiveResourceType.REQUIREMENT.toString(), null, null, null);
		}
		if (contents.contains(RRMProjectTemplates.hasTags)) {
			addManifestEntry(manifest, ArchiveResourceType.TAG.toString(), null, null, null);
		}
		// Module templates share the TEMPLATE directory with ordinary templates.
		if (contents.contains(RRMProjectTemplates.hasTemplates) || contents.contains(RRMProjectTemplates.hasModuleTemplates)) {
			addManifestEntry(manifest, ArchiveResourceType.TEMPLATE.toString(), null, null, null);
		}

		if (contents.contains(RRMProjectTemplates.hasLinks)) {
			addManifestEntry(manifest, ArchiveResourceType.LINK.toString(), null, null, null);
		}
		if (contents.contains(RRMProjectTemplates.hasLinkTypes)) {
			addManifestEntry(manifest, ArchiveResourceType.LINK_TYPE.toString(), null, null, null);
		}
		if (contents.contains(RRMProjectTemplates.hasViews)) {
			addManifestEntry(manifest, ArchiveResourceType.VIEW.toString(), null, null, null);
		}

		if (contents.contains(RRMProjectTemplates.hasLinkPreferences)) {
			addManifestEntry(manifest, ArchiveResourceType.LINK_PREFERENCES.toString(), null, null, null);
		}

		if (contents.contains(RRMProjectTemplates.hasLinkTypes)
				&& contents.contains(RRMProjectTemplates.hasRequirementTypes)) {
			addManifestEntry(manifest, ArchiveResourceType.LINK_CONSTRAINTS.toString(), null, null, null);
		}
	}

	/**
	 * Adds or replaces the manifest entry for a name. Resource-Id and Content-Type are set only
	 * when given, and Resource-Type and Directory both take the type's string when a type is
	 * given. For example the first entry added gets Manifest-Index 0 and the third gets 2.
	 */
	private void addManifestEntry(Manifest manifest, String name, String relativeUri, String contentType, ArchiveResourceType resourceType) {
	    Attributes attribs = new Attributes();
	    if(relativeUri != null) {
	    	attribs.putValue("Resource-Id", relativeUri); 					//$NON-NLS-1$
	    }
	    if(contentType != null) {
	    	attribs.putValue("Content-Type", contentType); 			//$NON-NLS-1$
	    }
	    
	    // The index is the entry count before this insert, so replacing an existing name gives an
	    // index equal to the current count.
	    attribs.putValue("Manifest-Index", String.valueOf(manifest.getEntries().size())); //$NON-NLS-1$

	    if (resourceType!=null) {
	    	attribs.putValue("Resource-Type", resourceType.toString()); 	//$NON-NLS-1$
	    	attribs.putValue("Directory", resourceType.toString());							//$NON-NLS-1$
	    }
	    // An existing entry with the same name is replaced, not merged.
	    manifest.getEntries().put(name, attribs);
	}

	
	/**
	 * Removes attribute values that the artifact's object types do not allow: it collects the
	 * allowed attribute URLs of every resource with rm:ofType, then for each resource with an
	 * attribute definition drops that definition link and its rdf:value when the definition is not
	 * allowed, is unknown to the type system, or has a range without an attribute type.
	 */
	private void removeAttributeDefinitionsNotDefinedByObjectType(IProjectTypeSystem projectTypeSystem, Model artifactModel) throws Exception {
		
		ResIterator resIterator = artifactModel.listResourcesWithProperty(RRMType.ofType);
		
		if (!resIterator.hasNext()) {
			// Content with no rm:ofType resource is rejected, and that ends the whole archive
			// creation.
			throw new IllegalStateException();
		}
		
		List<String> hasAttributeUrls = new ArrayList<String>();
		
		while (resIterator.hasNext()) {
			Resource resource = resIterator.next();

			// Collect the attribute definitions of the object type of this resource
			Statement ofTypeStatement = resource.getProperty(RRMType.ofType);
			String objectTypeUrl = ofTypeStatement.getObject().asResource().getURI();
			ObjectType objectTypeResource = projectTypeSystem.getObjectType(objectTypeUrl);
			// An object type unknown to the type system adds no allowed attributes, so values
			// under it are removed.
			if (objectTypeResource == null) {
				continue;
			}
				
			// Both ordinary and system attributes count as allowed.
			hasAttributeUrls.addAll(objectTypeResource.getHasAttributes());
			hasAttributeUrls.addAll(objectTypeResource.getHasSystemAttributes());
		}
		
		ResIterator attrDefIterator = artifactModel.listResourcesWithProperty(RRMType.hasAttrDef);
		
		List<Statement> statementsToRemove = new ArrayList<Statement>();
		while (attrDefIterator.hasNext()) {
			Resource resource = attrDefIterator.next();
			// getProperty returns one statement, so only one attribute definition link per
			// resource is checked.
			Statement hasAttrDefStatement = resource.getProperty(RRMType.hasAttrDef);
			String attributeDefinitionUrl = hasAttrDefStatement.getObject().asResource().getURI();
			
			if (!hasAttributeUrls.contains(attributeDefinitionUrl)) {
				statementsToRemove.add(hasAttrDefStatement);
				statementsToRemove.add(resource.getProperty(RDF.value));
			}
			
			// The type system is consulted even when the definition was already found not allowed,
			// so the same statements can be added to the list again.
			AttributeDefinition attrDef = projectTypeSystem.getAttributeDefinition(attributeDefinitionUrl);
			
			if(attrDef == null)
			{
				// Remove values of attribute definitions unknown to the type system
				statementsToRemove.add(hasAttrDefStatement);
				statementsToRemove.add(resource.getProperty(RDF.value));
				continue;
			}
			
			AttributeType attributeType = projectTypeSystem.getAttributeTypeFromAttributeDefinitionRange(attributeDefinitionUrl);
			// Note: This can be null potentially
			if (attributeType == null) {
				statementsToRemove.add(hasAttrDefStatement);
				statementsToRemove.add(resource.getProperty(RDF.value));
			}
		}
		
		// Removal happens after iteration, because changing the model while its iterator is open
		// is not allowed in Jena.
		artifactModel.remove(statementsToRemove);
	}
	
	/**
	 * Drops the hasAttribute statements whose attribute definition is unknown to the type system
	 * or whose range has no attribute type; a model without hasAttribute is left unchanged.
	 */
	private void removeNonExistentAttributeDefinitions(IProjectTypeSystem projectTypeSystem, Model objectTypeModel) {
		
		ResIterator resIterator = objectTypeModel.listResourcesWithProperty(RRMType.hasAttribute);
		
		if (!resIterator.hasNext()) {
			return;
		}
		
		List<Statement> statementsToRemove = new ArrayList<Statement>();
		
		// Only the first resource with hasAttribute is cleaned; other such resources in the model
		// keep their statements.
		Resource resource = resIterator.next();

		StmtIterator stmtIterator = resource.listProperties(RRMType.hasAttribute);
		while (stmtIterator.hasNext()) {
			Statement statement = stmtIterator.next();
			String attributeDefinitionUrl = statement.getObject().asResource().getURI();
			AttributeDefinition attrDef = projectTypeSystem.getAttributeDefinition(attributeDefinitionUrl);
						
			if (attrDef == null) {
				statementsToRemove.add(statement);
			} else {
				AttributeType rangeResource = projectTypeSystem.getAttributeTypeFromAttributeDefinitionRange(attributeDefinitionUrl);
				if (rangeResource == null) {
					statementsToRemove.add(statement);
				}
			}
		}
		objectTypeModel.remove(statementsToRemove);
	}	
	
	/**
	 * Parses the content with the given base URI, removes each listed property and returns the
	 * model written again as RDF/XML-ABBREV in a new byte stream; the input stream is not closed
	 * here. A failure closing the byte buffer becomes an internal server error RRSException.
	 */
	private InputStream removeSourceSpecificPropertiesFromTargetEntry(InputStream content, String resourceUrl, Property... propertyList)
	{
		Model model = RRMModel.initialiseRRMModel();
		model.read(content, resourceUrl);
		
		for(Property propertyToRemove : propertyList)
			removeProperty(model, propertyToRemove);
		
		InputStream updatedContent = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		// Write out the modified artifact XML
		try
		{
			byteArrayOutputStream = new ByteArrayOutputStream();
			model.getWriter("RDF/XML-ABBREV").write(model, byteArrayOutputStream, "RDF/XML-ABBREV");
			updatedContent = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
		}finally
		{
			if (byteArrayOutputStream != null) {
				try {
					byteArrayOutputStream.close();
				} catch (IOException e) {
					throw RRSException.newInternalServerErrorException(e.getMessage());
				}
			}
		}
		return updatedContent;
	}
	
	/**
	 * Removes one statement of the property per resource that has it; statements are gathered
	 * first and removed after iteration.
	 */
	private void removeProperty(Model model, Property propertyToRemove)
	{
		ResIterator resIterator = model.listResourcesWithProperty(propertyToRemove);
		
		if (!resIterator.hasNext()) {
			return;
		}
		
		List<Statement> statementsToRemove = new ArrayList<Statement>();
		while (resIterator.hasNext())
		{
			Resource resource = resIterator.next();
			Statement hasComponentStatement = resource.getProperty(propertyToRemove);
			statementsToRemove.add(hasComponentStatement);
		}
		
		model.remove(statementsToRemove);
	}
	
	/**
	 * Writes the workflow XML, encoded as UTF-8, as one JAR entry named WORKFLOW_DEFINITION + "/"
	 * + workflowId, then closes that entry.
	 */
	private void populateWorkflowEntry(JarOutputStream jarOutputStream, String workflowModel, String workflowId) throws Exception{
		JarEntry jarEntry = new JarEntry(ProjectTemplateArchiveUtil.ArchiveResourceType.WORKFLOW_DEFINITION.toString() + "/" +workflowId);
		jarOutputStream.putNextEntry(jarEntry);
		InputStream updatedContent = new ByteArrayInputStream(
				workflowModel.getBytes(CharSet.Utf8.getJavaCanonicalForm()));
		writeJarEntry(jarOutputStream, updatedContent);
		// The stream is always non-null here, since it was just created.
		if(updatedContent != null)
			updatedContent.close();
		jarOutputStream.closeEntry();
	}
}
