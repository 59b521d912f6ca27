/*
 * Applies a project-template archive to a target project as a background task. It first checks
 * that the target project exists and holds no requirements, then reads the archive, a JAR whose
 * manifest sections give each entry a Resource-Type and Resource-Id, and rebuilds that content in
 * the project. applyProjectTemplate runs the phases in a fixed order, and each phase rescans the
 * archive bytes for the entry types it handles. All phases share manifestToStubMapping, which maps
 * each template id to its URL in the new project and is what the fixers use to rewrite references.
 * Types, link settings and tags are posted first; then createStubs reserves URLs for content
 * resources, and updateStubs and importBindings fill them through bulk create requests fed by a
 * queue to a background batch pump whose exchange handler records completions. Errors and warnings
 * build up in two lists that decide the final status, and optional timing entries log durations
 * per phase and per resource type.
 */
package com.ibm.rdm.fronting.server.services.projecttemplates.internal;

import com.google.common.base.Charsets;
import com.google.common.base.Supplier;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Queues;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Uninterruptibles;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFReader;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.cache.member.projecttemplates.IProjectTemplateUserService;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.folder.Folder;
import com.ibm.rdm.fronting.server.common.folder.FolderUtil;
import com.ibm.rdm.fronting.server.common.folder.Parent;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMLinkPreferences;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMProjectTemplates;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.WellKnownAttributeDefinition;
import com.ibm.rdm.fronting.server.common.jena.core.RRMWrapperResource;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Binding.BindingModelView;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.modules.parsing.BindingParser;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplate;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.tag.Scope;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.common.util.RelativeUriUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.ServiceExchangeHandler;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.core.changeevents.RRSEventDispatcher;
import com.ibm.rdm.fronting.server.core.changeevents.links.LinkCreated;
import com.ibm.rdm.fronting.server.core.http.IRestClient;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.indexing.IIndexingHelper;
import com.ibm.rdm.fronting.server.core.internal.FakeContext;
import com.ibm.rdm.fronting.server.core.internal.IDoNothingInterface;
import com.ibm.rdm.fronting.server.core.internal.IInternalExecutionService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RRSRestServiceBase;
import com.ibm.rdm.fronting.server.core.nav.Bookmark;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.core.storage.internal.StorageRequest;
import com.ibm.rdm.fronting.server.core.tasks.Task;
import com.ibm.rdm.fronting.server.core.tasks.TaskManager;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.DataTransformParams;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.DataTransformParams.ResultStyle;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.DataTransformResult;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.IDataTransformService;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.IDataTransformService.LinkStyle;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.IDataTransformService.URIStyle;
import com.ibm.rdm.fronting.server.rrs.modules.internal.AbstractModulePostRequest;
import com.ibm.rdm.fronting.server.rrs.modules.internal.binding.impl.BindingChangeEventRaiser;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.IModuleStorage;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleResourceUris;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleStorage;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.structure.ModuleStructureSerialiser;
import com.ibm.rdm.fronting.server.services.LegacyPermissions;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.RRCConstants.Service;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.RDMStatus;
import com.ibm.rdm.fronting.server.services.folders.IFolderHelper;
import com.ibm.rdm.fronting.server.services.linkPreferences.internal.LinkPreferencesQueryUtil;
import com.ibm.rdm.fronting.server.services.process.IProjectAreaService;
import com.ibm.rdm.fronting.server.services.process.internal.ProjectContext;
import com.ibm.rdm.fronting.server.services.process.internal.WellKnownTypeUtil;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.ProjectTemplateArchiveUtil.ArchiveResourceType;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.linkfixup.AllURIResourceFixer;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.linkfixup.ArtifactResourceFixer;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.linkfixup.ArtifactTemplateResourceFixer;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.linkfixup.AttributeDefinitionFixer;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.linkfixup.LinkConstraintsResourceFixer;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.linkfixup.LinkPreferencesResourceFixer;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.linkfixup.LinkResourceFixer;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.linkfixup.NoOpResourceFixer;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.linkfixup.ObjectTypeResourceFixer;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.linkfixup.ResourceFixer;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.linkfixup.TypeFixer;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.uid.IReserveURIService;
import com.ibm.rdm.fronting.server.services.uid.UIDService;
import com.ibm.rdm.fronting.server.services.uid.UIDService.UID;
import com.ibm.rdm.fronting.server.services.vvc.IMappingService;
import com.ibm.rdm.fronting.server.services.vvc.MappingParameters;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.PubUtils;
import com.ibm.rdm.fronting.server.util.RelativeUriHelper;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * The fields below carry state from one phase to the next: the module maps, the binding list, the
 * new ids, the deferred sameAs ids and the error and warning lists. Nothing in this class clears
 * them between runs.
 */
public class ApplyProjectTemplateTask extends Task {

	/**
	 * Passed as the batch size to CoreServices.batch by every bulk pump that startBulkPump starts,
	 * so updateStubs and importBindings run with the same setting.
	 */
	private static final int BATCH_SIZE = -1;

	/**
	 * Successful completion.
	 */
	public static final String STATUS_OK = "OK";
	
	/**
	 * Successful completion but with errors.
	 */
	public static final String STATUS_ERROR = "ERROR";

	/**
	 * Completed with fatal error, task entry point method threw and exception
	 * before incurring reported errors.
	 */
	public static final String STATUS_FATAL_ERROR = "FATAL_ERROR";

	/**
	 * Successful completion but with warnings.
	 */
	public static final String STATUS_WARNING = "WARNING";
	
	/**
	 * Tags each timing entry. Entries opened with CREATING_STUBS or UPDATING_STUBS are also filed
	 * by resource type for the summary that printDetailedStubMetrics logs; OTHER entries are only
	 * timed one by one.
	 */
	private enum Stage {
		UPDATING_STUBS,
		CREATING_STUBS,
		OTHER,
	}

	private static Log logger = LogFactory.getLog(ApplyProjectTemplateTask.class);
	/**
	 * projectUrl stays null until preValidate reads it from the request model.
	 * applyProjectTemplate and several helpers read this field, so preValidate must run first.
	 * templateUrl is fixed by the constructor.
	 */
	private String projectUrl, templateUrl;
	/**
	 * Set from outside through setMemberToRemove; while it is null, removeMemberFromProject does
	 * nothing. memberRemoved makes sure the deletion runs at most once, although both
	 * applyProjectTemplate and the finally in execute call it.
	 */
	private String memberToRemove = null;
	private boolean memberRemoved = false;
	/**
	 * Loaded at the start of applyProjectTemplate. updateStubs reads its resource model again to
	 * decide whether an unmapped bookmark tag deserves a warning.
	 */
	private ProjectTemplate projectTemplate = null;
	/**
	 * Every phase adds messages here. publishFinishedStatus chooses ERROR whenever this list is
	 * non-empty, whatever the warnings say.
	 */
	private final List<String> templateErrors = Lists.newArrayList();
	/**
	 * Handed to the fixers and also added to directly. When this list is non-empty and there are
	 * no errors, the status is WARNING.
	 */
	private final List<String> templateWarnings = Lists.newArrayList();
	/**
	 * Used only by updateContentLinks, to run the link-rewriting filter over serialised RDF/XML.
	 */
	private final IDataTransformService dataTransform;
	/**
	 * Keyed by template module id. updateStubs fills it when it posts a module synchronously;
	 * importBindings and the exchange handler read it to recognise bindings that belong to newly
	 * created modules.
	 */
	Map<String, Module> modulesByManifestUrl = Maps.newHashMap();
	/**
	 * Maps a newly created module URL back to its template id. importBindings fills it once per
	 * binding entry; the handler and the read-back step go from new module URL to template id to
	 * Module through this map and modulesByManifestUrl.
	 */
	Map<String, String> modulesNewToOldUrls = Maps.newHashMap();
	/**
	 * The exchange handler writes to this list on the bulk-pump thread, and the task thread reads
	 * it only after batchDone, which is why it uses the synchronized wrapper.
	 */
	List<String> bindingList = Collections.synchronizedList(new ArrayList<String>()); // urls of created bindings that belong to the newly created modules
	/**
	 * Concurrent because the exchange handler fills it on the pump thread. It maps a template id
	 * (the request's oldLocation) to the uid of the completed create.
	 * recurseStructureUpdateIdsGetRequests reads it to set each binding's bound identifier, so the
	 * creates in updateStubs must have completed before it runs.
	 */
	Map<String, UIDService.UID> manifestToNewIdMap = Maps.newConcurrentMap();
	/**
	 * Built once in the constructor and reused by every REST, storage and mapping call. Headers
	 * put on its request (owning context, mapping change set) affect every later request until
	 * they are removed.
	 */
	private final FakeContext context;
	
	/**
	 * Map containing IDs of resources in the archive with user defined well known ids (ie. {@link OWL#sameAs sameAs
	 * properties} set by the user) and the corresponding user defined <code>sameAs</code> URIs (these resources get imported later on in
	 * {@link #importResources2 importResources2()}). Such corresponding well known ids are most likely out of the set of possibly
	 * supported well known types that can be found by the method {@link #updateMappingForWellKnownResources updateMappingForWellKnownResources()}.
	 */
	Map<String, String> typesWithUserDefinedSameAsToResolve = new HashMap<String, String>();
	
	/**
	 * The request model. preValidate reads the target project from the project property on its
	 * resource with the empty URI.
	 */
	private final Model model;
	/**
	 * When non-null, execute waits on it before any validation, so the task starts working only
	 * after the latch reaches zero.
	 */
	private final CountDownLatch latch;

	public ApplyProjectTemplateTask(Model model, String projectTemplateUrl, String projectContext, String configuration, CountDownLatch latch) {
		super(null);
		this.model = model;
		this.templateUrl = projectTemplateUrl;
		this.latch = latch;
		
		CoreParams params = new CoreParams().setProjectContext(projectContext)
		                                    .setConfigurationUri(configuration);
		// A single fake context built from the project context and configuration. Its request and
		// rest params are shared by every phase of the import.
		this.context = FakeContext.fakeContext(params, null);
		
		dataTransform = (IDataTransformService) Activator.getInstance().getService(IDataTransformService.class);
	}

	public String getName() {
		return "Apply project template";
	}

	public FakeContext getContext() {
		return context;
	}

	/**
	 * preValidate and validate throw on bad input or a missing permission before anything is
	 * written. Failures during the import itself are caught inside applyProjectTemplate and
	 * recorded in templateErrors, so once validation passes this method returns OK.
	 */
	@Override
	protected RDMStatus execute(IProgressMonitor monitor) throws Exception {
		// Waits without reacting to interrupts, so an interrupt cannot let the task start before
		// the latch opens.
		if (latch != null) {
			Uninterruptibles.awaitUninterruptibly(latch);
		}
		preValidate();
		validate();
		try {
			applyProjectTemplate(projectUrl, templateUrl, monitor);
		} finally {
			// Runs even when applyProjectTemplate throws. When applyProjectTemplate has already
			// removed the member, memberRemoved makes this call a no-op.
			removeMemberFromProject();
		}
		return RDMStatus.OK;
	}

	/**
	 * Deletes the temporary member in two steps: first its role-assignments resource, then the
	 * member resource itself. Each failure is logged and turned into a warning rather than thrown,
	 * so the second delete is still attempted.
	 */
	private void removeMemberFromProject() throws Exception, RRSException {
		if (memberToRemove != null && !memberRemoved) {
			// set memberRemoved to true just so that if we fail, we don't fail twice and give a second warning
			memberRemoved = true;
			// Only the last path segment is URL-encoded; the prefix up to and including the last
			// slash is kept as is. Example: .../members/a b becomes .../members/a+b. With no
			// slash, lastIndexOf returns -1, the prefix is empty and the whole string is encoded.
			String encodedUser = memberToRemove.substring(0, memberToRemove.lastIndexOf("/") + 1) + URLEncoder.encode(memberToRemove.substring(memberToRemove.lastIndexOf("/") + 1), "UTF-8");
			try {
				// Each delete builds its own RestParams from the context's params and sends
				// If-Match *, which matches any current version, so no etag has to be fetched
				// first.
				RestParams params = getContext().getRestParams().init(new RestParams());
				params.setIfMatches("*");
				IRestClient.DELETE.create(params.setURI(encodedUser + "/role-assignments")).execute();
			} catch (RRSException e) {
				int resp = e.getErrorCode();
				String msg = NLS.bind(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Could_not_remove_member_role_assign_, new Integer(resp));
				logger.warn(msg);
				templateWarnings.add(msg);
			}
			try {
				RestParams params = getContext().getRestParams().init(new RestParams());
				params.setIfMatches("*");
				// The member resource is deleted after its role assignments, whether or not the
				// first delete succeeded.
				IRestClient.DELETE.create(params.setURI(encodedUser)).execute();
			} catch (RRSException e) {
				int resp = e.getErrorCode();
				String msg = NLS.bind(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Could_not_remove_member_role_assign_, new Integer(resp));
				logger.warn(msg);
				templateWarnings.add(msg);
			}
		}
	}

	/**
	 * Checks the caller's permission on the project templates service, passing an empty body. It
	 * runs after preValidate, which has already set the owning-context header on the shared
	 * request.
	 */
	protected void validate() throws Exception {
		LegacyPermissions.checkPermissions(Service.ProjectTemplates, getContext().getRestParams(), new byte[0]);
	}

	/**
	 * Sets projectUrl and rejects the request with a bad-request error unless the project exists
	 * and holds no requirements. It then tags the request with the project as owning context and
	 * runs a storage CHECK on the template URL, all before anything is imported.
	 */
	public void preValidate() {
		// check that project templates may be applied
		ProjectTemplateUtil.getInstance().checkSecurity();
		
		// ensure that the project URL is supplied in the request
		Resource resource = model.getResource("");
		projectUrl = null;
		// The project property on the request's own resource names the target project; when it is
		// absent, errorMessage gets the missing-project message.
		if (resource != null) {
			Statement statement = resource.getProperty(RRMProjectTemplates.projectProperty);
			if (statement != null)
				projectUrl = statement.getObject().toString();
		}
		String errorMessage = null;
		// The checks are nested in else branches, so only the first failing check sets
		// errorMessage and the later ones are skipped.
		if (projectUrl == null)
			errorMessage = RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_2;
		else {
			// first invalidate cache to make sure that if in shimmed environment new projects might not already exist
			((IProjectAreaService) Activator.getInstance().getService(IProjectAreaService.class)).invalidateProjectAreasCache();
			
			// The project-area cache was just invalidated, so a project created moments earlier is
			// found here instead of a stale cached list being used.
			boolean validProject = ((IProjectAreaService) Activator.getInstance().getService(IProjectAreaService.class)).isValidProject(projectUrl);
			if (!validProject)
				errorMessage = NLS.bind(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Must_specify_valid_Project_could_n_, projectUrl);
			else {
				// the project must not have any existing requirements
				String filter = "resourceContext=<" + projectUrl + "> and rdf:type=<" + RRMRequirements.artifactType.getURI() + ">";
				// Asks only for the etag and graph columns; the filter limits results to
				// requirement artifacts whose resourceContext is the project. Any result, or a
				// null result, rejects the template, so only a project without requirements
				// accepts it.
				QueryResults queryResults = QueryServiceUtil.query(filter, new String[] { "etag", "RRS_graph" }, null, getContext(), null, true);
				// don't allow import of project templates to shimmed projects if queryResults is null
				if (queryResults == null || !queryResults.getResults().isEmpty())
					errorMessage = RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_8 ;
			}
		}
		// A single bad-request exception carries whichever message the checks above produced.
		if(errorMessage != null)
			throw RRSException.newBadRequestException(errorMessage);
		
		// set the external header with the project URI
		context.getRequest().setHeader("net.galbenia.jfs.owning-context", projectUrl);

		// fetch the template data using auth mechanisms so we check for auth top-level
		StorageParams params = new StorageParams();
		// The CHECK on the template URL runs on the caller's credentials after the owning-context
		// header is set, so access to the template is checked before any import phase begins.
		params.setURI(templateUrl);
		IStorageService.CHECK.create(params).execute();
	}

