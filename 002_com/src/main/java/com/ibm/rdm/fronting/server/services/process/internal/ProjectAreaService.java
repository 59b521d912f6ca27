/*
 * Implements the project-area service: creating projects from a process template, archiving them,
 * looking them up by URL, listing them and finding which project a resource belongs to.
 * createNewProject builds a new project-area item, saves it, runs initProject for roles,
 * configuration and component resources, then calls initializeProjectArea while the area's URL
 * sits in the synchronized initing list, so isInitializing reports it, and saves again. The
 * listing methods build an item query with an archive or user-id filter, page through the results
 * in getAllProjectAreas, and wrap each area through create. getProjectForResource tries a chain of
 * sources for a resource's project context, each one used only when the ones before it gave
 * nothing.
 */
package com.ibm.rdm.fronting.server.services.process.internal;

import com.google.common.base.Charsets;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.cache.ICacheType;
import com.ibm.rdm.fronting.server.cache.aggregate.IAggregateCacheEntry;
import com.ibm.rdm.fronting.server.cache.multifetch.IMultiFetchCacheService;
import com.ibm.rdm.fronting.server.cache.multifetch.MultiFetchCacheType;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.discovery.IJAFProjectArea;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.JFSFoundationVocabulary;
import com.ibm.rdm.fronting.server.common.jena.core.RRMDefaultConfig;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.query.DescribeEntry;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.query.DescribeResults;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.TeamServiceContextUtil;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.core.jpi.internal.JAFStorageService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.core.vvc.ConfigurationParams;
import com.ibm.rdm.fronting.server.exception.ConflictException;
import com.ibm.rdm.fronting.server.exception.GoneException;
import com.ibm.rdm.fronting.server.exception.NotFoundException;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.process.IProjectAreaService;
import com.ibm.rdm.fronting.server.services.process.ProjectCreationResponse;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.types.internal.WorkflowTypeCache;
import com.ibm.rdm.fronting.server.services.vvc.ICmStateService;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.IRMComponentService;
import com.ibm.rdm.fronting.server.util.CharUtil;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.jfs.app.query.InvalidQuerySyntax;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.service.ProcessDataValidationException;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.common.query.BaseProcessDefinitionQueryModel;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.internal.common.service.IProcessService;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ItemServiceIteratorFactory;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;

public class ProjectAreaService implements IProjectAreaService {

	/**
	 * Commons logger, used in getProjectForResource for warnings when parsing a debug URL fails
	 * and for errors from the storage check and DESCRIBE fallbacks.
	 */
	protected final static Log _logger = LogFactory.getLog(ProjectAreaService.class);

	/**
	 * Profiling logger, used to time getProjectForResource and to log debug, warning and error
	 * messages elsewhere in the class.
	 */
	private static PerfLog.ProfilingLogger logger = PerfLog
			.getPerfLogger(ProjectAreaService.class);

	/**
	 * getProjectForResource treats a context URL ending in "/" plus this suffix as having no
	 * project and returns null for it.
	 */
	private static final String PUBLIC_CONTEXT_SUFFIX = "_PUBLIC_CONTEXT"; //$NON-NLS-1$

	/**
	 * Page size for the process-definition query; that query's result limit is 1, so only its
	 * first page is ever read.
	 */
	private static final int PROCESS_PROVIDER_QUERY_PAGE_SIZE = 100;

	/**
	 * Number of project-area handles fetched per page while listing project areas.
	 */
	protected static final int QUERY_PAGE_SIZE = 100;

	/**
	 * The three accepted access settings. setAccessSetting maps PROJECT_HIERARCHY to
	 * visible-to-members and PUBLIC to public, while ADMINS_ONLY leaves every visibility flag
	 * false.
	 */
	public static final String VISIBILITY_ADMINS_ONLY = "ADMINS_ONLY";

	public static final String VISIBILITY_PROJECT_HIERARCHY = "PROJECT_HIERARCHY";

	public static final String VISIBILITY_PUBLIC = "PUBLIC";

	/**
	 * URLs of project areas whose initializeProjectArea call is running. The list is synchronized
	 * because createNewProject adds and removes entries while isInitializing may read it from
	 * other requests. remove drops only the first occurrence, so a URL added twice stays listed
	 * until it is removed twice.
	 */
	private final List<String> initing = Collections
			.synchronizedList(Lists.<String> newArrayList());

	/**
	 * Returns true only when the current user's URI is registered for projectUrl in the
	 * project-template user cache. Any exception, including one thrown by getCurrentUser, is
	 * logged at debug level and the method returns false.
	 */
	public boolean isOperationInContextOfProjectTemplateOperation(
			InternalHttpExecutionContext context, String projectUrl) {
		boolean inContextOfProjectTemplate = false;
		try {
			// The cache is keyed by the user URI that getCurrentUser builds, not by the raw
			// session user id.
			String currentUser = getCurrentUser();

			if (currentUser != null) {
				inContextOfProjectTemplate = Activator
						.getInstance()
						.getService(
								com.ibm.rdm.fronting.server.cache.member.projecttemplates.IProjectTemplateUserService.class)
						.isUserInCache(projectUrl, currentUser);
			}
		} catch (Exception e) {
			logger.debug(
					NLS.bind(
							RRSNLS.getNLS(ServerMessages.class).ProjectArea_CreationInProjectTemplateContext_Error,
							e));
		}

		return inContextOfProjectTemplate;
	}

