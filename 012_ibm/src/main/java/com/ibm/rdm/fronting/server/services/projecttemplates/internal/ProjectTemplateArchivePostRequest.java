/*
 * Packs a project's resources into a JAR archive for a project template and stores that JAR. The
 * resource URLs come from queries chosen by the template's content flags, and the queries run in
 * parallel. Each resource is sorted into an archive resource type and given a manifest entry;
 * folder-style directory entries are added for each selected content kind. All resources are then
 * fetched in one bulk storage request, and some RDF content is cleaned before each is streamed
 * into the JAR. The finished JAR is posted to storage, and its front-side URL is set on the
 * template. The calls run in order: determineProjectTemplateResources, then createManifest, then
 * populateJarArchive; the manifest and a binding map are the state passed between them.
 */
package com.ibm.rdm.fronting.server.services.projecttemplates.internal;

import com.google.common.collect.Lists;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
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
import com.ibm.rdm.fronting.server.common.util.RelativeUriUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.concurrent.RRSConcurrency;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.IDoNothingInterface;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.request.RRSCommandStatus;
import com.ibm.rdm.fronting.server.core.internal.request.RRSHttpCommandBase;
import com.ibm.rdm.fronting.server.core.nav.internal.BookmarkService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.IModuleStorage;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleStorage;
import com.ibm.rdm.fronting.server.services.LegacyPermissions;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.RRCConstants.Service;
import com.ibm.rdm.fronting.server.services.comments.CommentsHelper;
import com.ibm.rdm.fronting.server.services.projecttemplates.ProjectTemplateService;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.ProjectTemplateArchiveHelper.ArchiveResourceType;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.resources.IResourcesHelper;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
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
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.Attributes.Name;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import net.galbenia.ajax.BootstrapProperties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;

/**
 * Command object whose validate and execute hooks come from RRSHttpCommandBase. Each instance
 * holds one template, one progress counter and its own executor, so a command built for one
 * template is not meant to be reused for another.
 */
public class ProjectTemplateArchivePostRequest extends RRSHttpCommandBase {
	/**
	 * Appended to template resource URLs as "members=true" before those templates are retrieved in
	 * populateJarArchive.
	 */
	public static final String FRONTING_TEMPLATES_MEMEBERS_QUERY_PARAM = "members"; //$NON-NLS-1$
    private static final Log log = LogFactory.getLog(ProjectTemplateArchivePostRequest.class);
	/**
	 * Describe lists larger than this are split into slices of this size. For example, 45000 URLs
	 * give three describe calls, covering 0–20000, 20000–40000 and 40000–45000, and their results
	 * are merged into one map.
	 */
	private static final int CHUNK_DESCRIBE_SIZE = 20000;
	/**
	 * Above this many URLs to describe, createManifest throws, unless RDM debug is enabled; in
	 * that case it only logs the message and goes on.
	 */
	private static final int MAX_DESCRIBE_SIZE = 1000000;

    private final ProjectTemplate template;
    /**
     * Starts at 20 to match the status published once describe has finished. populateJarArchive
     * raises it by 10 per progress step and publishes each new value.
     */
    private int progress = 20;

    /**
     * Runs the resource collection queries submitted by determineProjectTemplateResources; its
     * futures are read back in submission order.
     */
    private final ExecutorService executor;

    /**
     * Protected so that callers go through the static create factory.
     */
    protected ProjectTemplateArchivePostRequest(InternalHttpExecutionContext context, ProjectTemplate template) {
        super(context);
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

        // Core and maximum pool size are both 4, and the queue is unbounded, so at most four
        // collection queries run at once and the others wait in the queue. The pool is passed
        // through RRSConcurrency.registerExecutor, and the returned executor is the one used.
        executor = RRSConcurrency.registerExecutor(new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, queue,
                RRSConcurrency.makeThreadFactory("Project Template Creation"))); //$NON-NLS-1$