	/**
	 * Runs the import phases in an order that later phases rely on: well-known mapping, attribute
	 * types, enum detection, attribute definitions, requirement and link types, link preferences
	 * and constraints, tags, stub reservation, views, stub updates, bindings, artifact templates,
	 * member removal, the indexing wait and the leftover check. Each phase reads the mappings that
	 * earlier phases added. An exception skips the remaining phases, is recorded in templateErrors
	 * and still leads to publishFinishedStatus.
	 */
	public void applyProjectTemplate(String projectUrl, String templateUrl, IProgressMonitor monitor) {

		InternalHttpExecutionContext context = getContext();
		// The monitor.worked calls below add up to 100 (six steps of 5, then 15, 5, 30, 10 and
		// 10), matching the total given here.
		monitor.beginTask("Applying template", 100);

		JarInputStream archiveFile = null;
		// Maps each template resource id to its URL in the target project. The well-known mapping,
		// the type imports, stub reservation and the later creates fill it, and every fixer and
		// URL rewriter reads it.
		Map<String, String> manifestToStubMapping = new HashMap<String, String>();
		IProjectTemplateUserService projectTemplateUserCache = (IProjectTemplateUserService) Activator.getInstance().getService(IProjectTemplateUserService.class);
		
		// The current user is added to the template user cache for the length of the import and
		// removed in the finally. If the lookup fails, user stays null and neither step happens.
		String user = null;
		try {
			user = ((IProjectAreaService) Activator.getInstance().getService(IProjectAreaService.class)).getCurrentUser();
			if (user != null) {
				projectTemplateUserCache.addUserToCache(projectUrl, user);
			}
		} catch (Exception e2) {
			LogFactory.getLog(getClass()).error(e2);
			user = null;
		}	
		
		try {
			
			// A null template only leaves the log title empty; the getResourceModel call below
			// then fails, and the outer catch records that as a template error.
			projectTemplate = ProjectTemplateUtil.getInstance().doGetProjectTemplatePojo(templateUrl);
			final String name;
			if(projectTemplate == null){ name = ""; } else { name = projectTemplate.getTitle(); }
			// Opens the outer timing entry, keyed by the class's simple name. The finally closes
			// it, so the logged duration covers the whole import.
			final String performanceMessage = buildPerformanceTrackingLogMessage("Project Template application.  Project: ", projectUrl, "; template: ", name, " (", templateUrl, ")");
			createPerformanceTrackingLogEntry(Stage.OTHER, performanceMessage, ApplyProjectTemplateTask.class.getSimpleName(), null);
			Model model = projectTemplate.getResourceModel();
			Resource resource = model.getResource(templateUrl);
			// All three flags default to true. They are read in order, so once one property is
			// missing (getProperty returns null and the call throws), that flag and the ones after
			// it stay true.
			boolean hasFolders = true;
			boolean hasModuleTemplates = true;
			boolean hasTemplates = true;
			try {
				hasFolders = resource.getProperty(RRMProjectTemplates.hasFolders).getBoolean();
				hasModuleTemplates = resource.getProperty(RRMProjectTemplates.hasModuleTemplates).getBoolean();
				hasTemplates = resource.getProperty(RRMProjectTemplates.hasTemplates).getBoolean();
			} catch (Exception e) {
				// do nothing - old project templates will not have reified these properties
			}

			// get the project template archive
			byte[] templateArchiveAsBytes = ProjectTemplateUtil.getInstance().getTemplateArchiveAsBytes(templateUrl, projectTemplate, context);
			// This stream is used only to read the manifest. Every phase below opens its own
			// stream over templateArchiveAsBytes instead of reusing it.
			archiveFile = ProjectTemplateArchiveUtil.getInstance().getJarInputStream(new ByteArrayInputStream(templateArchiveAsBytes));

			//
			// get the stubs and populate the map for mapping and copy state
			//
			Manifest manifest = archiveFile.getManifest(); // this actually reads the manifest
			// Entry attributes come from the manifest, so without one no entry has a Resource-Type
			// or Resource-Id. The task ends with an error status, and the finally still closes the
			// stream.
			if (manifest == null) {
				templateErrors.add(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Project_template_archive_does_not_c_);
				publishFinishedStatus();
				return;
			}
			
			ProjectTemplateArchiveUtil.getInstance().setManifestVersion(manifest);
			Map<String, Attributes> entryMap = manifest.getEntries();
			
			IProjectTypeSystemProvider provider = (IProjectTypeSystemProvider) Activator.getInstance().getService(IProjectTypeSystemProvider.class);
			// The target project's type system in the current configuration, used both for the
			// well-known mapping and for stub creation.
			IProjectTypeSystem projectTypesystem = provider.getProjectTypesystem(projectUrl, context.getConfiguration());

			monitor.worked(5);

			// import attribute types, link types and artifact types
			monitor.subTask(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Importing_attribute_type_);
			
			// update the map with any referenced well known types, so that new attribute types with same as
			// references are not created but are mapped to well known types
			createPerformanceTrackingLogEntry(Stage.OTHER,"Importing Well Known Types", STRING_ZERO, null);
			// Runs before any type is imported, so template types marked as well known are mapped
			// to existing types instead of being recreated. A sameAs that cannot be resolved here
			// is left in typesWithUserDefinedSameAsToResolve for the matching importResources2
			// pass.
			updateMappingForWellKnownResources(projectUrl, manifestToStubMapping, templateArchiveAsBytes, context, projectTypesystem, ArchiveResourceType.ATTRIBUTE_TYPE_WELL_KNOWN, ArchiveResourceType.ATTRIBUTE_DEFINITION_WELL_KNOWN, ArchiveResourceType.LINK_TYPE_WELL_KNOWN);			
			removePerformanceTrackingLogEntry(STRING_ZERO);
			
			createPerformanceTrackingLogEntry(Stage.OTHER,"Import Attribute types", STRING_ZERO, null);
			// Attribute types go through TypeFixer, and their new URLs land in
			// manifestToStubMapping, which determineEnumTypes reads next.
			importResources(Service.Types, projectUrl, manifestToStubMapping, templateArchiveAsBytes, new TypeFixer(), ArchiveResourceType.ATTRIBUTE_TYPE, null, RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Importing_attribute_types_from_template);
			removePerformanceTrackingLogEntry(STRING_ZERO);
			monitor.worked(5);
			
			monitor.subTask(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Importing_attribute_definitions_and_);

			// Determine which types have enum entries
			List<String> enumTypes = determineEnumTypes(manifestToStubMapping, context);
			
			createPerformanceTrackingLogEntry(Stage.OTHER,"Import Attribute Definitions", STRING_ZERO, null);
			// Imported after attribute types so the fixer finds the new type URLs in the mapping;
			// it also receives the enum type list and the warning list.
			importResources(Service.Types, projectUrl, manifestToStubMapping, templateArchiveAsBytes, new AttributeDefinitionFixer(projectUrl, context.getConfiguration(), templateWarnings, enumTypes), ArchiveResourceType.ATTRIBUTE_DEFINITION, null, RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Importing_attribute_definitions_from_template);
			removePerformanceTrackingLogEntry(STRING_ZERO);

			createPerformanceTrackingLogEntry(Stage.OTHER,"Import Requirement Types", STRING_ZERO, null);
			// Requirement types and link types use the same fixer class with separate instances,
			// and each runs its own archive pass in its own mapping change set.
			importResources(Service.Types, projectUrl, manifestToStubMapping, templateArchiveAsBytes, new ObjectTypeResourceFixer(projectUrl, context.getConfiguration(), templateWarnings), ArchiveResourceType.REQUIREMENT_TYPE, null, RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Importing_requirement_types_from_template);
			removePerformanceTrackingLogEntry(STRING_ZERO);
			
			createPerformanceTrackingLogEntry(Stage.OTHER,"Import Link Types", STRING_ZERO, null);
			importResources(Service.Types, projectUrl, manifestToStubMapping, templateArchiveAsBytes, new ObjectTypeResourceFixer(projectUrl, context.getConfiguration(), templateWarnings), ArchiveResourceType.LINK_TYPE, null, RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Importing_link_types_from_template);
			removePerformanceTrackingLogEntry(STRING_ZERO);
			monitor.worked(5);

			monitor.subTask(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Importing_link_preferences_);

			//import link preferences
			createPerformanceTrackingLogEntry(Stage.OTHER,"Import Link Preferences", STRING_ZERO, null);
			// Link preferences take the PUT path in importResources2, updating the project's
			// existing preference for each artifact type instead of creating a new one. Link
			// constraints follow with a POST to the constraints service, scoped to the project.
			importResources(Service.LinkPreferences, projectUrl, manifestToStubMapping, templateArchiveAsBytes, new LinkPreferencesResourceFixer(projectUrl, context.getConfiguration(), context, templateWarnings), ArchiveResourceType.LINK_PREFERENCES, null, RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Importing_link_preferences_from_template);
			// import link constraints
			importResources(Service.LinkConstraints, projectUrl, manifestToStubMapping, templateArchiveAsBytes, new LinkConstraintsResourceFixer(projectUrl, context.getConfiguration(), context, templateWarnings), ArchiveResourceType.LINK_CONSTRAINTS, null, RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Importing_link_preferences_from_template);	
			removePerformanceTrackingLogEntry(STRING_ZERO);
			
			createPerformanceTrackingLogEntry(Stage.OTHER,"Import tags", STRING_ZERO, null);
			monitor.worked(5);
			
			monitor.subTask(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Importing_tag_);
			// import tags
			importResources(Service.Tags, projectUrl, manifestToStubMapping, templateArchiveAsBytes, new NoOpResourceFixer(), ArchiveResourceType.TAG, null, RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Importing_tags_from_template);
			removePerformanceTrackingLogEntry(STRING_ZERO);
			monitor.worked(5);
			
			monitor.worked(5);
			
			monitor.subTask(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Creating_artifact_);

			//
			// reserve URIs for all the resources
			// these unique URIs get their contents assigned later
			//
			createPerformanceTrackingLogEntry(Stage.OTHER,"Creating Stubs", STRING_ZERO, null);
			// Reserves URLs for every content resource before any content is written. Fixers can
			// then rewrite a reference to any of them, whatever the order of entries in the
			// archive.
			createStubs(entryMap, manifestToStubMapping, projectUrl, templateArchiveAsBytes, context, projectTypesystem, enumTypes);
			removePerformanceTrackingLogEntry(STRING_ZERO);
			monitor.worked(15);

			monitor.subTask(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Creating_view_);
			// import views
			//
			// NOTE: this update needs to happen *before* the artifacts have been added to these views,
			//       therefore we import the views before artifact update below.
			createPerformanceTrackingLogEntry(Stage.OTHER,"Importing Views", STRING_ZERO, null);
			// Views are posted through AllURIResourceFixer after createStubs, so their references
			// can use the reserved artifact URLs already in the mapping.
			importResources(Service.Views, projectUrl, manifestToStubMapping, templateArchiveAsBytes, new AllURIResourceFixer(projectUrl, context.getConfiguration(), templateWarnings), ArchiveResourceType.VIEW, null, RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Importing_views_from_template);
			removePerformanceTrackingLogEntry(STRING_ZERO);
			
			monitor.worked(5);
			
			monitor.subTask(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Updating_artifacts_and_fixing_up_li_);

			// retrieve the root folder from the configuration so that resources that aren't part of the template will be placed in the project folder
			String rootFolderURI = null;
			// The root folder is needed only when the template has no folders: updateStubs puts a
			// bookmark whose folder is not in the mapping under it. A lookup failure throws a
			// bad-request error, which the outer catch records.
			if (!hasFolders) {
				try {
					Folder root = ((IFolderHelper) Activator.getInstance().getService(IFolderHelper.class)).getRootFolder(projectUrl, getContext().getConfiguration());
					rootFolderURI = root == null ? null : root.getAbout();
				} catch (Exception e) {
					throw RRSException.newBadRequestException(RRSNLS.getNLS(ServerMessages.class).FolderServiceInternal_0);
				}
			}

			// now update all the artifacts with correct content
			Map<String, String> resourcesNotUpdated = Maps.newConcurrentMap();
			// Starts as a copy of every mapping made so far. Entries are removed when updateStubs
			// posts a module or when the pump handler sees a completed request carrying that
			// oldLocation. It must be a concurrent map because the handler removes entries on the
			// pump thread.
			resourcesNotUpdated.putAll(manifestToStubMapping);
			createPerformanceTrackingLogEntry(Stage.OTHER,"Update Stubs", STRING_ZERO, null);
			// updateStubs must run before importBindings. It fills modulesByManifestUrl, and its
			// pump handler fills manifestToNewIdMap from completed requests; the binding rebuild
			// reads both.
			int updateFailures = updateStubs(templateUrl, manifestToStubMapping, enumTypes, projectUrl, rootFolderURI,
					templateArchiveAsBytes, context, resourcesNotUpdated);
			
			int bindingFailures = importBindings(templateUrl, manifestToStubMapping, enumTypes, projectUrl, rootFolderURI,
					templateArchiveAsBytes, context, resourcesNotUpdated);
			
			// Binding failures are added to update failures so that validateTemplateApplication
			// sees a single total.
			updateFailures += bindingFailures;
			removePerformanceTrackingLogEntry(STRING_ZERO);
			monitor.worked(30);

			monitor.subTask(RRSNLS.getNLS(ServerMessages.class).CreatingLinks);
			monitor.worked(10);
		
			// import artifact templates
			monitor.subTask(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Creating_artifact_template_);
			// Artifact templates are imported only if the template declares any; importResources2
			// then filters module templates and other templates by the two flags.
			if(hasModuleTemplates || hasTemplates){
				createPerformanceTrackingLogEntry(Stage.OTHER,"Import Artifact Templates", STRING_ZERO, null);
				importResources(Service.Templates, projectUrl, manifestToStubMapping, templateArchiveAsBytes, new ArtifactTemplateResourceFixer(projectUrl,
					context.getConfiguration(), context, templateWarnings, enumTypes), ArchiveResourceType.TEMPLATE, null, hasTemplates, hasModuleTemplates, RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Importing_artfifact_templates_from_template);
			removePerformanceTrackingLogEntry(STRING_ZERO);
			}
			// delete this temp user from the project template contributors
			createPerformanceTrackingLogEntry(Stage.OTHER,"Removing Member From Project", STRING_ZERO, null);
			// Removed here, before the indexing wait, as well as in execute's finally; the later
			// call sees memberRemoved and does nothing.
			removeMemberFromProject();
			removePerformanceTrackingLogEntry(STRING_ZERO);
			monitor.worked(10);
			
			// Wait for indexing to be finished since we delayed till the end so that everything will be in the Quark Graph
			monitor.subTask(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Waiting_for_artifacts_to_complete_i_);
			createPerformanceTrackingLogEntry(Stage.OTHER,"Waiting For Indexing to Complete", STRING_ZERO, null);
			IIndexingHelper indexingHelper = (IIndexingHelper) Activator.getInstance().getService(IIndexingHelper.class);
			// Blocks until indexing reports completion, before the leftover check and the final
			// status.
			indexingHelper.waitForIndexing();
			removePerformanceTrackingLogEntry(STRING_ZERO);

			createPerformanceTrackingLogEntry(Stage.OTHER,"Performing Validation", STRING_ZERO, null);
			// Turns leftover mappings into template errors, and logs an error when the update and
			// binding steps reported failures.
			validateTemplateApplication(resourcesNotUpdated, updateFailures);
			removePerformanceTrackingLogEntry(STRING_ZERO);
			
			// Publish final progress
			publishFinishedStatus();

		} catch (Exception e) {
			// Any exception that reaches here ends the remaining phases. Its message is logged
			// with the stack trace and added to templateErrors, so the final status is ERROR.
			logger.error(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_10 + ": " + e.getLocalizedMessage(), e);
			templateErrors.add(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_10 + ": " + e.getLocalizedMessage());
			// Publish final progress
			publishFinishedStatus();
			return;
		} finally {
			// Runs on every path, including the early return for a missing manifest: it closes the
			// manifest stream, takes the user out of the template user cache and logs the per-type
			// stub timing summary.
			if (archiveFile != null) {
				try {
					archiveFile.close();
				} catch (IOException e) {
					logger.error("Error", e);
				}
			}
			
			if (user != null) {
				projectTemplateUserCache.removeUserFromCache(projectUrl, user);
			}
			
			removePerformanceTrackingLogEntry(ApplyProjectTemplateTask.class.getSimpleName());
			printDetailedStubMetrics();
		}
	
	}

	/**
	 * Builds a status model on a blank root node. The node gets the phase message, the completion
	 * status (ERROR if there is any error, otherwise WARNING if there is any warning, otherwise
	 * OK) and one literal for each error and each warning. Null error entries are skipped.
	 */
	private void publishFinishedStatus() {
		Model statusModel = RRMModel.initialiseRRMModel();
		Resource rootResource = statusModel.createResource();
		
		// Errors take precedence: with both errors and warnings present, the status is ERROR and
		// the message is the one for completion with errors.
		String taskCompletionStatus = STATUS_OK;

		String msg = RRSNLS.getNLS(ServerMessages.class).Completed;
		if (!templateErrors.isEmpty()) {
			msg = RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Completed_with_error_;
			taskCompletionStatus = STATUS_ERROR;
		} else if (!templateWarnings.isEmpty()) {
			msg = RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Completed_with_warning_;
			taskCompletionStatus = STATUS_WARNING;
		}
		
		rootResource.addProperty(ProjectTemplateProgress.taskPhase, statusModel.createTypedLiteral(msg));
		rootResource.addProperty(ProjectTemplateProgress.taskCompletionStatus, statusModel.createTypedLiteral(taskCompletionStatus));

		// Each message becomes its own literal on the same property, so several errors give
		// several values rather than one joined string.
		for (String errorMsg : templateErrors) {
			if (errorMsg != null) {
				// Publish errors
				rootResource.addProperty(ProjectTemplateProgress.error, statusModel.createTypedLiteral(errorMsg));
			}
		}
		for (String warningMsg : templateWarnings) {
			// Publish warnings
			rootResource.addProperty(ProjectTemplateProgress.warning, statusModel.createTypedLiteral(warningMsg));
		}

	}

	/**
	 * Every mapping still in leftoverResources was never confirmed as written. Only leftovers
	 * whose new URL contains /resources/ become template errors, each naming that URL; leftover
	 * type, folder or link mappings are not reported. A positive updateFailures count is only
	 * logged.
	 */
	private void validateTemplateApplication(Map<String, String> leftoverResources, int updateFailures) {
		
		if (updateFailures > 0) {
			LogFactory.getLog(getClass()).error("All resources could not be properly updated");
		}
		
		for (String key : leftoverResources.keySet()) {
			String val = leftoverResources.get(key);
			if (val != null) {
				// A reserved artifact, module or binding URL contains /resources/, so this test
				// selects stubs that were reserved but never filled.
				if (val.contains("/resources/")) {
					String msg = key + ": " + val + " was not updated; stub resource created only.";
					LogFactory.getLog(getClass()).error(msg);
					templateErrors.add(NLS.bind(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_0_was_not_updated_stub_resource_, val));
				}
			} else {
				LogFactory.getLog(getClass()).error("No value for key " + key + " during project template valiation");
			}
		}
	}

	/**
	 * Returns the template URIs of the mapped types that have enum entries.
	 * 
	 */
	@SuppressWarnings("unchecked")
	private List<String> determineEnumTypes(Map<String, String> manifestToStubMapping, @SuppressWarnings("rawtypes") IDoNothingInterface context) {
		// When the old types will be traversed, verify if they are enum type and if yes, keep the enumTypes list updated
		List<String> enumTypes = new ArrayList<String>();
		// For each mapped template id, the resource at its mapped URL is retrieved from storage,
		// and the template id is kept if that resource has enum entries.
		IServiceInfoRegistry serviceInfoRegistry = (IServiceInfoRegistry) Activator.getInstance().getService(IServiceInfoRegistry.class);
		for (String oldUrl : manifestToStubMapping.keySet()) {
			// The REQ_TYPE_STUB key is skipped before any lookup.
			if (oldUrl.equals("REQ_TYPE_STUB"))
				continue;
			String newUrl = manifestToStubMapping.get(oldUrl);
			// A failed mapping lookup or retrieval is only logged, so that id is treated as not
			// being an enum type.
			try {
				IRRSResourceMapping resourceMapping = serviceInfoRegistry.getResourceMapping(newUrl);

				Model typeModel = ((IServiceResponse) IStorageService.RETRIEVE.create(new StorageParams().setURI(resourceMapping)).execute()).getAdapter(Model.class);
				Resource attributeType = typeModel.getResource(newUrl);

				// The result is taken with toList, so any enum entry at all is enough, whatever
				// the count.
				StmtIterator enumStmt = attributeType.listProperties(RRMType.enumEntries);
				if (enumStmt != null && !enumStmt.toList().isEmpty()) {
					// enum has to be keyed on old url, because that's what the requirements are using
					enumTypes.add(oldUrl);
				}
			} catch (Exception e) {
				logger.error("Error", e);
			}
		}
		return enumTypes;
	}