	/**
	 * Fetches the project area and returns true only when it exists and is not archived. A null
	 * URL gives false because getProjectArea returns null. A lookup failure, such as a last
	 * segment that is not a UUID, is logged as an error and also gives false.
	 */
	public boolean isValidProject(String projectUrl) {
		boolean validProject = false;

		try {
			IJAFProjectArea projectArea = getProjectArea(projectUrl);
			if (projectArea != null) {
				validProject = !projectArea.isArchived();
			}
		} catch (Exception e) {
			logger.error(
					NLS.bind(
							RRSNLS.getNLS(ServerMessages.class).ProjectArea_IsValid,
							projectUrl), e);
		}

		return validProject;
	}

	/**
	 * Finds the process definition whose process id and owning application key both match, and
	 * returns its handle, or null when there is no match.
	 */
	private IProcessDefinitionHandle getProcessTemplate(String templateId, String owningApplicationKey) throws TeamRepositoryException {
		IQueryService queryService = (IQueryService) ServiceManager.getService(this, IQueryService.class);

		BaseProcessDefinitionQueryModel.ProcessDefinitionQueryModel queryModel = BaseProcessDefinitionQueryModel.ProcessDefinitionQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		IPredicate processIdPredicate = queryModel.processId()._eq(query.newStringArg());
		IPredicate owningApplicationKeyPredicate = queryModel.owningApplicationKey()._eq(query.newStringArg());
		query.filter(processIdPredicate._and(owningApplicationKeyPredicate));
		query.setResultLimit(1);

		// The argument array is bound in the order the newStringArg calls were made: templateId
		// for the process id, then owningApplicationKey for the key.
		IItemQueryPage page = queryService.queryItems(query, new Object[] {templateId, owningApplicationKey}, PROCESS_PROVIDER_QUERY_PAGE_SIZE);

		if (page.getResultSize() > 0) {
			return (IProcessDefinitionHandle) page.getItemHandles().get(0);
		}

		return null;
	}

	/**
	 * Returns true for null or an exact, case-sensitive match of one of the three VISIBILITY
	 * constants, so "public" in lower case is rejected.
	 */
	private boolean isValidAccessSetting(String accessSetting) {
		// default value of security settings
		if (accessSetting == null) {
			return true;
		}

		if (accessSetting.equals(VISIBILITY_ADMINS_ONLY))
			return true;
		if (accessSetting.equals(VISIBILITY_PROJECT_HIERARCHY))
			return true;
		if (accessSetting.equals(VISIBILITY_PUBLIC))
			return true;

		return false;
	}

	private void setDescriptionContent(IProjectArea projectArea, String description) throws TeamRepositoryException {
		try {
			// The description is stored as UTF-8 text/plain content and attached as the
			// description details. Encoding and stream errors are rethrown as
			// TeamRepositoryException.
			byte[] descBytes = description.getBytes("UTF-8"); //$NON-NLS-1$
			ByteArrayInputStream descStream = new ByteArrayInputStream(descBytes);
			HashCode contentHashCode = HashCode.createHashCode(descStream);
			// Computing the hash reads the whole stream. Resetting it to position 0 lets
			// storeContent3 read the same bytes again; without the reset it would receive an
			// exhausted stream.
			descStream.reset();

			IContentService contentService = (IContentService) ServiceManager.getService(this, IContentService.class);
			IContent content = contentService.storeContent3("text/plain", "UTF-8", LineDelimiter.LINE_DELIMITER_NONE, descStream, descBytes.length, null, contentHashCode); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			projectArea.getDescription().setDetails(content);
		} catch (UnsupportedEncodingException exception) {
			throw new TeamRepositoryException(exception);
		} catch (IOException exception) {
			throw new TeamRepositoryException(exception);
		}
	}

	/**
	 * A null setting leaves the area's current flags untouched. Otherwise all three flags are
	 * cleared first, so only the requested one ends up set, and ADMINS_ONLY leaves all of them
	 * false.
	 */
	private void setAccessSetting(IProjectArea projectArea, String accessSetting) {
		if (accessSetting == null)
			return;

		((ProjectArea) projectArea).setInternalVisibleToMembers(false);
		((ProjectArea) projectArea).setInternalVisibleToAccessList(false);
		((ProjectArea) projectArea).setInternalPublic(false);

		if (accessSetting.equals(VISIBILITY_PROJECT_HIERARCHY)) {
			((ProjectArea) projectArea).setInternalVisibleToMembers(true);
		} else if (accessSetting.equals(VISIBILITY_PUBLIC)) {
			((ProjectArea) projectArea).setInternalPublic(true);
		}
	}

