/*
 * Serves a debug page for checking module consistency: it compares a module's bindings as listed
 * by the SPARQL index against the bindings in its stored structure blob, and checks that every
 * bound artifact answers a storage check. GET requests pick one action from the request
 * parameters: analyse, clean, reparent, remove missing, poll a background run, or list modules.
 * POST either starts the background analyse-all task or runs the module listing query. The repair
 * actions (delete orphan bindings, reparent them, remove missing bindings) each run a fresh
 * analysis first and act on the differing binding sets it records. The background run shares its
 * state through static fields, and GET hands back the results and resets that state once the task
 * is done.
 */
package com.ibm.rdm.fronting.server.services.debug.internal;

import com.google.common.base.Functions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.ListenableFuture;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.discovery.IJAFProjectArea;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.modules.parsing.ModuleParser;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.IDoNothingInterface;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.core.tasks.Task;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleResourceUris;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.structure.ModuleStructureSerialiser;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.debug.DebugService;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.RDMStatus;
import com.ibm.rdm.fronting.server.services.process.IProjectAreaService;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.IDefaultConfigurationService;
import com.ibm.rdm.fronting.server.services.vvc.QueryScopeParameters;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.IVersionInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Renders results through the base class's JSP helpers. Each request is answered either by a JSP
 * page, an RDF/XML body or a 302 redirect to the polling URL.
 */
@SuppressWarnings("restriction")
public class DebugModuleServiceInternal extends DebugExplorerServiceInternalBase {

	private static final String ANALYSIS_JSP = "/WEB-INF/rm-server/debug/debugModuleAnalysisPage.jsp";
	private static final String MODULE_JSP = "/WEB-INF/rm-server/debug/debugModuleIndexPage.jsp";
	private static final String ANALYZE_ALL_JSP = "/WEB-INF/rm-server/debug/analyzeAllPage.jsp";

	/**
	 * One row of the analyse-all report: a module in one project and one configuration, with links
	 * to its analysis and web view. It is an inner class, so each instance is tied to an enclosing
	 * service instance.
	 */
	public class DebugModuleInfo {
		private String moduleConceptUrl;
		private String debugAnalysisUrl;
		private String webUIUrl;
		private String title;
		private String id;
		private DebugModuleAnalysisViewInfo analysis;

		// project info
		private String projectAreaName;
		private String projectUrl;
		private String configurationTitle;
		private String configurationUrl;

		DebugModuleInfo() {
		}

		/**
		 * Only the module URL, title and identifier are set here; the project fields are filled in
		 * by queryForAllModulesInProject and the configuration fields after cloning in
		 * doAnalyseAllModules.
		 */
		DebugModuleInfo(String thisUrl, String thisTitle, String thisId) {
			moduleConceptUrl = thisUrl;
			title = thisTitle;
			id = thisId;
		}

		public String getModuleConceptUrl() {
			return moduleConceptUrl;
		}

		public void setModuleConceptUrl(String moduleConceptUrl) {
			this.moduleConceptUrl = moduleConceptUrl;
		}

		public String getDebugAnalysisUrl() {
			return debugAnalysisUrl;
		}

		public void setDebugAnalysisUrl(String debugAnalysisUrl) {
			this.debugAnalysisUrl = debugAnalysisUrl;
		}

		public String getWebUIUrl() {
			return webUIUrl;
		}

		public void setWebUIUrl(String webUIUrl) {
			this.webUIUrl = webUIUrl;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public DebugModuleAnalysisViewInfo getAnalysis() {
			return analysis;
		}

		public void setAnalysis(DebugModuleAnalysisViewInfo analysis) {
			this.analysis = analysis;
		}

		public String getProjectAreaName() {
			return projectAreaName;
		}

		public void setProjectAreaName(String projectAreaName) {
			this.projectAreaName = projectAreaName;
		}

		public String getProjectUrl() {
			return projectUrl;
		}

		public void setProjectUrl(String projectUrl) {
			this.projectUrl = projectUrl;
		}

		public String getConfigurationTitle() {
			return configurationTitle;
		}

		public void setConfigurationTitle(String configurationTitle) {
			this.configurationTitle = configurationTitle;
		}

		public String getConfigurationUrl() {
			return configurationUrl;
		}

		public void setConfigurationUrl(String configurationUrl) {
			this.configurationUrl = configurationUrl;
		}

		/**
		 * Shallow copy: the analysis object is shared with the source, and every other field is an
		 * immutable String. doAnalyseAllModules clones the project-level row once per failing
		 * configuration and then overwrites the configuration, analysis and URL fields on the
		 * copy, which leaves the project-level row untouched.
		 */
		@Override
		public DebugModuleInfo clone() {
			DebugModuleInfo clone = new DebugModuleInfo();
			clone.setAnalysis(getAnalysis());
			clone.setConfigurationTitle(getConfigurationTitle());
			clone.setConfigurationUrl(getConfigurationUrl());
			clone.setDebugAnalysisUrl(getDebugAnalysisUrl());
			clone.setId(getId());
			clone.setModuleConceptUrl(getModuleConceptUrl());
			clone.setProjectAreaName(getProjectAreaName());
			clone.setProjectUrl(getProjectUrl());
			clone.setTitle(getTitle());
			clone.setWebUIUrl(getWebUIUrl());
			return clone;
		}
	}

	/**
	 * Results of the latest analyse-all run. The task assigns this field when it finishes, and GET
	 * reports it and then replaces it with an empty list once the task is done. It is static, so
	 * all instances and requests share it.
	 */
	private static List<DebugModuleInfo> modulesWithProblemsByConfiguration = Lists.newArrayList();
	/**
	 * Lock for the check-and-schedule step in doPostInternal, so that concurrent POSTs start at
	 * most one background task.
	 */
	private static Object syncObject = new Object();
	/**
	 * Future of the running or finished analyse-all task. Null means no run exists, so the next
	 * analyseAll POST schedules a new one.
	 */
	private static ListenableFuture<RDMStatus> currentTask = null;
	/**
	 * Redirect target handed to every POST made while a task exists, so that all callers poll the
	 * same URL.
	 */
	private static String pollUri = null;
	/**
	 * The log category is named after DebugService rather than this class.
	 */
	public static final Log logger = LogFactory.getLog(DebugService.class);

	protected Log getLogger() {
		return logger;
	}

	@Override
	protected String getJspName(IDoNothingInterface context) {
		return MODULE_JSP;
	}

	/**
	 * Background job that runs doAnalyseAllModules with the context of the POST that scheduled it
	 * and stores the result list in the shared static field.
	 */
	private class AnalyzeAllTask extends Task {
		InternalHttpExecutionContext thisContext = null;

		public AnalyzeAllTask(InternalHttpExecutionContext context) {
			super(null);
			thisContext = context;
		}

		@Override
		public String getName() {
			return "AnalyzeAllModulesTask";
		}