	/**
	 * 
	 * Call this method singularly to update the map for any well known types found in the target project.
	 * The map keys will correspond to template type ids of the types identified as well known by their {@link OWL#sameAs sameAs}
	 * property. Such map keys will have values set to their counterpart well known ids belonging to the target project type 
	 * system, so that it will be known that template types marked as well known will map to those ones, 
	 * instead of being created as new ones in the target project type system.
	 * 
	 * Types having user defined {@link OWL#sameAs sameAs} properties instead (eg.
	 * ibm:types/attributeDefinitions/com.ibm.foo.bar) won't be included in the map by this method.
	 * Please note that those IDs will still get a chance to get resolved later on in later calls to the method
	 * {@link #importResources2 importResources2()}.
	 *  
	 * @param projectUrl the uri of the target project
	 * @param manifestToStubMapping the map to be modified
	 * @param templateArchiveBytes the project template archive as bytes
	 * @param context the current execution context
	 * @param projectTypeSystem the target project type system
	 * @param targetType the types of resources to process
	 * @throws IOException
	 */
	private void updateMappingForWellKnownResources(String projectUrl, Map<String, String> manifestToStubMapping, byte[] templateArchiveBytes, InternalHttpExecutionContext context, IProjectTypeSystem projectTypeSystem, ArchiveResourceType... targetType) throws IOException {

		JarInputStream jarInputStream = null;
		try {
			// The varargs become a list so that each entry's type can be tested with contains.
			List<ArchiveResourceType> typeList = Arrays.asList(targetType);
			jarInputStream = ProjectTemplateArchiveUtil.getInstance().getJarInputStream(new ByteArrayInputStream(templateArchiveBytes));
			String resourceId = null;
			// Each archive pass opens a new JarInputStream over the same bytes and walks the
			// entries in order. JarEntry.getAttributes returns the manifest section for that
			// entry, or null when it has none.
			JarEntry jarEntry = jarInputStream.getNextJarEntry();
			while (jarEntry != null) {
				try {
					Attributes attributes = jarEntry.getAttributes();
					// Entries with no manifest section are passed over; the loop reads the next
					// entry itself because continue skips the read at the bottom.
					if (attributes == null) {
						jarEntry = jarInputStream.getNextJarEntry();
						continue;
					}
					ArchiveResourceType resourceType = null;
					try {
						// An unknown Resource-Type value makes valueOf throw
						// IllegalArgumentException, and the entry is skipped after a debug log. A
						// missing value reaches valueOf as null, which throws NullPointerException
						// instead; that lands in the per-entry catch and becomes a template error.
						resourceType = ArchiveResourceType.valueOf(attributes.getValue("Resource-Type"));
					} catch(IllegalArgumentException e){
						LogFactory.getLog(getClass()).debug("Unexpected template resource type " + attributes.getValue("Resource-Type"));
						jarEntry = jarInputStream.getNextJarEntry();
						// Start loop over again
						continue;
					}
					// resourceId is kept outside the try so that the error message in the catch
					// can name the entry that failed.
					resourceId = attributes.getValue("Resource-Id");
					if(typeList.contains(resourceType)) {
						long[] contentLength = new long[1];
						// Only entries of the requested types are read into memory;
						// getNextJarEntry passes over the rest.
						byte[] content = ProjectTemplateArchiveUtil.getInstance().getBytesForJarEntry(jarInputStream, jarEntry, contentLength);
						Model model = RRMModel.initialiseRRMModel();
						// The entry is parsed with its Resource-Id as base URI, so the resource
						// with that URI is the one whose sameAs is checked.
						model.read(new ByteArrayInputStream(content), resourceId);
						Resource resource = model.getResource(resourceId);
						// Entries without a sameAs are neither mapped nor deferred here.
						Statement sameAsStatement = resource.getProperty(OWL.sameAs);
						if (sameAsStatement != null) {
							String sameAs = sameAsStatement.getObject().asNode().getURI();
							
							String resourceUrl = null;
							/* Verify if the template type mentions a uri in the target project type system by checking
							   the sameAs property value. Such sameAs won't get solved by WellKnownTypeUtil but only by
							   the method getTypeSystemResourceByWellKnownUri in IProjectTypeSystem */
							
							Resource typeSystemResourceByWellKnownUri = projectTypeSystem.getTypeSystemResourceByWellKnownUri(sameAs);

							if (typeSystemResourceByWellKnownUri == null) {
								// This is possibly a user defined id, in which case later on we 
								// will want to add it to the manifestToStubMapping.

								// This method call will also verify if the sameAs property actually points 
								// to a user defined type resource (ie.: accessible to the current logged in user)
								resourceUrl = WellKnownTypeUtil.INSTANCE.getWellKnownAbsoluteUrl(projectUrl, sameAs);
							}
							else {
								// This is a well known type in the target project type system
								resourceUrl = typeSystemResourceByWellKnownUri.getURI();
							}
							
							// A resolved URL maps the template id straight to the existing type.
							// Later import passes then skip the entry, because its type is a
							// well-known type and it is not deferred.
							if (resourceUrl != null) {
								manifestToStubMapping.put(resourceId, resourceUrl);
							} else {
								// Let's defer the resolution of this type
								if (logger.isDebugEnabled()) {
									logger.debug("Cannot find well known resource uri for: " + sameAs + " // template resource uri is:" + resourceId);
								}
								// Ids left unresolved are deferred: importResources2 imports them
								// in the pass whose target type name is contained in their
								// resource type name.
								typesWithUserDefinedSameAsToResolve.put(resourceId, sameAs);
							}
						}
					}
				} catch (Exception e) {
					// The failure is printed and also logged against the resource id, then
					// recorded as a template error; the scan goes on with the next entry.
					e.printStackTrace();
					String msg = NLS.bind(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Import_Well_Known_Resource_Failed, resourceId);
					LogFactory.getLog(getClass()).error(msg, e);
					templateErrors.add(msg);
				}
				jarEntry = jarInputStream.getNextJarEntry();
			}
		} catch(Exception e) {
			// A failure while opening or walking the archive is only logged; the import goes on
			// with whatever mappings were added before it.
			logger.error("Error", e);
		}
		finally {
			// close is outside any catch, so an IOException from it propagates to the caller.
			if (jarInputStream != null) {
				jarInputStream.close();
			}
		}
	}
	
	/**
	 * Call this method to import the resources of a single type contained in the project template.
	 * 
	 */
	private Map<String, String> importResources(Service service, String projectUrl, Map<String, String> manifestToStubMapping, byte[] templateArchiveBytes, ResourceFixer modelFixer, ArchiveResourceType targetType,
	                                            Map<String, String> contentTypesMap, String vvcChangeSetDescription) throws IOException {
		// Imports with both template flags set to true; only the artifact template phase passes
		// real values.
		return importResources(service, projectUrl, manifestToStubMapping, templateArchiveBytes, modelFixer, targetType, contentTypesMap, true, true, vvcChangeSetDescription);
	}

	private Map<String, String> importResources(Service service, String projectUrl, Map<String, String> manifestToStubMapping, byte[] templateArchiveBytes, ResourceFixer modelFixer,
			ArchiveResourceType targetType,
			Map<String, String> contentTypesMap, boolean hasTemplates, boolean hasModuleTemplates, String vvcChangeSetDescription)
					throws IOException {
		// Each call gets its own mapping change set, created from parameters built on the
		// context's rest params.
		MappingParameters p = getContext().getRestParams().init(new MappingParameters());
		IMappingService mappingService = (IMappingService) Activator.getInstance().getService(IMappingService.class);
		String vvcChangeSet = mappingService.createMappingChangeSet(p);
		p.setMappingChangeSet(vvcChangeSet);
		p.setMappingChangeSetDescription(vvcChangeSetDescription);
		getContext().getRestParams().setMappingChangeSet(vvcChangeSet);
		getContext().getRestParams().setMappingChangeSetDescription(vvcChangeSetDescription);
		// The change set id and description are set in three places: on the mapping parameters, on
		// the context's rest params and as request headers. internallyPost copies the header
		// values into internal resource posts when a configuration is set, so nested posts go into
		// the same change set.
		getContext().getRequest().setHeader("vvc.mapping.changeset", vvcChangeSet);
		getContext().getRequest().setHeader("vvc.mapping.changeset.description", vvcChangeSetDescription);
		try {
			Map<String, String> importResults = importResources2(service, projectUrl, manifestToStubMapping, templateArchiveBytes, modelFixer, targetType, contentTypesMap, hasTemplates,
					hasModuleTemplates);
			// Committed whenever importResources2 returns. That method handles its own per-entry
			// and archive failures, so the entries that were imported are committed even if others
			// failed.
			mappingService.commit(p);
			return importResults;
		} catch (IOException e) {
			// Rollback happens only when an IOException escapes importResources2, which comes from
			// closing the archive stream in its finally.
			mappingService.rollbackMappings(p);
			throw e;
		} finally {
			// Cleared on every path so later requests on the shared context do not carry this
			// change set.
			p.setMappingChangeSet(null);
			p.setMappingChangeSetDescription(null);
			getContext().getRestParams().setMappingChangeSet(null);
			getContext().getRestParams().setMappingChangeSetDescription(null);
			getContext().getRequest().removeHeaders("vvc.mapping.changeset");
			getContext().getRequest().removeHeaders("vvc.mapping.changeset.description");
		}
	}

	/**
	 * Makes one scan of the archive for entries of targetType, plus deferred sameAs entries of a
	 * related type. For each one it parses the RDF, lets modelFixer rewrite it against
	 * manifestToStubMapping, sends it to the service and records the returned location as the new
	 * URL of that template id.
	 */
	private Map<String, String> importResources2(Service service, String projectUrl, Map<String, String> manifestToStubMapping, byte[] templateArchiveBytes, ResourceFixer modelFixer,
			ArchiveResourceType targetType,
			Map<String, String> contentTypesMap, boolean hasTemplates, boolean hasModuleTemplates) throws IOException {
		
		JarInputStream jarInputStream = null;
		String resourceId = null;
		Map<String, String> dataMap = new HashMap<String, String>();
		
		try {
			jarInputStream = ProjectTemplateArchiveUtil.getInstance().getJarInputStream(new ByteArrayInputStream(templateArchiveBytes));
			JarEntry jarEntry = jarInputStream.getNextJarEntry();
			String sameAsUriValue = null;
			while (jarEntry != null) {
				try {
					Attributes attributes = jarEntry.getAttributes();
					if (attributes == null) {
						jarEntry = jarInputStream.getNextJarEntry();
						continue;
					}
					ArchiveResourceType resourceType = null;
					try {
						resourceType = ArchiveResourceType.valueOf(attributes.getValue("Resource-Type"));
					} catch(IllegalArgumentException e){
						LogFactory.getLog(getClass()).debug("Unexpected template resource type " + attributes.getValue("Resource-Type"));
						jarEntry = jarInputStream.getNextJarEntry();
						// continue to the next iteration
						continue;
					}
					resourceId = attributes.getValue("Resource-Id");
					// Reset for every entry, so a deferred value from the previous entry cannot
					// leak into this one.
					sameAsUriValue = null;
					
					/* attributeDefinitions sometimes can actually be sameAs ibm well known
					   attribute definitions that hadn't been found before. Only the attribute definitions that 
					   are known to be sameAs properties get imported here. For this reason targetType will be 
					   equal to ArchiveResourceType.ATTRIBUTE_DEFINITION, but resourceType will be 
					   equal to ArchiveResourceType.ATTRIBUTE_DEFINITION_WELL_KNOWN. */
					if (resourceType.toString().contains(targetType.toString())) {
						// Matching by name containment widens the test. For targetType
						// ATTRIBUTE_DEFINITION, an entry of type ATTRIBUTE_DEFINITION_WELL_KNOWN
						// passes it, and if updateMappingForWellKnownResources deferred that id,
						// its sameAs value is found here.
						sameAsUriValue = typesWithUserDefinedSameAsToResolve.get(resourceId);
					}
					
					// An entry is imported when its type matches exactly or when a deferred sameAs
					// value was found. Well-known entries that were already resolved are in
					// neither group and are skipped.
					if (targetType.equals(resourceType) || sameAsUriValue != null) {
						long[] contentLength = new long[1];
						byte[] content = ProjectTemplateArchiveUtil.getInstance().getBytesForJarEntry(jarInputStream, jarEntry, contentLength);
						
						Model model = RRMModel.initialiseRRMModel();
						model.read(new ByteArrayInputStream(content), resourceId);
						
						Resource objectType = model.getResource(resourceId);
						
						// skip module templates and artifact templates that are not wanted
						if(targetType == ArchiveResourceType.TEMPLATE) {
							// For artifact templates the ArtifactFormat decides. A value ending in
							// #Module marks a module template, kept only if hasModuleTemplates is
							// set; any other value is kept only if hasTemplates is set. A template
							// with no ArtifactFormat is always imported.
							Statement stm = objectType.getProperty(model.getProperty(RRMType.TypesNS + "ArtifactFormat"));
							if(stm != null) {
								String rmType = stm.getObject().toString();
								if((rmType.endsWith("#Module") && !hasModuleTemplates) || (!rmType.endsWith("#Module") && !hasTemplates)) {
									// This early exit reads the next entry itself, since it skips
									// the read at the bottom of the loop.
									jarEntry = jarInputStream.getNextJarEntry();
									continue;
								}
							}
						}

						// this is our hook for altering this specific resource during import
						model = modelFixer.fixResource(resourceId, model, objectType, manifestToStubMapping);

						// A failed post that throws RRSException is only logged; the id keeps
						// whatever mapping it had before.
						try {
							String location;
							// Link preferences are PUT into the resource that already exists for
							// their artifact type; every other service creates a new resource with
							// a POST.
							if (service == RRCConstants.Service.LinkPreferences) {
								// special extra handling for link preferences
								location = internallyPutLinkPreferencesModel(model, projectUrl, HttpContentTypes.RdfXml.getMimeType(), service, getContext(), resourceId);
							} else {
								location = internallyPostModel(model, projectUrl, HttpContentTypes.RdfXml.getMimeType(), service, getContext(), resourceId);
							}
							
							// A null location, for example from a view or template POST whose
							// failure internallyPost only logged, leaves the mapping unchanged.
							if (location != null) {
								manifestToStubMapping.put(resourceId, location);
							}
						} catch (RRSException e) {
							logger.error("Error", e);
						}
					}
				} catch(Exception e) {
					// A bad entry is logged and recorded as an error, and the scan goes on with
					// the next entry.
					logger.error(NLS.bind(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Importing_Resource_Failed, resourceId), e);
					templateErrors.add(NLS.bind(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Importing_Resource_Failed, resourceId));
					// don't fail just because of that one
				}
				jarEntry = jarInputStream.getNextJarEntry();
			}
		} catch(Exception e) {
			// A failure outside the per-entry block stops the scan. The error names the last id
			// that was read.
			logger.error(NLS.bind(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Importing_Resources_Failed, resourceId), e);
			templateErrors.add(NLS.bind(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Importing_Resources_Failed, resourceId));
			// don't fail just because of that one
		}
		finally {
			if (jarInputStream != null) {
				jarInputStream.close();
			}
		}
		return dataMap;
	}

	/**
	 * Reserves URLs for content resources without writing any content. One archive pass sorts ids
	 * into lists by type, with bindings contributing all their nested child binding URLs; each
	 * list is then reserved in a single call and paired with the returned URLs in order. A root
	 * folder entry is mapped to the project's existing root folder instead. Returns false when any
	 * entry failed.
	 */
	private boolean createStubs(Map<String, Attributes> manifestEntries, Map<String, String> manifestToStubMapping, String projectUrl, byte[] templateArchiveBytes, InternalHttpExecutionContext context, IProjectTypeSystem projectTypesystem, List<String> enumTypes)
			throws Exception {
		boolean success = true;

		// look up the root folder
		String rootFolder;
		try {
			// The target project's root folder must exist; any failure to look it up becomes a
			// bad-request error and aborts the import.
			rootFolder = ((IFolderHelper) Activator.getInstance().getService(IFolderHelper.class)).getRootFolder(projectUrl, getContext().getConfiguration()).getAbout();
		} catch (Exception e) {
			throw RRSException.newBadRequestException(RRSNLS.getNLS(ServerMessages.class).FolderServiceInternal_0);
		}
		
		String templateFrontingBase = null;
		
		// sort the resources by type so that we reserve all of the same type at once
		Map<ArchiveResourceType, ArrayList<String>> resourcesToCreate = new HashMap<ArchiveResourceType, ArrayList<String>>();
		
		JarInputStream jarInputStream = ProjectTemplateArchiveUtil.getInstance().getJarInputStream(new ByteArrayInputStream(templateArchiveBytes));
		JarEntry jarEntry = jarInputStream.getNextJarEntry();
		String resourceId = null;
		while (jarEntry != null) {
			Attributes attributes = jarEntry.getAttributes();
			if (attributes != null) {
				try {
					ArchiveResourceType resourceType = null;
					try {
						resourceType = ArchiveResourceType.valueOf(attributes.getValue("Resource-Type"));
					} catch(IllegalArgumentException e){
						LogFactory.getLog(getClass()).debug("Unexpected template resource type " + attributes.getValue("Resource-Type"));
						jarEntry = jarInputStream.getNextJarEntry();
						// continue to the next iteration
						continue;
					}
					resourceId = attributes.getValue("Resource-Id");
					// Every recognised entry opens a timing entry keyed by its resource id; it is
					// closed at the bottom of the loop or in the catch.
					String message = buildPerformanceTrackingLogMessage(STRING_CREATE_STUBS_1, resourceId, STRING_CREATE_STUBS_2, resourceType.toString());
					createPerformanceTrackingLogEntry(Stage.CREATING_STUBS,message, resourceId, resourceType);
					
					boolean isRequirement = ArchiveResourceType.REQUIREMENT.equals(resourceType);
					boolean isModule = ArchiveResourceType.MODULE.equals(resourceType);
					boolean isFolder = ArchiveResourceType.FOLDER.equals(resourceType);
					boolean isLink = ArchiveResourceType.LINK.equals(resourceType);
					boolean isBinding = ArchiveResourceType.BINDING.equals(resourceType);
					boolean isComment = ArchiveResourceType.COMMENT.equals(resourceType);
					boolean isWrappedResource = ArchiveResourceType.WRAPPED_RESOURCE.equals(resourceType);
					// Only these types get reserved URLs; entries of any other type, except the
					// root folder, are passed over here.
					if(isRequirement || isModule || isFolder || isLink || isBinding || isComment || isWrappedResource) {
						// taking remote URI from resourceId
						String resourceUrl = resourceId;
						
						// get input stream early so bindings can be parsed from it
						long[] contentLength = new long[1];
						// The stream is opened before the branches because the binding branch
						// parses it.
						InputStream inputStream = ProjectTemplateArchiveUtil.getInstance().getInputStreamForJarEntry(jarInputStream, jarEntry, contentLength);

						if(!isBinding && !isComment) {
							// first check if list exists, if not create it
							if(!resourcesToCreate.containsKey(resourceType)) {
								resourcesToCreate.put(resourceType, new ArrayList<String>());
							}
							
							// now add our resource id to the list
							resourcesToCreate.get(resourceType).add(resourceId);
							
							if(templateFrontingBase == null) {
								templateFrontingBase = resourceUrl.split(Service.Resources.getName())[0];
							}
						} else if(isBinding) {
							// A binding entry is parsed now so that all its child binding URLs are
							// reserved together with the artifacts. The top binding's own URL is
							// not collected, because recurseStructureToGetBindingUrls returns only
							// descendants.
							Binding structure = (Binding) new BindingParser().parse(resourceUrl, inputStream);
							
							// like resources we want to get the ID very early and store it so we can translate bindings later
							if(!resourcesToCreate.containsKey(resourceType)) {
								resourcesToCreate.put(resourceType, new ArrayList<String>());
							}
							
							List<String> bindingUrls = recurseStructureToGetBindingUrls(structure);
							
							// add all the children bindings
							resourcesToCreate.get(resourceType).addAll(bindingUrls);
						} else if(isComment) {
							// first check if list exists, if not create it
							if(!resourcesToCreate.containsKey(resourceType)) {
								resourcesToCreate.put(resourceType, new ArrayList<String>());
							}
							
							// now add our resource id to the list
							resourcesToCreate.get(resourceType).add(resourceId);
						}
					} else if(ArchiveResourceType.ROOT_FOLDER.equals(resourceType)) {
						// The template's root folder is not reserved; it maps directly to the
						// target project's root folder.
						manifestToStubMapping.put(resourceId, rootFolder);
					}
				} catch(Exception e) {
					removePerformanceTrackingLogEntry(resourceId);
					// The entry's failure is logged and recorded, and success becomes false; the
					// remaining entries are still scanned.
					LogFactory.getLog(getClass()).error(NLS.bind(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Create_Stub_Failed, resourceId), e);
					templateErrors.add(NLS.bind(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Create_Stub_Failed, resourceId));
					success = false;
				}
			}
			// Closes this entry's timing record. Entries skipped for an unknown type never reach
			// this line because their continue jumps past it.
			removePerformanceTrackingLogEntry(resourceId);
			jarEntry = jarInputStream.getNextJarEntry();
		}
		
		// run through stored resourcesToCreate map and reserve new URIs for each type at once
		Iterator<ArchiveResourceType> it = resourcesToCreate.keySet().iterator();
		while(it.hasNext()) {
			ArchiveResourceType type = it.next();
			ArrayList<String> thisSet = resourcesToCreate.get(type);
			int numOfResourcesToCreate = thisSet.size();
			
			if(numOfResourcesToCreate > 0) {
				// Folders, links, comments and wrapped resources are reserved under their own
				// service URLs; every other list (requirements, modules, bindings) is reserved
				// under the resources service.
				IReserveURIService reserveUriService = (IReserveURIService) Activator.getInstance().getService(IReserveURIService.class);
				List<String> reserveURIs = null;
				// folders, links, comments and wrapped resources are reserved under their own service urls
				if(type.equals(ArchiveResourceType.FOLDER)) {
					reserveURIs = reserveUriService.reserveURIs(numOfResourcesToCreate, Config.getInstance().getRDMFrontSideURL() + "/" + Service.Folders.getName());
					if(reserveURIs.size() != numOfResourcesToCreate) {
						LogFactory.getLog(this.getClass()).error("Could not retrieve all " + numOfResourcesToCreate + " URIs");
					}
				 } else if(type.equals(ArchiveResourceType.LINK)) {
				 	reserveURIs = reserveUriService.reserveURIs(numOfResourcesToCreate, Config.getInstance().getRDMFrontSideURL() + "/" + Service.Links.getName());
				 	if (reserveURIs.size() != numOfResourcesToCreate) {
				 		LogFactory.getLog(this.getClass()).error("Could not retrieve all " + numOfResourcesToCreate + " URIs");
				 	}
				 } else if(type.equals(ArchiveResourceType.COMMENT)) {
				 	reserveURIs = reserveUriService.reserveURIs(numOfResourcesToCreate, Config.getInstance().getRDMFrontSideURL() + "/" + Service.Comments.getName());
				 	if (reserveURIs.size() != numOfResourcesToCreate) {
				 		LogFactory.getLog(this.getClass()).error("Could not retrieve all " + numOfResourcesToCreate + " URIs");
				 	}
				 } else if(type.equals(ArchiveResourceType.WRAPPED_RESOURCE)) {
				 	reserveURIs = reserveUriService.reserveURIs(numOfResourcesToCreate, Config.getInstance().getRDMFrontSideURL() + "/" + Service.WrappedResources.getName());
				 	if (reserveURIs.size() != numOfResourcesToCreate) {
				 		LogFactory.getLog(this.getClass()).error("Could not retrieve all " + numOfResourcesToCreate + " URIs");
				 	}
				} else {
					// otherwise we're creating resources/artifacts, should work for requirements, modules and bindings
					reserveURIs = reserveUriService.reserveURIs(numOfResourcesToCreate, Config.getInstance().getRDMFrontSideURL() + "/" + Service.Resources.getName());
					if(reserveURIs.size() != numOfResourcesToCreate) {
						LogFactory.getLog(this.getClass()).error("Could not retrieve all " + numOfResourcesToCreate + " URIs");
					}
				}
				
				// Reserved URLs are paired with ids by position. Example: with folders f1, f2 and
				// f3 collected and u1, u2 and u3 returned, f1 maps to u1, f2 to u2 and f3 to u3.
				for(int i = 0; i < numOfResourcesToCreate; i++) {
					String resourceURI = reserveURIs.get(i);
					String resourcesToCreateID = thisSet.get(i);
					manifestToStubMapping.put(resourcesToCreateID, resourceURI);
				}
			}
		}
	
		return success;
	}