	/**
	 * Creates a project area from the process template, adds the members,
	 * initializes the project and returns the creation response.
	 */
	public ProjectCreationResponse createNewProject(ProjectInitParams params) {
		// A null project name fails the precondition check before anything is looked up or
		// created.
		try {
			Preconditions.checkNotNull(params.getProjectName(), "Name can't be null");

			// The same owning application key is used to find the template and is stamped on the
			// new area, so only templates registered under it can be found.
			String owningApplicationKey = "JTS-Sentinel-Id";
			String template = null;
			if (params.getProjectProcessTemplateId() == null) {
				// if not defined, get the default template: RRS template
				template = "RRSTemplateID";
			} else {
				template = params.getProjectProcessTemplateId();
			}

			// A template id with no matching definition stops creation with a bad-request error
			// before any item is created.
			IProcessDefinitionHandle processTemplate = getProcessTemplate(template, owningApplicationKey);
			if (processTemplate == null) {
				throw RRSException.newBadRequestException("Could not find template: " + template);
			}

			IProjectArea projectArea = (IProjectArea) IProjectArea.ITEM_TYPE.createItem();

			projectArea.setName(params.getProjectName());

			// The access setting is fixed to PROJECT_HIERARCHY here rather than taken from params,
			// and it still passes through the validation step.
			String accessSetting = VISIBILITY_PROJECT_HIERARCHY;
			if (!isValidAccessSetting(accessSetting)) {
				throw RRSException.newBadRequestException("Invalid access setting: " + accessSetting);
			}

			projectArea.setProcessDefinition(processTemplate);
			projectArea.setOwningApplicationKey(owningApplicationKey);

			// The locale string comes from Locale.toString, for example "en_US", and falls back to
			// the JVM default locale when params give none.
			String locale = (params.getLocale() == null) ? Locale.getDefault().toString() : params.getLocale().toString();
			(((ProjectArea) projectArea)).setLocale(locale);

			String summary = params.getProjectSummary();
			// A null or empty summary, like a null or empty description below, is skipped and
			// leaves the field unset.
			if (summary != null && summary.length() > 0) {
				projectArea.getDescription().setSummary(summary);
			}

			String description = params.getProjectDescription();
			if (description != null && description.length() > 0) {
				setDescriptionContent(projectArea, description);
			}

			IContributorService contributorService = (IContributorService) ServiceManager
					.getService(this, IContributorService.class);
			// Each member URL is turned into a Member to get its user id. An unknown user aborts
			// the whole creation with a not-found error, and because the first save happens later,
			// nothing has been stored yet at that point.
			for (String userUrl : params.getMembers()) {
				Member member = Member.createMember(userUrl);
				IContributorHandle contributorHandle = contributorService
						.fetchContributorByUserId(member.getUserId());
				if (contributorHandle == null) {
					throw RRSException.newNotFoundException("User not found: " + member.getUserId());
				}

				// A working copy is taken before each mutation. hasMember keeps a user who is
				// listed twice from being added twice.
				projectArea = (IProjectArea) projectArea.getWorkingCopy();

				if (!projectArea.hasMember(contributorHandle)) {
					projectArea.addMember(contributorHandle);
				}
			}

			IProcessService processService = (IProcessService) ServiceManager.getService(this, IProcessService.class);

			projectArea = (IProjectArea) projectArea.getWorkingCopy();
			setAccessSetting(projectArea, accessSetting);

			IProcessServerService pss = (IProcessServerService) ServiceManager.getService(this,
					IProcessServerService.class);

			// The URL is computed before saving and is used later as the initing key and for the
			// final lookup of the created area.
			String processAreaUrl = pss.getURIForProcessArea(projectArea);

			// The first save stores the area, so it exists in the repository before initProject
			// assigns roles and creates its configuration.
			projectArea = (IProjectArea) processService.saveProcessItems(new IProcessItem[] { projectArea })
					.getFirstClientItem();

			projectArea = (IProjectArea) projectArea.getWorkingCopy();

			// initProject returns a response that already carries the configuration and monitoring
			// URIs; the project area and modified time are added to it below.
			ProjectCreationResponse response = initProject(params, projectArea);

			// The finally block removes the URL even when initialization throws, so isInitializing
			// cannot keep reporting a failed area.
			initing.add(processAreaUrl);
			try {
				processService.initializeProjectArea(projectArea, null);
			} finally {
				initing.remove(processAreaUrl);
			}

			// The second save stores the changes made by initProject and initializeProjectArea.
			projectArea = (IProjectArea) processService.saveProcessItems(new IProcessItem[] { projectArea })
					.getFirstClientItem();

			// The area is fetched again by URL so that the response carries the wrapped view of
			// the saved item.
			IJAFProjectArea presource = getProjectArea(processAreaUrl);

			response.setProjectArea(presource);
			response.setLastModifiedTime(DateFormatterUtil.formatTimeXSD(projectArea
					.modified()));

			return response;
		} catch (ProcessDataValidationException e) {
			// A validation failure whose message contains CRJAZ6036E becomes a conflict exception
			// that keeps the original cause. Every other exception is rethrown through
			// Throwables.propagate, which passes runtime exceptions through and wraps checked
			// ones.
			if (e.getMessage().contains("CRJAZ6036E")) {
				throw RRSException.newConflictException(e.getMessage()).initCause(e);
			}
			throw Throwables.propagate(e);
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}
	}

	/**
	 * Deletion archives the area rather than removing it. Once archived, the area fails
	 * isValidProject and no longer appears in the listings filtered to non-archived areas. The
	 * URL's last segment must parse as a UUID.
	 */
	public void deleteProject(String projectUrl) {
		try {
			URIUtil.ParsedURI uri = URIUtil.parse(projectUrl);
			IProjectAreaHandle projectAreaHandel = (IProjectAreaHandle) IProjectArea.ITEM_TYPE
					.createItemHandle(UUID.valueOf(uri.toLastSegment()), null);
			IProjectArea area = (IProjectArea) ((IRepositoryItemService) ServiceManager
					.getService(this, IRepositoryItemService.class))
					.fetchItem(projectAreaHandel, IRepositoryItemService.COMPLETE);
			IProcessService processService = (IProcessService) ServiceManager.getService(this,
					IProcessService.class);
			processService.archiveProcessItem(area);
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}
	}