        this.template = template;
    }

    @Override
    protected void execute() throws Exception {
        // Both owning-context header names are removed from the incoming request before any
        // storage or query work uses this context.
        getContext().getRequest().removeHeaders("net.galbenia.jfs.owning-context"); //$NON-NLS-1$
        getContext().getRequest().removeHeaders("X-Jazz-Owning-Context"); //$NON-NLS-1$
        // The returned archive URL is not used here; the archive URL is set on the template inside
        // createProjectTemplateArchive.
        createProjectTemplateArchive(template, getContext());
    }

    @Override
    protected void validate() throws Exception {
		// The template-specific security check runs first. The legacy permission check for the
		// ProjectTemplates service runs only when that first check throws, and anything the legacy
		// check throws leaves validate.
		try {
			ProjectTemplateUtil.getInstance().checkSecurity(getContext());
		} catch (Exception e) {
			LegacyPermissions.checkPermissions(Service.ProjectTemplates, getContext().getRestParams(), null);
		}
    }

	/**
	 * Public factory that calls the protected constructor.
	 */
	public static ProjectTemplateArchivePostRequest create(InternalHttpExecutionContext context, ProjectTemplate template) {
		return new ProjectTemplateArchivePostRequest(context, template);
	}

	/**
	 * Returns the front-side URL of the stored JAR and sets it as the template's archive. Any
	 * failure, checked or not, is logged and rethrown as a RuntimeException that wraps the
	 * original.
	 */
	public String createProjectTemplateArchive(ProjectTemplate template,
			InternalHttpExecutionContext context) throws RRSException {

		JarOutputStream jos = null;
		String relativeUrl = null;

		try {
			// Resolves the template's stored project URL against the project template base URL.
			// The resolved URL is used for the type system lookup and for every collection query.
			String projectUrl = RelativeUriUtil.resolveRelativeUri(
					RelativeUriHelper.getProjectTemplateUrl(),
					template.getProjectUrl());
			IProjectTypeSystemProvider projectTypeSystemProvider = Activator.getInstance().getService(IProjectTypeSystemProvider.class);
			IProjectTypeSystem projectTypesystem = projectTypeSystemProvider.getProjectTypesystem(projectUrl);

         	// The result is a set, so a URL returned by more than one query is archived once.
         	Set<String> resourceUrls = determineProjectTemplateResources(projectTypesystem, projectUrl, template, context);
         	
         	// First progress report: 10 percent once the resource URLs are known.
         	publishStatus(RRSCommandStatus.Running.name(), RRSCommandStatus.Running.getI8NName(), 10);

         	// Filled by createManifest with each archived module's root structure binding, keyed
         	// by its archive path; populateJarArchive reads it to write those entries.
         	Map<String, Binding> bindingMap = new HashMap<String, Binding>();
			Manifest manifest = createManifest(resourceUrls, bindingMap, template, projectUrl, context);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The manifest is handed to the JarOutputStream constructor, which writes it as the
			// first entry at once. Every manifest change must therefore be finished before this
			// line, because later edits to the Manifest object never reach the JAR.
			jos = new JarOutputStream(baos, manifest);

			populateJarArchive(projectTypesystem, jos, manifest, bindingMap, context);

			// Closing finishes the JAR so the byte buffer holds a complete archive. The stream is
			// set to null so the catch block does not close it a second time.
			jos.close();
			jos = null;
			
			byte[] data = baos.toByteArray();

			// New storage parameters are initialised from the request context before the JAR bytes
			// and JAR content type are set on them.
			StorageParams paramsPost = (StorageParams) context.getStorageParams().init(new StorageParams());
			paramsPost.setStream(StreamUtil.toStream(data));
			paramsPost.setContentType(HttpContentTypes.Jar.getMimeType());
			
			// Target is the project templates namespace under the JFS storage URL; the server
			// chooses the new resource's path.
			paramsPost.setURI(Config.getInstance().getJFSStorageUrl() + RRCConstants.Service.ProjectTemplates.getNamespace());

			log.debug(String.format("POSTing template jar with %d bytes", data.length)); //$NON-NLS-1$
			
			IServiceResponse responsePost = IStorageService.CREATE.create(paramsPost).execute();
			// The server-side path of the created JAR is turned into its front-side form below,
			// and that form is what the caller and the template receive.
			relativeUrl = responsePost.getServerPathURI();

			relativeUrl = ProjectTemplateUtil.getInstance().getFrontSideUrl(
					relativeUrl);
			template.setArchive(relativeUrl);

			return relativeUrl;
		} catch (Exception e) {
			
			// Only reached when the failure came after the JarOutputStream was opened and before
			// it was closed. A close failure here is only logged, so the original exception is
			// still the one wrapped and rethrown.
			if (jos != null) {
				try {
					jos.close();
				} catch (IOException e1) {
					log.error(e1);
				}
			}
			
			log.error(e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Removes every whitespace character from the application version for the default locale; for
	 * example "x y" becomes "xy". Returns an empty string, never null, when no version is
	 * available.
	 */
	public static String getBuildVersion() {
	   	String version = BootstrapProperties.getApplicationVersion(Locale.getDefault());
	
	   	if (version != null) {
			int len = version.length();
			StringBuilder removedWhitespaceBuild = new StringBuilder(len);
				  
			for (int i = 0; i < version.length(); ++i) {
				char c = version.charAt(i);
				if (!Character.isWhitespace(c)) {
					removedWhitespaceBuild.append(c);
				}
			}
			
			return removedWhitespaceBuild.toString();
	   	}
	   	
	   	return ""; //$NON-NLS-1$
    }
	
	private Manifest createManifest(Set<String> resourceUrls, 
			Map<String, Binding> bindingMap, ProjectTemplate template,
			String projectUrl, InternalHttpExecutionContext context)
			throws Exception {
		
		// The manifest built here is complete once this method returns: directory entries come
		// first, then one entry per classified resource, then one binding entry per archived
		// module.
		Manifest manifest = new Manifest();

		// set the Implementation-Version header attribute of the Jar manifest to the RRS Build version
		String versionNum = getBuildVersion();

		if (versionNum != null) {
		   manifest.getMainAttributes().put(Name.MANIFEST_VERSION, "1.0");            //$NON-NLS-1$
		   // Implementation-Version carries the whitespace-free build version from
		   // getBuildVersion.
		   manifest.getMainAttributes().put(Name.IMPLEMENTATION_VERSION, versionNum);
		}
		
		// Directory entries are added first, so they take the lowest Manifest-Index values. They
		// carry no Resource-Id, and populateJarArchive writes no JAR entry for them.
		addFoldersToManifest(manifest, template);

		IProjectTypeSystemProvider projectTypeSystemProvider = Activator.getInstance().getService(IProjectTypeSystemProvider.class);
		IProjectTypeSystem projectTypesystem = projectTypeSystemProvider.getProjectTypesystem(template.getProjectUrl());
		
        // URIs of the project-scoped well-known artifact formats. determineResourceType uses them
        // to accept a resource as a requirement or a module.
        List<String> artifactFormatValues = getWellKnownFormats(context, projectTypesystem);

		// Resources in the storage areas left out by getResourcesToDescribe get no describe
		// result. Their format then falls back to RDF/XML, and their type is found from the URL
		// shape alone.
		List<String> resourceUrlsToDescribe = getResourcesToDescribe(resourceUrls, context);
		log.debug(String.format("Manifest describe on %d resource urls", resourceUrlsToDescribe.size())); //$NON-NLS-1$
		
		// The size check is on the filtered describe list, not on every collected resource.
		if (resourceUrlsToDescribe.size() > MAX_DESCRIBE_SIZE) {
			if (Config.getInstance().getRDMDebugEnabled()) {
				log.debug(NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).ProjectTemplateArchivePostRequest_There_are_too_many_resources_to_be_, projectUrl));
			} else {
				throw new RuntimeException(NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).ProjectTemplateArchivePostRequest_There_are_too_many_resources_to_be_, projectUrl));
			}
		}
		
		Map<String, DescribeResult> resourceDescribeResultMap = new HashMap<String, DescribeResult>();
		// Each slice is a subList view of the same list. With putAll, a key seen again in a later
		// slice replaces the earlier result.
		if (resourceUrlsToDescribe.size() > CHUNK_DESCRIBE_SIZE) {
			
			int describeStart = 0;
			int describeEnd;
			
			while(describeStart < resourceUrlsToDescribe.size()) {
				
				describeEnd =  Math.min(describeStart + CHUNK_DESCRIBE_SIZE, resourceUrlsToDescribe.size());
				
				List<String> sublist = resourceUrlsToDescribe.subList(describeStart, describeEnd);
				
				Map<String, DescribeResult> subMap = QueryServiceUtil.describeWithNodes(sublist, null, context).getDescribeResultMap();
				
				resourceDescribeResultMap.putAll(subMap);
				
				describeStart = describeEnd;
			}
		} else {			
			resourceDescribeResultMap = QueryServiceUtil.describeWithNodes(resourceUrlsToDescribe, null, context).getDescribeResultMap();
		}
		
        // Second progress report: 20 percent once describe results are in, matching the starting
        // value of the progress field.
        publishStatus(RRSCommandStatus.Running.name(), RRSCommandStatus.Running.getI8NName(), 20);

         // Add entries to the manifest
         Map<String, Attributes> archivedModuleAttributes = new HashMap<String, Attributes>();
         // Goes over every collected URL, including those left out of describe. The format is the
         // first "format" describe entry; when there is no describe result or no such entry, it
         // defaults to the RDF/XML MIME type.
         for (String resourceUrl : resourceUrls) {
        
         	String format = null;
         	DescribeResult dr = resourceDescribeResultMap.get(resourceUrl);
         	if (dr != null) {
         		DescribeEntry de = dr.getFirstDescribeEntry("format"); //$NON-NLS-1$
         		if (de == null) {
         			format = HttpContentTypes.RdfXml.getMimeType();
         		} else {
         			format = de.getValue();
         		}
         	} else {
         		format = HttpContentTypes.RdfXml.getMimeType();
         	}         		
         	
         	// Only the last path segment is kept. The entry path becomes the type string, a slash
         	// and that segment, so a URL ending "/_a1" of type T gives "T/_a1". Because the entry
         	// is put into a map, a later resource with the same type and last segment replaces the
         	// earlier entry.
         	String pathName = resourceUrl.substring(resourceUrl.lastIndexOf("/") + 1); //$NON-NLS-1$
         	
			ArchiveResourceType resType = determineResourceType(resourceUrl, artifactFormatValues, projectUrl, resourceDescribeResultMap, context, projectTypesystem);
			// A null type means the resource could not be classified, or it is a composite
			// artifact; either way no entry is made and the resource is left out of the archive.
			if (resType != null && resType != ArchiveResourceType.BINDING) { // Bindings will be processed differently later.
				String fullPathName = resType + "/" + pathName; //$NON-NLS-1$
				addManifestEntry(manifest, fullPathName, resourceUrl, format, resType);
				if (resType == ArchiveResourceType.MODULE) {
					// Module URLs are collected so that their structure bindings can be added as
					// separate entries after this loop.
					archivedModuleAttributes.put(resourceUrl, manifest.getAttributes(fullPathName));
				}
			}
		}

		// For each archived module, the root binding of the stored module structure is added as a
		// BINDING entry typed RDF/XML. The Binding object is kept in bindingMap so that
		// populateJarArchive writes its serialized form instead of retrieved content.
		IModuleStorage moduleStorage = ModuleStorage.create(context);
		for (String resUrl : archivedModuleAttributes.keySet()) {
			Module m = moduleStorage.getModuleStructureStorage().getModuleStructure(resUrl, false);
			Binding structure = m.getRoot();
			String structureUrl = structure.getUrl();
			String pathName =  structureUrl.substring(structureUrl.lastIndexOf("/") + 1); //$NON-NLS-1$
			pathName = ArchiveResourceType.BINDING + "/" + pathName; //$NON-NLS-1$
			
			addManifestEntry(manifest, pathName, structureUrl, HttpContentTypes.RdfXml.getMimeType(), ArchiveResourceType.BINDING);
			bindingMap.put(pathName, structure);
		}
	
		return manifest;
	}

	/**
	 * Returns the resources that need a describe query. Resources stored in the template, view, tag,
	 * bookmark, link, folder and link preference storage areas are left out.
	 */
	private List<String> getResourcesToDescribe(Set<String> resourceUrls, IDoNothingInterface context) {
		
		// The resources keep the iteration order of the input set.
		List<String> resourcesToDescribe = new ArrayList<String>();
		
		IServiceInfoRegistry serviceInfoRegistry = Activator.getInstance().getService(
				IServiceInfoRegistry.class);
		
		
		for (String resourceUrl : resourceUrls) {
			
			boolean serviceDescribe = true;
			try {
				// The mapping supplies the JFS storage-area URL of the resource. The storage area
				// is read from that URL, not from the front-side URL.
				IRRSResourceMapping resourceMapping = serviceInfoRegistry.getResourceMapping(resourceUrl, false);
				String jfsStorageResourceUrl = resourceMapping.getJFSStorageAreaResourceUrl();
	            
	            if (jfsStorageResourceUrl != null) {
	    			int last = jfsStorageResourceUrl.lastIndexOf("/"); //$NON-NLS-1$
	    			
	    			// A trailing slash or a URL with no slash skips the check, so the resource is
	    			// described. For "a/b/c", last is 3, secondLast is 1 and the storage space is
	    			// "b".
	    			if (last != -1 && last < jfsStorageResourceUrl.length() - 1) {
	    				
	    				
	    				int secondLast = jfsStorageResourceUrl.lastIndexOf("/", last - 1); //$NON-NLS-1$
	    				
	    				if (secondLast != -1) {
	    				
	    					// The storage area is the last but one path segment.
	    					String storageSpace = jfsStorageResourceUrl.substring(secondLast + 1, last);
	    					
	    					if (RRCConstants.Service.Templates.getNamespace().equals(storageSpace) ||
	    							RRCConstants.Service.Views.getNamespace().equals(storageSpace) ||
									RRCConstants.Service.Tags.getNamespace().equals(storageSpace) ||
									RRCConstants.Service.Bookmarks.getNamespace().equals(storageSpace) ||
									RRCConstants.Service.Links.getNamespace().equals(storageSpace) || 
									RRCConstants.Service.Folders.getNamespace().equals(storageSpace) ||
									RRCConstants.Service.LinkPreferences.getNamespace().equals(storageSpace)) {
	    						// Excluded resources skip the describe query, so createManifest
	    						// uses its defaults for them.
	    						serviceDescribe = false;	
	    					}
	    				}
	    			}
	            }
			} catch (Exception e) {
				// Shouldn't really get errors. Safe to ignore
				// Let the describe processor handle probable errors.
				ProjectTemplateService.logger.error(e);
			}
			
			if (serviceDescribe) {
				resourcesToDescribe.add(resourceUrl);
			}
		}
		
		return resourcesToDescribe;
		
	}
	
	/**
	 * Orders manifest paths so that MODULE entries come first. All others come after, including
	 * directory entries that have no Resource-Type. Collections.sort is stable, so the order
	 * inside each group is the iteration order of the manifest's entry map.
	 */
	private List<String> sortManifestEntries(Map<String, Attributes> manifestEntries) {
		List<String> result = new ArrayList<String>(manifestEntries.keySet());
		Collections.sort(result, new Comparator<String>() {
			public int compare(String key1, String key2) {
				return getSortOrder(manifestEntries.get(key1)).compareTo(getSortOrder(manifestEntries.get(key2)));
			}
			private Integer getSortOrder(Attributes attribs) {
				String resourceType = attribs.getValue("Resource-Type"); //$NON-NLS-1$
				if (resourceType == null) {
					return 2;
				}
				// Parses the Resource-Type value written by addManifestEntry back into the enum
				// constant.
				ArchiveResourceType archiveResourceType = ArchiveResourceType.valueOf(resourceType);
				if (archiveResourceType.equals(ArchiveResourceType.MODULE)) {
					return 1;
				} else {
					return 2;
				}
			}
		});
		return result;
	}
	
	/**
	 * Works in two passes. The first builds one storage retrieve request per resource entry, in
	 * sorted manifest order. The second runs them all in one bulk call and writes each response as
	 * a JAR entry named by its manifest path. The manifest itself has already been written by the
	 * JarOutputStream constructor.
	 */
	private void populateJarArchive(IProjectTypeSystem projectTypeSystem, JarOutputStream jos, Manifest manifest,
			Map<String, Binding> bindingMap, InternalHttpExecutionContext context) throws Exception,
			IOException {
		
		IResourcesHelper resourceHelper = (IResourcesHelper)Activator.getInstance().getService(IResourcesHelper.class);
		
		Map<String, Attributes> manifestEntries = null;
		Map<String, Attributes> archivedModuleAttributes = new HashMap<String, Attributes>();
		manifestEntries = manifest.getEntries();

		// Start at an offset of 20%, so divide rest by the total number of
		// resources and then multiply it by 10, because 20% to 100 = 80% / 7 max possible resource types = 10
		// 7 resources = Folders, Requirement Types, Requirements, Tags, Artifact Templates, Links, Views
		// In case there are no resources resulting in manifestEntries.size(), programming defensively with a default of 1 in such case
		int count = 0;
		// Progress step size. For example, 70 manifest entries give an interval of 10. With fewer
		// than 7 entries the interval stays at 1. Directory entries count toward the size but are
		// never written, so fewer steps may be reached.
		int interval = 1;
		if(manifestEntries.size() >= 7) {
			interval = manifestEntries.size() / 7;
		}	
		log.debug(String.format("Creating jar with %d manifest entries", manifestEntries.size())); //$NON-NLS-1$
		
		List<IServiceRequest> requests = Lists.newArrayListWithExpectedSize(manifestEntries.size());
		// Iterating in sorted order puts module retrieve requests at the front of the bulk request
		// list.
		for (String pathName : sortManifestEntries(manifestEntries)) {
			
			Attributes manifestAttrs = manifestEntries.get(pathName);
						
			String resourceUrl = (String)manifestAttrs.getValue("Resource-Id"); //$NON-NLS-1$
			
			// If resourceUrl is null, it's a folder
			if (resourceUrl == null) {
				// Directory entries exist only in the manifest; no retrieve request or JAR entry
				// is made for them.
				continue;
			}
			
			ArchiveResourceType resType = ArchiveResourceType.valueOf(manifestAttrs.getValue("Resource-Type")); //$NON-NLS-1$

			if (ArchiveResourceType.TAG_ASSOCIATIONS.equals(resType)) {
				// Tag associations are retrieved from their bookmark storage location, not from
				// the URL in the manifest.
				resourceUrl = BookmarkService.getBookmarkStorageLocation(resourceUrl);
			} else if (ArchiveResourceType.COMMENTFEED.equals(resType)) {
				// Comment feeds are re-pointed to the comments feed storage area, using the last
				// path segment with any query string removed. For example, ".../feed1?a=b" gives
				// the id "feed1" and the URL "<JFS storage URL><CommentsFeed namespace>/feed1".
				String id = null;
				int index = resourceUrl.lastIndexOf("/") + 1 ; //$NON-NLS-1$
				if (index > 0) {
					id = resourceUrl.substring(index);
				}
				// Remove query string if any
				index = id.lastIndexOf("?");  //$NON-NLS-1$
				// A '?' at position 0 of the id is not stripped, because the test is index > 0.
				if (index > 0) {
					id = id.substring(0, index);
				}
				resourceUrl = Config.getInstance().getJFSStorageUrl() + 
						RRCConstants.Service.CommentsFeed.getNamespace() + 
						"/" + id; //$NON-NLS-1$ 
			} else if (ArchiveResourceType.TEMPLATE.equals(resType)) {
				// Templates are retrieved with members=true added to their URL.
				resourceUrl += "?" + FRONTING_TEMPLATES_MEMEBERS_QUERY_PARAM + "=true"; //$NON-NLS-1$
			}
			
		     StorageParams paramsGet = (StorageParams) context.getStorageParams().init(new StorageParams());
		     // The manifest path travels with the request as user data, so each bulk response can
		     // be matched to its manifest entry whatever order the exchanges come back in.
		     paramsGet.setUserData("pathName" , pathName); //$NON-NLS-1$
		     IServiceRequest reqGet = IStorageService.RETRIEVE.create(paramsGet.setURI(resourceUrl));
		     requests.add(reqGet);
		}
		
		// Every retrieve runs in this single bulk call. Writing starts only after it returns.
		List<IServiceExchange> exchanges = CoreServices.bulk(context.getRestParams(), requests);
		for (IServiceExchange bulkExchange : exchanges) {
			IServiceResponse resp = bulkExchange.getResponse();
			IServiceRequest req = bulkExchange.getRequest();
			// This is the URL the request actually used, which may be the rewritten tag
			// association, comment feed or template URL, and it serves as the RDF base URI below.
			String resourceUrl = ((StorageParams)req.getParameters()).getURI();
			String pathName = (String)((StorageParams)req.getParameters()).getUserData("pathName"); //$NON-NLS-1$
			
			Attributes manifestAttrs = manifestEntries.get(pathName);
			ArchiveResourceType resType = ArchiveResourceType.valueOf(manifestAttrs.getValue("Resource-Type")); //$NON-NLS-1$
			
			JarEntry je = new JarEntry(pathName);
			// The entry is opened before any content is read. Each type branch below may swap the
			// response stream for a processed copy before the shared copy loop.
			jos.putNextEntry(je);

			int l = -1;
			InputStream is = (InputStream) resp.getAdapter(InputStream.class);

			// Requirement content is parsed as RDF, stripped of attribute definitions its object
			// type does not define, and written back as RDF/XML-ABBREV, which replaces the stream.
			if (ArchiveResourceType.REQUIREMENT.equals(resType)) {
				// Remove attribute definitions that are not defined by the object type
				Model modelRdf = RRMModel.initialiseRRMModel();
				modelRdf.read(is, resourceUrl);				
				resourceHelper.removeAttributeDefinitionsNotDefinedByObjectType(context, projectTypeSystem, modelRdf);
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
                modelRdf.getWriter("RDF/XML-ABBREV").write(modelRdf, bos, "RDF/XML-ABBREV");			 //$NON-NLS-1$ //$NON-NLS-2$
				is= new ByteArrayInputStream(bos.toByteArray());
			}

			// Modules get the same attribute cleanup and RDF/XML-ABBREV rewrite as requirements.
			if (ArchiveResourceType.MODULE.equals(resType)) {
				archivedModuleAttributes.put(resourceUrl, manifestAttrs);

				// Remove attribute definitions that are not defined by the object type
				Model modelRdf = RRMModel.initialiseRRMModel();
				modelRdf.read(is, resourceUrl);				
				resourceHelper.removeAttributeDefinitionsNotDefinedByObjectType(context, projectTypeSystem, modelRdf);
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
                modelRdf.getWriter("RDF/XML-ABBREV").write(modelRdf, bos, "RDF/XML-ABBREV");			 //$NON-NLS-1$	   //$NON-NLS-2$
				is= new ByteArrayInputStream(bos.toByteArray());
			}
			
			if (ArchiveResourceType.BINDING.equals(resType)) {
				// Binding entries use the structure saved by createManifest, serialized as UTF-8
				// RDF/XML. The retrieved response body is not written for them.
				Binding structure = bindingMap.get(pathName);
				is = new ByteArrayInputStream(structure.toRdfXml().getBytes(CharSet.Utf8.getJavaNioCanonicalForm()));
			}
			
			// Templates go through the same cleanup of attribute definitions not defined by the
			// object type.
			if (ArchiveResourceType.TEMPLATE.equals(resType)) {
				// Remove invalid attributes.
				Model modelRdf = RRMModel.initialiseRRMModel();
				modelRdf.read(is, resourceUrl);				
				resourceHelper.removeAttributeDefinitionsNotDefinedByObjectType(context, projectTypeSystem, modelRdf);
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
                modelRdf.getWriter("RDF/XML-ABBREV").write(modelRdf, bos, "RDF/XML-ABBREV");			 //$NON-NLS-1$ //$NON-NLS-2$
				is= new ByteArrayInputStream(bos.toByteArray());				 			
			}
			
			// Requirement types use a different cleanup, one that drops attribute definitions
			// which no longer exist in the project type system.
			if (ArchiveResourceType.REQUIREMENT_TYPE.equals(resType)) {
				// Remove attribute definitions that no longer exist
				Model modelRdf = RRMModel.initialiseRRMModel();
				modelRdf.read(is, resourceUrl);				
				resourceHelper.removeNonExistentAttributeDefinitions(context, projectTypeSystem, modelRdf);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
                modelRdf.getWriter("RDF/XML-ABBREV").write(modelRdf, bos, "RDF/XML-ABBREV");			 //$NON-NLS-1$	   //$NON-NLS-2$
				is= new ByteArrayInputStream(bos.toByteArray());
			}

			if (ArchiveResourceType.ATTRIBUTE_DEFINITION.equals(resType)) {
				// Attribute definitions need to have matching pointers that cannot be resolved across project boundaries removed.
				Model modelRdf = RRMModel.initialiseRRMModel();
				modelRdf.read(is, resourceUrl);	
				// The subject is the first resource in the model that has an rdf:type. Its
				// matching-property values are removed and the model is re-serialized only when
				// that property is present; otherwise an error is logged and the stream is not
				// replaced.
				Resource resSubject = modelRdf.listResourcesWithProperty(RDF.type).next();
				if (resSubject.hasProperty(RRMType.matchingProperty)) {
					resSubject.removeAll(RRMType.matchingProperty);				
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					modelRdf.getWriter("RDF/XML-ABBREV").write(modelRdf, bos, "RDF/XML-ABBREV");	 //$NON-NLS-1$ //$NON-NLS-2$
					is= new ByteArrayInputStream(bos.toByteArray());
				} else {
					ProjectTemplateService.logger.error(new StringBuilder("Attribute definition ").append(resourceUrl) //$NON-NLS-1$
							.append(" did not contain required attribute ") //$NON-NLS-1$
							.append(RRMType.matchingProperty.getLocalName())
							.append(".  Resource content not included in template.")  //$NON-NLS-1$
							.toString());
				}
			}
			
			if (ArchiveResourceType.COMMENT.equals(resType)) {
				// Comment content is processed by CommentsHelper to relativise URLs against the
				// comment base URL; the returned stream replaces the response stream.
				InputStream inStream = CommentsHelper.processCommentResourceForURLRelativisation(is, RelativeUriHelper.getCommentUrl());
				is = inStream;
			}

			// Copies whatever stream the branches above left in place into the open JAR entry, in
			// chunks of the helper's buffer size.
			byte buf[] = new byte[ProjectTemplateArchiveHelper.bufferSize];
			while ((l = is.read(buf)) != -1) {
				jos.write(buf, 0, l);
			}

			jos.closeEntry();
			
			// Post-increment means a step fires when count has already reached the interval, so
			// with an interval of 10 progress rises by 10 every 11 written entries, and count then
			// restarts at 0.
			if (count++ >= interval) {
				// Next resource progress percentage possible
				progress += 10;
				publishStatus(RRSCommandStatus.Running.name(), RRSCommandStatus.Running.getI8NName(), progress);
				count = 0;
			}				
		}
	} 
	
	/**
	 * Submits one or more query tasks for each selected content flag, then waits on the futures in
	 * submission order and collects the "resource" binding URI of every result into a set. A task
	 * that fails makes future.get throw; the error is logged and rethrown as a RuntimeException,
	 * and the futures after it are not read.
	 */
	private Set<String> determineProjectTemplateResources(final IProjectTypeSystem projectTypesystem,
			final String projectUrl, ProjectTemplate template,
			final InternalHttpExecutionContext context) throws RRSException {
		final Set<String> resources = new HashSet<String>();

		try {
			
			List<Property> contents = template.getContents();
			
			List<Future<List<Result>>> futures = new ArrayList<Future<List<Result>>>();
			
			// Taken from the context before any task is submitted; the view queries use these
			// parameters instead of the context.
			final RestParams rp = context.getRestParams();
			final QueryParams qp = context.getQueryParams();
			
			if (contents.contains(RRMProjectTemplates.hasFolders)) {
				Future<List<Result>> future = executor.submit(new Callable<List<Result>>() {
					public List<Result> call() throws Exception {
						log.debug("Collecting folders"); //$NON-NLS-1$
				     	StringBuilder projectSpecificTypesQueryString = new StringBuilder();
				     	projectSpecificTypesQueryString.append("dc:isPartOf=<"); //$NON-NLS-1$
				     	projectSpecificTypesQueryString.append(Config.getInstance().getRDMFrontSideURL());  
				     	projectSpecificTypesQueryString.append("/");  //$NON-NLS-1$
				     	projectSpecificTypesQueryString.append(RRCConstants.Service.Folders.getName());
				     	projectSpecificTypesQueryString.append("> and jazz:resourceContext=<"); //$NON-NLS-1$
				     	projectSpecificTypesQueryString.append(projectUrl);
				     	projectSpecificTypesQueryString.append(">"); 	//$NON-NLS-1$
				     	
				     	QueryResults qr = QueryServiceUtil.query(projectSpecificTypesQueryString.toString(), 
						        new String[] { "dc:format" }, null, context, null, true); //$NON-NLS-1$
				     	
				     	return qr.getResults();
					}
				});
				
				futures.add(future);
			}
			
			// Comments and comment feeds are collected when the template selects comments or when
			// template comments are enabled in the configuration, whichever holds.
			if (contents.contains(RRMProjectTemplates.hasComments) || Config.getInstance().isTemplateCommentsEnabled()) {
				Future<List<Result>> future = executor.submit(new Callable<List<Result>>() {
					public List<Result> call() throws Exception {
						List<Result> qrs = new ArrayList<Result>();

						log.debug("Collecting comments and comment feeds"); //$NON-NLS-1$
						StringBuilder commentsQueryString = new StringBuilder();
						commentsQueryString.append("dc:isPartOf=<"); //$NON-NLS-1$
						commentsQueryString.append(Config.getInstance().getRDMFrontSideURL());  
						commentsQueryString.append("/");  //$NON-NLS-1$
						commentsQueryString.append(RRCConstants.Service.Comments.getName());
						commentsQueryString.append("> and jazz:resourceContext=<"); //$NON-NLS-1$
						commentsQueryString.append(projectUrl);
						commentsQueryString.append(">"); 	//$NON-NLS-1$
						
						QueryResults qr = QueryServiceUtil.query(commentsQueryString.toString(), 
							new String[] { "dc:format" }, null, context, null, true); //$NON-NLS-1$
						// Two queries, one on the comments area and one on the comments feed area,
						// and their results are joined into one list.
						qrs.addAll(qr.getResults());
						
						commentsQueryString = new StringBuilder();
						commentsQueryString.append("dc:isPartOf=<"); //$NON-NLS-1$
						commentsQueryString.append(Config.getInstance().getRDMFrontSideURL());  
						commentsQueryString.append("/");  //$NON-NLS-1$
						commentsQueryString.append(RRCConstants.Service.CommentsFeed.getName());
						commentsQueryString.append("> and jazz:resourceContext=<"); //$NON-NLS-1$
						commentsQueryString.append(projectUrl);
						commentsQueryString.append(">"); 	//$NON-NLS-1$
						qr = QueryServiceUtil.query(commentsQueryString.toString(), 
							new String[] { "dc:format" }, null, context, null, true); //$NON-NLS-1$
						qrs.addAll(qr.getResults());
						return qrs;
					}
				});
				
				futures.add(future);
			}
			
			if (contents.contains(RRMProjectTemplates.hasTags)) {
				Future<List<Result>> future = executor.submit(new Callable<List<Result>>() {
					public List<Result> call() throws Exception {
						log.debug("Collecting tags"); //$NON-NLS-1$
				     	StringBuilder projectSpecificTypesQueryString = new StringBuilder();
				     	projectSpecificTypesQueryString.append("dc:isPartOf=<"); //$NON-NLS-1$
				     	projectSpecificTypesQueryString.append(Config.getInstance().getRDMFrontSideURL());  
				     	projectSpecificTypesQueryString.append("/");  //$NON-NLS-1$
				     	projectSpecificTypesQueryString.append(RRCConstants.Service.Tags.getName());
				     	projectSpecificTypesQueryString.append("> and jazz:resourceContext=<"); //$NON-NLS-1$
				     	projectSpecificTypesQueryString.append(projectUrl);
				     	// Only tags with public scope are collected.
				     	projectSpecificTypesQueryString.append("> and nav:scope=\"public\""); 	//$NON-NLS-1$
				     	
				     	QueryResults qr = QueryServiceUtil.query(projectSpecificTypesQueryString.toString(), 
						        new String[] { "dc:format" }, null, context, null, true); //$NON-NLS-1$
				     	
				     	return qr.getResults();
					}
				});
				
				futures.add(future);
			}
			
			if (contents.contains(RRMProjectTemplates.hasRequirementTypes)) {
				Future<List<Result>> future = executor.submit(new Callable<List<Result>>() {
					public List<Result> call() throws Exception {
						log.debug("Collecting types"); //$NON-NLS-1$
			            String typeStorageUrl = Config.getInstance().getRDMFrontSideURL() +  "/" +   //$NON-NLS-1$
			            	RRCConstants.Service.Types.getName();
			            // Types are found with the SPARQL query from makeTypesQuery, not with the
			            // simple query syntax used for folders and tags.
			            String projectSpecificTypesQueryString = makeTypesQuery(typeStorageUrl, projectUrl);
			            
			            QueryResults qr = QueryServiceUtil.querySparql(projectSpecificTypesQueryString, context, null, true, false);
			            
			            return qr.getResults();
					}
				});
				
				futures.add(future);
			}
				
			// The requirements flag submits three tasks: one for requirements and module bindings,
			// one for wrapped resources and one for public bookmarks.
			if (contents.contains(RRMProjectTemplates.hasRequirements)) {
				Future<List<Result>> future = executor.submit(new Callable<List<Result>>() {
					public List<Result> call() throws Exception {
						
			            log.debug("Collecting requirements"); //$NON-NLS-1$
			            
			            Resource projectScopedArtifactFormatDef = null;
			            try {
			            	// A failure to resolve the project's artifact format attribute
			            	// definition fails this task, and with it the whole collection step.
			            	projectScopedArtifactFormatDef = projectTypesystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ArtifactFormat);
			            } catch (Exception e) {
			            	log.error(e);
			                throw new RuntimeException(e);
			            }
			            
			            String artifactFormatUrl = projectScopedArtifactFormatDef.getURI();
			            List<String> formats = getWellKnownFormats(context, projectTypesystem);
			          
			            // Create a sparql query to find all the requirements.
			            String sparql = makeResourcesQuery(artifactFormatUrl, formats.toArray(new String[0]), projectUrl);
			            
			            QueryResults qr = QueryServiceUtil.querySparql(sparql, context, null, true, false);
			            
			            return qr.getResults();
					}
				});
				futures.add(future);
				
				future = executor.submit(new Callable<List<Result>>() {
					public List<Result> call() throws Exception {
						
                        QueryResults qr = QueryServiceUtil.query("dc:isPartOf=<" +  //$NON-NLS-1$
                                Config.getInstance().getRDMFrontSideURL() +
                                "/" +  //$NON-NLS-1$ 
                                RRCConstants.Service.WrappedResources.getName() + 
                                "> and jazz:resourceContext=<" + projectUrl + ">", null, null, context, null, true);  //$NON-NLS-1$ //$NON-NLS-2$

                        return qr.getResults();
					}
				});
				futures.add(future);
				
				future = executor.submit(new Callable<List<Result>>() {
					public List<Result> call() throws Exception {
						// Only public-scope bookmarks are collected.
						log.debug("Collecting bookmarks"); //$NON-NLS-1$

                        QueryResults qr = QueryServiceUtil.query("dc:isPartOf=<" +  //$NON-NLS-1$
                                Config.getInstance().getRDMFrontSideURL() +
                                "/" +  //$NON-NLS-1$ 
                                RRCConstants.Service.Bookmarks.getName() + "> " +  //$NON-NLS-1$
                                "and jazz:resourceContext=<" + projectUrl + "> and nav:scope=\"public\"", null, null, context, null, true);  //$NON-NLS-1$ //$NON-NLS-2$

                        return qr.getResults();
					}
				});
				futures.add(future);
				
			}
			
			if (contents.contains(RRMProjectTemplates.hasViews)) {
				
				Future<List<Result>> future = executor.submit(new Callable<List<Result>>() {
					public List<Result> call() throws Exception {
						List<Result> qrs = new ArrayList<Result>();
						
						log.debug("Collecting views"); //$NON-NLS-1$
						
				        // Views are collected in three scopes, public, modulePublic and
				        // collectionPublic, with one query per scope.
				        QueryResults qr = QueryServiceUtil.query("rdf:type=<" + XmlNamespaces.RRS30.getURL() + //$NON-NLS-1$
				                "View> and jazz:resourceContext=<" + projectUrl + "> and nav:scope=\"public\"", null, null, rp, qp, null, true);  //$NON-NLS-1$ //$NON-NLS-2$
				        qrs.addAll(qr.getResults());
				        
				        qr = QueryServiceUtil.query("rdf:type=<" + XmlNamespaces.RRS30.getURL() + //$NON-NLS-1$
				                "View> and jazz:resourceContext=<" + projectUrl + "> and nav:scope=\"modulePublic\"", null, null, rp, qp, null, true);  //$NON-NLS-1$ //$NON-NLS-2$
				        qrs.addAll(qr.getResults());
				        
				        qr = QueryServiceUtil.query("rdf:type=<" + XmlNamespaces.RRS30.getURL() + //$NON-NLS-1$
				                "View> and jazz:resourceContext=<" + projectUrl + "> and nav:scope=\"collectionPublic\"", null, null, rp, qp, null, true);  //$NON-NLS-1$ //$NON-NLS-2$
				        qrs.addAll(qr.getResults());
				        
				        return qrs;
					}
				});
				futures.add(future);
			}
			
			if (contents.contains(RRMProjectTemplates.hasTemplates)) {

				Future<List<Result>> future = executor.submit(new Callable<List<Result>>() {
					public List<Result> call() throws Exception {
						log.debug("Collecting artifact templates"); //$NON-NLS-1$
						boolean moduleTemplate = false;
			            // false selects templates whose format does not match the module format
			            // name.
			            String sparql = makeTemplatesQuery(moduleTemplate, projectUrl);

			            QueryResults qr = QueryServiceUtil.querySparql(sparql, context, null, true, false);
			            return qr.getResults();
					}
				});
				futures.add(future);
			}
			
			if (contents.contains(RRMProjectTemplates.hasModuleTemplates)) {
				Future<List<Result>> future = executor.submit(new Callable<List<Result>>() {
					public List<Result> call() throws Exception {
						log.debug("Collecting module templates"); //$NON-NLS-1$
			            boolean moduleTemplate = true;
			            // true selects only templates whose format matches the module format name.
			            String sparql = makeTemplatesQuery(moduleTemplate, projectUrl);

			            QueryResults qr = QueryServiceUtil.querySparql(sparql, context, null, true, false);
			            return qr.getResults();
					}
				});
				futures.add(future);
			}
			
			if (contents.contains(RRMProjectTemplates.hasLinkTypes)) {
				Future<List<Result>> future = executor.submit(new Callable<List<Result>>() {
					public List<Result> call() throws Exception {
						log.debug("Collecting link types"); //$NON-NLS-1$
				       
				        StringBuilder projectSpecificTypesQueryString = new StringBuilder();
				        projectSpecificTypesQueryString.append("dc:isPartOf=<"); //$NON-NLS-1$
				        projectSpecificTypesQueryString.append(Config.getInstance().getRDMFrontSideURL());  
				        projectSpecificTypesQueryString.append("/");  //$NON-NLS-1$
				        projectSpecificTypesQueryString.append(RRCConstants.Service.Types.getName());
				        projectSpecificTypesQueryString.append("> and jazz:resourceContext=<"); //$NON-NLS-1$
				        projectSpecificTypesQueryString.append(projectUrl);
				        projectSpecificTypesQueryString.append(">"); 	//$NON-NLS-1$
				        // Link types are the entries in the types area whose rdf:type is the link
				        // type resource.
				        projectSpecificTypesQueryString.append(" and rdf:type = <");  //$NON-NLS-1$
				        projectSpecificTypesQueryString.append(RRMType.RmType.LinkType.getResource()); 
				        projectSpecificTypesQueryString.append(">");  //$NON-NLS-1$
				        
				        QueryResults qr = QueryServiceUtil.query(projectSpecificTypesQueryString.toString(), 
				        		new String[] { "dc:format" }, null, context, null, true); //$NON-NLS-1$
				        
				        return qr.getResults();
					}
				});
				futures.add(future);
			}
			
			if (contents.contains(RRMProjectTemplates.hasLinks)) {
				
				Future<List<Result>> future = executor.submit(new Callable<List<Result>>() {
					public List<Result> call() throws Exception {
						List<Result> qrs = new ArrayList<Result>();
						
						log.debug("Collecting links"); //$NON-NLS-1$
						
			            String linkStorageUrl = Config.getInstance().getRDMFrontSideURL() +  "/" +   //$NON-NLS-1$
			            	RRCConstants.Service.Links.getName();
			            String projectSpecificLinksQueryString = makeLinksQuery(linkStorageUrl, projectUrl);

			            QueryResults qr = QueryServiceUtil.querySparql(projectSpecificLinksQueryString, context, null, true, false);

			            // Need to filter out links that have the object in the project.
			            for (Result result : qr.getResults()) {
			            	// Binding here is the query result binding type, not the module
			            	// Binding imported at the top of the file.
			            	com.ibm.rdm.fronting.server.common.query.Binding bindObject = result.getBindingByName("object"); //$NON-NLS-1$
			            	com.ibm.rdm.fronting.server.common.query.Binding bindObjectType = result.getBindingByName("objectType"); //$NON-NLS-1$
			            	com.ibm.rdm.fronting.server.common.query.Binding bindLinkType = result.getBindingByName("linkType"); //$NON-NLS-1$
			            	
			            	// Results with neither an object nor an object type are dropped. So
			            	// are results whose link type literal equals "CALM", ignoring case. An
			            	// untyped object is kept only when its URL does not start with this
			            	// server's front-side URL. Results whose object has a type are always
			            	// kept.
			            	if (bindObjectType == null && bindObject == null) {
			            		// Skip
			            	} else if (bindLinkType != null && bindLinkType.getLiteral().getContent().equalsIgnoreCase("CALM")) { //$NON-NLS-1$
			            		// Skip
			            	} else if (bindObjectType == null && bindObject != null) {                        		
			            		String objUrl = bindObject.getUri();
			            		// Filter out links that are in scope due to the 'object' being part of the project.
			            		if (objUrl != null && objUrl.startsWith(Config.getInstance().getRDMFrontSideURL())) {
			            			// Skip.
			            		} else {
				            		qrs.add(result);
			            		}
			            	} else {
			            		qrs.add(result);
			            	}
			            }           
			            
			            return qrs;
					}
				});
				futures.add(future);
			}
			
			if (contents.contains(RRMProjectTemplates.hasLinkPreferences)) {
				Future<List<Result>> future = executor.submit(new Callable<List<Result>>() {
					public List<Result> call() throws Exception {
						log.debug("Collecting link preferences"); //$NON-NLS-1$
						StringBuilder projectSpecificTypesQueryString = new StringBuilder();
	
				        projectSpecificTypesQueryString.append("dc:isPartOf=<"); //$NON-NLS-1$
				        projectSpecificTypesQueryString.append(Config.getInstance().getRDMFrontSideURL());  
				        projectSpecificTypesQueryString.append("/"); //$NON-NLS-1$
				        projectSpecificTypesQueryString.append(RRCConstants.Service.LinkPreferences.getName());
				        projectSpecificTypesQueryString.append(">");	 //$NON-NLS-1$
						projectSpecificTypesQueryString.append(" and jazz:resourceContext=<"); //$NON-NLS-1$
						projectSpecificTypesQueryString.append(projectUrl);
						projectSpecificTypesQueryString.append(">"); 	//$NON-NLS-1$
	
						// Link preferences are queried with no extra result columns.
						QueryResults qr = QueryServiceUtil.query(projectSpecificTypesQueryString.toString(), 
								null, null, context, null, true);
				
						return qr.getResults();
					}
				});
				
				futures.add(future);
				
			}
			
			// Waits on the tasks in the order they were submitted. A slow early task delays
			// reading later ones that have already finished, but the final set does not depend on
			// that order.
			for (Future<List<Result>> future : futures) {
				
				List<Result> results = future.get();
				for (Result result : results) {
					// Every result is expected to bind "resource". A URL found by several queries
					// is stored once.
					String url = result.getBindingByName("resource").getUri(); //$NON-NLS-1$
		            resources.add(url);
				}
			}

		} catch (Exception e) {
			log.error(e);
			throw new RuntimeException(e);
		}

		return resources;
	}

	/**
	 * Builds a SPARQL query for templates in the templates area of the given context. The flag
	 * chooses whether the artifact format must or must not regex-match the module format name;
	 * this is what splits artifact templates from module templates. It selects ?resource and
	 * ?format.
	 */
	private String makeTemplatesQuery(boolean isModuleTemplate, String resourceContextUrl) {
		
        String templateStorageUrl = Config.getInstance().getRDMFrontSideURL() +  "/" +   //$NON-NLS-1$
            RRCConstants.Service.Templates.getName();
		
		StringBuilder sparql = new StringBuilder();
		
		sparql.append("PREFIX dc: <http://purl.org/dc/terms/>\n"); //$NON-NLS-1$
		sparql.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n"); //$NON-NLS-1$
		sparql.append("PREFIX jazz: <http://galbenia.net/xmlns/foundation/1.0/>\n"); //$NON-NLS-1$
		sparql.append("PREFIX rmTypes: <http://www.ibm.com/xmlns/rdm/types/>\n"); //$NON-NLS-1$
		sparql.append("SELECT ?resource ?format\n"); //$NON-NLS-1$
		sparql.append("WHERE {\n"); //$NON-NLS-1$
		sparql.append("GRAPH ?g {\n"); //$NON-NLS-1$
		sparql.append("    ?resource dc:isPartOf <" + templateStorageUrl + "> .\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sparql.append("    ?resource jazz:resourceContext <"); //$NON-NLS-1$
		sparql.append(resourceContextUrl);
		sparql.append("> .\n"); 	 //$NON-NLS-1$
		sparql.append("    ?resource rmTypes:ArtifactFormat ?format .\n"); //$NON-NLS-1$
		if (isModuleTemplate) {
			sparql.append("    FILTER (REGEX(str(?format), \"" + RRMType.ArtifactFormats.Module.getName() + "\"))\n"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			sparql.append("    FILTER (!REGEX(str(?format), \"" + RRMType.ArtifactFormats.Module.getName() + "\"))\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		sparql.append("}\n"); //$NON-NLS-1$
		sparql.append("}\n"); //$NON-NLS-1$
		
		return sparql.toString();
	}

	private String makeResourcesQuery(String artifactFormatsUrl, String[] formats, String resourceContextUrl) {
		StringBuilder sparql = new StringBuilder();
		sparql.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n"); //$NON-NLS-1$
		sparql.append("PREFIX jazz: <http://galbenia.net/xmlns/foundation/1.0/>\n"); //$NON-NLS-1$
		sparql.append("PREFIX rm: <http://www.ibm.com/xmlns/rdm/rdf/>\n"); //$NON-NLS-1$
		sparql.append("PREFIX rmTypes: <http://www.ibm.com/xmlns/rdm/types/>\n"); //$NON-NLS-1$
		sparql.append("SELECT ?resource\n"); //$NON-NLS-1$
		sparql.append("WHERE {\n"); //$NON-NLS-1$
		sparql.append("{\n"); //$NON-NLS-1$
		// Adds one braced block per format, joined by UNION. For formats A and B this gives "{
		// ?resource rmTypes:ArtifactFormat <A> } UNION { ... <B> }". The context, ofType
		// ObjectType and Artifact patterns after the loop apply to the whole group.
		for(int i=0; i<formats.length; i++) {
			if (i > 0) {
				sparql.append("    UNION \n"); //$NON-NLS-1$
			}
			sparql.append("    { \n"); //$NON-NLS-1$
			sparql.append("       ?resource rmTypes:ArtifactFormat <");  //$NON-NLS-1$
			sparql.append(formats[i]);
			sparql.append("> \n"); //$NON-NLS-1$
			sparql.append("    } \n"); //$NON-NLS-1$
		}
		sparql.append("    ?resource jazz:resourceContext <");  //$NON-NLS-1$
		sparql.append(resourceContextUrl);
		sparql.append("> .\n"); //$NON-NLS-1$
		sparql.append("    ?resource rm:ofType ?o .\n"); //$NON-NLS-1$
		sparql.append("    ?o rdf:type <http://www.ibm.com/xmlns/rdm/rdf/ObjectType> .\n"); //$NON-NLS-1$
		sparql.append("    ?resource rdf:type <http://www.ibm.com/xmlns/rdm/rdf/Artifact> .\n"); //$NON-NLS-1$
		sparql.append("}\n"); //$NON-NLS-1$
		// The second branch adds artifacts in the context that carry both a bound artifact and a
		// module; these are module binding resources.
		sparql.append("  UNION {\n"); //$NON-NLS-1$
		sparql.append("    ?resource jazz:resourceContext <");  //$NON-NLS-1$
		sparql.append(resourceContextUrl);
		sparql.append("> .\n"); //$NON-NLS-1$
		sparql.append("    ?resource rm:boundArtifact ?boundArtifact .\n"); //$NON-NLS-1$
		sparql.append("    ?resource rm:module ?module .\n"); //$NON-NLS-1$
		sparql.append("    ?resource rdf:type <http://www.ibm.com/xmlns/rdm/rdf/Artifact> .\n"); //$NON-NLS-1$
		sparql.append("  }\n"); //$NON-NLS-1$
		sparql.append("}\n"); //$NON-NLS-1$
		
		return sparql.toString();
	}
	
	/**
	 * Builds a SPARQL query for the types area of the context. The first branch takes object types
	 * and attribute types; the second takes attribute definitions whose range is an attribute
	 * type. Both branches require a dc:format, and only ?resource is selected.
	 */
	private String makeTypesQuery(String typeStorageUrl, String resourceContextUrl) {
		
		StringBuilder sparql = new StringBuilder();
		
		sparql.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n"); //$NON-NLS-1$
		sparql.append("PREFIX jazz: <http://galbenia.net/xmlns/foundation/1.0/>\n"); //$NON-NLS-1$
		sparql.append("PREFIX rm: <http://www.ibm.com/xmlns/rdm/rdf/>\n"); //$NON-NLS-1$
		sparql.append("PREFIX dc: <http://purl.org/dc/terms/>\n"); //$NON-NLS-1$
		sparql.append("SELECT ?resource \n"); //$NON-NLS-1$
		sparql.append("WHERE\n"); //$NON-NLS-1$
		sparql.append("{   \n"); //$NON-NLS-1$
		sparql.append("  {\n"); //$NON-NLS-1$
		sparql.append("       ?resource dc:isPartOf <"); //$NON-NLS-1$
		sparql.append(typeStorageUrl);
		sparql.append("> .\n"); //$NON-NLS-1$
		sparql.append("       ?resource jazz:resourceContext <"); //$NON-NLS-1$
		sparql.append(resourceContextUrl);
		sparql.append("> .\n"); //$NON-NLS-1$
		sparql.append("       ?resource rdf:type ?type .\n");	 //$NON-NLS-1$
		sparql.append("       ?resource dc:format ?format .\n"); //$NON-NLS-1$
		sparql.append("       FILTER ( ?type != <http://www.ibm.com/xmlns/rdm/rdf/LinkType> && (?type = <http://www.ibm.com/xmlns/rdm/rdf/ObjectType>\n"); //$NON-NLS-1$
		sparql.append("          || ?type = <http://www.ibm.com/xmlns/rdm/rdf/AttributeType> ))\n"); //$NON-NLS-1$
		sparql.append("    } UNION {\n"); //$NON-NLS-1$
		sparql.append("       ?resource dc:isPartOf <"); //$NON-NLS-1$
		sparql.append(typeStorageUrl);
		sparql.append("> .\n"); //$NON-NLS-1$
		sparql.append("       ?resource jazz:resourceContext <"); //$NON-NLS-1$
		sparql.append(resourceContextUrl);
		sparql.append("> .\n"); //$NON-NLS-1$
		sparql.append("       ?resource rdf:type ?type .\n");	 //$NON-NLS-1$
		sparql.append("       ?resource rm:range ?a .\n"); //$NON-NLS-1$
		sparql.append("       ?a        rdf:type <http://www.ibm.com/xmlns/rdm/rdf/AttributeType> .\n"); //$NON-NLS-1$
		sparql.append("       ?resource dc:format ?format .\n"); //$NON-NLS-1$
		sparql.append("       FILTER ( ?type != <http://www.ibm.com/xmlns/rdm/rdf/LinkType> && ?type = <http://www.ibm.com/xmlns/rdm/rdf/AttributeDefinition>)\n"); //$NON-NLS-1$
		sparql.append("    }\n"); //$NON-NLS-1$
		sparql.append("}\n"); //$NON-NLS-1$
		
		return sparql.toString();
	}
	
	/**
	 * Builds a SPARQL query for links in the links area of the context. The first branch needs a
	 * subject, an object and a typed predicate, with the subject type, object type and link type
	 * optional. The second branch needs a typed subject and a predicate declared owl:sameAs the
	 * External type. The selected object, objectType and linkType columns feed the filter in the
	 * links task.
	 */
	private String makeLinksQuery(String linkStorageUrl, String resourceContextUrl) {
		
		StringBuilder sparql = new StringBuilder();
		
		sparql.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n"); //$NON-NLS-1$
		sparql.append("PREFIX jazz: <http://galbenia.net/xmlns/foundation/1.0/>\n"); //$NON-NLS-1$
		sparql.append("PREFIX rm: <http://www.ibm.com/xmlns/rdm/rdf/>\n"); //$NON-NLS-1$
		sparql.append("PREFIX dc: <http://purl.org/dc/terms/>\n"); //$NON-NLS-1$
		sparql.append("PREFIX owl: <http://www.w3.org/2002/07/owl#>\n"); //$NON-NLS-1$
		sparql.append("SELECT ?resource ?object ?objectType ?linkType \n");	 //$NON-NLS-1$
		sparql.append("WHERE {\n");	 //$NON-NLS-1$
		sparql.append(" {\n");	 //$NON-NLS-1$
		sparql.append("      ?resource dc:isPartOf <");	 //$NON-NLS-1$
		sparql.append(linkStorageUrl);
		sparql.append("> .\n"); //$NON-NLS-1$
		sparql.append("\t    ?resource jazz:resourceContext <"); //$NON-NLS-1$
		sparql.append(resourceContextUrl);
		sparql.append("> .\n");	 //$NON-NLS-1$
		sparql.append("\t    ?resource rdf:subject ?subject .\n"); //$NON-NLS-1$
		sparql.append("\t    OPTIONAL { ?subject  rdf:type ?subjectType } .\n");	 //$NON-NLS-1$
		sparql.append("\t    ?resource rdf:object ?object .\n");	 //$NON-NLS-1$
		sparql.append("\t    OPTIONAL { ?object   rdf:type ?objectType } .\n"); //$NON-NLS-1$
		sparql.append("\t    ?resource rdf:predicate ?predicate .\n");	 //$NON-NLS-1$
		sparql.append("\t    ?predicate  rdf:type ?predicateType .\n");	 //$NON-NLS-1$
		sparql.append("\t    OPTIONAL { ?predicate dc:type ?linkType } .\n");	 //$NON-NLS-1$
		sparql.append("\t    ?resource dc:format ?format .\n"); //$NON-NLS-1$
		sparql.append("} UNION { \n");	 //$NON-NLS-1$
		sparql.append("      ?resource dc:isPartOf <");	 //$NON-NLS-1$
		sparql.append(linkStorageUrl);
		sparql.append("> .\n"); //$NON-NLS-1$
		sparql.append("\t    ?resource jazz:resourceContext <"); //$NON-NLS-1$
		sparql.append(resourceContextUrl);
		sparql.append("> .\n");	 //$NON-NLS-1$
		sparql.append("\t    ?resource rdf:subject ?subject .\n"); //$NON-NLS-1$
		sparql.append("\t    ?subject  rdf:type ?subjectType .\n");	 //$NON-NLS-1$
		sparql.append("\t    ?resource rdf:predicate ?predicate .\n");	 //$NON-NLS-1$
		sparql.append("\t    ?predicate owl:sameAs <http://www.ibm.com/xmlns/rdm/types/External> .\n"); //$NON-NLS-1$
		sparql.append(" }\n"); //$NON-NLS-1$
		sparql.append("}\n"); //$NON-NLS-1$
		
		return sparql.toString();
	}
	
	/**
	 * Returns one project-scoped format URI per ArtifactFormats constant, in the enum's order. A
	 * failure on any format is logged and rethrown as a RuntimeException, so a partial list is
	 * never returned.
	 */
	private List<String> getWellKnownFormats(IDoNothingInterface context, IProjectTypeSystem projectTypesystem) throws IOException {
		
        List<String> formats = new ArrayList<String>();
        
		for (ArtifactFormats format : RRMType.ArtifactFormats.values()) {
		     
            try {
            	Resource projectScopedArticatFormatsValue = projectTypesystem.getWellKnownArtifactFormat(format);
            	formats.add(projectScopedArticatFormatsValue.getURI());
            } catch (Exception e) {
            	log.error(e);
                throw new RuntimeException(e);
            }
		}
		
		return formats;
	}
	
	/**
	 * Classifies a resource for the archive. A describe result with a boundArtifact entry always
	 * gives BINDING. Otherwise the storage area is the last segment of the isPartOf value or, when
	 * that is missing, the second-to-last segment of the URL, and the type is chosen from that
	 * area and the rdf:type. Null means the resource is left out.
	 */
	private ArchiveResourceType determineResourceType(String resourceUrl, 
			List<String> formats, String projectUrl,
			Map<String, DescribeResult> resourceDescribeResultMap, IDoNothingInterface context, IProjectTypeSystem projectTypesystem) {
		
		DescribeResult dr = resourceDescribeResultMap.get(resourceUrl);
		DescribeEntry fip = null;
		String type = null;
		if (dr != null) {
			fip = dr.getFirstDescribeEntry("isPartOf"); //$NON-NLS-1$
			// First check if it is a structure.
			DescribeEntry boundArtifact = dr.getFirstDescribeEntry("boundArtifact"); //$NON-NLS-1$
			if (boundArtifact != null) {
				return ArchiveResourceType.BINDING;
			}
			DescribeEntry entry = dr.getFirstDescribeEntryNS("type", RDF.getURI());			 //$NON-NLS-1$
			if (entry != null) {
				type = entry.getValue();	
			}
		}
		ArchiveResourceType fileType = null;
		String storageArea = null;
		if (fip != null) {
			String fipUrl = fip.getValue();			
			int last = fipUrl.lastIndexOf("/"); //$NON-NLS-1$
			// For an isPartOf value ending "/x/types", the storage area is "types".
			storageArea = fipUrl.substring(last + 1);
		} else {
			// Now try to extract the last storage area based on the urls structure.
			// Storage areas are always the last but one path segment.
			int last = resourceUrl.lastIndexOf("/"); //$NON-NLS-1$
			
			// Same rule as in getResourcesToDescribe: for "a/b/c" the area is "b", and a URL
			// ending in a slash gives no area.
			if (last != -1 && last < resourceUrl.length() - 1) {
				int secondLast = resourceUrl.lastIndexOf("/", last - 1); //$NON-NLS-1$
				if (secondLast != -1) {
					storageArea = resourceUrl.substring(secondLast + 1, last);
				}
			}
		}	
		
		if (storageArea != null) {
			if (RRCConstants.Service.Types.getName().equals(storageArea)) {
				DescribeEntry sameAs = dr.getFirstDescribeEntry("sameAs"); //$NON-NLS-1$
				if (RRMType.RmType.AttributeType.getResource().getURI().equals(type)) {
					// An attribute type counts as well-known when its describe result has a sameAs
					// entry.
					fileType = sameAs == null ? ArchiveResourceType.ATTRIBUTE_TYPE : ArchiveResourceType.ATTRIBUTE_TYPE_WELL_KNOWN;
				} else if (RRMType.RmType.AttributeDefinition.getResource().getURI().equals(type)) {
					// Attribute definitions and link types count as well-known when the project
					// type system resolves them as such; link types also count when they resolve
					// as OSLC link types.
					if (projectTypesystem.getWellKnownAttributeDefinition(resourceUrl) != null)
						fileType = ArchiveResourceType.ATTRIBUTE_DEFINITION_WELL_KNOWN;
					else
						fileType = ArchiveResourceType.ATTRIBUTE_DEFINITION;
					
				} else if (RRMType.RmType.ObjectType.getResource().getURI().equals(type)) {
					fileType = ArchiveResourceType.REQUIREMENT_TYPE;
				} else if (RRMType.RmType.LinkType.getResource().getURI().equals(type)) {
					if (projectTypesystem.getWellKnownLinkType(resourceUrl) != null ||
							projectTypesystem.getOSLCLinkType(resourceUrl) != null)
						fileType = ArchiveResourceType.LINK_TYPE_WELL_KNOWN;
					else
						fileType = ArchiveResourceType.LINK_TYPE;
				}
			} else if (RRCConstants.Service.Bookmarks.getName().equals(storageArea)) {
				fileType = ArchiveResourceType.TAG_ASSOCIATIONS;
			} else if (RRCConstants.Service.Views.getName().equals(storageArea)) {
				fileType = ArchiveResourceType.VIEW;
			} else if (RRCConstants.Service.Templates.getName().equals(storageArea)) {
				fileType = ArchiveResourceType.TEMPLATE;
			} else if (RRCConstants.Service.Folders.getName().equals(storageArea)) {
				// The project id is the last segment of the project URL. A folder whose URL ends
				// with it is the root folder; for a project URL ending "/_P1", a folder URL ending
				// "_P1" gives ROOT_FOLDER.
				String projectId = projectUrl.substring(projectUrl.lastIndexOf("/") + 1);	 //$NON-NLS-1$
				if (resourceUrl.endsWith(projectId)) {
					fileType = ArchiveResourceType.ROOT_FOLDER;
				} else {
					fileType = ArchiveResourceType.FOLDER;
				}
			} else if (RRCConstants.Service.Tags.getName().equals(storageArea)) {
				fileType = ArchiveResourceType.TAG;
			} else if (RRCConstants.Service.Comments.getName().equals(storageArea)) {
				fileType = ArchiveResourceType.COMMENT;
			} else if (RRCConstants.Service.CommentsFeed.getName().equals(storageArea)) {
				fileType = ArchiveResourceType.COMMENTFEED;
			} else if (RRCConstants.Service.Resources.getName().equals(storageArea)) {
				// Composite artifacts return null at once and are not archived.
				if (type != null && type.equals(RRMModules.compositeArtifactType.getURI())) {
					return null;
				} else {
					// With no describe result and debug enabled, the format check is skipped and
					// the resource is treated as a requirement.
					if (dr == null && Config.getInstance().getRDMDebugEnabled()) {
						// We had been unable to determine the formats.
						// Format check will have to be suppressed.
						fileType = ArchiveResourceType.REQUIREMENT;
					} else {
						DescribeEntry[] entries = dr.getDescribeEntries("ArtifactFormat"); //$NON-NLS-1$

						if (entries != null && entries.length > 0) {
							try {
								String format = entries[0].getValue();

								// Only the first ArtifactFormat entry is checked. A format outside
								// the well-known list leaves the type null; a format ending with
								// the module format name gives MODULE, and any other accepted
								// format gives REQUIREMENT.
								if (formats.contains(format)) {
									boolean isModuleFormat = format.endsWith(RRMType.ArtifactFormats.Module.getName());
									fileType = isModuleFormat ? ArchiveResourceType.MODULE : ArchiveResourceType.REQUIREMENT;
								}
							} catch (Exception e) {
								log.error(e);
								throw new RuntimeException(e);
							}
						}
					}
				}
			} else if (RRCConstants.Service.Links.getName().equals(storageArea)) {
				fileType = ArchiveResourceType.LINK;
			} else if (RRCConstants.Service.WrappedResources.getName().equals(storageArea)) {
				fileType = ArchiveResourceType.WRAPPED_RESOURCE;
			} else if (RRCConstants.Service.LinkPreferences.getName().equals(storageArea)) {
				fileType = ArchiveResourceType.LINK_PREFERENCES;
			}
		}
		return fileType;
	}
	
	/**
	 * Adds one directory entry per selected content kind, named by the type string and with no
	 * resource attributes. Either template flag adds the single template directory.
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
		}

		if (contents.contains(RRMProjectTemplates.hasRequirements)) {
			addManifestEntry(manifest, ArchiveResourceType.REQUIREMENT.toString(), null, null, null);
		}

		if (contents.contains(RRMProjectTemplates.hasTags)) {
			addManifestEntry(manifest, ArchiveResourceType.TAG.toString(), null, null, null);
		}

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
	}

	/**
	 * Builds and stores the attributes for one manifest path; a put on an existing path replaces
	 * its attributes.
	 */
	private void addManifestEntry(Manifest manifest, String pathName, String relativeUri, String format, ArchiveResourceType resourceType) {

		Attributes attribs = new Attributes();
		
		if (relativeUri != null)
			attribs.putValue("Resource-Id", relativeUri); //$NON-NLS-1$
		if (format != null)
			attribs.putValue("Content-Type", format); //$NON-NLS-1$

		// The index is the entry count before this put, so the first entry gets 0 and the next
		// gets 1. Replacing an existing path gives the new attributes the current count as their
		// index.
		attribs.putValue("Manifest-Index", String.valueOf(manifest.getEntries().size())); //$NON-NLS-1$
		
		if (resourceType != null) {
			// Resource-Type and Directory both hold the type string. Resource-Type is what
			// sortManifestEntries and populateJarArchive parse back.
			attribs.putValue("Resource-Type", resourceType.toString()); //$NON-NLS-1$
			attribs.putValue("Directory", resourceType.toString()); //$NON-NLS-1$

		}
		
		manifest.getEntries().put(pathName, attribs);
	}

	@Override
	public Service getServiceInfo() {
		// Identifies this command as belonging to the ProjectTemplates service, the same service
		// the legacy permission check in validate uses.
		return Service.ProjectTemplates;
	}
}