	/**
	 * Get the slug from the reserved URI
	 * 
	 * @param reservedUri
	 * @return the part after the last slash, or null
	 */
	public static String getSlugFromURI(String reservedUri) {
		String slug = null;
		if (reservedUri != null) {
			// Example: a/b/c gives c, a value ending in a slash gives an empty string, and a value
			// without any slash gives null.
			int index = reservedUri.lastIndexOf('/');
			if (index != -1) {
				slug = reservedUri.substring(index + 1);
			}
		}
		return slug;
	}

	/**
	 * Rebuilds each module's binding tree in the new project after updateStubs. Every child
	 * binding is recreated at its reserved URL and points at the new artifact, and the module
	 * structure is updated with the new tree. Requests go through a bulk pump; afterwards the
	 * bindings the handler recorded are read back in one bulk request, and a created event is
	 * raised for each. Returns the number of failures counted here and by the handler.
	 */
	private int importBindings(String templateUrl, Map<String, String> manifestToStubMapping, List<String> enumTypes, String projectUrl, String rootFolderUrl, byte[] templateArchiveBytes,
			InternalHttpExecutionContext context, Map<String, String> resourcesToBeUpdated) {
		AtomicInteger failureCount = new AtomicInteger();
		
		JarInputStream jarInputStream = null;
		String resourceId = null;
		
		// Only the change-set description is set. updateStubs has already removed its change set
		// id from the context and the request before this runs.
		MappingParameters p = getContext().getRestParams().init(new MappingParameters());
		String vvcChangeSetDescription = RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Importing_module_information_from_template;
		p.setMappingChangeSetDescription(vvcChangeSetDescription);
		getContext().getRestParams().setMappingChangeSetDescription(vvcChangeSetDescription);
		getContext().getRequest().setHeader("vvc.mapping.changeset.description", vvcChangeSetDescription);
		try {
			jarInputStream = ProjectTemplateArchiveUtil.getInstance().getJarInputStream(new ByteArrayInputStream(templateArchiveBytes));
			JarEntry jarEntry = jarInputStream.getNextJarEntry();
			// The queue shared with the pump: this thread adds requests at the tail and the
			// supplier takes them from the head.
			BlockingDeque<IServiceRequest> creates = Queues.newLinkedBlockingDeque();
			
			CountDownLatch batchDone = new CountDownLatch(1);
			AtomicBoolean cancel = new AtomicBoolean();
			// The pump starts before the scan and handles requests as they are queued; it keeps
			// waiting for more until cancel is set after the scan.
			startBulkPump(cancel, failureCount, creates, resourcesToBeUpdated, batchDone);
			
			// A single serialiser is reused for every module's structure update.
			ModuleStructureSerialiser structureSerialiser = new ModuleStructureSerialiser();
			
			while (jarEntry != null) {
				Attributes attributes = jarEntry.getAttributes();
				if (attributes != null) {
					try {
						ArchiveResourceType resourceType = null;
						try {
							resourceType = ArchiveResourceType.valueOf(attributes.getValue("Resource-Type"));
						} catch(IllegalArgumentException e){
							LogFactory.getLog(getClass()).debug("Unexpected template resource type " + attributes.getValue("Resource-Type"));
							jarEntry = jarInputStream.getNextJarEntry();
							// continue to the next iteration
							continue;
						}
						// we'll be headed to the common creates/updates soon and we'll need the ids
						resourceId = attributes.getValue("Resource-Id");
						
						String performanceLogString = buildPerformanceTrackingLogMessage(STRING_UPDATE_STUBS_1, resourceId, STRING_UPDATE_STUBS_2, resourceType.toString());
						createPerformanceTrackingLogEntry(Stage.OTHER, performanceLogString, resourceId, resourceType);
						
						boolean isBinding = ArchiveResourceType.BINDING.equals(resourceType);
						// Only binding entries matter in this pass; every other entry merely opens
						// and closes a timing record.
						if(isBinding) {
							// taking remote URI from resourceId
							long[] contentLength = new long[1];

							String resourceUrl = resourceId;
							InputStream inputStream = ProjectTemplateArchiveUtil.getInstance().getInputStreamForJarEntry(jarInputStream, jarEntry, contentLength);
							Binding structure = (Binding) new BindingParser().parse(resourceUrl, inputStream);
							
							// bindings are children of modules, so get the module from the manifest
							String originalModuleUrl = structure.getModule();
							// modulesByManifestUrl holds the modules that updateStubs posted. A
							// binding whose module was not posted there gets null, and the
							// dereference that follows throws into the per-entry catch, counting
							// as a failure.
							Module newModule = modulesByManifestUrl.get(originalModuleUrl);
							// get the newly created root url
							String newModuleRootUrl = newModule.getRoot().getUrl();
							// set this struct root to the new root
							structure.setUrl(newModuleRootUrl);
							
							// also put this in the map now, since we'll be updating singly from here on
							manifestToStubMapping.put(resourceId, newModuleRootUrl);
							
							// get the newly created module for my new root
							String createdModuleUrl = manifestToStubMapping.get(structure.getModule());
							
							// Records new module URL to template module id, the reverse of
							// manifestToStubMapping, so the handler and the read-back below can
							// find the Module from a binding's module URL.
							modulesNewToOldUrls .put(createdModuleUrl, originalModuleUrl);
							
							// clear this because we need to store the newly added id's
							structure.getAttrValList().clear();
							
							// clear this because we are now past the requirement of a server generated id
							structure.setBoundIdentifier(null);
							
							// The child creates are queued first and the structure update last, so
							// the supplier hands out the update after all of this module's binding
							// creates.
							creates.addAll(recurseStructureUpdateIdsGetRequests(structure, manifestToStubMapping, createdModuleUrl));
							// The RETRIEVE inside createUpdateModuleBlobRequest runs now, on this
							// thread; only the UPDATE waits in the queue.
							creates.add(createUpdateModuleBlobRequest(newModule, structure, structureSerialiser));
						}
					} catch (Exception e) {
						// A failure on one binding entry is logged and counted, and the scan goes
						// on.
						removePerformanceTrackingLogEntry(resourceId);
						LogFactory.getLog(getClass()).error(NLS.bind(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Update_Stub_Failed, resourceId), e);
						failureCount.incrementAndGet();
					}
				}
				removePerformanceTrackingLogEntry(resourceId);
				jarEntry = jarInputStream.getNextJarEntry();
			}
			
			// cancel the bulk pump and wait for it to finish
			cancel.set(true);
			// Waits for the pump's runnable to finish; bindingList is read only after this point.
			Uninterruptibles.awaitUninterruptibly(batchDone);
			
			// read back the created bindings
			List<IServiceRequest> batchCmd = Lists.newArrayList();
			// Each binding the handler recorded is read through the artifact service, with the
			// pre-authorised user flag set when the context is pre-authorised.
			for (String bindURL : bindingList) {
				ArtifactParams params = context.getRestParams().init(new ArtifactParams());
				if(context.isPreAuth()) {
					params.setPreauthorizedUser();
				}
				params.setURI(bindURL);

				// create the request
				IServiceRequest read = IArtifactService.READ.create(params);
				batchCmd.add(read);
			}
			
			// execute the bulk
			List<IServiceExchange> exchanges = CoreServices.bulk(context.getStorageParams(), batchCmd);
			
			for(int i=0; i<exchanges.size(); i++) {
				IServiceExchange x = exchanges.get(i);
				IServiceResponse response = x.getResponse();
				
				// raise a created event for bindings that belong to a new module
				Model bindingModel = response.getAdapter(Model.class);
				String  bindingURL = response.getServerPathURI();
				Binding binding = Binding.fromModel(bindingModel, bindingURL);
				// Only bindings whose module maps back to a template module, and from there to a
				// Module object, get an event; the rest are passed over.
				String oldModuleUrl = modulesNewToOldUrls.get(binding.getModule());
				if (oldModuleUrl != null) {
					 Module newModule = modulesByManifestUrl.get(oldModuleUrl);
					 if (newModule != null) {
					  // The read response is copied into a new fake context whose params carry no
					  // stream. That context, together with module storage for the task context,
					  // drives the created event for the binding in its new module.
					  RestParams rp = context.getRestParams().setStream(null);
					  InternalHttpExecutionContext c = FakeContext.fakeContext(rp);
					  RRSRestServiceBase.passthru(response, c.getResponse());
					  BindingChangeEventRaiser raiser = new BindingChangeEventRaiser(c,ModuleStorage.create(context));
					  raiser.raiseCreatedEvent(newModule, binding, bindingURL, rp.getProjectContext());
					 }
				}
			}
		} catch(Exception e) {
			// A failure outside the per-entry block is logged against the last id read and counted
			// once.
			LogFactory.getLog(getClass()).error(NLS.bind(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Update_Stubs_Failed, resourceId), e);
			failureCount.incrementAndGet();
		} finally {
			if (jarInputStream != null) {
				try {
					jarInputStream.close();
				} catch (IOException e) {
					logger.error("Error", e);
				}
			}
			// The description is cleared on every path so that later requests on the shared
			// context do not carry it.
			p.setMappingChangeSetDescription(null);
			getContext().getRestParams().setMappingChangeSetDescription(null);
			getContext().getRequest().removeHeaders("vvc.mapping.changeset.description");
		}
		return failureCount.get();
	}
	/**
	 * Runs CoreServices.batch on the task manager's default executor; a supplier over the given
	 * queue feeds it, and each exchange is reported to the handler. Returns only after the
	 * runnable has begun. batchDone is counted down in a finally, so a caller waiting on it is
	 * released even if the batch throws.
	 */
	private ListenableFuture<?> startBulkPump(final AtomicBoolean cancel, final AtomicInteger failureCount, final BlockingDeque<IServiceRequest> creates, final Map<String, String> resourcesToBeUpdated, final CountDownLatch batchDone) {
		final CountDownLatch ensureStarted = new CountDownLatch(1);
		ListenableFuture<?> bulkThread = TaskManager.getTaskManager().getDefaultExecutor().submit(new Runnable() {
			@Override
			public void run() {
				try {
					ensureStarted.countDown();
					Supplier<IServiceRequest> supplier = createSupplier(cancel, creates);
					ServiceExchangeHandler handler = createHandler(failureCount, resourcesToBeUpdated);
					// Supplier and handler are created inside the runnable, on the pump thread,
					// after ensureStarted has been released.
					CoreServices.batch(new CoreParams().setBatchSize(BATCH_SIZE), supplier, handler);
				} finally {
					batchDone.countDown();
				}
			}
		});
		// Callers queue requests right after this returns, so it waits until the runnable is
		// actually running.
		Uninterruptibles.awaitUninterruptibly(ensureStarted);
		return bulkThread;
	}

	/**
	 * Builds the callback run on the pump thread for each exchange. First, a completed create in
	 * the links storage area yields a LinkCreated event built from the link's subject, object and
	 * predicate. Second, any request carrying an oldLocation parameter is treated as the write of
	 * that template id: artifact binding creates for new modules go into bindingList, the id
	 * leaves resourcesToBeUpdated and its uid goes into manifestToNewIdMap. Exceptions in the
	 * first part are only logged; in the second they count as failures.
	 */
	private ServiceExchangeHandler createHandler(final AtomicInteger failureCount, final Map<String, String> resourcesToBeUpdated) {
		ServiceExchangeHandler handler = new ServiceExchangeHandler() {
			@Override
			public void handleExchange(IServiceExchange exchange) {
				
				// First, see if it was a LINK resource. If yes, send a LinkCreated event.
				try {
					IServiceRequest request = exchange.getRequest();
					IServiceResponse response = exchange.getResponse();
					String requestStorageArea = null;
					
					// Our only concern at this point is for CREATES
					Object uri = request.getParameters().internalGetParameter("uri");
					if (uri != null) {
						requestStorageArea = uri.toString();
					}
					// A link create is recognised by its target URI ending in the links namespace,
					// the same URI updateStubs sets for link stubs.
					if ((request.getRequestType()).equals(StorageRequest.CREATE) && (requestStorageArea != null) && (requestStorageArea.endsWith(Service.Links.getNamespace()))) {
						String sLinkUri = response.getServerPathURI();
						String sSubjectUri = null, sObjectUri = null, sTypeUri = null;
						
						Model model = response.getAdapter(Model.class);
						Resource resourceLink = model.getResource(sLinkUri);
						// Subject, object and predicate are read from the stored link in the
						// response model, so the event reflects what was actually stored.
						Statement statementSubject = resourceLink.getRequiredProperty(RDF.subject);
						Statement statementObject = resourceLink.getRequiredProperty(RDF.object);
						Statement statementPredicate = resourceLink.getRequiredProperty(RDF.predicate);
						if (statementSubject != null)
							sSubjectUri = statementSubject.getResource().getURI();
						if (statementObject != null)
							sObjectUri = statementObject.getResource().getURI();
						if (statementPredicate != null)
							sTypeUri = statementPredicate.getResource().getURI();
						
						// An event is posted only when all three URIs are present, and it carries
						// the task's project context, configuration and the current timestamp.
						if ((sSubjectUri != null) && (sObjectUri != null) && (sTypeUri != null)) {
						
							// Everything went fine! Send the corresponding LinkChange Event
							LinkCreated linkCreatedEvent = new LinkCreated(sLinkUri, sSubjectUri, sObjectUri, sTypeUri, getContext().getProjectContext(), PubUtils.getInstance().getCurrentTimestamp(), getContext().getConfiguration());
							((RRSEventDispatcher) Activator.getInstance().getService(RRSEventDispatcher.class)).postEvent(linkCreatedEvent);
						} else {
							logger.error("Cannot retrieve link data from a CREATE response; URI: <" + sLinkUri + ">");
						}
					}
				} catch (Exception e) {
					logger.error("Cannot handle a template creation exchange", e);
				}
							
				// If it was a create request which matches a stub, record the created binding
				// in the bindingList when it belongs to a new module.
				
				String oldLocation = null;
				String uidString = null;
				try {
					IServiceResponse resp = exchange.getResponse();
					// Only requests built by this class carry oldLocation; it names the template
					// id that the request writes.
					oldLocation = (String)exchange.getRequest().getParameters().internalGetParameter("oldLocation");
					if (oldLocation != null) {
						boolean isStorageCreate = exchange.getRequest().getRequestType().equals(StorageRequest.CREATE);
						// Binding detection applies only to storage creates whose template id is
						// still pending, and the model must hold a resource with boundArtifact and
						// one with nodeType.
						if (isStorageCreate && resourcesToBeUpdated.containsKey(oldLocation)) {
							String requestStorageArea = exchange.getRequest().getParameters().internalGetParameter("uri").toString();
							if(requestStorageArea != null) {
								String resourcesStorageArea = RRCConstants.Service.Resources.getNamespace();
								// Bindings are created in the resources storage area, just like
								// artifacts, so the model is checked further to tell them apart.
								if(requestStorageArea.endsWith(resourcesStorageArea)) {
									Model bindingModel = resp.getAdapter(Model.class);
									ResIterator iterator1 = bindingModel.listResourcesWithProperty(RRMModules.boundArtifact);
									ResIterator iterator2 = bindingModel.listResourcesWithProperty(RRMModules.nodeType);
									if(iterator1.hasNext() && iterator2.hasNext()) {
										Resource bindingRes = iterator2.next();
										Statement nodeTypeStmt = bindingRes.getProperty(RRMModules.nodeType);
										if(nodeTypeStmt != null) {
											// Only nodes whose node type is the Artifact type
											// count as artifact bindings.
											if(RRMType.Artifact.getURI().equals(nodeTypeStmt.getResource().getURI())) {
												String bindingURL = resp.getServerPathURI(); 
												if(bindingURL != null ) {
													
													// If the new binding url is for an artifact then get the new module url and compare if it's one of the new created modules then add it to bindingList
													Binding binding = Binding.fromModel(bindingModel, bindingURL);
													// A binding is recorded only if its module is one of
													// the modules created by this import, found through
													// the new-to-old map and modulesByManifestUrl.
													String oldModuleUrl = modulesNewToOldUrls.get(binding.getModule());
													if (oldModuleUrl != null) {
														 Module newModule = modulesByManifestUrl.get(oldModuleUrl);
														 if (newModule != null) {
															 bindingList.add(bindingURL);
														 }
													}
												}
											}
										}
									}
								}
							 }							 
						}
						
						// Whichever branch applied above, the template id leaves
						// resourcesToBeUpdated, provided nothing earlier in this try threw.
						resourcesToBeUpdated.remove(oldLocation);
						// The uid is stored only when the request carries one; manifestToNewIdMap
						// is keyed by the template id.
						UID uid = (UID)exchange.getRequest().getParameters().internalGetParameter("uid");
						if (uid != null) {
							uidString = uid.toString();
							manifestToNewIdMap.put(oldLocation, uid);
						}
					}
				} catch (Exception e) {
					// The failure names both the template id and the uid string, either of which
					// may still be null at that point.
					LogFactory.getLog(getClass()).error(NLS.bind(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Update_Stubs_Failed, oldLocation + "," + uidString), e);
					failureCount.incrementAndGet();
				}
			}
		};
		return handler;
	}