	/**
	 * Gives the current contributor the Administrator and ProjectSnapshotAdministrator roles,
	 * creates a configuration in the project's context, looks up that configuration's component,
	 * and starts initialising the component's resources from the project template URI.
	 * createNewProject calls it after the first save and saves the area afterwards.
	 */
	public ProjectCreationResponse initProject(ProjectInitParams params, IProjectArea projectArea) {
		try {
			IProcessServerService pss = (IProcessServerService) ServiceManager.getService(this,
					IProcessServerService.class);
			String processAreaUrl = pss.getURIForProcessArea(projectArea);

			addRoles(projectArea, Member.currentMember()
							.getCurrentContributorHandle(), "Administrator", "ProjectSnapshotAdministrator");

			// Params are copied before the project context is set, so the caller's params object
			// keeps its original context.
			ProjectInitParams p = (ProjectInitParams) params.copy(new ProjectInitParams())
					.setProjectContext(processAreaUrl);

			String configUri = createConfigurationForProject(p);
			IConfigurationCacheService vvc = (IConfigurationCacheService) Activator
					.getInstance().getService(
							IConfigurationCacheService.class);

			String componentUri = vvc.getComponent(configUri);
			IRMComponentService rmsvc = (IRMComponentService) Activator.getInstance()
					.getService(IRMComponentService.class);

			// The returned monitoring URI is handed back in the response so that the caller can
			// follow how the template is being applied.
			URIUtil.ParsedURI monitoringUri = rmsvc.initialiseComponentResources(
					processAreaUrl, configUri, componentUri, params.getProjectTemplateUri());

			ProjectCreationResponse response = new ProjectCreationResponse();
			response.setApplyTemplateMonitoringUri(monitoringUri)
					.setConfigurationUri(configUri);

			return response;
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}
	}

	/**
	 * True only while createNewProject is inside initializeProjectArea for this URL.
	 */
	public boolean isInitializing(String processAreaUrl) {
		return initing.contains(processAreaUrl);
	}

	/**
	 * Looks up each role id among the roles the server process defines for the area and assigns
	 * all matches to the contributor in one call. Unknown ids are skipped without error, a null id
	 * throws a bad-request error, and when nothing matches no assignment is made.
	 */
	@SuppressWarnings("unused")
	private void addRoles(IProcessArea processArea,
						  IContributorHandle contributorHandle, String... roleIds)
			throws TeamRepositoryException {

		IProcessServerService pss = (IProcessServerService) ServiceManager.getService(this,
				IProcessServerService.class);
		IServerProcess serverProcess = pss.getServerProcess(processArea);

		IRole[] availableRoles = serverProcess.getRoles((IProcessArea) processArea);
		LinkedList<IRole> newRoles = new LinkedList<IRole>();
		for (String roleId : roleIds) {
			if (roleId == null) {
				throw RRSException.newBadRequestException("No roleId found");
			}

			IRole processAreaRole = getRole(availableRoles, roleId);
			if (processAreaRole != null) {
				newRoles.add(processAreaRole);
			}
		}

		if (newRoles.size() > 0) {
			processArea
					.addRoleAssignments(
							contributorHandle,
							newRoles.toArray(new IRole[newRoles.size()]));
		}
	}

	/**
	 * Linear search by exact role id. Returns null when the array is null or no role has that id.
	 */
	private static IRole getRole(IRole[] roles, String roleId) {
		if (roles != null) {
			for (IRole role : roles) {
				if (role.getId().equals(roleId))
					return role;
			}
			return null;
		}
		return null;
	}

	/**
	 * The URL's last segment is parsed as a UUID, the complete item is fetched and then wrapped. A
	 * null URL returns null, while a malformed UUID or a failed fetch is rethrown unchecked.
	 */
	public IJAFProjectArea getProjectArea(String projectUrl) {
		if (projectUrl == null) {
			return null;
		}
		try {
			URIUtil.ParsedURI uri = URIUtil.parse(projectUrl);
			IProjectAreaHandle projectAreaHandel = (IProjectAreaHandle) IProjectArea.ITEM_TYPE
					.createItemHandle(UUID.valueOf(uri.toLastSegment()), null);
			IProjectArea area = (IProjectArea) ((IRepositoryItemService) ServiceManager
					.getService(this, IRepositoryItemService.class))
					.fetchItem(projectAreaHandel, IRepositoryItemService.COMPLETE);

			IJAFProjectArea result = create(area);

			return result;
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}
	}

	public IProcessArea getProcessArea(String uri) {
		// For example, ".../project-areas/P" gives "project-areas/P", which has two segments and
		// resolves to project area P. ".../project-areas/P/team-areas/T" has four segments and
		// resolves to team area T; segment 2 is not checked. A marker at index 0 or no marker at
		// all, and any other segment count, end in the exception below. String.split drops
		// trailing empty strings, so a trailing slash does not change the count.
		int index = uri.indexOf("/project-areas/");
		if (index > 0) {
			String relativeUrl = uri.substring(index + 1);
			String[] segments = relativeUrl.split("/");

			if (segments.length == 2) {
				String uuid = segments[1]; // 0 = "project-areas", 1 =
				// <project area uuid>
				IProjectAreaHandle handle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE
						.createItemHandle(UUID.valueOf(uuid), null);
				return (IProcessArea) fetchItem(handle);
			} else if (segments.length == 4) {
				String uuid = segments[3]; // 3 = <team area uuid>
				ITeamAreaHandle handle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE
						.createItemHandle(UUID.valueOf(uuid), null);
				return (IProcessArea) fetchItem(handle);
			}
		}
		throw new RuntimeException(NLS.bind("Invalid process area specified: {0}", uri));
	}