		@Override
		protected RDMStatus execute(IProgressMonitor monitor) throws Exception {
			RDMStatus rootStatus = new RDMStatus(200, "Status message", "Status Name");
			try {
				// initial progress work.
				SubMonitor sub = SubMonitor.convert(monitor, "", 100);

				sub.beginTask("Analyzing Modules", 50);

				modulesWithProblemsByConfiguration = doAnalyseAllModules(thisContext);

			} catch (Exception e) {
				Throwables.propagate(e);
			}
			return rootStatus;
		}
	}

	/**
	 * The parameter checks run in a fixed order and only the first match runs. For example, a
	 * request that carries both analyse and cleanOrphanBindings only analyses. The four repair and
	 * analysis branches take the module concept URL from the parameter value. With no recognised
	 * parameter, the module list page is rendered without running a query.
	 */
	public void doGetInternal(InternalHttpExecutionContext context) throws Exception {
		verifyAuthorized(context);
		if (RequestUtils.getRequestParameters(context, false).containsKey("analyse")) {
			String targetModule = (String) RequestUtils.getRequestParameters(context, false).get("analyse");
			DebugModuleAnalysisViewInfo viewInfo = analyseModule(targetModule, context);
			buildResponseFromModuleAnalysisInfo(context, viewInfo);
		} else if (RequestUtils.getRequestParameters(context, false).containsKey("cleanOrphanBindings")) {
			String targetModule = (String) RequestUtils.getRequestParameters(context, false).get("cleanOrphanBindings");
			DebugModuleAnalysisViewInfo viewInfo = analyseModule(targetModule, context);
			doDeleteBindings(viewInfo, context);
		} else if (RequestUtils.getRequestParameters(context, false).containsKey("reparentOrphanBindings")) {
			String targetModule = (String) RequestUtils.getRequestParameters(context, false).get("reparentOrphanBindings");
			DebugModuleAnalysisViewInfo viewInfo = analyseModule(targetModule, context);
			doReparentBindings(viewInfo, context);
		} else if (RequestUtils.getRequestParameters(context, false).containsKey("removeMissingBindings")) {
			String targetModule = (String) RequestUtils.getRequestParameters(context, false).get("removeMissingBindings");
			DebugModuleAnalysisViewInfo viewInfo = analyseModule(targetModule, context);
			doRemoveMissingBindings(viewInfo, context);
		} else if (!Strings.isNullOrEmpty(RequestUtils.getFirstParameterValue(context.getRequest(), "analyseAll"))) { //$NON-NLS-1$
			// Once the task is done, the results are shown one last time with polling off. The
			// shared fields are then cleared, so the next analyseAll POST starts a new run rather
			// than redirecting to the finished one.
			if (currentTask != null && currentTask.isDone()) {
				addJspAttribute("info", modulesWithProblemsByConfiguration); //$NON-NLS-1$
				addJspAttribute("polling", false); //$NON-NLS-1$
				InputStream responseStream = getJspResponse(context, ANALYZE_ALL_JSP);
				setResponseEntity(context.getResponse(), responseStream);
				context.getResponse().setHeader("Content-Type", HttpContentTypes.HTML.getMimeType()); //$NON-NLS-1$
				context.getResponse().setStatusCode(200);
				modulesWithProblemsByConfiguration = Lists.newArrayList();
				currentTask = null;
				pollUri = null;
			} else {
				addJspAttribute("info", modulesWithProblemsByConfiguration); //$NON-NLS-1$
				addJspAttribute("polling", true); //$NON-NLS-1$
				InputStream responseStream = getJspResponse(context, ANALYZE_ALL_JSP);
				setResponseEntity(context.getResponse(), responseStream);
				context.getResponse().setHeader("Content-Type", HttpContentTypes.HTML.getMimeType()); //$NON-NLS-1$
				context.getResponse().setStatusCode(200);
			}
		} else {
			DebugModuleQueryViewInfo info = buildModuleDebugViewInfo(context);
			buildResponseForModuleQuery(context, info);
		}
	}

	/**
	 * An analyseAll POST never runs the analysis inline: it always answers with a 302 to the
	 * polling GET. Any other POST runs the module listing query, scoped to the selected project
	 * area and configuration when these are non-empty.
	 */
	public void doPostInternal(InternalHttpExecutionContext context) throws Exception {
		verifyAuthorized(context);
		String analyzeAll = RequestUtils.getFirstParameterValue(context.getRequest(), "analyseAll"); //$NON-NLS-1$
		if (!Strings.isNullOrEmpty(analyzeAll)) {
			synchronized (syncObject) {
				if (currentTask == null) {
					Task task = new AnalyzeAllTask(context);
					currentTask = task.schedule();
					// The polling URL is built from the base of the request URI with
					// analyseAll=true added, so a redirected client lands on the GET polling
					// branch.
					pollUri = URIUtil.parse(context.getRequest().getRequestLine().getUri()).getBaseUri().addParam("analyseAll", "true").toString(); //$NON-NLS-2$
					setPollInfo(context, pollUri);
				} else {
					setPollInfo(context, pollUri);
				}
			}
		} else {
			DebugModuleQueryViewInfo info = buildModuleDebugViewInfo(context);
			Map<String, String[]> params = new Hashtable<String, String[]>();
			if (info.getProjectAreaUrl() != null && info.getProjectAreaUrl().length() > 0) {
				params.put("context", new String[] { info.getProjectAreaUrl() }); //$NON-NLS-1$
			}
			if (info.getConfiguration() != null && info.getConfiguration().length() > 0) {
				params.put("vvc.configuration", new String[] { info.getConfiguration() }); //$NON-NLS-1$
			}
			// A size of -1 is passed to the query helper along with the scope; analyseModule
			// passes the same value.
			params.put("size", new String[] { "-1" }); //$NON-NLS-1$ //$NON-NLS-2$
			runQueryAndBuildQueryViewResponse(context, info, params);
		}
	}

	/**
	 * The 302 status plus the Location header make the client follow on to the polling URL.
	 */
	private void setPollInfo(InternalHttpExecutionContext context, String taskUrl) {
		context.getResponse().setStatusCode(302);
		context.getResponse().setHeader("Location", taskUrl); //$NON-NLS-1$
	}