	/**
	 * Feeds the batch from the queue. Before cancellation it polls every 100 ms and keeps looping
	 * until a request arrives or cancellation is seen. Once cancelled it returns the next queued
	 * request without waiting, which is null when the queue is empty.
	 */
	private Supplier<IServiceRequest> createSupplier(final AtomicBoolean canceled, final BlockingDeque<IServiceRequest> isrs) {
		Supplier<IServiceRequest> supplier = new Supplier<IServiceRequest>() {
		@Override
			public IServiceRequest get() {
				// After cancel, the remaining requests are drained one per call with a
				// non-blocking poll.
				if (canceled.get()) {
					// If cancelled stop waiting for new requests
					return isrs.poll();
				}
				
				while (!canceled.get()) {
					try {
						// The timed poll lets the loop notice cancellation within about 100 ms
						// even when nothing is queued.
						IServiceRequest req = isrs.poll(100, TimeUnit.MILLISECONDS);
						if (req == null) {
							continue;
						}
						return req;
					} catch (InterruptedException e) {
					}
				}
				
				// canceled so make sure there's no remaining work
				return isrs.poll();
				
			}
		};
		return supplier;
	}

	/**
	 * Walks the binding tree depth first, parent before children, and builds a storage create for
	 * each child binding. Each child points at the new artifact, takes its bound version and
	 * identifier from the new artifact, and gets the new module, URL and parent. The tree is
	 * changed in place, so the structure later stored for the module holds the same new URLs.
	 */
	private List<IServiceRequest> recurseStructureUpdateIdsGetRequests(Binding parentBinding, Map<String, String> manifestToStubMapping, String moduleUrl) {
		List<IServiceRequest> creates = Lists.newArrayList();
		
		 // return if there are no children
		if(parentBinding.getChildren() == null) {
			return creates;
		}
		
		for(Binding childBinding : parentBinding.getChildren()) {
			// store handles to the previous values
			String stubBoundArtifactUrl = childBinding.getBoundArtifact();
			String oldBindingUrl = childBinding.getUrl();
			// repoUrl is the URL reserved for this binding in createStubs, keyed by its template
			// binding URL.
			String repoUrl = manifestToStubMapping.get(oldBindingUrl);
			
			// point the binding at the new artifact
			childBinding.setBoundArtifact(manifestToStubMapping.get(stubBoundArtifactUrl));
			
			// The bound version is set to the new artifact URL that was just set as the bound
			// artifact.
			childBinding.setBoundVersion(childBinding.getBoundArtifact());
			
			// we need to make sure we store the binding id so that the inbox description can be updated by RRS
			UID id = manifestToNewIdMap.get(stubBoundArtifactUrl);
			// The uid comes from manifestToNewIdMap, which the pump handler fills as artifact
			// creates complete during updateStubs.
			childBinding.setBoundIdentifier(id.getId());
			childBinding.setModule(moduleUrl);
			childBinding.setUrl(repoUrl);
			childBinding.setNodeType(RRMRequirements.artifactType.getURI());
			// The parent binding URL is translated through manifestToStubMapping like the other
			// URLs.
			childBinding.setParentBinding(manifestToStubMapping.get(childBinding.getParentBinding()));
			
			// make fixes to the bindings model and store
			InputStream stream = null;
			try {
				// updateContent is false, so only rdf:about values are remapped and no XHTML link
				// rewriting runs. A serialisation failure is only logged and leaves the stream
				// null.
				stream = fixResourcesModel(childBinding.getModel(BindingModelView.PhysicalModuleBinding), repoUrl, repoUrl, manifestToStubMapping, false);
			} catch (Exception e) {
				logger.error("Error", e);
			}
			
			// The reserved URL's last segment names the new binding resource.
			String nameSlug = getSlugFromURI(repoUrl);
			
			StorageParams params = context.getStorageParams().as(StorageParams.class).setStream(stream).setContentType(HttpContentTypes.RdfXml.getMimeType());
			params.setName(nameSlug);
			params.internalSetParameter("net.galbenia.jfs.owning-context", new ProjectContext(projectUrl).getOwningContextUrl());
			// oldLocation lets the pump handler match the completed create to this template
			// binding.
			params.internalSetParameter("oldLocation", oldBindingUrl);
			params.setProjectContext(projectUrl);
			// The create targets the resources storage area; the handler checks exactly this
			// namespace when it detects bindings.
			params.setURI(Config.getInstance().getJFSStorageUrl() + Service.Resources.getNamespace());
			params.setConfigurationUri(getContext().getConfiguration());
			
			// Each child's create is added before its descendants' creates, so a parent binding
			// always precedes its children in the queue.
			creates.add(IStorageService.CREATE.create(params));
				
			// get all the grandchildren
			creates.addAll(recurseStructureUpdateIdsGetRequests(childBinding, manifestToStubMapping, moduleUrl));
		}
		return creates;
	}
	
	/**
	 * Collects the URLs of all descendants of the given binding, depth first, each parent before
	 * its children; the binding's own URL is left out. Example: a root with children A (which has
	 * child A1) and B gives [A, A1, B].
	 */
	private List<String> recurseStructureToGetBindingUrls(Binding parentBinding) {
		List<String> bindingUrls = Lists.newArrayList();
		
		// return if there are no children
		if(parentBinding.getChildren() == null) {
			return bindingUrls;
		}
		
		for(Binding childBinding : parentBinding.getChildren()) {
			bindingUrls.add(childBinding.getUrl());
				
			// get all the grandchildren
			bindingUrls.addAll(recurseStructureToGetBindingUrls(childBinding));
		}
		return bindingUrls;
	}

	/**
	 * Fetches the module's current structure document, replaces its root with the rebuilt binding
	 * tree and returns an UPDATE carrying the re-serialised bytes. The update keeps the same
	 * content type and sends If-Match on the etag just read; the retrieve happens immediately, the
	 * update whenever the pump runs it.
	 */
	private IServiceRequest createUpdateModuleBlobRequest(Module newModule, Binding structure, ModuleStructureSerialiser structureSerialiser) throws Exception {
		StorageParams structureParams = context.getStorageParams().as(StorageParams.class);
		structureParams.setURI(ModuleResourceUris.getStructureConceptFromModuleUrl(newModule.getUrl()));

		IServiceResponse response = IStorageService.RETRIEVE.create(structureParams).execute();
		// get and set data on module object
		Module moduleObject = structureSerialiser.deserialise(response);
		moduleObject.setRoot(structure);
		
		byte[] structureBytes = ModuleStructureSerialiser.serialise(moduleObject);
		InputStream stream = new ByteArrayInputStream(structureBytes);
		
		structureParams.internalSetParameter("net.galbenia.jfs.owning-context", new ProjectContext(projectUrl).getOwningContextUrl());
		structureParams.setProjectContext(projectUrl);
		structureParams.setStream(stream);
		structureParams.setContentType(response.getContentType());
		// The update succeeds only if the structure is still at the version read a moment ago.
		structureParams.setIfMatches(response.getEtag());
		structureParams.setConfigurationUri(getContext().getConfiguration());
		
		return IStorageService.UPDATE.create(structureParams);
	}
		