	/**
	 * Casts the fetched item to whatever type the caller expects, without a check, and rethrows
	 * repository exceptions unchecked.
	 */
	private <T> T fetchItem(IItemHandle handle) {
		try {
			return (T) ((IRepositoryItemService) ServiceManager.getService(this,
					IRepositoryItemService.class))
					.fetchItem(handle, IRepositoryItemService.COMPLETE);

		} catch (TeamRepositoryException e) {
			throw Throwables.propagate(e);
		}
	}

	public List<IJAFProjectArea> getProjectAreas() {
		return getAllProjectAreas();
	}

	public List<String> getAllProjectAreaURIs() {
		List<IProjectArea> projects = getAllProjectAreasAdmin(createArchiveFilter(false));
		// Lists.transform returns a lazy view, so each URI is computed again on every access, and
		// a failure shows up when an element is read rather than here.
		List<String> jfsareas = Lists.transform(projects, new Function<IProjectArea, String>() {
			public String apply(IProjectArea input) {
				try {
					IProcessServerService pss = (IProcessServerService) ServiceManager.getService(this,
							IProcessServerService.class);
					String uri = pss.getURIForProcessArea(input
							.getProjectArea());
					return uri;
				} catch (Exception e) {
					throw Throwables.propagate(e);
				}
			}
		});
		return jfsareas;
	}

	/**
	 * Returns all non-archived project areas, queried as administrator.
	 */
	public List<IJAFProjectArea> getAllProjectAreas() {
		// Lists only non-archived areas. The result is also a lazy transform, so each wrapper is
		// created anew on every access.
		List<IProjectArea> projects = getAllProjectAreasAdmin(createArchiveFilter(false));
		List<IJAFProjectArea> jfsareas = Lists.transform(projects,
				new Function<IProjectArea, IJAFProjectArea>() {
					public IJAFProjectArea apply(IProjectArea input) {
						return create(input);
					}
				});
		return jfsareas;
	}

	/**
	 * Runs the paged query inside TeamServiceContextUtil.runAsAdmin rather than directly in the
	 * caller's context.
	 */
	private List<IProjectArea> getAllProjectAreasAdmin(final IItemQuery query) {
		List<IProjectArea> areas = TeamServiceContextUtil
				.runAsAdmin(new ITransactionRunnable<List<IProjectArea>>()
				{
					public List<IProjectArea> run()
							throws TeamRepositoryException
					{
						return getAllProjectAreas(query);
					}
				});
		return areas;

	}

	/**
	 * With archived false the query keeps only non-archived areas. With true no predicate is added
	 * at all, so archived and live areas are both returned, not only archived ones.
	 */
	private IItemQuery createArchiveFilter(boolean archived) {
		BaseProjectAreaQueryModel.ProjectAreaQueryModel model = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
		IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY
				.newInstance(model);
		if (!archived) {
			itemQuery.filter(model.projectArea().archived()
					._eq(Boolean.FALSE));
		}
		return itemQuery;
	}
	
	
	
	
	/**
	 * Matches areas that have a contributor with this user id. No archive predicate is added, so
	 * archived areas the user belongs to are included.
	 */
	private IItemQuery createUserIdfilter(String userId) {
		BaseProjectAreaQueryModel.ProjectAreaQueryModel model = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
		IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY
				.newInstance(model);
		itemQuery.filter(model.projectArea().contributors().userId()._eq(userId));
		return itemQuery;
	}

	/**
	 * Reads the first page of up to QUERY_PAGE_SIZE handles, fetches the complete items through an
	 * item iterator, then follows the page token while more pages remain. An empty first page
	 * gives an empty list, and items keep the order of the query pages.
	 */
	@SuppressWarnings("unchecked")
	private List<IProjectArea> getAllProjectAreas(final IItemQuery itemQuery) {
		try {
			ArrayList<IProjectArea> projectAreas = Lists.newArrayList();

			IQueryService queryService = (IQueryService) ServiceManager.getService(this, IQueryService.class);
			IItemQueryPage queryPage = queryService.queryItems(itemQuery, IQueryService.EMPTY_PARAMETERS, QUERY_PAGE_SIZE);
			if (queryPage.getResultSize() > 0) {
				IRepositoryItemService service = (IRepositoryItemService) ServiceManager.getService(this, IRepositoryItemService.class);
				List handles = queryPage.getItemHandles();
				IItemServiceIterator areaIterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(service, (IItemHandle[]) handles.toArray(new IItemHandle[handles.size()]), IRepositoryItemService.COMPLETE);

				while (areaIterator.hasNext()) {
					projectAreas.add((IProjectArea) areaIterator.next());
				}

				while (queryPage.hasNext()) {
					// Each later page is fetched using the previous page's token and next start
					// position.
					queryPage = (IItemQueryPage)
							((IQueryService) ServiceManager.getService(this,
									IQueryService.class)).fetchPage(
									queryPage.getToken(),
									queryPage.getNextStartPosition(), QUERY_PAGE_SIZE);
					handles = queryPage.getItemHandles();
					areaIterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(service, (IItemHandle[]) handles.toArray(new IItemHandle[handles.size()]), IRepositoryItemService.COMPLETE);

					while (areaIterator.hasNext()) {
						projectAreas.add((IProjectArea) areaIterator.next());
					}
				}
			}

			return projectAreas;
		} catch (TeamRepositoryException e) {
			throw Throwables.propagate(e);
		}
	}