	// percent-encodes characters that are not allowed inside a SPARQL IRI reference
	private static String escapeIri(String iri) {
		if (iri == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(iri.length());
		for (int i = 0; i < iri.length(); i++) {
			char c = iri.charAt(i);
			// String.format with %%%02X writes a literal percent sign followed by two upper-case
			// hex digits of the character code.
			if (c <= 0x20 || "<>\"{}|^`\\".indexOf(c) >= 0) { //$NON-NLS-1$
				sb.append(String.format("%%%02X", (int) c)); //$NON-NLS-1$
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Fills an analysis record in stages, and an early return after a stage leaves only the
	 * failures recorded so far. First the index query collects bindings and their bound artifacts.
	 * Then the module version is read and parsed, where a parse failure, 404 or 410 stops the
	 * analysis. Then the structure blob is read and its bindings are compared with the index.
	 * Finally every bound artifact from both sources is checked in storage. Other storage errors
	 * are rethrown to the caller.
	 */
	private DebugModuleAnalysisViewInfo analyseModule(String targetModule, final InternalHttpExecutionContext context) throws Exception {
		DebugModuleQueryViewInfo info = buildModuleDebugViewInfo(context);
		if (logger.isDebugEnabled()) {
			logger.debug("Debugging target module: " + targetModule + "\n Configuration: " + info.getConfiguration()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		final DebugModuleAnalysisViewInfo analysisInfo = new DebugModuleAnalysisViewInfo(targetModule, info.getConfiguration());

		Map<String, String[]> params = new Hashtable<String, String[]>();
		if (info.getProjectAreaUrl() != null && info.getProjectAreaUrl().length() > 0) {
			params.put("context", new String[] { info.getProjectAreaUrl() }); //$NON-NLS-1$
		}
		if (info.getConfiguration() != null && info.getConfiguration().length() > 0) {
			params.put("vvc.configuration", new String[] { info.getConfiguration() }); //$NON-NLS-1$
		}
		params.put("size", new String[] { "-1" }); //$NON-NLS-1$ //$NON-NLS-2$
		// Union of bound artifacts from the index and from the structure. Being a set, an artifact
		// bound twice is checked only once.
		final Set<String> boundArtifactsToCheck = new HashSet<String>();

		// first, lookup all binding given module
		final Set<String> bindingsFromQuery = new HashSet<String>();
		// The target module URL is escaped before being placed inside the IRI brackets, so
		// characters such as '>' or a space cannot end the IRI early.
		String q = "SELECT DISTINCT ?subject ?ba WHERE {\n" + //$NON-NLS-1$
				"?subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://www.ibm.com/xmlns/rdm/rdf/Artifact> .\n" + //$NON-NLS-1$
				"?subject <http://www.ibm.com/xmlns/rdm/rdf/module> <" + escapeIri(targetModule) + "> .\n" + //$NON-NLS-1$ //$NON-NLS-2$
				"?subject <http://www.ibm.com/xmlns/rdm/rdf/boundArtifact> ?ba .\n" + //$NON-NLS-1$
				"} ORDER BY ?subject"; //$NON-NLS-1$
		QueryResults results = QueryServiceUtil.debugJtsSparqlResponse(q, context, params, false, true, false);
		Iterator<Result> iter = results.getResults().iterator();
		while (iter.hasNext()) {
			Result result = iter.next();
			String subject = result.getBindingByName("subject").getUri(); //$NON-NLS-1$
			String boundArtifact = result.getBindingByName("ba").getUri(); //$NON-NLS-1$
			bindingsFromQuery.add(subject);

			analysisInfo.addBindingFromQuery(subject);
			analysisInfo.addBoundArtifactFromQuery(subject, boundArtifact);

			boundArtifactsToCheck.add(boundArtifact);
		}

		// next, obtain the module
		ModuleStructureSerialiser mss = new ModuleStructureSerialiser(RRCConstants.Service.Resources.getFrontingUrl());
		IStorageService storage = Activator.getInstance().getService(IStorageService.class);

		// get url for module structure information
		QueryScopeParameters qp = buildQueryScopeParameters(targetModule, context, info);

		// Resolves the module concept to its version in the selected configuration, or falls back
		// to the concept URL when the cache has none.
		String moduleVersionUrl = getVersion(qp);
		analysisInfo.setModuleVersiontUrl(moduleVersionUrl);
		Module module = null;
		try {
			// The same QueryScopeParameters object is reused below for the structure concept, so
			// the configuration set by buildQueryScopeParameters applies to both lookups.
			IServiceResponse resource = storage.retrieveResource(context.getStorageParams().setURI(moduleVersionUrl));
			InputStream is = resource.getAdapter(InputStream.class);
			try {
				module = (Module) new ModuleParser().parse(targetModule, StreamUtil.toBytes(is));
			} catch (Exception e) {
				analysisInfo.addFailure("Could not parse module: " + e); //$NON-NLS-1$
				return analysisInfo;
			}
		} catch (RRSException e) {
			int sc = e.getResponse().getStatusLine().getStatusCode();
			if (sc == 404 || sc == 410) {
				analysisInfo.addFailure("Could not find module with storage URL " + moduleVersionUrl + ", status=" + e.getResponse().getStatusLine() + "."); //$NON-NLS-1$ //$NON-NLS-2$
				return analysisInfo;
			}
			throw e;
		}
		String moduleRootUrl = module.getRoot().getUrl();

		// we have a looked up version of the module,
		// now lookup the structure version that it refers to
		String structureBlobConceptUrl = ModuleResourceUris.getStructureConceptFromModuleUrl(targetModule);
		qp.setConceptUri(structureBlobConceptUrl);

		String structureBlobVersion = getVersion(qp);

		analysisInfo.setModuleRootConceptUrl(moduleRootUrl);
		analysisInfo.setStructureConceptUrl(structureBlobConceptUrl);
		analysisInfo.setStructureVersionUrl(structureBlobVersion);

		try {

			IServiceResponse resource = Activator.getInstance().getService(IStorageService.class).retrieveResource(context.getStorageParams().setURI(structureBlobVersion));
			InputStream is = resource.getAdapter(InputStream.class);
			// The response stream is read fully into bytes. The deserialiser then gets a new
			// stream over those bytes, and the same bytes are stored on the analysis record.
			byte[] bytes = StreamUtil.toBytes(is);
			// open new stream as we're going to deserialise and store the bytes
			Module moduleObject = mss.deserialise(resource, new ByteArrayInputStream(bytes));
			analysisInfo.setModuleStructure(moduleObject);
			analysisInfo.setStructureBytes(bytes);
			final Set<String> bindingsFromStructure = new HashSet<String>();
			moduleObject.getRoot().accept(new Binding.IBindingTreeVisitor() {
				public void visit(Binding binding, VisitorState state) {
					// The root has no parent and is not counted as a binding, so only the nodes
					// below it are compared with the index results.
					if (state.getParent() != null) {
						bindingsFromStructure.add(binding.getUrl());
						analysisInfo.addBoundArtifactFromStructure(binding.getUrl(), binding.getBoundArtifact());
						boundArtifactsToCheck.add(binding.getBoundArtifact());
					}
				}
			});
			analysisInfo.setBindingsFromStructure(bindingsFromStructure);
			// Any difference between the two sets records both one-sided differences and a single
			// failure message. For example, index {a,b} and structure {b,c} record a failure with
			// {a} and {c}.
			if (bindingsFromQuery.size() != bindingsFromStructure.size() || !bindingsFromQuery.equals(bindingsFromStructure)) {
				// inconsistent state between structure & query
				captureBindingsForFailureAnalysis(analysisInfo, bindingsFromQuery, bindingsFromStructure);
				analysisInfo.addFailure("Inconsistent Structure detected between storage and index."); //$NON-NLS-1$
			}

			// Checks are sent in batches of 200 through one bulk call per batch. For example, 450
			// artifacts give three calls of 200, 200 and 50 requests.
			List<List<String>> partitions = Lists.partition(new ArrayList<String>(boundArtifactsToCheck), 200);
			int boundArtifactProblemCount = 0;
			for (List<String> list : partitions) {
				List<IServiceRequest> boundArtifactChecks = new ArrayList<IServiceRequest>();
				for (String boundArtifactUrl : list) {
					boundArtifactChecks.add(IStorageService.CHECK.create(context.getStorageParams().setURI(boundArtifactUrl)));
				}
				List<IServiceExchange> headExchanges = Lists.newArrayList(CoreServices.bulk(context.getParams().as(CoreParams.class), boundArtifactChecks));
				for (IServiceExchange iServiceExchange : headExchanges) {
					// Each failed exchange is recorded against the URI its request carried.
					// Storage exceptions are reported by error code and other errors by message,
					// and both kinds add one to the problem count.
					if (iServiceExchange.getError() != null) {
						if (iServiceExchange.getError() instanceof RRSException) {
							RRSException ex = (RRSException) iServiceExchange.getError();
							analysisInfo.addBoundArtifactFailure(iServiceExchange.getRequest().getParameters().as(StorageParams.class).getURI(), "HEAD Status Code: " + ex.getErrorCode()); //$NON-NLS-1$
						} else {
							analysisInfo.addBoundArtifactFailure(iServiceExchange.getRequest().getParameters().as(StorageParams.class).getURI(), iServiceExchange.getError().getMessage());
						}
						boundArtifactProblemCount++;
					}
				}
			}
			if (boundArtifactProblemCount > 0) {
				// Example: a count of 1 gives "Problems with 1 bound Artifact." and a count of 3
				// gives "Problems with 3 bound Artifacts.".
				analysisInfo.addFailure("Problems with " + boundArtifactProblemCount + " bound Artifact" + (boundArtifactProblemCount > 1 ? "s" : "") + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		} catch (RRSException e) {
			int sc = e.getResponse().getStatusLine().getStatusCode();
			if (sc == 404 || sc == 410) {
				analysisInfo.addFailure("could not find module structure " + structureBlobVersion + ", status=" + e.getResponse().getStatusLine() + ", referrers=" + bindingsFromQuery); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return analysisInfo;
			}
			throw e;
		}

		return analysisInfo;
	}

	/**
	 * Returns the version URL for the concept in the parameters' configuration. When the cache
	 * returns null, it returns the concept URL itself, so callers always get a URL to retrieve.
	 */
	private String getVersion(QueryScopeParameters mp) {
		IConfigurationCacheService configurationCacheService = Activator.getInstance().getService(IConfigurationCacheService.class);
		String version = configurationCacheService.getVersion(mp);
		String moduleUrl = version != null ? version : mp.getConceptUri();
		return moduleUrl;
	}

	/**
	 * Starts from the context's storage parameters and scopes them to one concept and to the
	 * configuration chosen for the debug view.
	 */
	private QueryScopeParameters buildQueryScopeParameters(String conceptResourceUrl, InternalHttpExecutionContext context, DebugModuleQueryViewInfo info) {
		QueryScopeParameters qp = context.getStorageParams().init(new QueryScopeParameters());
		qp.setConceptUri(conceptResourceUrl);
		qp.setConfigurationUri(info.getConfiguration());
		return qp;
	}

	/**
	 * Records both one-sided differences between the sets. Bindings in the index but not the
	 * structure are what doDeleteBindings and doReparentBindings act on. Bindings in the structure
	 * but not the index are what doRemoveMissingBindings acts on.
	 */
	private void captureBindingsForFailureAnalysis(DebugModuleAnalysisViewInfo analysisInfo, Set<String> bindingsFromQuery, Set<String> bindingsFromStructure) {
		HashSet<String> diff1 = new HashSet<String>(bindingsFromQuery);
		diff1.removeAll(bindingsFromStructure);
		analysisInfo.setBindingsFromQueryNotInStructure(diff1);
		HashSet<String> diff2 = new HashSet<String>(bindingsFromStructure);
		diff2.removeAll(bindingsFromQuery);
		analysisInfo.setBindingsFromStructureNotInQuery(diff2);
	}

	/**
	 * For each project with modules, it finds the configurations where a module's own version or
	 * its structure's version is explicit. It analyses each such module once per version pair and
	 * collects a config-scoped row for each analysis that has failures. Errors from the
	 * explicit-version check and from a single analysis are logged and skipped, so one bad module
	 * does not stop the run.
	 */
	private List<DebugModuleInfo> doAnalyseAllModules(InternalHttpExecutionContext context) {
		IConfigurationCacheService configCacheSvc = ServiceManager.getService(this, IConfigurationCacheService.class);
		ILocalConfigurationManagementService localConfigMgmt = ServiceManager.getService(this, ILocalConfigurationManagementService.class);
		IConfig configSvc = ServiceManager.getService(this, IConfig.class);
		List<DebugModuleInfo> modulesWithFailures = Lists.newArrayList();
		// get project areas
		List<IJAFProjectArea> projects = getAllProjects();
		for (IJAFProjectArea thisProject : projects) {
			Map<String, DebugModuleInfo> modulesInThisProject = queryForAllModulesInProject(context, thisProject);

			if (modulesInThisProject.size() == 0) {
				continue;
			}

			// Now generate the module structure concept uris
			List<String> moduleStructuresInThisProject = Lists.newArrayList();
			for (String thisModule : modulesInThisProject.keySet()) {
				moduleStructuresInThisProject.add(ModuleResourceUris.getStructureConceptFromModuleUrl(thisModule));
			}

			// Configurations come from the cache for this project, with the flags as given, and
			// are walked in the order returned.
			Collection<String> configurations = getConfigurationsForProject(thisProject.getUrl());
			Map<String, List<String>> explicitlyReferencedModulesByConfig = Maps.newHashMap();

			// track all explicit versions across all configs so the same
			// module version is not analysed twice
			Set<String> allExplicitVersions = Sets.newHashSet();

			for (String thisConfiguration : configurations) {

				// One cache call resolves every module concept of the project at once.
				// Configurations that resolve none of them are skipped.
				Map<String, IVersionInfo> moduleVersions = configCacheSvc.getVersionsForConcepts(thisConfiguration, modulesInThisProject.keySet());

				if (moduleVersions.size() == 0) {
					continue;
				}

				Map<String, IVersionInfo> structureVersions = configCacheSvc.getVersionsForConcepts(thisConfiguration, moduleStructuresInThisProject);
				// now check each of these modules to see of they explicitly
				// appear in the config
				for (String moduleConcept : moduleVersions.keySet()) {
					IVersionInfo thisVersionInfo = moduleVersions.get(moduleConcept);
					if (thisVersionInfo == null) {
						// not interested
						continue;
					}

					String structureConcept = ModuleResourceUris.getStructureConceptFromModuleUrl(moduleConcept);

					IVersionInfo structureVersioninfo = structureVersions.get(structureConcept);

					try {
						// A module counts as explicit when either the module version or its
						// structure version is explicit in the configuration. The structure lookup
						// runs only when the module check is false.
						if (localConfigMgmt.isVersionExplicitInConfiguration(thisConfiguration, moduleConcept, thisVersionInfo.getVersion())
								|| localConfigMgmt.isVersionExplicitInConfiguration(thisConfiguration, structureConcept, structureVersioninfo.getVersion())) {

							// Configuration first because we may not have any
							// explicit content for this particular config
							if (!explicitlyReferencedModulesByConfig.containsKey(thisConfiguration)) {
								explicitlyReferencedModulesByConfig.put(thisConfiguration, new ArrayList<String>());
							}

							// Deduplication across configurations: a module is skipped only when
							// both its module version and its structure version were already seen.
							// If either version is new, the module is analysed again in this
							// configuration.
							if (allExplicitVersions.contains(thisVersionInfo.getVersion()) && allExplicitVersions.contains(structureVersioninfo.getVersion())) {
								// already processed, skip this one
								continue;
							} else {
								explicitlyReferencedModulesByConfig.get(thisConfiguration).add(moduleConcept);
								allExplicitVersions.add(thisVersionInfo.getVersion());
								allExplicitVersions.add(structureVersioninfo.getVersion());
							}
						}
					} catch (TeamRepositoryException e) {
						logger.error(e);
					}
				}
			}

			// Now analyze all modules with explicit content in their
			// configurations
			for (String thisConfiguration : explicitlyReferencedModulesByConfig.keySet()) {
				String thisConfigurationTitle = configCacheSvc.getConfigurationTitle(thisConfiguration);
				List<String> modulesExplicitlyInConfig = explicitlyReferencedModulesByConfig.get(thisConfiguration);
				for (String thisModuleConcept : modulesExplicitlyInConfig) {
					// The shared context is changed in place for each module, to this project and
					// to a configuration request header, before analyseModule builds its scope
					// from the context.
					context.setProjectContext(thisProject.getUrl());
					context.getRequest().setHeader("vvc.configuration", thisConfiguration); //$NON-NLS-1$
					try {
						DebugModuleAnalysisViewInfo thisModuleAnalysis = analyseModule(thisModuleConcept, context);
						if (thisModuleAnalysis.hasFailures()) {

							// The row is looked up by module concept, which is a key of
							// modulesInThisProject because the versions were requested for exactly
							// those keys.
							DebugModuleInfo projectLevelInfo = modulesInThisProject.get(thisModuleConcept);

							DebugModuleInfo configScopedInfo = projectLevelInfo.clone();
							configScopedInfo.setConfigurationUrl(thisConfiguration);
							configScopedInfo.setConfigurationTitle(thisConfigurationTitle);
							configScopedInfo.setAnalysis(thisModuleAnalysis);
							String encodedModuleUrl = URLEncoder.encode(configScopedInfo.getModuleConceptUrl(), CharSet.Utf8.getJavaNioCanonicalForm());
							String encodedConfigurationUrl = URLEncoder.encode(thisConfiguration, CharSet.Utf8.getJavaNioCanonicalForm());
							// The web link appends the encoded module URL directly to the
							// configured redirect prefix, then adds the encoded configuration as
							// the vvc.configuration parameter.
							String webUIUrl = configSvc.getRDMWebAppDataRedirectURL() + encodedModuleUrl + "&" + "vvc.configuration" + "=" + encodedConfigurationUrl; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							configScopedInfo.setWebUIUrl(webUIUrl);
							String baseUri = URIUtil.parse(context.getRequest().getRequestLine().getUri()).getBaseUri().toString();
							// The analysis link reuses the GET analyse branch. Example: base "/x",
							// module "m", config "c" gives "/x?analyse=m&vvc.configuration=c",
							// with both values URL-encoded.
							String analyseUrl = String.format("%s?%s=%s&%s=%s", baseUri, "analyse", encodedModuleUrl, "vvc.configuration", encodedConfigurationUrl); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							configScopedInfo.setDebugAnalysisUrl(analyseUrl);

							modulesWithFailures.add(configScopedInfo);
						}
					} catch (Exception e) {
						logger.error(e);
					}
				}
			}
		}
		return modulesWithFailures;
	}

	/**
	 * Edits the deserialised structure in place and then writes it back over the structure version
	 * URL. For each binding that is in the structure but not the index: if it has no children or
	 * all of its children are also missing, the whole subtree is detached. Otherwise each child
	 * that is not missing is first moved up to the nearest ancestor that is not missing, and the
	 * binding is then detached. Missing URLs that the tree does not contain are only logged. A
	 * failed write is logged, not thrown.
	 */
	private void doRemoveMissingBindings(DebugModuleAnalysisViewInfo viewInfo, InternalHttpExecutionContext context) {
		if (logger.isDebugEnabled()) {
			logger.debug("Performing removal of bindings from structure on... \n Module concept: " + viewInfo.getModuleConceptUrl() + "\n Module version: " //$NON-NLS-1$ //$NON-NLS-2$
					+ viewInfo.getModuleVersiontUrl() + "\n Structure concept: " + viewInfo.getStructureConceptUrl() + "\n Structure version: " //$NON-NLS-1$ //$NON-NLS-2$
					+ viewInfo.getStructureVersionUrl());
		}
		// let's look up parents of missing bindings
		Set<String> missingBindings = viewInfo.getBindingsFromStructureNotInQuery();
		if (logger.isDebugEnabled()) {
			StringBuilder orphanedBindingBuilder = new StringBuilder();
			for (String orphan : missingBindings) {
				orphanedBindingBuilder.append(orphan).append("\n");
			}
			logger.debug("Bindings removal found the following missing bindings and will attempt to remove them: \n" + orphanedBindingBuilder.toString());
		}

		// All finds and removals below go through this root, which belongs to the same structure
		// object that is serialised at the end.
		Binding structureRoot = viewInfo.getModuleStructure().getRoot();

		for (String missingBindingUrl : missingBindings) {
			Binding thisMissingBinding = structureRoot.find(missingBindingUrl);
			if (thisMissingBinding != null && (thisMissingBinding.getNumChildren() == 0 || missingBindings.containsAll(thisMissingBinding.getChildUrlList()))) {
				// good there is no children or all children are not in the
				// structure either (i.e. these can go too)
				if (logger.isDebugEnabled()) {
					logger.debug("Binding and all chilren are being removed: " + missingBindingUrl);
				}
				removeFromModule(structureRoot, thisMissingBinding);
			} else if (thisMissingBinding != null) {
				// else this binding has children that should NOT be removed,
				// such children will need to be bubbled up to their first valid
				// parent
				if (logger.isDebugEnabled()) {
					logger.debug("Some children of " + missingBindingUrl + " should NOT be removed...");
				}
				Binding validParent = null;
				// The parent map is built once, before any child is moved, so the ancestor search
				// walks the original tree shape.
				Map<String, String> parentMap = Binding.getBindingParentUrlMap(structureRoot);
				for (Binding thisChild : thisMissingBinding.getChildren()) {

					if (missingBindings.contains(thisChild.getUrl())) {
						// missing in structure
						// but not in query, skip it
						if (logger.isDebugEnabled()) {
							logger.debug("Child is in missingBindings, skipping: " + thisChild.getUrl());
						}
						continue;
					} else {
						// need to find a match
						Binding currentProspect = thisMissingBinding;

						// The valid parent is found only once per missing binding and then reused
						// for each of its kept children. When the parent map has no entry for a
						// prospect, the root becomes the parent.
						while (validParent == null) {

							if (logger.isDebugEnabled()) {
								logger.debug("Looking for a valid parent to move children to");
							}

							if (missingBindings.contains(currentProspect.getUrl())) {

								String parentBindingUrl = parentMap.get(currentProspect.getUrl());

								if (!Strings.isNullOrEmpty(parentBindingUrl)) {
									currentProspect = structureRoot.find(parentBindingUrl);
									continue;
								} else {
									// can't find this prospects parent,
									// therefore, the root must be the parent
									// (bubble up to root)
									if (logger.isDebugEnabled()) {
										logger.debug("Cannot determine new parent, falling back to root");
									}
									validParent = structureRoot;
									continue;
								}

							} else {
								// good the prospect is NOT one of the missing
								// bindings
								if (logger.isDebugEnabled()) {
									logger.debug("New parent found: " + currentProspect.getUrl());
								}
								validParent = currentProspect;
							}
						}

						// we have a valid parent, move this child up the tree
						if (logger.isDebugEnabled()) {
							logger.debug("Adding child " + thisChild.getUrl() + " to parent " + validParent.getUrl());
						}
						validParent.addChild(thisChild);

					}

				}

				removeFromModule(structureRoot, thisMissingBinding);
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("Binding not found from structure lookup: " + missingBindingUrl);
				}
			}
		}

		// now update the module structure

		try {
			StorageParams sp = context.getStorageParams();
			sp.setURI(viewInfo.getStructureVersionUrl());
			sp.setStream(StreamUtil.toStream(ModuleStructureSerialiser.serialise(viewInfo.getModuleStructure())));
			IStorageService.UPDATE.create(sp).execute();
		} catch (Exception e) {
			logger.error("Error encountered during structure update of reparent", e);
		}

	}

	/**
	 * Finds the parent through a URL map, using the root when the map has no entry. It then scans
	 * the parent's child list and removes the first child whose URL matches. Returns true only if
	 * that removal happened, and false when the parent URL cannot be found in the tree or no child
	 * matches. The callers ignore the result.
	 */
	private boolean removeFromModule(Binding root, Binding toRemove) {

		if (logger.isDebugEnabled()) {
			logger.debug("Removing item " + toRemove.getUrl());
		}

		boolean removed = false;

		// 1. first step, get this items parent
		Map<String, String> parentMap = Binding.getBindingParentUrlMap(root);
		String parentBindingUrl = parentMap.get(toRemove.getUrl());

		Binding thisParent = null;

		if (Strings.isNullOrEmpty(parentBindingUrl)) {
			// no parent, therefore, the structure root is parent
			thisParent = root;
		} else {
			thisParent = root.find(parentBindingUrl);
			if (thisParent == null) {
				// wasn't found in the module structure, can't determine
				// whether it was removed.
				// In any case, it is effectively gone.
				if (logger.isDebugEnabled()) {
					logger.debug("Could not find this items parent in the module structure. It's effectively gone.");
				}
				return removed;
			}
		}

		// 2. Found this items parent, let's remove from siblings
		List<Binding> siblingsList = thisParent.getChildren();

		int childPos = 0;

		while (childPos < siblingsList.size()) {
			if (siblingsList.get(childPos).getUrl().equals(toRemove.getUrl())) {
				// This is the missing binding, remove from parent.
				siblingsList.remove(childPos);
				if (logger.isDebugEnabled()) {
					logger.debug("Found this item and removed from it's parent of " + thisParent.getUrl()); //$NON-NLS-1$
				}
				removed = true;
				break;
			}
			childPos++;
		}
		return removed;
	}

	/**
	 * Reattaches bindings that are in the index but not the structure. Versions are looked up
	 * through the configuration cache. Each binding version is read as an RDF model and hung under
	 * its recorded parent when that parent is in the tree and also known to the index; otherwise
	 * it goes under the root, with its parent pointer rewritten to the root. Failures for one
	 * binding are logged and the loop continues. The changed structure is then written over the
	 * structure version URL.
	 */
	private void doReparentBindings(DebugModuleAnalysisViewInfo viewInfo, InternalHttpExecutionContext context) {
		if (logger.isDebugEnabled()) {
			logger.debug("Performing bindings reparent on... \n Module concept: " + viewInfo.getModuleConceptUrl() + "\n Module version: " //$NON-NLS-1$ //$NON-NLS-2$
					+ viewInfo.getModuleVersiontUrl() + "\n Structure concept: " + viewInfo.getStructureConceptUrl() + "\n Structure version: " //$NON-NLS-1$ //$NON-NLS-2$
					+ viewInfo.getStructureVersionUrl());
		}

		IConfigurationCacheService configCacheSvc = ServiceManager.getService(this, IConfigurationCacheService.class);

		// first lets look at orphans, and get versions for them
		Set<String> orphanedBindings = viewInfo.getBindingsFromQueryNotInStructure();
		if (logger.isDebugEnabled()) {
			StringBuilder orphanedBindingBuilder = new StringBuilder();
			for (String orphan : orphanedBindings) {
				orphanedBindingBuilder.append(orphan).append("\n");
			}
			logger.debug("Bindings Reparent found the following orphans and will attempt to re-parent them: \n" + orphanedBindingBuilder.toString());
		}

		QueryScopeParameters qp = context.getStorageParams().init(new QueryScopeParameters());
		qp.setConceptUris(Lists.newArrayList(orphanedBindings));

		// As used below, each key of the returned map is a binding version URL and its value is
		// the binding's concept URL. An empty value means the concept could not be determined, and
		// that entry is skipped.
		Map<String, String> bindingVersions = configCacheSvc.getVersions(qp, true);

		Binding structureRoot = viewInfo.getModuleStructure().getRoot();

		// with binding versions we can pull them down from storage and try
		// reparent them
		for (String thisBindingVersion : bindingVersions.keySet()) {

			String thisBindingConcept = bindingVersions.get(thisBindingVersion);

			if (Strings.isNullOrEmpty(thisBindingConcept)) {
				// skip if we can't determine the conceptUrl
				logger.debug("!!! Could not find version for binding: " + thisBindingVersion); //$NON-NLS-1$
				continue;
			} else {
				logger.debug("Found version for binding: " + thisBindingConcept + "\n" + "version: " + thisBindingVersion); //$NON-NLS-1$ //$NON-NLS-2$
			}

			StorageParams sp = context.getStorageParams();
			sp.setURI(thisBindingVersion);
			try {
				IServiceResponse thisResponse = IStorageService.RETRIEVE.create(sp).execute();
				Model thisBindingModel = thisResponse.getAdapter(Model.class);
				if (logger.isDebugEnabled()) {
					logger.debug("Read binding version from storage, raw model is: \n" + RDFWriterUtil.serializeModelToString(thisBindingModel));
				}

				// Builds the binding from the retrieved model and the concept URL. A null result
				// is logged and the binding is not attached.
				Binding thisBinding = Binding.fromModel(thisBindingModel, thisBindingConcept);

				if (thisBinding != null) {
					Binding parent = structureRoot.find(thisBinding.getParentBinding());

					// Requiring the parent to be in the index bindings means a parent that exists
					// only in the structure is not used. Such a binding goes to the root instead.
					if (parent != null && viewInfo.getBindingsFromQuery().contains(parent.getUrl())) {
						if (logger.isDebugEnabled()) {
							logger.debug("Found parent binding: " + parent.getUrl() + "\n Appending this binding to it's children list");
						}
						// ok, found a match, let's create parent child
						// relationship
						parent.addChild(thisBinding);

					} else {
						// add it to the top level of the module
						// structure
						if (logger.isDebugEnabled()) {
							logger.debug("Could not find expected parent binding. Adding to the root which has a URL of: " + structureRoot.getUrl());
						}
						thisBinding.setParentBinding(structureRoot.getUrl());
						structureRoot.addChild(thisBinding);
					}
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("!!! Failed to get binding from Model");
					}
				}

			} catch (Exception e) {
				logger.error("Error encountered during reparenting", e);
			}
		}

		// finally update structure
		try {
			StorageParams sp = context.getStorageParams();
			sp.setURI(viewInfo.getStructureVersionUrl());
			sp.setStream(StreamUtil.toStream(ModuleStructureSerialiser.serialise(viewInfo.getModuleStructure())));
			IStorageService.UPDATE.create(sp).execute();
		} catch (Exception e) {
			logger.error("Error encountered during structure update of reparent", e);
		}

	}

	/**
	 * Returns the project's modules keyed by module concept URL, each with title, identifier and
	 * project name and URL set. The query runs as a preauthorised user, scoped by the module
	 * format URL taken from the project's default configuration. If a module URL appears in
	 * several result rows, the last row read wins.
	 */
	private Map<String, DebugModuleInfo> queryForAllModulesInProject(InternalHttpExecutionContext context, IJAFProjectArea thisProject) {
		Map<String, DebugModuleInfo> modulesInProject = Maps.newHashMap();
		String query = buildModulesQuery(getFormatUrlFromDefaultConfigurationForProject(thisProject.getUrl()));

		QueryParams qp = new QueryParams();
		qp.setPreauthorizedUser();
		qp.setQuery(query);

		IServiceResponse response = ServiceManager.getService(this, IQueryService.class).query(qp);

		QueryResults queryResults = null;
		if (query != null) {
			queryResults = response.getAdapter(QueryResults.class);
		}

		if (queryResults != null) {
			List<Result> results = queryResults.getResults();
			for (Result result : results) {
				DebugModuleInfo thisDebugInfo = new DebugModuleInfo(result.getBindingByName("moduleUrl").getUri(), //$NON-NLS-1$
						result.getBindingByName("title").getLiteral().getContent(), result.getBindingByName("id").getLiteral().getContent()); //$NON-NLS-1$ //$NON-NLS-2$
				thisDebugInfo.setProjectAreaName(thisProject.getName());
				thisDebugInfo.setProjectUrl(thisProject.getUrl());
				modulesInProject.put(result.getBindingByName("moduleUrl").getUri(), thisDebugInfo); //$NON-NLS-1$
			}
		}

		return modulesInProject;
	}

	/**
	 * Resolves the project's default configuration and its type system, then returns the URI of
	 * the well-known module format, or null when the type system defines none.
	 */
	private String getFormatUrlFromDefaultConfigurationForProject(String projectUrl) {
		RestParams rp = new RestParams();
		rp.setProjectContext(projectUrl);
		String defaultConfig = ServiceManager.getService(this, IDefaultConfigurationService.class).getDefaultProjectConfiguration(rp);
		IProjectTypeSystem typeSystem = Activator.getInstance().getProjectTypeSystem(projectUrl, defaultConfig);
		Resource projectScopedFormatResource = typeSystem.getWellKnownArtifactFormat(RRMType.ArtifactFormats.Module);
		if (projectScopedFormatResource != null) {
			return projectScopedFormatResource.getURI();
		}

		return null;
	}

	private Collection<String> getConfigurationsForProject(String projectUrl) {
		IConfigurationCacheService configCache = ServiceManager.getService(this, IConfigurationCacheService.class);
		return configCache.findConfigurationsForProject(projectUrl, true, true, false);
	}

	/**
	 * Unlike queryForAllModulesInProject, it reads the module format from the configuration chosen
	 * for the view and runs through the debug SPARQL helper with the given scope parameters. A
	 * null result list is shown as the query's reason text instead of rows.
	 */
	protected void runQueryAndBuildQueryViewResponse(InternalHttpExecutionContext context, DebugModuleQueryViewInfo info, Map<String, String[]> params) throws IOException, Exception {
		IProjectTypeSystem typeSystem = Activator.getInstance().getProjectTypeSystem(info.getProjectAreaUrl(), info.getConfiguration());
		String projectScopedFormatUrl = typeSystem.getWellKnownArtifactFormat(RRMType.ArtifactFormats.Module).getURI();
		String query = buildModulesQuery(projectScopedFormatUrl);

		long queryStart = System.currentTimeMillis();
		QueryResults results = QueryServiceUtil.debugJtsSparqlResponse(query, context, params, false, true, false);
		long queryEnd = System.currentTimeMillis();
		long queryTiming = queryEnd - queryStart;
		// The time is formatted in seconds with %f. Example: 1234 ms gives "1.234000 s".
		info.setQueryExecutionTime(String.format("%f s", queryTiming / 1000f)); //$NON-NLS-1$

		if (results.getResults() == null) {
			info.setError(results.getReason());
		} else {
			info.setQueryResults(results.getResults());
			info.setTotalResults(results.getTotalResults());
		}

		buildResponseForModuleQuery(context, info);
	}

	private void buildResponseForModuleQuery(InternalHttpExecutionContext context, DebugModuleQueryViewInfo info) throws Exception {
		if (info != null) {
			addJspAttribute("info", info); //$NON-NLS-1$
		}
		InputStream responseStream = getJspResponse(context, MODULE_JSP);
		setResponseEntity(context.getResponse(), responseStream);
		context.getResponse().setHeader("Content-Type", HttpContentTypes.HTML.getMimeType()); //$NON-NLS-1$
		context.getResponse().setStatusCode(200);
	}

	/**
	 * RDF/XML is chosen only when the first Accept header is exactly that MIME type. A header that
	 * lists several types or carries a quality value falls through to the HTML page.
	 */
	private void buildResponseFromModuleAnalysisInfo(InternalHttpExecutionContext context, final DebugModuleAnalysisViewInfo info) throws Exception {
		// render as RDF when requested through the Accept header, otherwise as HTML
		if (context.getRequest().containsHeader("Accept") && context.getRequest().getFirstHeader("Accept").getValue().equals(HttpContentTypes.RdfXml.getMimeType())) { //$NON-NLS-1$ //$NON-NLS-2$
			// The model is built with the request URI as its reference, serialised into memory and
			// sent as the body.
			Model m = info.toModel(context.getRequest().getRequestLine().getUri());
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			m.write(bos);
			InputStream is = new ByteArrayInputStream(bos.toByteArray());
			setResponseEntity(context.getResponse(), is);
			context.getResponse().setHeader("Content-Type", HttpContentTypes.RdfXml.getMimeType()); //$NON-NLS-1$
			context.getResponse().setStatusCode(200);
		} else {
			if (info != null) {
				addJspAttribute("info", info); //$NON-NLS-1$
			}
			InputStream responseStream = getJspResponse(context, ANALYSIS_JSP);
			setResponseEntity(context.getResponse(), responseStream);
			context.getResponse().setHeader("Content-Type", HttpContentTypes.HTML.getMimeType()); //$NON-NLS-1$
			context.getResponse().setStatusCode(200);
		}
	}

	/**
	 * If the project area service throws, the empty list created first is returned, so callers
	 * always get a list.
	 */
	private List<IJAFProjectArea> getAllProjects() {
		List<IJAFProjectArea> projects = Lists.newArrayList();
		try {
			// get project areas from service
			projects = (List<IJAFProjectArea>) Activator.getInstance().getService(IProjectAreaService.class).getProjectAreas();
		} catch (Exception e) {
		}

		return projects;
	}

	private DebugModuleQueryViewInfo buildModuleDebugViewInfo(InternalHttpExecutionContext context) {
		List<IJAFProjectArea> projects = getAllProjects();
		Map<String, String> configurations = DebugUtil.getConfigurations();
		// The map is sorted by configuration title, with ties broken by key, so two keys never
		// compare equal and copyOf does not reject them as duplicates. Example: {c1:Beta,
		// c2:Alpha, c3:Alpha} sorts as c2, c3, c1.
		Comparator<String> valueComparator = Ordering.natural().onResultOf(Functions.forMap(configurations)).compound(Ordering.natural());

		Map<String, String> sortedConfigurations = ImmutableSortedMap.copyOf(configurations, valueComparator);

		DebugModuleQueryViewInfo info = new DebugModuleQueryViewInfo(context, projects, sortedConfigurations);

		String projectAreaUrl = RequestUtils.getFirstParameterValue(context.getRequest(), "project-area-url"); //$NON-NLS-1$
		if (projects != null) {
			try {
				// The project name is looked up from the project-area-url request parameter. Any
				// failure, including an absent parameter, leaves the name unset.
				IJAFProjectArea project = Activator.getInstance().getService(IProjectAreaService.class).getProjectArea(projectAreaUrl);
				info.setProjectAreaName(project.getName());
			} catch (Exception e) {
			}
		}
		String configuration = context.getConfiguration();

		info.setConfiguration(configuration);
		String requestUrl = context.getRequest().getRequestLine().getUri();
		// The request URL is cut at its first '?'. Example: "/a/b?x=1" gives "/a/b", and a URL
		// without '?' is kept whole.
		String baseUri = Iterables.get(Splitter.on('?').split(requestUrl), 0);
		info.setRequestUrl(baseUri);
		info.setProjectAreaUrl(projectAreaUrl);
		return info;
	}

	/**
	 * Builds a query for the identifier, title and URL of every resource whose artifact format is
	 * the given format URL. The format URL is inserted between IRI brackets as given.
	 */
	private String buildModulesQuery(String projectScopedFormatUrl) {
		StringBuilder qb = new StringBuilder();
		qb.append("PREFIX dc: <http://purl.org/dc/terms/>\n"); //$NON-NLS-1$
		qb.append("PREFIX rmTypes: <http://www.ibm.com/xmlns/rdm/types/>\n"); //$NON-NLS-1$
		qb.append("SELECT ?id ?title ?moduleUrl\n"); //$NON-NLS-1$
		qb.append("WHERE {\n"); //$NON-NLS-1$
		qb.append("?moduleUrl rmTypes:ArtifactFormat <").append(projectScopedFormatUrl).append("> ."); //$NON-NLS-1$ //$NON-NLS-2$
		qb.append("?moduleUrl dc:title ?title ."); //$NON-NLS-1$
		qb.append("?moduleUrl dc:identifier ?id ."); //$NON-NLS-1$
		qb.append("}\n"); //$NON-NLS-1$
		return qb.toString();
	}

	/**
	 * Deletes each binding that the analysis found in the index but not the structure, counting
	 * only the deletions that succeed. A storage exception for one binding is logged at warn level
	 * with its status code and the loop continues, while any other exception propagates.
	 */
	private void doDeleteBindings(DebugModuleAnalysisViewInfo viewInfo, InternalHttpExecutionContext context) {
		int orphans = 0;
		for (String binding : viewInfo.getBindingsFromQueryNotInStructure()) {
			try {
				IStorageService storage = Activator.getInstance().getService(IStorageService.class);
				storage.deleteResource(context.getStorageParams().setURI(binding));
				orphans++;
			} catch (RRSException e) {
				int sc = e.getResponse().getStatusLine().getStatusCode();
				if (getLogger().isWarnEnabled()) {
					getLogger().warn("Response code:  " + sc + "   while deleting binding at:  " + binding); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		if (getLogger().isInfoEnabled()) {
			getLogger().info("Cleaned up " + orphans + " bindings" + " from Module at " + viewInfo.getModuleVersiontUrl()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