	/**
	 * Call this method singularly to lookup the stubs and update resources
	 * 
	 * @param templateUrl
	 * @param manifestToStubMapping
	 * @param enumTypes
	 * @param projectUrl
	 * @param rootFolderUrl
	 * @param templateArchiveBytes
	 * @param context
	 * @param resourcesToBeUpdated the running map of resources yet to have the content updated
	 * @return the number of failures
	 */
	private int updateStubs(String templateUrl, Map<String, String> manifestToStubMapping, List<String> enumTypes, String projectUrl, String rootFolderUrl, byte[] templateArchiveBytes, InternalHttpExecutionContext context,
			Map<String, String> resourcesToBeUpdated) {
		
		// Failures are counted in three places: per-entry exceptions here, the pump handler and
		// the folder loop at the end. The caller adds the count from importBindings to this one.
		AtomicInteger failureCount = new AtomicInteger();
		
		JarInputStream jarInputStream = null;
		String resourceId = null;
		
		BlockingDeque<IServiceRequest> bulkActions = Queues.newLinkedBlockingDeque();
		CountDownLatch batchDone = new CountDownLatch(1);
		AtomicBoolean cancel = new AtomicBoolean();
		// The pump runs for the whole scan; requests are queued as entries are processed and
		// executed in the background.
		startBulkPump(cancel, failureCount, bulkActions, resourcesToBeUpdated, batchDone);

		// Maps a type URL to its attribute definitions and is shared by every artifact in this
		// pass, so each type is looked up only once.
		HashMap<String, HashMap<String, Object> > attributeMap = new HashMap<String, HashMap<String, Object>>();
		IModuleStorage moduleStorage = ModuleStorage.create(context);
		IMappingService mappingService = (IMappingService) Activator.getInstance().getService(IMappingService.class);
		// A mapping change set is opened for the whole update and committed after the pump
		// finishes; it is also put on the context and the request so internal posts join it.
		MappingParameters mappingParams = createMappingChangeset(mappingService);
		List<TemplateResourceInfo> folderArchiveInfo = Lists.newArrayList();
		// Counts comments per commented resource to number them: the first comment on a resource
		// gets 1, the next one 2.
		Map<String, Integer> commentCounts = new HashMap<String, Integer>();
		
		try {
			jarInputStream = ProjectTemplateArchiveUtil.getInstance().getJarInputStream(
					new ByteArrayInputStream(templateArchiveBytes));
			JarEntry jarEntry = jarInputStream.getNextJarEntry();

			// One instance of each fixer serves every entry of the pass.
			ResourceFixer allUriFixer = new AllURIResourceFixer(projectUrl, context.getConfiguration(), templateWarnings);
			ResourceFixer linkFixer = new LinkResourceFixer(projectUrl, context.getConfiguration(), templateWarnings, enumTypes);

			while (jarEntry != null) {
				Attributes attributes = jarEntry.getAttributes();
				if (attributes != null) {
					try {
						
						ArchiveResourceType resourceType = null;
						try {
							resourceType = ArchiveResourceType.valueOf(attributes.getValue("Resource-Type"));						
						} catch(IllegalArgumentException e){
							LogFactory.getLog(getClass()).debug("Unexpected template resource type " + attributes.getValue("Resource-Type"));
							jarEntry = jarInputStream.getNextJarEntry();
							// Start loop over again
							continue;
						}
						resourceId = attributes.getValue("Resource-Id");
						String performanceLogString = buildPerformanceTrackingLogMessage(STRING_UPDATE_STUBS_1, resourceId, STRING_UPDATE_STUBS_2,resourceType.toString());
						
						createPerformanceTrackingLogEntry(Stage.UPDATING_STUBS, performanceLogString, resourceId, resourceType);
						
						// look up the reserved repository url for this resource
						String repoUrl = manifestToStubMapping.get(resourceId);

						// The flags let one scan choose the right write path for each resource
						// type.
						boolean isRequirement = ArchiveResourceType.REQUIREMENT.equals(resourceType);
						boolean isModule = ArchiveResourceType.MODULE.equals(resourceType);
						boolean isFolder = ArchiveResourceType.FOLDER.equals(resourceType);
						boolean isLink = ArchiveResourceType.LINK.equals(resourceType);
						boolean isComment = ArchiveResourceType.COMMENT.equals(resourceType);
						boolean isRequirementType = ArchiveResourceType.REQUIREMENT_TYPE.equals(resourceType);
						boolean isWrappedResource = ArchiveResourceType.WRAPPED_RESOURCE.equals(resourceType);
						// Every branch inside this if needs a reserved or imported URL. Tag
						// associations are handled only in the else branch, that is when their id
						// has no mapping; other unmapped entries are skipped.
						if (repoUrl != null) {
							// Requirements, modules, folders and links all parse their RDF and
							// pass through ArtifactResourceFixer and attribute validation before
							// the per-type write below.
							if(isRequirement || isModule || isFolder || isLink) {

								// taking remote URI from resourceId
								String resourceInTemplateUrl = resourceId;

								long[] contentLength = new long[1];
								InputStream inputStream = ProjectTemplateArchiveUtil.getInstance().getInputStreamForJarEntry(jarInputStream, jarEntry, contentLength);

								Model model = RRMRequirements.initialiseRRMModel();
								//use lax error mode in case resources are invalid in some manner
								RDFReader reader = model.getReader();
								// Lax mode lets slightly invalid RDF in the archive parse instead
								// of failing the entry.
								reader.setProperty("error-mode", "lax");
								reader.read(model, inputStream, resourceId);
								Resource requirmentModelResource = model.getResource(resourceId);
								boolean isWrapper = false;
								// wrapper resources are fixed with the wrapper specific fixer
								if(requirmentModelResource.hasProperty(RRMWrapperResource.wrappedResourceURI)) {
									isWrapper = true;
									// Wrapper resources are recognised by the wrapped-resource URI
									// property and fixed with fixWrapperResource; both fixers get
									// the reserved repoUrl.
									ArtifactResourceFixer artifactResourceFixer = new ArtifactResourceFixer(projectUrl,
										context.getConfiguration(), templateWarnings, enumTypes, repoUrl, true);
									model = artifactResourceFixer.fixWrapperResource(resourceInTemplateUrl, model, requirmentModelResource,
											manifestToStubMapping);
								} else {
									ArtifactResourceFixer artifactResourceFixer = new ArtifactResourceFixer(projectUrl,
										context.getConfiguration(), templateWarnings, enumTypes, repoUrl, true);
									model = artifactResourceFixer.fixResource(resourceInTemplateUrl, model, requirmentModelResource,
											manifestToStubMapping);
								}
								// artifact attributes must be validated before we can import
								ensureArtifactAttributesAreValid(context, context.getConfiguration(), model, requirmentModelResource, attributeMap);

								// Only the synchronous module post sets location; every other path
								// leaves it null.
								String location = null;
								// wrapper resources are created with explicit wrapper creation allowed
								if(isWrapper) {
									// Wrapper artifacts are created in storage at the reserved
									// placeholder with explicit wrapper creation allowed. Like
									// requirements, they skip the permission check, the changelog
									// and format validation, and send events only when template
									// change events are enabled.
									ArtifactParams params = context.getStorageParams().as(ArtifactParams.class).setPlaceholder(repoUrl).setContentType(
										HttpContentTypes.RdfXml.getMimeType());
									params.setName(getSlugFromURI(repoUrl));
									params.internalSetParameter("net.galbenia.jfs.owning-context",
											new ProjectContext(projectUrl).getOwningContextUrl());
									params.internalSetParameter("oldLocation", resourceInTemplateUrl);
									params.setProjectContext(projectUrl);
									params.setSendEvents(Config.getInstance().isTemplateChangeEventsEnabled());
									params.setSkipPermissionsCheck(true);
									params.setWriteChangelog(false);
									params.setArtifactFormatValidationEnabled(false);
									params.setConfigurationUri(getContext().getConfiguration());
									params.setExplicitWrapperCreationAllowed(true);
									// With updateContent true, XHTML links in the content are
									// rewritten through updateContentLinks in addition to the
									// rdf:about remapping.
									InputStream stream = fixResourcesModel(model, repoUrl, resourceInTemplateUrl, manifestToStubMapping, true);
									params.setStream(stream);
									params.setURI(Config.getInstance().getJFSStorageUrl() + Service.Resources.getNamespace());
									bulkActions.add(IArtifactService.CREATE.create(params));
									
								} else {
									// Among non-wrapper entries of the four types, only modules
									// reach this branch. They are posted synchronously through the
									// internal command context, so the new Module can be loaded
									// below and later used by importBindings.
									if(!isRequirement && !isFolder && !isLink) {
										location = internallyPostResourcesModel(model, projectUrl, repoUrl, resourceInTemplateUrl,
											HttpContentTypes.RdfXml.getMimeType(), RRCConstants.Service.Resources, context,
											manifestToStubMapping);
									} else {
										// this is our hook for altering this specific resource during import
										if(isLink ) {
											// Links get the link fixer, which knows the enum
											// types; folders and requirements get the general URI
											// fixer.
											model = linkFixer.fixResource(resourceId, model, model.getResource(resourceId), manifestToStubMapping);
										} else {
											model = allUriFixer.fixResource(resourceId, model, model.getResource(resourceId), manifestToStubMapping);
										}
									
										String nameSlug = getSlugFromURI(repoUrl);
										// Requirements become artifact creates at their reserved
										// placeholder, with content links rewritten; folders and
										// links become plain storage creates.
										if(isRequirement) {
											ArtifactParams params = context.getStorageParams().as(ArtifactParams.class).setPlaceholder(repoUrl).setContentType(HttpContentTypes.RdfXml.getMimeType());
											params.setName(nameSlug);
											params.internalSetParameter("net.galbenia.jfs.owning-context",
													new ProjectContext(projectUrl).getOwningContextUrl());
											params.internalSetParameter("oldLocation", resourceInTemplateUrl);
											params.setProjectContext(projectUrl);
											params.setSendEvents(Config.getInstance().isTemplateChangeEventsEnabled());
											params.setSkipPermissionsCheck(true);
											params.setWriteChangelog(false);
											params.setArtifactFormatValidationEnabled(false);
											params.setConfigurationUri(getContext().getConfiguration());
											InputStream stream = fixResourcesModel(model, repoUrl, resourceInTemplateUrl, manifestToStubMapping, true);
											params.setStream(stream);
											params.setURI(Config.getInstance().getJFSStorageUrl() + Service.Resources.getNamespace());
											bulkActions.add(IArtifactService.CREATE.create(params));
										} else {
											// Folders and links remap their rdf:about values but
											// have no content links rewritten.
											InputStream stream = fixResourcesModel(model, repoUrl, resourceInTemplateUrl, manifestToStubMapping, false);
											StorageParams params = context.getStorageParams().as(StorageParams.class).setStream(stream).setContentType(HttpContentTypes.RdfXml.getMimeType());
											
											// Each of the two types goes to its own storage
											// namespace; the handler later spots link creates by
											// that namespace.
											if(isFolder) params.setURI(Config.getInstance().getJFSStorageUrl() + Service.Folders.getNamespace()); 
											else if(isLink) params.setURI(Config.getInstance().getJFSStorageUrl() + Service.Links.getNamespace());
											
											params.setName(nameSlug);
											params.internalSetParameter("net.galbenia.jfs.owning-context",
													new ProjectContext(projectUrl).getOwningContextUrl());
											params.internalSetParameter("oldLocation", resourceInTemplateUrl);
											params.setProjectContext(projectUrl);
											params.setConfigurationUri(getContext().getConfiguration());
											
											bulkActions.add(IStorageService.CREATE.create(params));
										}
									}
								}

								// Queued creates are removed from resourcesToBeUpdated later, by
								// the pump handler, not here.
								if (location != null) {
									// once the java side of things has been fixed up, we no longer need to update resources
									resourcesToBeUpdated.remove(resourceInTemplateUrl);

									if (isModule) {
										// map the incoming module url from the manifest to the outbound one from the intermediate save
										Module m = moduleStorage.getModule(repoUrl, false, false, false);
										// The module just created is loaded from its reserved URL
										// and keyed by its template id, for importBindings and the
										// handler.
										modulesByManifestUrl.put(resourceId, m);
									} 
								}
							} else if (isWrappedResource) {
								// Wrapped resources are stored byte for byte under the
								// wrapped-resources namespace, using the manifest's Content-Type
								// or RDF/XML when it has none.
								long[] contentLength = new long[1];
								byte[] content = ProjectTemplateArchiveUtil.getInstance().getBytesForJarEntry(jarInputStream, jarEntry, contentLength);
								String contentType = attributes.getValue("Content-Type");
								if (contentType == null) {
									contentType = HttpContentTypes.RdfXml.getMimeType();
								}
								StorageParams params = context.getStorageParams().as(StorageParams.class);
								params.setContentType(contentType);
								params.setName(getSlugFromURI(repoUrl));
								params.internalSetParameter("net.galbenia.jfs.owning-context",
										new ProjectContext(projectUrl).getOwningContextUrl());
								params.internalSetParameter("oldLocation", resourceId);
								params.setProjectContext(projectUrl);
								params.setStream(StreamUtil.toStream(content));
								params.setConfigurationUri(getContext().getConfiguration());
								params.setURI(Config.getInstance().getJFSStorageUrl() + Service.WrappedResources.getNamespace());
								bulkActions.add(IStorageService.CREATE.create(params));
							} else if (ArchiveResourceType.FOLDER.equals(resourceType)) {
								// folders are updated with the new parent and process area after the other resources are done
								InputStream jarEntryIS = ProjectTemplateArchiveUtil.getInstance().getInputStreamForJarEntry(jarInputStream, jarEntry, new long[1]);
								folderArchiveInfo.add(new TemplateResourceInfo(attributes, jarEntryIS));
							} else if (isComment) {
								long[] contentLength = new long[1];
								byte[] commentBytes = ProjectTemplateArchiveUtil.getInstance().getBytesForJarEntry(jarInputStream, jarEntry, contentLength);
								String commentString = new String(commentBytes, CharSet.Utf8.getJavaCanonicalForm());	
								String commentedResourceUri = getCommentResourceUri(commentString);
								// Example: the first comment on resource R gets number 1 and the
								// second gets 2, in archive order. Comments without a resourceUri
								// element all share the empty-string key and are numbered
								// together.
								int commentIndex = 1;
								if (commentCounts.containsKey(commentedResourceUri)) {
									commentIndex = commentCounts.get(commentedResourceUri) + 1;
								}
								commentCounts.put(commentedResourceUri, commentIndex);
								commentString = injectCommentNumber(commentIndex, commentString);
								// Every http or https URL in the comment text that has a mapping
								// is replaced by its new URL before the comment is stored.
								commentBytes = swapUrlsInString(commentString, repoUrl, resourceId, manifestToStubMapping).getBytes(CharSet.Utf8.getJavaCanonicalForm());
								InputStream commentStream = new ByteArrayInputStream(commentBytes);
								StorageParams params = context.getStorageParams().as(StorageParams.class).setContentType(HttpContentTypes.Comment.getMimeType());
								params.setName(getSlugFromURI(repoUrl));
								params.internalSetParameter("net.galbenia.jfs.owning-context",
										new ProjectContext(projectUrl).getOwningContextUrl());
								params.internalSetParameter("oldLocation", resourceId);
								params.setProjectContext(projectUrl);
								params.setStream(commentStream);
								params.setConfigurationUri(getContext().getConfiguration());
								params.setURI(Config.getInstance().getJFSStorageUrl() + Service.Comments.getNamespace());
								bulkActions.add(IStorageService.CREATE.create(params));						
							} else if (ArchiveResourceType.ATTRIBUTE_TYPE.equals(resourceType)) {
								// Only attribute types with enum entries are updated here
								long[] contentLength = new long[1];
								// Attribute types were already created by importResources; here
								// only those with enum entries are PUT again to their mapped URL.
								InputStream inputStream = ProjectTemplateArchiveUtil.getInstance().getInputStreamForJarEntry(jarInputStream, jarEntry, contentLength);
								Model typeModel = RRMModel.initialiseRRMModel();
								typeModel.read(inputStream, resourceId);
								Resource attributeType = typeModel.getResource(resourceId);

								StmtIterator enumStmt = attributeType.listProperties(RRMType.enumEntries);
								if (enumStmt != null && !enumStmt.toList().isEmpty()) {
									// We have an enum, so let's update it
									ByteArrayOutputStream newModelContent = new ByteArrayOutputStream();
									typeModel.write(newModelContent, "RDF/XML-ABBREV", resourceId);
									// The enum type is written with a PUT to its mapped URL; the
									// returned status code is not checked here.
									internallyPutModel(typeModel, projectUrl, repoUrl, resourceId, HttpContentTypes.RdfXml.getMimeType(), RRCConstants.Service.Types, context, false, null, true);
								}
								
							} else if (isRequirementType) {
								// Requirement types are read again, fixed against the mapping and
								// PUT to their mapped URL.
								long[] contentLength = new long[1];
								InputStream inputStream = ProjectTemplateArchiveUtil.getInstance().getInputStreamForJarEntry(jarInputStream,
										jarEntry, contentLength);
								Model typeModel = RRMModel.initialiseRRMModel();
								typeModel.read(inputStream, resourceId);
								ByteArrayOutputStream newModelContent = new ByteArrayOutputStream();
								typeModel.write(newModelContent, "RDF/XML-ABBREV", resourceId);
								Resource resource = typeModel.getResource(resourceId);
								// The fixer is given repoUrl as the resource id; the model passed
								// to the PUT is the one it worked on.
								new ObjectTypeResourceFixer(projectUrl, context.getConfiguration(), templateWarnings).fixResource(repoUrl, typeModel, resource, manifestToStubMapping);
								internallyPutModel(typeModel, projectUrl, repoUrl, resourceId, HttpContentTypes.RdfXml.getMimeType(), RRCConstants.Service.Types, context, false, null, true);
							}
						} else if(ArchiveResourceType.TAG_ASSOCIATIONS.equals(resourceType)) {
							// A bookmark's template URL is its entry id, and all of its references
							// are resolved against that URL.
							String bookmarkUrl = resourceId;
							// bookmarks are saved as archive ids so we don't need content type nor stream pass through
							long[] contentLength = new long[1];
							InputStream inputStream = ProjectTemplateArchiveUtil.getInstance().getInputStreamForJarEntry(jarInputStream, jarEntry, contentLength);
							
							Bookmark bookmark = new Bookmark(bookmarkUrl, inputStream);
							
							// The bookmark's resource URL is resolved against the bookmark's own
							// URL, looked up in the mapping and made relative to the bookmark
							// base. If the resource is not mapped, the bookmark is dropped.
							String newAbout = determineManifestMapping(manifestToStubMapping, bookmark.getResourceUrl(), bookmarkUrl, RelativeUriHelper.getBookmarkUrl(), true);
							if (newAbout == null) {
								// we must skip this bookmark if the resource doesn't exist in the new project...
								jarEntry = jarInputStream.getNextJarEntry();
								continue;
							}
							bookmark.setResourceUrl(newAbout);
							
							// if its a private bookmark we don't want to create it in the new project...
							if (bookmark.getScope() == Scope.PRIVATE) {
								// Private bookmarks are dropped after their resource has been
								// checked.
								jarEntry = jarInputStream.getNextJarEntry();
								continue;
							}
							
							// The parent folder is remapped the same way as the resource.
							String newParent = determineManifestMapping(manifestToStubMapping, bookmark.getParentFolder(), bookmarkUrl, RelativeUriHelper.getBookmarkUrl(), true);
							if (newParent != null) {
								bookmark.setParentFolder(newParent);
							} else if (rootFolderUrl != null) {
								// set it to the root folder if not mapped from manifest
								rootFolderUrl = RelativeUriUtil.getRelativeUri(rootFolderUrl, RelativeUriHelper.getBookmarkUrl());
								// Without a mapped parent the bookmark goes under the root folder,
								// which is known only when the template has no folders; otherwise
								// the old parent stays.
								bookmark.setParentFolder(rootFolderUrl);
							}
							
							// remap any tagUrls...
							List<String> tagUrls = new ArrayList<String>(bookmark.getTagUrls());
							// Loops over a copy of the tag URLs because the bookmark's set is
							// changed inside the loop.
							for (String tag : tagUrls) {
								String newTag = determineManifestMapping(manifestToStubMapping, tag, bookmarkUrl, RelativeUriHelper.getBookmarkUrl(), true);
								if(newTag != null) {
									// easier to just recreate after adding the new tag - the Bookmark object uses a set to store the urls
									bookmark.removeTagUrls(new String[] { tag });
									bookmark.addTagUrls(new String[] { newTag });
								} else {
									// set a warning if the template has tags...
									boolean hasTags = true;
									// hasTags defaults to true, so when the template flag cannot
									// be read the warning is still produced.
									if (projectTemplate != null) {
										try {
											Model model = projectTemplate.getResourceModel();
											Resource resource = model.getResource(templateUrl);
											hasTags = resource.getProperty(RRMProjectTemplates.hasTags).getBoolean();
										} catch(Exception e){
											logger.error("Error", e);
										}
									}
									if (hasTags) {
										String msg = NLS.bind(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Tag_reference_0_in_original_bookm_, new Object[] { tag, bookmarkUrl });
										LogFactory.getLog(getClass()).warn(msg);
										templateWarnings.add(msg);
									}
								}
							}
							
							// The new bookmark URL reuses the last path segment of the resource
							// URL, so the bookmark id follows the id of the resource it marks.
							String newId = getSlugFromURI(bookmark.getResourceUrl());
							String newUri = Config.getInstance().getRDMFrontSideURL() + "/" + Service.Bookmarks.getName() + "/" + newId;
							bookmark.setUrl(newUri);
							
							// Bookmarks are sent as a model rather than a stream, and carry no
							// oldLocation, so the handler does not track them.
							StorageParams bookmarkParams = context.getStorageParams();
							bookmarkParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
							bookmarkParams.setProjectContext(projectUrl);
							bookmarkParams.setModel(bookmark.getBookmarkModel());
							bookmarkParams.setName(newId);
							bookmarkParams.setURI(Config.getInstance().getJFSStorageUrl() + RRCConstants.Service.Bookmarks.getNamespace());

							bookmarkParams.internalSetParameter("net.galbenia.jfs.owning-context",
									new ProjectContext(projectUrl).getOwningContextUrl());

							bookmarkParams.setConfigurationUri(getContext().getConfiguration());
							
							bulkActions.add(IStorageService.CREATE.create(bookmarkParams));
						}
					} catch (Exception e) {
						// A failed entry is logged and counted, and the scan goes on with the next
						// entry.
						removePerformanceTrackingLogEntry(resourceId);
						LogFactory.getLog(getClass()).error(NLS.bind(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Update_Stub_Failed, resourceId), e);
						failureCount.incrementAndGet();
					}
				}

				// Closes the entry's timing record, whatever branch handled it.
				removePerformanceTrackingLogEntry(resourceId);				
				jarEntry = jarInputStream.getNextJarEntry();
			}
			
			// cancel and wait for the batch to finish
			cancel.set(true);
			// Cancels the pump, then waits until its runnable has ended before the change set is
			// committed.
			Uninterruptibles.awaitUninterruptibly(batchDone);
			
			// The commit is reached only after batchDone, that is after the pump's runnable has
			// ended.
			mappingService.commit(mappingParams);
			
		} catch (Exception e) {
			LogFactory.getLog(getClass()).error(NLS.bind(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Update_Stubs_Failed, resourceId), e);
			failureCount.incrementAndGet();
		} finally {
			if (jarInputStream != null) {
				try {
					jarInputStream.close();
				} catch (IOException e) {
					logger.error("Error", e);
				}
			}
		}
		// These change-set values are cleared after the try, on both the normal and the failure
		// path, before the folder updates run.
		mappingParams.setMappingChangeSet(null);
		mappingParams.setMappingChangeSetDescription(null);
		getContext().getRestParams().setMappingChangeSet(null);
		getContext().getRestParams().setMappingChangeSetDescription(null);
		getContext().getRequest().removeHeaders("vvc.mapping.changeset");
		getContext().getRequest().removeHeaders("vvc.mapping.changeset.description");
		
		// Each stored folder entry is deserialised at its reserved URL, its parent and process
		// area are remapped, and it is written through the folder helper; the change set was
		// cleared above.
		for (TemplateResourceInfo resourceInfo : folderArchiveInfo) {
			String folderResourceId = resourceInfo.attributes.getValue("Resource-Id");
			
			try {
				String performanceLogString = buildPerformanceTrackingLogMessage(STRING_UPDATE_STUBS_1, folderResourceId,STRING_UPDATE_STUBS_2, ArchiveResourceType.FOLDER.toString());
				createPerformanceTrackingLogEntry(Stage.UPDATING_STUBS, performanceLogString, folderResourceId, ArchiveResourceType.FOLDER);
				
				String repoUrl = manifestToStubMapping.get(folderResourceId);
				Folder deserializeFolder = FolderUtil.deserializeFolder(resourceInfo.jarEntryIS, repoUrl);
				Parent parent = deserializeFolder.getParent();
				// The parent is resolved and mapped; an unmapped parent keeps its value from the
				// template.
				String newReferenceRepoUrl = determineManifestMapping(manifestToStubMapping, parent.getResource(),
						resourceId, RelativeUriHelper.getFolderUrl(), true);
				if (newReferenceRepoUrl != null) {
					parent.setResource(newReferenceRepoUrl);
				}
				
				String processArea = deserializeFolder.getProcessArea();
				String newRepo = null;
				if (processArea != null) {
					newRepo = determineManifestMapping(manifestToStubMapping, processArea, folderResourceId, RelativeUriHelper.getFolderUrl(), true);
				}
				if (newRepo != null) {
					deserializeFolder.setProcessArea(newRepo);
				} else {
					// With no mapped process area, the folder is assigned to the target project,
					// given relative to the folder base URL.
					String projectUrlRel = RelativeUriUtil.getRelativeUri(projectUrl, RelativeUriHelper.getFolderUrl());
					deserializeFolder.setProcessArea(projectUrlRel);
				}
				((IFolderHelper) Activator.getInstance().getService(IFolderHelper.class)).updateFolder(repoUrl, deserializeFolder, 
					new ProjectContext(projectUrl), context.getConfiguration());
			} catch (Exception e) {
				LogFactory.getLog(getClass()).error(NLS.bind(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Update_Stubs_Failed, resourceId), e);
				failureCount.incrementAndGet();
			} finally {
				removePerformanceTrackingLogEntry(folderResourceId);
			}
		}
		return failureCount.get();
	}

	/**
	 * Opens a new mapping change set and stores its id and the update description on the returned
	 * parameters, on the context's rest params and as request headers. updateStubs clears all of
	 * these after its pass.
	 */
	private MappingParameters createMappingChangeset(IMappingService mappingService) {
		MappingParameters p = getContext().getRestParams().init(new MappingParameters());
		String vvcChangeSet = mappingService.createMappingChangeSet(p);
		logger.debug("Created new mapping changeset " + vvcChangeSet);
		p.setMappingChangeSet(vvcChangeSet);
		p.setMappingChangeSetDescription(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Updating_artifacts_and_fixing_up_li_);
		getContext().getRestParams().setMappingChangeSet(vvcChangeSet);
		getContext().getRestParams().setMappingChangeSetDescription(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Updating_artifacts_and_fixing_up_li_);
		getContext().getRequest().setHeader("vvc.mapping.changeset", vvcChangeSet);
		getContext().getRequest().setHeader("vvc.mapping.changeset.description", RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Updating_artifacts_and_fixing_up_li_);
		return p;
	}