	public IJAFProjectArea create(IProjectArea area) {
		JAFBackedProjectArea resource = new JAFBackedProjectArea(area);
		return resource;
	}

	/**
	 * Uses the filter built with true, which applies no archive predicate and so returns every
	 * project area.
	 */
	public List<IJAFProjectArea> getProjectAreasIncludeArchived(
			InternalHttpExecutionContext context) throws Exception {
		List<IProjectArea> projects = getAllProjectAreasAdmin(createArchiveFilter(true));
		List<IJAFProjectArea> jfsareas = Lists.transform(projects,
				new Function<IProjectArea, IJAFProjectArea>() {
					public IJAFProjectArea apply(IProjectArea input) {
						return create(input);
					}
				});
		return jfsareas;
	}

	public List<IJAFProjectArea> getProjectAreasForCurrentUser()
			throws Exception {
		// Lists the areas where the current member is a contributor, runs as admin, and includes
		// archived ones.
		List<IProjectArea> projects = getAllProjectAreasAdmin(createUserIdfilter(Member.currentMember().getUserId()));
		List<IJAFProjectArea> jfsareas = Lists.transform(projects,
				new Function<IProjectArea, IJAFProjectArea>() {
					public IJAFProjectArea apply(IProjectArea input) {
						return create(input);
					}
				});
		return jfsareas;
	}

	public List<IJAFProjectArea> getAllAccessibleProjectAreasForCurrentUser() throws Exception {
			// Unlike the other listing methods, this query runs directly in the caller's context
			// without the runAsAdmin wrapper.
			List<IProjectArea> projects = getAllProjectAreas(createArchiveFilter(false));
			List<IJAFProjectArea> jfsareas = Lists.transform(projects,
					new Function<IProjectArea, IJAFProjectArea>() {
						public IJAFProjectArea apply(IProjectArea input) {
							return create(input);
						}
					});
			return jfsareas;
	}

	public String getProjectForResource(String resourceURI,
			InternalHttpExecutionContext context) throws InvalidQuerySyntax,
			IOException {
		return getProjectForResource(resourceURI, context.getRestParams());
	}