	// Cannot have artifacts that use attributes not defined in its implements types.
	// Doors Next Generation Project template export can produce RDF that breaks this rule
	// Requirements were allowed to have attributes not defined by the types
	@SuppressWarnings("unchecked")
	private void ensureArtifactAttributesAreValid(IDoNothingInterface context, String configuration, Model reqModel, Resource requirmentModelResource, HashMap<String, HashMap<String, Object> > attributeMap)
			throws RRSException, IOException, Exception {
		// Removes attribute values that the target type system would not accept. For each type in
		// ofType, a value is removed, together with its definition link and rdf:value, when its
		// definition is neither an attribute of that type nor a well-known attribute definition;
		// values with no definition are removed as well. Associated view properties are dropped,
		// and a server-generated title is replaced by an empty title value.
		IProjectTypeSystemProvider typeSystemProvider = (IProjectTypeSystemProvider) Activator.getInstance().getService(
				IProjectTypeSystemProvider.class);
		IProjectTypeSystem projectTypeSystem = typeSystemProvider
				.getProjectTypesystem(projectUrl, configuration);

		// Each listed type is checked on its own, so a value survives only if every listed type
		// allows it or it is well known. With no ofType statement, no attribute value is touched.
		StmtIterator requirementsTypes = requirmentModelResource.listProperties(RRMRequirements.ofType);
		List<Statement> statementsToRemove = new ArrayList<Statement>();
		while (requirementsTypes.hasNext()) {
			Statement s = requirementsTypes.nextStatement();
			String typeUrl = s.getObject().toString();
			HashMap<String, Object> attributes = attributeMap.get(typeUrl);
			// attributeMap is a cache; the first lookup of a type fills it.
			if (attributes == null) {
				attributes = getAttributesForObjectType(context, attributeMap, typeUrl, projectTypeSystem);
			}	
			StmtIterator attributeStatements = requirmentModelResource.listProperties(RRMRequirements.hasAttrVal);
			while (attributeStatements.hasNext()) {
				Statement attrValStmt = attributeStatements.nextStatement();
				String attrDefURL = null;
				// A value that has a definition is kept when the type lists that definition.
				if (attrValStmt.getResource().hasProperty(RRMRequirements.hasAttrDef)) {
					Statement attrDefProperty = attrValStmt.getProperty(RRMRequirements.hasAttrDef);
					attrDefURL = attrDefProperty.getObject().toString();
					if (attributes.get(attrDefURL) == null) {
						Resource attributeDefinition = null;
						WellKnownAttributeDefinition wellKnownAttributeDefinition = null;
						try {
							// If resolving the definition throws, the exception is logged and the
							// definition counts as not well known, so the value is removed.
							attributeDefinition = projectTypeSystem.getTypeResource(attrDefURL);
							wellKnownAttributeDefinition = projectTypeSystem.getWellKnownAttributeDefinition(attributeDefinition);
						}
						catch (Exception e1) {
							logger.error("Error", e1);
						}
						// Well-known attribute definitions are kept even when the type does not
						// list them.
						boolean isWellKnownAttributeDefinition = (wellKnownAttributeDefinition != null);
						
						// If attribute is a well known attribute definition don't strip it out.
						if (!isWellKnownAttributeDefinition) {
							statementsToRemove.add(attrDefProperty);
							statementsToRemove.add(attrValStmt);
							if (attrValStmt.getResource().hasProperty(RDF.value)) {
								Statement rdfValue = attrValStmt.getProperty(RDF.value);
								if (rdfValue != null) {
									statementsToRemove.add(rdfValue);
								}
							}
						}
					}
				}
				else {
					// A value without an attribute definition is removed; its rdf:value goes too
					// when the object is a resource carrying one.
					if (attrValStmt.getObject().isResource() && attrValStmt.getResource().hasProperty(RDF.value)) {
						Statement rdfValue = attrValStmt.getProperty(RDF.value);
						if (rdfValue != null) {
							statementsToRemove.add(rdfValue);
						}
					}
					statementsToRemove.add(attrValStmt);
				}
			}			
		}
		
		// remove the associated views
		if (requirmentModelResource.hasProperty(RRMModules.associatedPublicViews)) {
			// Associated public and private view links are always removed, whatever the types
			// allow.
			statementsToRemove.add(requirmentModelResource.getProperty(RRMModules.associatedPublicViews));
		}
		if (requirmentModelResource.hasProperty(RRMModules.associatedPrivateViews)) {
			statementsToRemove.add(requirmentModelResource.getProperty(RRMModules.associatedPrivateViews));
		}

		// Removals are collected first and applied after the scans, so the model is not changed
		// while its statement iterators are open.
		for(Statement stmt : statementsToRemove) {
			reqModel.remove(stmt);
		}

		if (requirmentModelResource.hasProperty(RRMRequirements.hasServerGeneratedTitle)) {
			Statement property = requirmentModelResource.getProperty(RRMRequirements.hasServerGeneratedTitle);
			boolean hasServerGeneratedTitle = property.getLiteral().getBoolean();
			// Only the first attribute value whose definition equals the title definition,
			// ignoring case, is removed. A new blank value node linking the title definition to an
			// empty literal is then added in any case.
			if (hasServerGeneratedTitle) {

				// Title has to be dc:title, so lookup that property and add it.
				Resource dcTitleAttrDef = projectTypeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Title);

				// Remove the existing title attribute value from the model
				statementsToRemove = new ArrayList<Statement>();
				StmtIterator attributeStatements = requirmentModelResource.listProperties(RRMRequirements.hasAttrVal);
				while (attributeStatements.hasNext()) {
					Statement attrValStmt = attributeStatements.nextStatement();
					if (!attrValStmt.getResource().hasProperty(RRMRequirements.hasAttrDef)) {
						continue;
					}
					Statement attrDefProperty = attrValStmt.getProperty(RRMRequirements.hasAttrDef);
					String attrDefURL = attrDefProperty.getObject().toString();
					
					String titleURI = dcTitleAttrDef.getURI();
					if (!(attrDefURL.equalsIgnoreCase(titleURI))) {
						continue;
					}
					
					Statement rdfValue = attrValStmt.getProperty(RDF.value);
					if (rdfValue != null) {
						statementsToRemove.add(rdfValue);
					}
					statementsToRemove.add(attrDefProperty);
					statementsToRemove.add(attrValStmt);
					// Stops after the first matching title value.
					break;
				}
				for(Statement stmt : statementsToRemove) {
					reqModel.remove(stmt);
				}
				
				// The new value node is created in the same model as the requirement so it is
				// serialised with it.
				Resource hasAttrDefResource = requirmentModelResource.getModel().createResource();
				requirmentModelResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
				hasAttrDefResource.addProperty(RRMRequirements.hasAttrDef, dcTitleAttrDef);
				hasAttrDefResource.addProperty(RDF.value, "");
			}
		}		
	}

	/**
	 * Puts an empty attribute set for typeUrl into the cache before the lookup, so a type the type
	 * system does not know is cached as having no attributes. Otherwise each hasAttribute URL
	 * becomes a key with a placeholder value, which makes the map work as a set.
	 */
	private HashMap<String, Object> getAttributesForObjectType(IDoNothingInterface context, HashMap<String, HashMap<String, Object> > attributeMap, String typeUrl,
			IProjectTypeSystem projectTypeSystem) throws Exception {
		HashMap<String, Object> attributes = new HashMap<String, Object>();
		attributeMap.put(typeUrl,  attributes);

		Resource typeResource = projectTypeSystem.getTypeResource(typeUrl);
		if (typeResource != null) {			
			StmtIterator typeAttributeStatements = typeResource.listProperties(RRMType.hasAttribute);
			while (typeAttributeStatements.hasNext()) {
				Statement s = typeAttributeStatements.nextStatement();
				String attributeURL = s.getObject().toString();
				Object existingAttribute = attributes.get(attributeURL);
				if (existingAttribute == null) {
					attributes.put(attributeURL, new Object());
				}
			}
		}
		return attributes;
	}

	/**
	 * Serialises the model with the template writer, blanks the rdf:about of the original resource
	 * and removes the workaround prefix string. It then posts without a name slug and returns the
	 * location the service reports, or null.
	 */
	private String internallyPostModel(Model model, String projectUrl, String contentType, Service service, InternalHttpExecutionContext context, String originalUri) throws UnsupportedEncodingException,
			Exception {
		String rdfXML = RDFWriterUtil.serializeModelToString(RRMProjectTemplates.getWriter(model), model, "");
		// workaround what appears to be a bug in our RDF writer
		if (originalUri != null) {
			// set rdf:about of the original resource to an empty string
			rdfXML = rdfXML.replaceAll("rdf:about=\"" + originalUri + "\"", "rdf:about=\"\"");
		}
		// Deletes the workaround prefix string wherever it occurs in the writer output; every
		// serialising method here does the same.
		rdfXML = rdfXML.replace("http://emptyAboutUrlWorkaround", "");
		return internallyPost(rdfXML, projectUrl, contentType, service, context, null);
	}
	
	/*
	 * For dealing with resources as opposed to URIs- in resources we care about previous values
	 */
	private String internallyPostResourcesModel(Model model, String projectUrl, String newLocation, String oldLocation, String contentType, Service service, InternalHttpExecutionContext context, Map<String, String> manifestToStubMapping) throws UnsupportedEncodingException,
	Exception {
		// Like internallyPostModel but for artifacts: it blanks the old location's rdf:about,
		// rewrites XHTML content links when a mapping is given, and names the new resource after
		// the last segment of its reserved URL.
		String rdfXML = RDFWriterUtil.serializeModelToString(RRMProjectTemplates.getWriter(model), model, "");
		// workaround what appears to be a bug in our RDF writer
		if (oldLocation != null) {
			// set rdf:about of the old location to an empty string
			rdfXML = rdfXML.replaceAll("rdf:about=\"" + oldLocation + "\"", "rdf:about=\"\"");
		}
		rdfXML = rdfXML.replace("http://emptyAboutUrlWorkaround", "");
		
		// update the xhtml content if necessary
		if (manifestToStubMapping != null) {	
			rdfXML = updateContentLinks(newLocation, oldLocation, manifestToStubMapping, rdfXML);
		}
		String nameSlug = getSlugFromURI(newLocation);
		// The slug is sent as the Name header on the internal resources post.
		return internallyPost(rdfXML, projectUrl, contentType, service, context, nameSlug);
	}
	
	
	/**
	 * Rewrites every rdf:about value except oldLocation to its mapped URL by scanning the
	 * serialised XML instead of using a regex. It then optionally rewrites content links and
	 * returns the result as a UTF-8 stream.
	 */
	private InputStream fixResourcesModel(Model model, String newLocation, String oldLocation, Map<String, String> manifestToStubMapping, boolean updateContent)
			throws UnsupportedEncodingException, Exception {
		String rdfXML = RDFWriterUtil.serializeModelToString(RRMProjectTemplates.getWriter(model), model, "");
		// sanitise the resources finding and replacing resource uris with cached values
		
		// use StringBuilder to append strings being replaced with mappings, instead of replaceAll
		StringBuilder newResourceString = new StringBuilder();
		
		// index is where the current rdf:about starts, lastIndex is where copying resumes, and
		// endIndex is the closing quote of the value; the loop ends when no further rdf:about is
		// found.
		int index = 0;
		int lastIndex = 0;
		int endIndex = 0;
		while(index > -1) {
			index = rdfXML.indexOf("rdf:about=\"", lastIndex);
			if(index > -1) {				
				 // 11 is the length of rdf:about=", so index + 11 is the first character of the
				 // value. Example: in <x rdf:about="t1"/> with t1 mapped to n1, the text up to and
				 // including the opening quote is copied, n1 is appended, and copying resumes at
				 // the closing quote, giving rdf:about="n1".
				 endIndex = rdfXML.indexOf("\"", index + 11);
				 String aboutValue = rdfXML.substring(index + 11, endIndex);
				 
				 // append everything up to the actual uri mapping
				 newResourceString.append(rdfXML.substring(lastIndex, index + 11));
				 
				 // only update if not the old location
				 if(!aboutValue.equals(oldLocation)) {
					// The old location's own value is not appended, which leaves rdf:about="" for
					// the resource being written.
					String newUri = manifestToStubMapping.get(aboutValue);
					// append the value of the new mapped url
					newResourceString.append(newUri);
				 }
				 
				 // Copying resumes at the closing quote, so the quote itself is kept in the
				 // output.
				 lastIndex = endIndex;
			}
		}
		// append remaining substring of rdfXml
		newResourceString.append(rdfXML.substring(lastIndex));
		
		// reset rdfXML var with our new modified xml output string
		rdfXML = newResourceString.toString();
		
		rdfXML = rdfXML.replace("http://emptyAboutUrlWorkaround", "");
		
		// update the xhtml content if necessary
		if (updateContent) {	
			rdfXML = updateContentLinks(newLocation, oldLocation, manifestToStubMapping, rdfXML);
		}
		
		// The stream carries UTF-8 bytes, matching the content type that callers set.
		return StreamUtil.stringToUTFByteStream(rdfXML);
	}
	
	/**
	 * Replaces each http or https URL in free text with its mapped URL and leaves unmapped URLs as
	 * they are; a URL is looked up by the whole text that matched.
	 */
	private String swapUrlsInString(String resourceString, String newLocation, String oldLocation,
			Map<String, String> manifestToStubMapping) {
		
		// this pattern only detects http urls 
		Pattern urlPattern = Pattern.compile("\\(?\\b(http://|https://)[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]");
		// The pattern allows an optional leading ( and must end on a URL character, so trailing
		// punctuation such as a period stays outside the match.
		Matcher urlMatcher = urlPattern.matcher(resourceString);
		
		StringBuilder newResourceString = new StringBuilder();
		int lastEnd = 0;
		
		while(urlMatcher.find()){
			int startIndex = urlMatcher.start();
			int endIndex = urlMatcher.end();
			 String urlValue = resourceString.substring(startIndex, endIndex);
			 
			 String newUrl = manifestToStubMapping.get(urlValue);
			 
			 // only modify if found in the stubs mapping
			 if(newUrl != null) {
				 // For a mapped URL, the text before it is copied and the new URL is appended in
				 // place of the old one.
				 newResourceString.append(resourceString.substring(lastEnd, startIndex));
				 newResourceString.append(newUrl);
			 }
			 else{
				 newResourceString.append(resourceString.substring(lastEnd, endIndex));
			 }			 
			 // The next copy starts right after this match, whether or not it was replaced.
			 lastEnd = endIndex;
		}
		
		// Text after the last match is copied unchanged.
		newResourceString.append(resourceString.substring(lastEnd));		
		return newResourceString.toString();
	}
	
	// Since there isn't support for sequence numbers, we inject the comment number with the template comment content.
	// The comment number will be used to order the comments.
	//
	// For Example:
	// 
	// if commentNumber was 1, the string
	//	<directcomment rdf:about="http://localhost:9080/rrs.root/comments/440..."> ...</directcomment>
	// gets converted to 
	//	<directcomment rdf:about="http://localhost:9080/rrs.root/comments/440...."> ... <commentNumber>1</commentNumber></directcomment>
	//
	private String injectCommentNumber(int commentNumber, String commentContent) throws Exception {
		// Example: with number 2, <comment>t</comment> becomes
		// <comment>t<commentNumber>2</commentNumber></comment>, with the element placed before the
		// last </comment>. Content that already has a commentNumber element is returned unchanged.
		// Without </comment>, lastIndexOf gives -1 and substring throws.
		String retStr = commentContent;
		if (!retStr.contains("<commentNumber>")) {
			String contentBeforeCloseCommentTag = retStr.substring(0, retStr.lastIndexOf("</comment>"));
			String contentFromCloseCommentTag = retStr.substring(retStr.lastIndexOf("</comment>"));
			
			StringBuilder finalContent = new StringBuilder();
			finalContent.append(contentBeforeCloseCommentTag);
			finalContent.append("<commentNumber>");
			finalContent.append(Integer.toString(commentNumber));
			finalContent.append("</commentNumber>");
			finalContent.append(contentFromCloseCommentTag);
			retStr = finalContent.toString();
		}
		return retStr;
	}
	
	private String getCommentResourceUri(String commentContent) {
		// Returns the text between the first <resourceUri> and the first </resourceUri>, or an
		// empty string when the opening tag is missing. Example: a<resourceUri>r1</resourceUri>
		// gives r1.
		int beginIndex = commentContent.indexOf("<resourceUri>");
		String resourceUri = "";
		if (beginIndex != -1) {
			resourceUri = commentContent.substring(beginIndex + "<resourceUri>".length(), commentContent.indexOf("</resourceUri>"));
		}
		return resourceUri;
	}
	
	/**
	 * Posts serialised content to the matching service. Views and artifact templates go through a
	 * REST POST on the front-side URL, templates with import=true, and their errors are only
	 * logged. Resources go through an internal command context with copied headers, expecting 201
	 * Created and reading Location. Anything else is posted as RDF/XML to the service's fronting
	 * URL. Returns the new location or null.
	 */
	private String internallyPost(String contents, String projectUrl, String contentType, Service service, InternalHttpExecutionContext context, String slug) throws UnsupportedEncodingException, Exception {
		IInternalExecutionService internalExecutionService = (IInternalExecutionService) Activator.getInstance().getService(IInternalExecutionService.class);
		String locationUrl = null;
		IServiceResponse doPost = null;
		RestParams params = context.getRestParams().init(new RestParams());
		// set the common stuff
		params.setContentType(contentType);
		if (slug != null) {
			params.setName(slug);
		}
		// The body is UTF-8 bytes; the final branch replaces this stream with its own RDF/XML
		// encoding.
		params.setStream(StreamUtil.toStream(contents.getBytes("UTF-8")));
		params.setProjectContext(projectUrl);
		
		if(service == RRCConstants.Service.Views) {
			String location = Config.getInstance().getRDMFrontSideURL() + "/" + service.getName();
			try {
			doPost = IRestClient.POST.create(params.setURI(location)).execute();
			} catch(Exception ex) {
				logger.error("Error", ex);
			}
		} 
		else if(service == RRCConstants.Service.Templates) {
			String location = Config.getInstance().getRDMFrontSideURL() + "/" + service.getName();
			location += "?import=true";
			try {
			doPost = IRestClient.POST.create(params.setURI(location)).execute();
			} catch(Exception ex) {
				logger.error("Error", ex);
			}
		} else if(service == RRCConstants.Service.Resources) {
			// resources are posted through an internal command context
			
			Map<String, String> headers = new HashMap<String, String>();
			
			// set the slug name
			if(slug != null){
				// The slug becomes the Name header, so the resource is created under the reserved
				// URL's last segment.
				headers.put("Name", slug);
			}
			
			// set the content type
			headers.put("Content-Type", contentType);
			
			// set the project context
			headers.put("net.galbenia.jfs.owning-context",
					new ProjectContext(projectUrl).getOwningContextUrl());

			// set private as default
			headers.put("DoorsRP-Request-Type", "private");
			
			// set the configuration and vvc headers for any external access during the post
			String configuration = context.getConfiguration();
			// Configuration and change-set headers are copied only when a configuration is set;
			// without one, the internal post carries none of them.
			if (configuration != null) {
				headers.put("vvc.configuration", configuration);

				// add the change set too so that the external lookups appear in the current change set			
				Header vvcChangeSet = context.getRequest().getFirstHeader("vvc.mapping.changeset");
				if (vvcChangeSet != null) {
					headers.put("vvc.mapping.changeset", vvcChangeSet.getValue());
				}
				
				Header vvcChangeSetDescription = context.getRequest().getFirstHeader("vvc.mapping.changeset.description");
				if (vvcChangeSetDescription != null) {
					headers.put("vvc.mapping.changeset.description", vvcChangeSetDescription.getValue());
				}
			}

			// The correlation id of the current request is carried over to the command context.
			String correlationId = internalExecutionService.getCorrelationIdFromRequest(context.getRequest());
			byte[] contentBytes = contents.getBytes("UTF-8");
			// The command context gets the resources service, the body, its content type, the
			// headers and the configuration; module events follow the template change-events
			// setting.
			InternalHttpExecutionContext commandContext = internalExecutionService.createCommandContextForPost(RRCConstants.Service.Resources, contentBytes, contentType, headers, correlationId, null, context.getConfiguration());
			
			// set event config here
			commandContext.setModuleEventsEnabled(Config.getInstance().isTemplateChangeEventsEnabled());
			
			// do the POST
			AbstractModulePostRequest.create(commandContext, false).call();
			
			// never forget to finalize the response so that cleanup takes place
			HttpResponseUtil.finalize(commandContext.getResponse());
			
			// all this effort just to retrieve the URI
			if(commandContext.getResponse().getStatusLine().getStatusCode() != HttpStatus.SC_CREATED) {
				// Any status other than 201 Created is recorded as a template error and leaves the
				// location null.
				String msg = "Unexpected response while creating requirement: " + commandContext.getResponse().getStatusLine().toString();
				LogFactory.getLog(getClass()).error(msg);
				templateErrors.add(NLS.bind(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Unexpected_response_while_creating_, commandContext.getResponse().getStatusLine().toString()));
			} else {
				// The new resource's URL is read from the Location header of the internal
				// response.
				Header locationHeader = commandContext.getResponse().getFirstHeader("Location");
				if(locationHeader != null) {
					locationUrl = locationHeader.getValue();
				}
			}
		
		} else {
			String serviceURI = service.getServiceURI().getRRSFrontingResourceUrl();
			// Link constraints are scoped by a resourceContext query parameter naming the project.
			if(service == RRCConstants.Service.LinkConstraints) {
				serviceURI += "?resourceContext=" + projectUrl;
			}
			// Sent as RDF/XML to the service's fronting URL in the current configuration.
			params.setContentType(HttpContentTypes.RdfXml.getMimeType()).setStream(StreamUtil.toStream(RDFWriterUtil.getUTF8(contents))).setURI(serviceURI).setConfigurationUri(context.getConfiguration());
			doPost = IRestClient.POST.create(params).execute();
		}
		
		// Both REST branches take the location from the response. The resources branch never sets
		// doPost, so its location comes only from the Location header.
		if (doPost != null) {
			locationUrl = doPost.getServerPathURI();
		}
		
		return locationUrl;
	}
	
	/**
	 * PUTs a model to an existing URL through the internal execution service and returns the HTTP
	 * status code. The serialiser uses oldLocation as its base, content links are rewritten only
	 * when requested and a mapping is given, and only the change-set description header, not the
	 * change set id, is copied from the current request.
	 */
	private int internallyPutModel(Model model, String projectUrl, String newLocation, String oldLocation, String contentType, Service service, InternalHttpExecutionContext context, boolean updateContentLinks, Map<String, String> manifestToStubMapping, boolean isReq) throws UnsupportedEncodingException,
			Exception {
		IInternalExecutionService internalExecutionService = (IInternalExecutionService) Activator.getInstance().getService(IInternalExecutionService.class);
		String correlationId = internalExecutionService.getCorrelationIdFromRequest(context.getRequest());
		
		String rdfXML = RDFWriterUtil.serializeModelToString(RRMProjectTemplates.getWriter(model), model, oldLocation);
		rdfXML = rdfXML.replace("http://emptyAboutUrlWorkaround", "");
		
		// update the xhtml content if necessary
		if (updateContentLinks && manifestToStubMapping != null) {	
			rdfXML = updateContentLinks(newLocation, oldLocation, manifestToStubMapping, rdfXML);
		}

        Map<String, String> headers = new HashMap<String, String>();
        // set the content type
        headers.put("Content-Type", contentType);
        // set the project context
        headers.put("net.galbenia.jfs.owning-context",
                new ProjectContext(projectUrl).getOwningContextUrl());

        String configuration = context.getConfiguration();
        if (configuration != null) {
            // add the change set description too so that the external lookups appear in the
            // current change set
            Header vvcChangeSetDescription = context.getRequest().getFirstHeader("vvc.mapping.changeset.description");
            if (vvcChangeSetDescription != null) {
                headers.put("vvc.mapping.changeset.description", vvcChangeSetDescription.getValue());
            }
        }

		// The PUT is always sent as RDF/XML; the contentType argument only fills the Content-Type
		// entry of the header map.
		HttpResponse doPut = internalExecutionService.doPut(service, newLocation, rdfXML.getBytes(CharSet.Utf8.toString()),
		                                                    HttpContentTypes.RdfXml.getMimeType(), headers, correlationId, null, isReq, context.getConfiguration());

		int statusCode = doPut.getStatusLine().getStatusCode();
		return statusCode;
	}
	
	/**
	 * Link Preferences - only one link preference per type is possible, we look up the existing link preference resource for this type and do a put to update it rather than a post to create
	 */
	private String internallyPutLinkPreferencesModel(Model model, String projectUrl, String contentType, Service service, InternalHttpExecutionContext context, String originalUri) throws Exception {
		// get the type of the link preferences from the model
		String linkPreferencesArtifactType = null;
		// Updates the project's single link preference for the artifact type named in the model;
		// that type stays null when the property is missing or not a URI resource. The model is
		// serialised with every rdf:about blanked: the greedy .* does not cross line ends, so on
		// each line everything from the first rdf:about=" to the last quote becomes rdf:about="".
		// The method then waits for indexing so the query finds existing preferences, PUTs to the
		// location the query returns and returns the server path.
		Statement stmt = model.getProperty(model.getResource(originalUri), RRMLinkPreferences.artifactType);
		if (stmt != null && stmt.getObject().isURIResource()) {
			linkPreferencesArtifactType = stmt.getObject().asResource().getURI();
		}
		
		// now serialize and do any hacks
		String rdfXML = RDFWriterUtil.serializeModelToString(RRMProjectTemplates.getWriter(model), model, "");
		// workaround what appears to be a bug in our RDF writer
		if (originalUri != null) {
			// set rdf:about to an empty string by clearing anything in quotes
			rdfXML = rdfXML.replaceAll("rdf:about=\".*\"", "rdf:about=\"\"");
		}
		rdfXML = rdfXML.replace("http://emptyAboutUrlWorkaround", "");
		// Wait for indexing to finish so that the query will find resources in the Quark Graph
		IIndexingHelper indexingHelper = (IIndexingHelper) Activator.getInstance().getService(IIndexingHelper.class);
		// Indexing must have caught up before the query, or a preference created earlier in this
		// import would not be found.
		indexingHelper.waitForIndexing();

		// now fetch whatever the already existing link preferences URL might be before we try putting this into it
		String location = LinkPreferencesQueryUtil.getLinkPreferencesResource(linkPreferencesArtifactType, projectUrl, context);
		
		// set the common stuff
		RestParams params = context.getRestParams().init(new RestParams());
		
		params.setContentType(contentType);
		params.setStream(StreamUtil.toStream(rdfXML.getBytes("UTF-8")));
		params.setProjectContext(context.getProjectContext());
		
		// PUT to the linkpref resource
		IServiceResponse response = (IServiceResponse) IRestClient.PUT.create(params.setURI(location)).execute();
		String locationUrl = response.getServerPathURI();
		return locationUrl;
	}

	/**
	 * Runs the serialised RDF/XML through the data transform with an XHTML link filter that
	 * rewrites links from oldLocation to newLocation using the mapping, with relative link style
	 * and URIs preserved. On any failure the error is logged and the input text is returned
	 * unchanged.
	 */
	private String updateContentLinks(String newLocation, String oldLocation, Map<String, String> manifestToStubMapping,
			String rdfXML) {
		try {

			// use the XhtmlLinkReplaceFilter to update any baseUrl links with the project context
			XhtmlLinkReplaceFilter filter = new XhtmlLinkReplaceFilter(newLocation, oldLocation, LinkStyle.RELATIVE, manifestToStubMapping);

			DataTransformParams p = new DataTransformParams();
			p.setStream(StreamUtil.stringToUTFByteStream(rdfXML));
			p.setURIStyle(URIStyle.PRESERVE);
			p.setLinkFilter(filter);
			p.setResultStyle(ResultStyle.BYTES);

			DataTransformResult transformXMLData = dataTransform.transformXMLData(p);
			// The transform returns bytes, which are decoded as UTF-8 to match the encoding of the
			// input stream.
			String updatedRequestBodyString = new String(transformXMLData.getBytes(), Charsets.UTF_8);
			rdfXML = updatedRequestBodyString;

		} catch (Exception e) {
			LogFactory.getLog(getClass()).error(RRSNLS.getNLS(ServerMessages.class).ProjectTemplatePostRequest_Error_Updating_Content_Links, e);
		}
		return rdfXML;
	}

	/**
	 * Resolves oldResourceUrl against oldBaseUrl, looks up the absolute form in the mapping and,
	 * when it is found and returnRelative is set, makes it relative to newBaseUrl; returns null
	 * when it is not mapped. Example: a relative bookmark target becomes the absolute template id,
	 * then its new URL, then that URL relative to the bookmark base.
	 */
	String determineManifestMapping(Map<String, String> manifestToStubMapping, String oldResourceUrl, String oldBaseUrl, String newBaseUrl, boolean returnRelative) {
		oldResourceUrl = RelativeUriUtil.resolveRelativeUri(oldBaseUrl, oldResourceUrl);
		String newRepoUrl = manifestToStubMapping.get(oldResourceUrl);
		if (newRepoUrl != null && returnRelative) {
			newRepoUrl = RelativeUriUtil.getRelativeUri(newRepoUrl, newBaseUrl);
		}
		return newRepoUrl;
	}

	public String getMemberToRemove() {
		return memberToRemove;
	}

	/**
	 * Must be called before execute for the temporary member to be removed at the end.
	 */
	public void setMemberToRemove(String memberToRemove) {
		this.memberToRemove = memberToRemove;
	}
	
	   /**
	    * Open timing entries keyed by tracking id. The phases all use STRING_ZERO, so only one
	    * phase entry can be open at a time, while per-resource entries use the resource id.
	    */
	   private final HashMap<String, ProgressTrackingEntry> idToProgressTrackingEntry = Maps.newHashMap();
	    /**
	     * Entries stay here after being removed from the id map, so printDetailedStubMetrics can
	     * summarise durations per resource type.
	     */
	    private final Multimap<ArchiveResourceType, ProgressTrackingEntry> resourceTypeToEntryMultiMapForStubCreate = ArrayListMultimap.create();
	    private final Multimap<ArchiveResourceType, ProgressTrackingEntry> resourceTypeToEntryMultiMapForStubUpdate = ArrayListMultimap.create();
	    private static int DEFAULT_STRING_BUILDER_CAPACITY = 100;
	    private static final String STRING_ZERO="0";
	    private static final String STRING_ATTEMPTED_TO_OVERWRITE_MAP_ENTRY = "ApplyProjectTemplateTask: Warning: Attempted to overwrite an entry in the tracking map";
	    private static final String STRING_INVALID_TRACKING_ID = "ApplyProjectTemplateTask: WARNING: Attempted to remove an entry from the tracking map that does not exist.";
	    private static final String STRING_TRACK_RESULT_1 = "ApplyProjectTemplateTask Tracking Entry: ";
	    private static final String STRING_TRACK_RESULT_2 = " Closed in: ";
	    private static final String STRING_TRACK_RESULT_3 = " second(s).";
	    private static final String STRING_CREATE_STUBS_1 = "Creating Stub For manifest entry with ID: ";
	    private static final String STRING_CREATE_STUBS_2 = " and type: ";
	    private static final String STRING_UPDATE_STUBS_1 = "Updating Stub For manifest entry with ID: ";
	    private static final String STRING_UPDATE_STUBS_2 = " and type: ";
	    /**
	     * The pattern #.### prints up to three decimals: 2.5 seconds prints as 2.5, and 0.12345 as
	     * 0.123.
	     */
	    private final DecimalFormat twoDForm = new DecimalFormat("#.###");
	    /**
	     * Reused by the message builders and emptied after each use. StringBuilder is not
	     * synchronized, and every caller here runs on the task thread.
	     */
	    private final StringBuilder performanceMessageBuilder = new StringBuilder(DEFAULT_STRING_BUILDER_CAPACITY);
	    /**
	     * Read once per instance. When it is false, every tracking method returns at once and
	     * message building gives an empty string.
	     */
	    private final boolean isPerformanceMonitoringEnabled = Config.getInstance().isProjectTemplatePerfomanceMonitoringEnabled();
	    
	    /**
	     * A timing record: startTime is in nanoseconds from creation, and overallTime is in
	     * seconds, filled in when the entry is removed. Stage and resourceType decide whether it
	     * joins a per-type summary.
	     */
	    private static class ProgressTrackingEntry {
	        private static final String MESSAGE_PREFIX = "ProgressTrackingEntry[";
	        private static final String MESSAGE_KEY = "KEY:";
	        private static final String MESSAGE_MSG = "MESSAGE:";
	        private static final String MESSAGE_SUFFIX = "]";
	        
	        public long startTime;
	        public double overallTime;
	        public String message;
	        public String key;
	        public ArchiveResourceType resourceType;
	        public Stage stage;
	        
	        public ProgressTrackingEntry(Stage stage, String msg, long startTime, String key, ArchiveResourceType resourceType) {
	            this.startTime = startTime;
	            this.message = msg;
	            this.key = key;
	            this.resourceType = resourceType;
	            this.stage = stage;
	        }
	        
	        @Override
	        public String toString() {
	            // Example: key 0 and message Import tags give
	            // ProgressTrackingEntry[KEY:0MESSAGE:Import tags]; no separator is added between
	            // the parts.
	            StringBuilder messageBuilder = new StringBuilder(DEFAULT_STRING_BUILDER_CAPACITY);
	            messageBuilder.append(MESSAGE_PREFIX);
	            messageBuilder.append(MESSAGE_KEY);
	            messageBuilder.append(key);
	            messageBuilder.append(MESSAGE_MSG);
	            messageBuilder.append(message);
	            messageBuilder.append(MESSAGE_SUFFIX);
	            String value = messageBuilder.toString();
	            return value;
	        }
	    }
	    
	    /**
	     * Opens a timing entry under trackingID. Opening an id that is still open only logs a
	     * warning and keeps the first entry, so its start time is not reset. Entries from the two
	     * stub stages are also filed by resource type.
	     */
	    private void createPerformanceTrackingLogEntry(Stage stage, String msg, String trackingID, ArchiveResourceType resourceType) {
	        if (isPerformanceMonitoringEnabled) {
	            long startTime = System.nanoTime();
	            if (idToProgressTrackingEntry.containsKey(trackingID)) {
	                logger.warn(STRING_ATTEMPTED_TO_OVERWRITE_MAP_ENTRY);
	            }
	            else {
	                ProgressTrackingEntry entry = new ProgressTrackingEntry(stage, msg, startTime, trackingID, resourceType);
	                idToProgressTrackingEntry.put(trackingID, entry);
	                if (stage == Stage.CREATING_STUBS) {
	                    resourceTypeToEntryMultiMapForStubCreate.put(resourceType, entry);
	                }
	                else if (stage == Stage.UPDATING_STUBS) {
	                    resourceTypeToEntryMultiMapForStubUpdate.put(resourceType, entry);
	                }
	            }
	        }
	    }
	    
	    /*
	     * Logs timing statistics per resource type for stub creation and stub update.
	     */
	    private void printDetailedStubMetrics() {
	        // Logs one summary per resource type: the create stage first, then the update stage.
	        if (isPerformanceMonitoringEnabled) {
	            
	            //Handle printing out of the metrics of the multimaps
	            if (resourceTypeToEntryMultiMapForStubCreate != null) {
	                Set<ArchiveResourceType> keys = resourceTypeToEntryMultiMapForStubCreate.keySet();
	                for (ArchiveResourceType currentKey : keys) {
	                    Collection<ProgressTrackingEntry> entriesOfSpecificType = resourceTypeToEntryMultiMapForStubCreate.get(currentKey);
	                    logTrackingEntryCollectionDetailsForType(entriesOfSpecificType, Stage.CREATING_STUBS, currentKey);
	                }
	            }
	            
	            if (resourceTypeToEntryMultiMapForStubUpdate != null) {
	                Set<ArchiveResourceType> keys = resourceTypeToEntryMultiMapForStubUpdate.keySet();
	                for (ArchiveResourceType currentKey : keys) {
	                    Collection<ProgressTrackingEntry> entriesOfSpecificType = resourceTypeToEntryMultiMapForStubUpdate.get(currentKey);
	                  logTrackingEntryCollectionDetailsForType(entriesOfSpecificType, Stage.UPDATING_STUBS, currentKey);                  
	                }
	            }
	        }
	    }
	    
	    /**
	     * Computes the maximum, minimum and average of overallTime. Example: durations 1.0, 3.0
	     * and 2.0 give max 3, min 1 and average 6 / 3 = 2. An entry never closed still has
	     * overallTime 0. An empty collection logs nothing.
	     */
	    private void logTrackingEntryCollectionDetailsForType(Collection<ProgressTrackingEntry> entriesOfSpecificType, Stage stage, ArchiveResourceType resourceType) {
	            
	        ProgressTrackingEntry entryWithMaxTime = null;
	        ProgressTrackingEntry entryWithMinTime = null;
	        double summedTimed = 0.0;
	        Iterator<ProgressTrackingEntry> entryIterator = entriesOfSpecificType.iterator();
	        
	        //First find the maximum and minimum times and sum them for the average
	        if (entryIterator.hasNext()) {
	            entryWithMaxTime = entryIterator.next();
	            entryWithMinTime = entryWithMaxTime;
	            summedTimed += entryWithMaxTime.overallTime;
	            
	            while (entryIterator.hasNext()) {
	                ProgressTrackingEntry currentEntry = entryIterator.next();
	                summedTimed += currentEntry.overallTime;
	                
	                // An else-if is enough after the first element, because a value above the
	                // current maximum cannot also be below the minimum.
	                if (currentEntry.overallTime > entryWithMaxTime.overallTime) {
	                    entryWithMaxTime = currentEntry;
	                }
	                else if (currentEntry.overallTime < entryWithMinTime.overallTime) {
	                    entryWithMinTime = currentEntry;
	                }
	            }
	 
	            //Now print out the statistics of the current collection of entries
	            performanceMessageBuilder.append("\n\nSummary of Timings During the: [");
	            performanceMessageBuilder.append(stage.toString());
	            performanceMessageBuilder.append("] Stage For Resources of Type: [");
	            performanceMessageBuilder.append(resourceType.toString());
	            performanceMessageBuilder.append("]:");
	            performanceMessageBuilder.append("\n\tMax Time:\t\t");
	            performanceMessageBuilder.append(twoDForm.format(entryWithMaxTime.overallTime));
	            // The average divides the summed seconds by the number of entries, counting every
	            // entry of the type.
	            double averageTime = summedTimed / entriesOfSpecificType.size();
	            performanceMessageBuilder.append("\n\tAverage Time:\t");
	            performanceMessageBuilder.append(twoDForm.format(averageTime));
	            performanceMessageBuilder.append("\n\tMin Time:\t\t");
	            performanceMessageBuilder.append(twoDForm.format(entryWithMinTime.overallTime));
	            logger.debug(this.performanceMessageBuilder.toString());
	            // The shared builder is emptied so the next message starts fresh.
	            performanceMessageBuilder.delete(0, performanceMessageBuilder.length());
	        }
	    }
	    
	    /**
	     * Closes the entry under trackingID, stores its duration in seconds and logs it. A missing
	     * id is logged at debug level and null is returned.
	     */
	    private ProgressTrackingEntry removePerformanceTrackingLogEntry(String trackingID) {
	        if (isPerformanceMonitoringEnabled) {
	            long endTime = System.nanoTime();
	            ProgressTrackingEntry entry = idToProgressTrackingEntry.remove(trackingID);
	            if (entry == null) {
	                logger.debug(STRING_INVALID_TRACKING_ID);
	            }
	            else {
	                long operationStartTime = entry.startTime;
	                // Example: a start of 1,000,000,000 ns and an end of 3,500,000,000 ns give 2.5
	                // seconds.
	                double seconds = (((double)endTime - operationStartTime) / 1000000000.0);
	                entry.overallTime = seconds;
	                String message = buildPerformanceTrackingLogMessage(STRING_TRACK_RESULT_1, entry.toString(), STRING_TRACK_RESULT_2, twoDForm.format(seconds), STRING_TRACK_RESULT_3);
	                logger.debug(message);
	            }
	            return entry;
	        }
	        return null;
	    }

	    /**
	     * Joins the parts through the shared builder and clears it. It returns an empty string
	     * when monitoring is off or no array is given, so the joining is skipped when monitoring
	     * is disabled.
	     */
	    private String buildPerformanceTrackingLogMessage(String... strings) {
	        String resultingMessage = "";
	        if (isPerformanceMonitoringEnabled && (strings != null)) {
	            for (String currentString : strings) {
	                performanceMessageBuilder.append(currentString);
	            }
	            resultingMessage = performanceMessageBuilder.toString();
	            performanceMessageBuilder.delete(0, performanceMessageBuilder.length());
	            return resultingMessage;
	        }
	        return resultingMessage;
	    }
	    
		/*
		 * So we can store both the Attributes object and the InputStream representing the jarEntry, for deferred folder updates
		 */
		private class TemplateResourceInfo {
			/**
			 * Keeps a folder entry's manifest attributes together with its content stream until
			 * the folder loop at the end of updateStubs reads them.
			 */
			final Attributes attributes;
			final InputStream jarEntryIS;
			
			public TemplateResourceInfo(Attributes attributes, InputStream jarEntryIS) {
				this.attributes = attributes;
				this.jarEntryIS = jarEntryIS;
			}
		}
}