	@Override
	public String getProjectForResource(String resourceUri, RestParams params) {
		// The context is resolved from these sources in order: the multi-fetch cache, the
		// request's project context, the workflow type cache, then either a Jena model stored in
		// the request's user data or a storage check followed by a DESCRIBE query. A context
		// ending in the public suffix is turned into null.
		PerfLog perf = PerfLog.getInstanceWithProfiling(logger,
				"getProjectForResource");
		try {
			Preconditions.checkNotNull(resourceUri, "resourceURI can't be null");
			String resourceURI = resourceUri;

			String contextUrl = null;
			// DEFAULT.GC and URIs under the counts path return null without any lookup.
			if ("http://DEFAULT.GC".equals(resourceURI)
					|| resourceURI.startsWith(RRCConstants.Service
							.getRDMFrontSideURL() + "/"
							+ "counts")) {
				// Ignore DEFAULT.GC and also counts indices ("count")
			} else {
				// URLs under the debug service carry the real resource in their "uri" parameter. A
				// blank parameter returns null at once, while a parse failure is logged and the
				// original URI is kept.
				if (resourceURI
						.startsWith(RRCConstants.Service.getRDMFrontSideURL()
								+ "/"
								+ RRCConstants.Service.Debug.getServiceName()
										.toLowerCase())) {
					try {
						URIUtil.ParsedURI pURI = URIUtil.parse(resourceURI);
						resourceURI = pURI.getFirstParamValue("uri");
						if (CharUtil.isNullOrBlank(resourceURI)) {
							perf.endTiming(contextUrl);
							return contextUrl;
						}
					} catch (Exception e) {
						_logger.warn(e.getMessage());
					}
				}

				IMultiFetchCacheService service = (IMultiFetchCacheService) Activator
						.getInstance().getService(
								IMultiFetchCacheService.class);
				ICacheType cacheType = MultiFetchCacheType.INSTANCE;
				// The cache entry's contents map the resource URI to an RDF/XML fragment, which is
				// wrapped in a minimal rdf:RDF document about that resource so that
				// DescribeResults can parse it and read resourceContext.
				IAggregateCacheEntry cacheEntry = service.getCacheEntry(
						cacheType, resourceURI, params);

				InputStream inputStream = null;
				if (cacheEntry != null) {
					StringBuffer indices = new StringBuffer();
					indices.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
							+ "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n");
					indices.append("<rdf:Description rdf:about=\"");
					indices.append(resourceURI);
					indices.append("\">\n");
					indices.append((String) ((Map) cacheEntry.getContents())
							.get(resourceURI));
					indices.append("</rdf:Description>\n");
					indices.append("</rdf:RDF>\n");

					inputStream = new ByteArrayInputStream(indices.toString().getBytes(
							Charsets.UTF_8));

					DescribeResults parser = new DescribeResults(inputStream);
					DescribeResult describeResult = (DescribeResult) parser
							.getDescribeResultMap().get(resourceURI);
					if (describeResult != null) {
						DescribeEntry resourceContext = describeResult
								.getFirstDescribeEntry("resourceContext");
						if (resourceContext != null) {
							contextUrl = resourceContext.getValue();
						}
					}
				}

				// The request's own project context is used only when the cache gave no context.
				if (contextUrl == null) {
					contextUrl = params.getProjectContext();
				}

				if (contextUrl == null
						&& WorkflowTypeCache.isWorkflowUrl(resourceURI)) {
					try {
						contextUrl = WorkflowTypeCache.getInstance()
								.getProjectUrlFromWorkflowTypeUrl(resourceURI);
					} catch (Exception e) {
						Throwables.propagate(e);
					}
				}
				boolean shouldAttemptToDescribe = true;

				if (contextUrl == null) {
					// Without a model stored under the resource URI, storage is asked through a
					// CHECK request. With one, the resourceContext property is read straight from
					// that model.
					if (params.getUserData(resourceURI) == null) {

						try {

							IRRSResourceMapping resourceMapping = RequestUtils
									.getResourceMapping(
											Activator.getInstance(),
											resourceURI);
							String storageAreaUrl = resourceMapping
									.getJFSStorageAreaResourceUrl();

							StorageParams restParams = (StorageParams) params
									.init(new StorageParams());
							restParams.setURI(storageAreaUrl);

							// When the storage parameters have no namespace and name, the CHECK
							// request is not sent and the DESCRIBE fallback is skipped as well, so
							// the result stays null.
							if (!JAFStorageService.NamespaceAndName.isEmpty(restParams)) {
								IServiceResponse jfsResponse;
								try {
									jfsResponse = IStorageService.CHECK.create(restParams)
											.execute();
								} catch (GoneException e) {
									perf.endTiming(contextUrl);
									return contextUrl;
								} catch (NotFoundException e) {
									perf.endTiming(contextUrl);
									return contextUrl;
								}
								contextUrl = jfsResponse.getProjectContext();
							} else {
								shouldAttemptToDescribe = false;
							}
						} catch (Exception e) {
							// Any other failure during the check is logged, and the code falls
							// through to DESCRIBE.
							_logger.error(
									"CRRRS4122E  Error in HEAD request to determine project context. Falling back to DESCRIBE",
									e);
						}
						if (contextUrl == null && shouldAttemptToDescribe) {
							try {
								// DESCRIBE is the last resort. A not-found result there is logged
								// and leaves the context null.
								contextUrl = QueryServiceUtil.describe(
										resourceURI,
										(QueryParams) params
												.copy(new QueryParams()))
										.getFirstResultValue(
												"resourceContext");
							} catch (NotFoundException e) {
								_logger.error("QueryServiceUtil.describe", e);
							}
						}
					} else {
						Model model = (Model) params.getUserData(resourceURI);
						Resource resource = model.getResource(resourceURI);
						Statement resourceContextStmt = model.getProperty(resource, JFSFoundationVocabulary.resourceContext);
						contextUrl = resourceContextStmt.getObject().toString();
					}
				}
				if (contextUrl == null) {
					// An unresolved context is recorded as a timing failure and returned as null.
					perf.endTimingOnError("failed for  %s", resourceURI);
					return contextUrl;
				}
				// For example, a context of ".../X/_PUBLIC_CONTEXT" gives null.
				if (contextUrl.endsWith("/" + PUBLIC_CONTEXT_SUFFIX)) {
					// a public context counts as no project context
					contextUrl = null;
				}
			}
			perf.endTiming(contextUrl);
			return contextUrl;
		} catch (RuntimeException e) {
			// A runtime exception is recorded with its timing, and the exception returned by
			// endTiming is rethrown.
			throw (RuntimeException) perf.endTiming(logger, e,
					"getProjectForResource(%s) failed", resourceUri);
		}
	}

	/**
	 * Same check as the overload that takes an execution context: it is true only when the current
	 * user is cached for projectUrl, and any exception is logged and gives false.
	 */
	public boolean isOperationInContextOfProjectTemplateOperation(RestParams params, String projectUrl) {
		boolean inContextOfProjectTemplate = false;
		try {
			String currentUser = getCurrentUser();

			if (currentUser != null) {
				inContextOfProjectTemplate = Activator
						.getInstance()
						.getService(
								com.ibm.rdm.fronting.server.cache.member.projecttemplates.IProjectTemplateUserService.class)
						.isUserInCache(projectUrl, currentUser);
			}
		} catch (Exception e) {
			logger.debug(
					NLS.bind(
							RRSNLS.getNLS(ServerMessages.class).ProjectArea_CreationInProjectTemplateContext_Error,
							e));
		}

		return inContextOfProjectTemplate;
	}

	/**
	 * Takes the session's user id, which must be non-null, and replaces it with the stored
	 * contributor's user id when a contributor is found. Then returns the user URI for that id.
	 * When no contributor exists, the URI is built from the session id as it is.
	 */
	public String getCurrentUser() {
		String userid = TeamServiceContext.getCurrent().getUserid();
		Preconditions.checkNotNull(userid, "userId must not be null");
		try {
			IContributorService contributorService = (IContributorService) ServiceManager.getService(this, IContributorService.class);
			IContributorHandle contributorHandle = contributorService.fetchContributorByUserId(userid);
			if (contributorHandle != null) {
				IContributor c = (IContributor) ((IRepositoryItemService) ServiceManager.getService(Member.class, IRepositoryItemService.class)).fetchItem(contributorHandle, null);
				if (c != null && c.getUserId() != null) {
					userid = c.getUserId();
				}
			}
			return ((IContributorService) ServiceManager.getService(this, IContributorService.class)).getURIForUserId(userid);
		} catch (TeamRepositoryException e) {
			throw Throwables.propagate(e);
		}
	}

	public void invalidateProjectAreasCache() {
		// do nothing
	}

	public String createConfigurationForProject(ProjectInitParams params) {
		ConfigurationParams p = new ConfigurationParams();
		// The text after the last "/" of the project context is used as the parent component UUID,
		// so ".../project-areas/X" gives "X". A context with no "/" gives lastIndexOf -1, plus 1
		// is 0, so the whole string is used. Resource initialisation is turned off here because
		// initProject starts it separately.
		String contextId = params.getProjectContext().substring(params.getProjectContext().lastIndexOf("/") +1);
		p.setProjectContext(params.getProjectContext())
				.setParentComponentUUID(UUID.valueOf(contextId))
				.setConfigurationDescription("")
				.setComponentTitle(params.getComponentTitle())
				.setComponentDescription(params.getComponentDescription())
				.setShouldInitialiseResources(Boolean.FALSE)
				.setConfigurationTitle(getConfigurationTitle(params));
		IConfigurationCacheService vvc = (IConfigurationCacheService) Activator
				.getInstance().getService(
						IConfigurationCacheService.class);
		String configurationUri = vvc.create(p);

		return configurationUri;
	}

	/**
	 * When components are enabled, the component title is used and falls back to the project name,
	 * with a warning, if it is null or empty. Otherwise the project name is used. The chosen name
	 * is bound into the localized default stream name.
	 */
	private String getConfigurationTitle(ProjectInitParams params) {
		String componentOrProjectName = null;
		IConfig config = (IConfig) Activator.getInstance().getService(IConfig.class);
		if(config.isComponentsEnabled()){
			componentOrProjectName = params.getComponentTitle();
			if(Strings.isNullOrEmpty(componentOrProjectName)){
				componentOrProjectName = params.getProjectName();
				logger.warn("Setting the configuration title to the project name because a component does not exist in the project.");
			}
		}else{
			componentOrProjectName = params.getProjectName();
		}
		String configurationTitle = NLS.bind(
				RRSNLS.getNLS(ServerMessages.class).ProjectArea_Creation_DefaultStreamName,
				componentOrProjectName);
		return configurationTitle;
	}

	public void setDefaultVvcConfiguration(String projectUrl,
			String defaultProjectConfigurationUri) {
		// The model holds a resource with an empty URI that links to the default configuration,
		// and it is posted to the default-project-configuration service.
		Model model = RRMModel
				.initialiseRRMModel(new XmlNamespaces[] { XmlNamespaces.RRS30 });
		Resource res = model.createResource("");
		res.addProperty(RRMDefaultConfig.defaultProjectConfiguration,
				model.createResource(defaultProjectConfigurationUri));

		ConfigurationParams p = new ConfigurationParams();
		// The storage name is the project URL's last segment. When components are enabled it is
		// replaced by the last segment of the configuration's component URI.
		String name = URIUtil.parse(projectUrl).toLastSegment();

		IConfig config = (IConfig) Activator.getInstance().getService(IConfig.class);
		if(config.isComponentsEnabled()){
			IConfigurationCacheService vvc = (IConfigurationCacheService) Activator
					.getInstance().getService(
							IConfigurationCacheService.class);

			String componentUri = vvc.getComponent(defaultProjectConfigurationUri);
			name = URIUtil.parse(componentUri).toLastSegment();

			p.setComponent(componentUri);
			p.setName(name);
		}
		// Setting the name again here also covers the case where components are disabled.
		p.setName(name);
		p.setContentType(HttpContentTypes.RdfXml.getMimeType());
		p.setProjectContext(projectUrl);
		p.setModel(model);
		p.setURI(RRCConstants.Service.VvcDefaultProjectConfiguration
				.getServiceURI());

		// A conflict deletes the existing resource at the service URL plus "/" plus the name and
		// then retries the create. Any other failure is logged and propagated. A successful create
		// leaves the loop.
		while (true) {
			IServiceRequest create = IStorageService.CREATE.create(p);
			IServiceResponse res1;
			try {
				res1 = create.execute();
				if (logger.isDebugEnabled()) {
					StringBuilder msg = new StringBuilder();
					msg.append("[CREATED PROJECT <> DEFAULT CONFIG LINK] RM Config Resource: <");
					msg.append(res1.getURI()).append(">");
					logger.debug(msg);
				}
			} catch (ConflictException e) {
				IStorageService.DELETE
						.create(new StorageParams()
								.setPreauthorizedUser()
								.setURI(RRCConstants.Service.VvcDefaultProjectConfiguration
										.getServiceURI()
										.getRRSFrontingResourceUrl()
										+ "/" + name)).execute();
				continue;
			} catch (Exception e) {
				logger.error("[ERROR CREATING PROJECT <> DEFAULT CONFIG LINK]"
						+ e.getMessage(), e);
				Throwables.propagate(e);
			}
			;
			break;
		}
	}

	/**
	 * A null or blank URL gives false. Otherwise the CM state service is asked, with the URL set
	 * as the project context.
	 */
	public static boolean isCMEnabled(String projectUrl) {
		if (CharUtil.isNullOrBlank(projectUrl)) {
			return false;
		}
		ICmStateService cmService = (ICmStateService) Activator.getInstance()
				.getService(ICmStateService.class);
		RestParams p = new RestParams();
		p.setProjectContext(projectUrl);

		return cmService.getCmState(p);
	}
}
