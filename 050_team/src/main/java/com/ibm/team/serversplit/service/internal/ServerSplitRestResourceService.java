/*
 * Exposes server split over REST under /serverSplitRest: it lists project areas, candidate target
 * and source servers, task status snapshots and schemas, and accepts POST operations that queue
 * analyze, copy and purge tasks or cancel, remove, suspend and resume existing ones. The project
 * operations all follow one path. They merge the single and list parameters, resolve each project
 * by UUID or by name, and reject unknown, in-use or purged projects with 400. Only then do they
 * create tasks through IServerSplitTaskService and call startQueuedTasks once. Information about
 * this server is built by generateSelfServerInformationBean and cached in selfInfo and
 * selfServerBean, and target checks compare it with beans built for each configured friend.
 */
package com.ibm.team.serversplit.service.internal;

import com.ibm.juno.client.RestCall;
import com.ibm.juno.client.RestClient;
import com.ibm.juno.core.FormattedException;
import com.ibm.juno.core.ObjectList;
import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.juno.core.json.annotation.Json;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.RestResponse;
import com.ibm.juno.server.annotation.Attr;
import com.ibm.juno.server.annotation.Param;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.QParam;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.labels.ResourceDescription;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.jfs.app.discovery.utils.AboutServicesUtil;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.annotation.ProvidesService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.productregistry.IProductElementDescriptor;
import com.ibm.team.repository.service.productregistry.ProductRegistry;
import com.ibm.team.repository.service.rest.JazzAdminsOrDebugGuard;
import com.ibm.team.repository.service.rest.client.IAuthenticatingRestClientService;
import com.ibm.team.serversplit.common.IRoutedProjectArea;
import com.ibm.team.serversplit.common.IServerSplitTask;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans.ProjectAreaDataBean;
import com.ibm.team.serversplit.common.model.ServerSplitOperation;
import com.ibm.team.serversplit.common.model.ServerSplitState;
import com.ibm.team.serversplit.common.service.IServerSplitSourceService;
import com.ibm.team.serversplit.common.service.IServerSplitTaskService;
import com.ibm.team.serversplit.service.IServerSplitRestService;
import com.ibm.team.serversplit.util.ServerSplitUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * The Juno annotation mounts the resource at /serverSplitRest, takes child descriptions from the
 * nls/messages bundle, lets the method parameter override the HTTP method for any method, and runs
 * JazzAdminsOrDebugGuard on requests. Every type passed to getService in this class appears in the
 * requiredServices list.
 */
@RestResource(path = "/serverSplitRest", messages = "nls/messages", properties = {
		@Property(name="RestServlet.allowMethodParam", value="*")
	}, guards = {
		JazzAdminsOrDebugGuard.class})
@Service(provides=@ProvidesService(service=IServerSplitRestService.class), requiredServices= { 
		IServerDescriptionService.class
	   ,IQueryService.class
	   ,IRepositoryItemService.class
	   ,IServerSplitSourceService.class 
	   ,IServerSplitTaskService.class
	   ,IAuthenticatingRestClientService.class
	   ,IInternalPrimitiveTransactionService.class
	   })
@ServiceName("Server Split REST API Service")
@ServiceDescription("A service for rinteracting with server split, designed for usage by microservices.")
@Visibility("Private")
@ServiceMotivation("Provides interaction capability between server split services and related functions and microservices to include information on the server relavnt"
		+ " to creating server split, server split task status, and initiating server split.")
@Comment("This Juno-based REST service was created in 6.0.4.")
public class ServerSplitRestResourceService extends AbstractServerSplitRestResourceService 
	implements IServerSplitRestService {

	private static final long serialVersionUID = 1L;

	// Each debug call below is wrapped in isDebugEnabled, so the messages, which concatenate beans
	// and URLs, are built only when debug logging is on.
	JazzLog logger = JazzLog.getLog(ServerSplitRestResourceService.class);

	@RestMethod( name="GET", path="/", description="Get a list of child resources for server split")
	public ResourceDescription[] getChildren(RestRequest req) throws Exception {
		// Each entry names a child path and takes its description from the bundle by key, so a new
		// child also needs a message key. The snapshotschema, peek, analyzeProjectsList,
		// purgeableProjectsList, allProjects and info paths are served but not listed here.
		return new ResourceDescription[] {
			new ResourceDescription(req, "operations", req.getMessage("getOperations")),
			new ResourceDescription(req, "projects", req.getMessage("getProjects")),
			new ResourceDescription(req, "targets", req.getMessage("getTargets")),
			new ResourceDescription(req, "snapshot", req.getMessage("getSnapshot")),
			new ResourceDescription(req, "location", req.getMessage("getLocation")),
			new ResourceDescription(req, "schemas", req.getMessage("getSchemas")),
			new ResourceDescription(req, "sources", req.getMessage("getSources")),
			
			new ResourceDescription(req, "actionsLogic", req.getMessage("getActionsLogic"))
			
		};
		
	}
	
	// Cache for getSchemas; null until the first request, then it holds the three schema strings
	// for the life of this instance.
	List<String> schemaList = null;

	@RestMethod( 
			name="GET", 
			path="/schemas", 
			description="Get a list of the schemas for data in server split")
	public List getSchemas() {
		// Built on the first call; later calls return the same list object, so a change made to
		// the returned list is seen by every later request.
		if (schemaList == null) {
			schemaList = new ArrayList<String>();
			// The response keeps this order: ServerListBean, CopyCommandBean, then
			// StatusSnapshotBean.
			schemaList.add(getBeanSchema(ServerListBean.class));
			schemaList.add(getBeanSchema(CopyCommandBean.class));
			schemaList.add(getBeanSchema(StatusSnapshotBean.class));
		}
		return schemaList;
	}	
	
	@Override
	@RestMethod( 
			name="GET", 
			path="/snapshotschema", 
			description="Get the schemas for status data in server split")
	public String getSnapshotSchema() throws FormattedException {
		// Delegates to the parent implementation; the override only adds the REST mapping.
		return super.getSnapshotSchema();
		
	}
	
	@Override
	@RestMethod( 
			name="GET", 
			path="/operations", 
			description="Get a list of viable operations for server split" )
	public ObjectList getOperations() { 
		ObjectList ol = new ObjectList();
		// ALLACTIONS comes from the parent's TaskActionBean; each name is reported in lower case,
		// whatever its case in that array.
		for (String action : com.ibm.team.serversplit.service.internal.AbstractServerSplitRestResourceService.TaskActionBean.ALLACTIONS) {
			ol.add(action.toLowerCase());
		}
		return ol;
	}

	
	@Override
	@RestMethod( 
			name="GET", 
			path="/actionsLogic", 
			description="Get a js logic fucntion for a list of viable actions for server split tasks" )
	public String getTaskActionsLogic() throws TeamRepositoryException { 
		// The parent builds JavaScript source as a string, which is returned as the response body
		// unchanged.
		return this.getTaskActionsGenerator_JS();
	}
	
	@RestMethod( 
			name="GET",
			path="/peek",
			description="Start a server split of a project or set of projects to a target")
	public String peek() throws TeamRepositoryException {
		// Starts whatever is already queued without creating tasks; the fixed reply carries no
		// outcome, so results must be read from the log.
		IServerSplitTaskService taskService = getService(IServerSplitTaskService.class);
		taskService.startQueuedTasks();
		return "check logs";
	}

	
	@Override
	@RestMethod( 
			name="GET", 
			path="/analyzeProjectsList", 
			description="Provides project information for the application")
	public List<ProjectBean> getAnalyzeProjectsList() throws TeamRepositoryException {

		// Every project area handle becomes a bean linked to the analyze operation; unlike
		// getProjects, archived areas stay in and carry their archived flag.
		List<IItemHandle> projectareaWorkingCopies = fetchAllProjectAreaHandles();
		
		if (projectareaWorkingCopies != null) {
			int projectCount = projectareaWorkingCopies.size();
			List<ProjectBean> projListBean = new ArrayList<ProjectBean>(projectCount);
			for (IItemHandle project: projectareaWorkingCopies) {
				IItem pA = getProjectArea(project);
				boolean isArchived = ServerSplitUtils.isProjectAreaArchived(pA);
				ProjectCommandBean projBean = new ProjectCommandBean(pA.getItemId(), ServerSplitUtils.getProjectAreaName(pA), isArchived);
				// getSelfServerBean regenerates self information only while the cached bean is
				// null, so only the first iteration can pay for that.
				URL target = getSelfServerBean().getUri();
				// The link pairs the analyze operation path with this server's public URI.
				projBean.addCommandLink("/serverSplitRest/operations/analyzeProjects", target);
				projListBean.add(projBean);
			}
			return projListBean;
		}
		// A null handle list gives an empty JSON array rather than null.
		return new ArrayList<ProjectBean>(0);
	}

	@Override
	@RestMethod( 
			name="POST", 
			path="/operations/analyzeProjects", 
			description="Analyze project size data")
	public String analyzeProjects(RestResponse res, @Param("projectIds") List<UUID> projectIds, @Param ("projects") List<String> projectNames, @Param("projectId") UUID projectId, @Param ("project") String projectName) throws TeamRepositoryException {
		// Validated projects are collected first, and no task is created until both the id loop
		// and the name loop finish, so any 400 return leaves no tasks behind.
		List<ProjectAreaDataBean> projectAreas = new ArrayList<ProjectAreaDataBean>();
		// A single projectId is merged into projectIds, creating the list when absent. Example:
		// projectIds [A] with projectId B gives [A, B]; a null projectIds with projectId B gives
		// [B]. The caller's list object is appended to directly.
		if (projectIds == null && projectId != null) {
				projectIds = new ArrayList<UUID>(1);
		}
		if (projectId != null) {
			projectIds.add(projectId);
		}
		// An absent or empty id list skips this loop. With neither ids nor names the method still
		// reaches task creation with an empty list, which does nothing, and replies 202 OK.
		if (projectIds != null && !projectIds.isEmpty()) {
			for (UUID projectUUID : projectIds) {
				IItem pA = getProjectAreaByUuid(projectUUID);
				// The first unknown id ends the request with 400 and a message naming it; ids
				// after it are not checked.
				if (pA == null) {
					res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return "FAILED: PROJECTIDNOTFOUND: "+projectUUID;
				}
				//projects that were already purged are rejected
				List<IRoutedProjectArea> projectPurgeList = getPurgedRoutedProjectAreas(projectUUID.getUuidValue());
				// A null or empty list means no purge record exists for the project, so it passes.
				if (projectPurgeList != null && !projectPurgeList.isEmpty()) {
					res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return "FAILED: ALREADYPURGEDBYTASK: "+projectUUID;
				}
				ProjectAreaDataBean pAData = new ServerSplitRestResourceBeans.ProjectAreaDataBean();
				// The id is read back from the resolved item, not copied from the request value.
				pAData.setProjectAreaId(pA.getItemId().getUuidValue());
				pAData.setProjectAreaName(ServerSplitUtils.getProjectAreaName(pA));
				projectAreas.add(pAData);
			}
		}
		// Names use the same merge rule as ids. Nothing removes duplicates across the two lists,
		// so a project given both by id and by name is added twice and gets two analyze tasks.
		if (projectNames == null && projectName != null) {
			projectNames = new ArrayList<String>(1);
		}
		if (projectName != null) {
			projectNames.add(projectName);
		}
		
		if (projectNames != null && !projectNames.isEmpty()) {
			for (String projectStringName : projectNames) {
				// A name that resolves to nothing returns 400 with the name echoed back.
				IItem pA = getProjectAreaByName(projectStringName);
				if (pA == null) {
					res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return "FAILED: PROJECTNAMENOTFOUND: "+projectStringName;
				}
				//projects that were already purged are rejected
				List<IRoutedProjectArea> projectPurgeList = getPurgedRoutedProjectAreas(pA.getItemId().getUuidValue());
				if (projectPurgeList != null && !projectPurgeList.isEmpty()) {
					res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return "FAILED: ALREADYPURGEDBYTASK: "+pA.getItemId();
				}
				
				ProjectAreaDataBean pAData = new ServerSplitRestResourceBeans.ProjectAreaDataBean();
				pAData.setProjectAreaId(pA.getItemId().getUuidValue());
				pAData.setProjectAreaName(ServerSplitUtils.getProjectAreaName(pA));
				projectAreas.add(pAData);
			}
		}
		// If a task cannot be created, this throws TeamRepositoryException and the 202 status
		// below is never set.
		createProjectAnalyzeTasksAndStart(projectAreas);
		
		// 202 with body OK is set only after every task was created and startQueuedTasks returned.
		res.setStatus(HttpServletResponse.SC_ACCEPTED);
		return "OK";
	}
	
	// Creates one analyze task per project and then starts the queue once. If creation fails
	// partway, the tasks already created stay queued and startQueuedTasks is not reached for this
	// request; an empty list starts nothing.
	private void createProjectAnalyzeTasksAndStart(List<ProjectAreaDataBean> projectAreas) throws TeamRepositoryException {
		IServerSplitTaskService taskService = getService(IServerSplitTaskService.class);
		try {
			if (projectAreas != null && !projectAreas.isEmpty()) {
				for (ProjectAreaDataBean projectArea: projectAreas) {
					IServerSplitTask task = addAnalyzeProjectServerSplitTask(projectArea);
					if (task == null) {
						// A null task from the task service becomes an exception carrying the
						// bean's string form, so a silent creation failure still aborts the
						// request.
						throw new TeamRepositoryException(" task not added for projectarea: "+getBeanString(projectArea));
					}
				}
				
				taskService.startQueuedTasks();
			}
		} catch (TeamRepositoryException e) {
			throw e;
		} 
	}

	private IServerSplitTask addAnalyzeProjectServerSplitTask(
			ProjectAreaDataBean projectArea) throws TeamRepositoryException {
		// The task is recorded with this server's public repository URL as its source.
		String sourceRepositoryURL = getPublicRepositoryURL();
		IItemHandle projectAreaHandle = null;
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		try {
			// Existence is checked again on a handle rebuilt from the id string; a missing item
			// aborts with an exception instead of creating a task.
			projectAreaHandle = ServerSplitUtils.getProjectAreaHandle(projectArea.getProjectAreaId());
			if (!itemService.itemExists(projectAreaHandle)) {
				throw new TeamRepositoryException("project doesn't exist on source. ");
			}
			IServerSplitTaskService taskService = getService(IServerSplitTaskService.class);
			IServerSplitTask task = taskService.createAnalyzeProjectTask(sourceRepositoryURL, projectArea.getProjectAreaId(), projectArea.getProjectAreaName());
			return task;
		} catch (TeamRepositoryException tre) {
			throw tre;
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}

	}

	
	
	@Override
	@RestMethod( 
			name="POST", 
			path="/operations/copy", 
			description="Start a server split of a project or set of projects to a target")
	public String copyProjectsToTarget(RestResponse res, @Param("target") URL target, @Param("projectIds") List<UUID> projectIds, @Param ("projects") List<String> projectNames, @Param("projectId") UUID projectId, @Param ("project") String projectName) throws TeamRepositoryException {
		// The target checks come first, so an unusable target fails before any project is looked
		// up.
		if (target == null) {
			res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return "FAILED: NOTARGETRECEIVED";
		}
		// validTarget rebuilds the whole target list through getTargets, which builds an
		// information bean for every configured friend on each copy request.
		if (!validTarget(target)) {
			res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return "FAILED: TARGETNOTVALIDFORTHISSERVER";
		}
		// Copy validation adds one rule to the analyze rules: a project with any routed project
		// area record is refused, so one project cannot enter two copy tasks.
		List<ProjectAreaDataBean> projectAreas = new ArrayList<ProjectAreaDataBean>();
		//universal Project id parm value
		if (projectIds == null && projectId != null) {
				projectIds = new ArrayList<UUID>(1);
		}
		if (projectId != null) {
			projectIds.add(projectId);
		}
		if (projectIds != null && !projectIds.isEmpty()) {
			for (UUID projectUUID : projectIds) {
				IItem pA = getProjectAreaByUuid(projectUUID);
				if (pA == null) {
					res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return "FAILED: PROJECTIDNOTFOUND: "+projectUUID;
				}
				//projects already used by a task or already purged are rejected
				List<IRoutedProjectArea> projectList = getRoutedProjectAreas(projectUUID);
				// When both apply, in-use is reported before purged. The UUID form of
				// getRoutedProjectAreas is used, while the purge lookup takes the UUID string.
				if (projectList != null && !projectList.isEmpty()) {
					res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return "FAILED: ALREADYINUSEBYTASK: "+projectUUID;
				}
				
				List<IRoutedProjectArea> projectPurgeList = getPurgedRoutedProjectAreas(projectUUID.getUuidValue());
				if (projectPurgeList != null && !projectPurgeList.isEmpty()) {
					res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return "FAILED: ALREADYPURGEDBYTASK: "+projectUUID;
				}
				
				ProjectAreaDataBean pAData = new ServerSplitRestResourceBeans.ProjectAreaDataBean();
				pAData.setProjectAreaId(pA.getItemId().getUuidValue());
				pAData.setProjectAreaName(ServerSplitUtils.getProjectAreaName(pA));
				projectAreas.add(pAData);
			}
		}
		
		// Same merge rule as ids. Duplicates across the id and name lists pass validation, because
		// no task exists yet when both are checked, so one project named twice gets two copy
		// tasks.
		if (projectNames == null && projectName != null) {
			projectNames = new ArrayList<String>(1);
		}
		if (projectName != null) {
			projectNames.add(projectName);
		}
		
		if (projectNames != null && !projectNames.isEmpty()) {
			for (String projectStringName : projectNames) {
				IItem pA = getProjectAreaByName(projectStringName);
				if (pA == null) {
					res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return "FAILED: PROJECTNAMENOTFOUND: "+projectStringName;
				}
				//projects already used by a task or already purged are rejected
				List<IRoutedProjectArea> projectList = getRoutedProjectAreas(pA.getItemId());
				if (projectList != null && !projectList.isEmpty()) {
					res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return "FAILED: ALREADYINUSEBYTASK: "+pA.getItemId();
				}
				
				List<IRoutedProjectArea> projectPurgeList = getPurgedRoutedProjectAreas(pA.getItemId().getUuidValue());
				if (projectPurgeList != null && !projectPurgeList.isEmpty()) {
					res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return "FAILED: ALREADYPURGEDBYTASK: "+pA.getItemId();
				}
				
				ProjectAreaDataBean pAData = new ServerSplitRestResourceBeans.ProjectAreaDataBean();
				pAData.setProjectAreaId(pA.getItemId().getUuidValue());
				pAData.setProjectAreaName(ServerSplitUtils.getProjectAreaName(pA));
				projectAreas.add(pAData);
			}
		}
		// The helper also tests target for null; here it has already passed both target checks.
		createTasksAndStartServerSplit(projectAreas, target);
		
		res.setStatus(HttpServletResponse.SC_ACCEPTED);
		// The copy reply body is "OK " with a trailing space, unlike the other operations.
		return "OK ";
	}

	
	// Mirrors the analyze path for copy: one createCopyTask per project with this server as source
	// and the target URL as a string, then a single startQueuedTasks call.
	private void createTasksAndStartServerSplit(List<ProjectAreaDataBean> projectAreas, URL target) throws TeamRepositoryException {
				IServerSplitTaskService taskService = getService(IServerSplitTaskService.class);
				try {
					if (projectAreas != null && target != null && !projectAreas.isEmpty()) {
						for (ProjectAreaDataBean projectArea: projectAreas) {
							IServerSplitTask task = addCopyServerSplitTask(projectArea, target);
							if (task == null) {
								throw new TeamRepositoryException(" task not added for projectarea: "+getBeanString(projectArea));
							}
						}
						
						taskService.startQueuedTasks();
					}
				} catch (TeamRepositoryException e) {
					throw e;
				} 
	}

	
	
	private IServerSplitTask addCopyServerSplitTask(ProjectAreaDataBean projectArea, URL target) throws TeamRepositoryException {
		String sourceRepositoryURL = getPublicRepositoryURL();
		// The target string is the URL as the client sent it, which may differ from the form
		// getTargets reported, since validTarget matches through sameFile.
		String targetRepositoryURL = target.toExternalForm();
		IItemHandle projectAreaHandle = null;
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		try {
			projectAreaHandle = ServerSplitUtils.getProjectAreaHandle(projectArea.getProjectAreaId());
			if (!itemService.itemExists(projectAreaHandle)) {
				throw new TeamRepositoryException("project doesn't exist on source. ");
			}
			IServerSplitTaskService taskService = getService(IServerSplitTaskService.class);
			IServerSplitTask task = taskService.createCopyTask(sourceRepositoryURL, targetRepositoryURL, projectArea.getProjectAreaId(), projectArea.getProjectAreaName());
			return task;
		} catch (TeamRepositoryException tre) {
			throw tre;
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}

	}

	@Override
	@RestMethod( 
			name="POST", 
			path="/operations/resume", 
			description="Resume last server split task related to a project")
	public String resumeActiveTask(RestResponse res) throws TeamRepositoryException {
		IServerSplitTaskService taskService = getService(IServerSplitTaskService.class);
		// ALL_TASKS_FOR_SUSPENSION is passed instead of a project or task id, so resume and
		// suspend act on whatever set the task service defines for that constant; the request
		// takes no parameters.
		taskService.resumeTask(IServerSplitTaskService.ALL_TASKS_FOR_SUSPENSION);
		res.setStatus(HttpServletResponse.SC_ACCEPTED);
		return "OK";
	}

	@Override
	@RestMethod( 
			name="POST", 
			path="/operations/suspend", 
			description="Suspend active server split task related to a project")
	public String suspendActiveTask(RestResponse res) throws TeamRepositoryException {
		IServerSplitTaskService taskService = getService(IServerSplitTaskService.class);
		// Same constant as resume, so suspend and resume always address the same set of tasks.
		taskService.suspendTask(IServerSplitTaskService.ALL_TASKS_FOR_SUSPENSION);
		res.setStatus(HttpServletResponse.SC_ACCEPTED);
		return "OK";
	}

	@Override
	@RestMethod( 
			name="POST", 
			path="/operations/cancel", 
			description="Cancel server split tasks related to a project")
	public String cancelTasks(RestResponse res, @Param("taskIds") List<UUID> taskIds, @Param("taskId") UUID taskId) throws TeamRepositoryException {
		try {
			// The single taskId is merged into taskIds the same way project ids are merged for the
			// project operations.
			if (taskId != null && (taskIds == null)) {
				taskIds = new ArrayList<UUID>(1);
			}
			if (taskId != null) {
				taskIds.add(taskId);
			}
			if (taskIds != null) {
				IServerSplitTaskService taskService = getService(IServerSplitTaskService.class);
				for (UUID taskUUID : taskIds) {
					// Unknown ids are skipped silently, so cancelling a missing task still answers
					// 202 OK.
					IServerSplitTask task = taskService.getTaskById(taskUUID);
					if (task != null) {
						taskService.cancelTask(task);
					}
				}
			}
			
			
		} catch (TeamRepositoryException tre) {
			throw tre;
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
		res.setStatus(HttpServletResponse.SC_ACCEPTED);
		return "OK";
	}

	@Override
	@RestMethod( 
			name="POST", 
			path="/operations/remove", 
			description="Remove server split tasks related to a project")
	public String removeTasks(RestResponse res, @Param("taskIds") List<UUID> taskIds, @Param("taskId") UUID taskId) throws TeamRepositoryException {
		try {
			if (taskId != null && (taskIds == null)) {
				taskIds = new ArrayList<UUID>(1);
			}
			if (taskId != null) {
				taskIds.add(taskId);
			}
			if (taskIds != null) {
				IServerSplitTaskService taskService = getService(IServerSplitTaskService.class);
				for (UUID taskUUID : taskIds) {
					// As with cancel, missing tasks are skipped and deleteTask runs for each found
					// task in list order.
					IServerSplitTask task = taskService.getTaskById(taskUUID);
					if (task != null) {
						taskService.deleteTask(task);
					}
				}
			}
			
		} catch (TeamRepositoryException tre) {
			throw tre;
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
		res.setStatus(HttpServletResponse.SC_ACCEPTED);
		return "OK";
	}
	
	@Override
	@RestMethod( 
			name="POST", 
			path="/operations/purge", 
			description="Purge server split tasks and project data related to an already copied project")
	public String purgeTasks(RestResponse res, @Param("taskIds") List<UUID> taskIds, @Param("taskId") UUID taskId) throws TeamRepositoryException {
		// Each task is checked and purged before the next one is looked at, so a bad id later in
		// the list throws after earlier tasks were already purged. Example: [T1 completed copy, T2
		// unknown] purges T1, then fails with "Task T2 not found".
		try {
			if (taskId != null && (taskIds == null)) {
				taskIds = new ArrayList<UUID>(1);
			}
			if (taskId != null) {
				taskIds.add(taskId);
			}
			if (taskIds != null) {
				IServerSplitTaskService taskService = getService(IServerSplitTaskService.class);
				for (UUID taskUUID : taskIds) {
					IServerSplitTask task = taskService.getTaskById(taskUUID);
					if (task == null) {
						throw new TeamRepositoryException("Task "+taskUUID+"  not found ");
					}
					// A task is purgeable only when it is not itself a purge task and its state is
					// COMPLETED; the state message names the actual state.
					if (task.getOperation() == ServerSplitOperation.PURGE_LITERAL) {
						throw new TeamRepositoryException("Task "+taskUUID+" is already a purge task.");
					}
					if (task.getState() != ServerSplitState.COMPLETED_LITERAL) {
						throw new TeamRepositoryException("Task "+taskUUID+" must be in a completed state but is in "+task.getState());
					}
					taskService.purgeTask(task);
				}
			}
		} catch (TeamRepositoryException tre) {
			throw tre;
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
		res.setStatus(HttpServletResponse.SC_ACCEPTED);
		return "OK";
	}

	@Override
	@RestMethod( 
			name="GET", 
			path="/purgeableProjectsList", 
			description="Provides project information for the application")
	public List<ProjectBean> getPurgeableProjectsList() throws TeamRepositoryException {

		// Same listing as getAnalyzeProjectsList, but each project links to the purgeProjects
		// operation.
		List<IItemHandle> projectareaWorkingCopies = fetchAllProjectAreaHandles();
		
		if (projectareaWorkingCopies != null) {
			int projectCount = projectareaWorkingCopies.size();
			List<ProjectBean> projListBean = new ArrayList<ProjectBean>(projectCount);
			for (IItemHandle project: projectareaWorkingCopies) {
				IItem pA = getProjectArea(project);
				boolean isArchived = ServerSplitUtils.isProjectAreaArchived(pA);
				ProjectCommandBean projBean = new ProjectCommandBean(pA.getItemId(), ServerSplitUtils.getProjectAreaName(pA), isArchived);
				URL target = getSelfServerBean().getUri();
				projBean.addCommandLink("/serverSplitRest/operations/purgeProjects", target);
				projListBean.add(projBean);
			}
			return projListBean;
		}
		return new ArrayList<ProjectBean>(0);
	}

	
	@Override
	@RestMethod( 
			name="POST", 
			path="/operations/purgeProjects", 
			description="Purge server split tasks and project data related to an already copied project")
	public String purgeProjects(RestResponse res, @Param("projectIds") List<UUID> projectIds, @Param ("projects") List<String> projectNames, @Param("projectId") UUID projectId, @Param ("project") String projectName) throws TeamRepositoryException {
		// Uses the analyze validation unchanged, refusing only unknown or already purged projects;
		// routed project records do not block a purge request.
		List<ProjectAreaDataBean> projectAreas = new ArrayList<ProjectAreaDataBean>();
		if (projectIds == null && projectId != null) {
				projectIds = new ArrayList<UUID>(1);
		}
		if (projectId != null) {
			projectIds.add(projectId);
		}
		if (projectIds != null && !projectIds.isEmpty()) {
			for (UUID projectUUID : projectIds) {
				IItem pA = getProjectAreaByUuid(projectUUID);
				if (pA == null) {
					res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return "FAILED: PROJECTIDNOTFOUND: "+projectUUID;
				}
				//projects that were already purged are rejected
				List<IRoutedProjectArea> projectPurgeList = getPurgedRoutedProjectAreas(projectUUID.getUuidValue());
				if (projectPurgeList != null && !projectPurgeList.isEmpty()) {
					res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return "FAILED: ALREADYPURGEDBYTASK: "+projectUUID;
				}
				ProjectAreaDataBean pAData = new ServerSplitRestResourceBeans.ProjectAreaDataBean();
				pAData.setProjectAreaId(pA.getItemId().getUuidValue());
				pAData.setProjectAreaName(ServerSplitUtils.getProjectAreaName(pA));
				projectAreas.add(pAData);
			}
		}
		if (projectNames == null && projectName != null) {
			projectNames = new ArrayList<String>(1);
		}
		if (projectName != null) {
			projectNames.add(projectName);
		}
		
		if (projectNames != null && !projectNames.isEmpty()) {
			for (String projectStringName : projectNames) {
				IItem pA = getProjectAreaByName(projectStringName);
				if (pA == null) {
					res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return "FAILED: PROJECTNAMENOTFOUND: "+projectStringName;
				}
				//projects that were already purged are rejected
				List<IRoutedProjectArea> projectPurgeList = getPurgedRoutedProjectAreas(pA.getItemId().getUuidValue());
				if (projectPurgeList != null && !projectPurgeList.isEmpty()) {
					res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return "FAILED: ALREADYPURGEDBYTASK: "+pA.getItemId();
				}
				
				ProjectAreaDataBean pAData = new ServerSplitRestResourceBeans.ProjectAreaDataBean();
				pAData.setProjectAreaId(pA.getItemId().getUuidValue());
				pAData.setProjectAreaName(ServerSplitUtils.getProjectAreaName(pA));
				projectAreas.add(pAData);
			}
		}
		createProjectPurgeTasksAndStart(projectAreas);
		
		res.setStatus(HttpServletResponse.SC_ACCEPTED);
		return "OK";
	}
	
	

	// Creates one purge-project task per area, then starts the queue once. Unlike purgeTasks, it
	// works from project areas rather than task ids and does not require a completed task.
	private void createProjectPurgeTasksAndStart(List<ProjectAreaDataBean> projectAreas) throws TeamRepositoryException {
		IServerSplitTaskService taskService = getService(IServerSplitTaskService.class);
		try {
			if (projectAreas != null && !projectAreas.isEmpty()) {
				for (ProjectAreaDataBean projectArea: projectAreas) {
					IServerSplitTask task = addPurgeProjectServerSplitTask(projectArea);
					if (task == null) {
						throw new TeamRepositoryException(" task not added for projectarea: "+getBeanString(projectArea));
					}
				}
				
				taskService.startQueuedTasks();
			}
		} catch (TeamRepositoryException e) {
			throw e;
		} 
	}

	private IServerSplitTask addPurgeProjectServerSplitTask(
			ProjectAreaDataBean projectArea) throws TeamRepositoryException {
		String sourceRepositoryURL = getPublicRepositoryURL();
		IItemHandle projectAreaHandle = null;
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		try {
			projectAreaHandle = ServerSplitUtils.getProjectAreaHandle(projectArea.getProjectAreaId());
			if (!itemService.itemExists(projectAreaHandle)) {
				throw new TeamRepositoryException("project doesn't exist on source. ");
			}
			IServerSplitTaskService taskService = getService(IServerSplitTaskService.class);
			IServerSplitTask task = taskService.createPurgeProjectTask(sourceRepositoryURL, projectArea.getProjectAreaId(), projectArea.getProjectAreaName());
			return task;
		} catch (TeamRepositoryException tre) {
			throw tre;
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}

	}


	@Override
	@RestMethod( 
			name="POST", 
			path="/operations/revert", 
			description="Revert server split tasks and project data on a project not yet purged")
	public String revertTasks(RestResponse res, @Param("taskIds") List<UUID> taskIds, @Param("taskId") UUID taskId) throws TeamRepositoryException {
		res.setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
		return "OK";
	}
	
	@Override
	@RestMethod( 
			name="POST", 
			path="/operations/restart", 
			description="Restart server split tasks on projects not yet purged")
	public String restartTasks(RestResponse res, @Param("taskIds") List<UUID> taskIds, @Param("taskId") UUID taskId) throws TeamRepositoryException {
		res.setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
		return "OK";
	}
	
	
	
	@Override
	public Object getSnapshot() throws TeamRepositoryException {
		// Passes null as the cut-off, the same as a snapshot request without an after parameter.
		return getSnapshotTimer(null);
	}

	@RestMethod( 
			name="GET", 
			path="/snapshot", 
			filters=ISO8601DTZSupportNullCalendarFilter.class)
	public Object getSnapshotTimer(@QParam("after") Calendar afterTime) throws TeamRepositoryException {
		
		// afterTime goes unchanged to getAllTaskStatusAsList, and the reply is the bare status
		// list, not wrapped in a StatusSnapshotBean as getProjectSnapshot does.
		List<TaskStatusBean> taskStatusList = getAllTaskStatusAsList(afterTime);
		return taskStatusList;
	}

	// A null name gives a null snapshot. Otherwise the project's task statuses are wrapped with
	// this server's bean and the current time as the snapshot stamp.
	@Override
	public StatusSnapshotBean getProjectSnapshot(@Attr String projectName) throws TeamRepositoryException {
		StatusSnapshotBean snap = null;
		if (projectName == null) {
			snap = null;
		} else {
			List<TaskStatusBean> taskStatusList = getTaskStatusAsList(projectName);
			Calendar timeStamp = Calendar.getInstance();
			ServerBean source = getSelfServerBean(); 
			snap = new StatusSnapshotBean(source, taskStatusList, timeStamp);
		} 		
		return snap;
	}
	
	// Writes into selfInfo only when it already exists and never creates it, so listing projects
	// before any self information is generated leaves the count at COUNTNOTSET.
	private void updateInternalProjectCount(int projectCount) {
		if (selfInfo != null) {
			selfInfo.setProjectCount(projectCount);
		}
	}
	
	@Override
	@RestMethod( 
			name="GET", 
			path="/projects", 
			description="Provides project information for the application")
	public List<ProjectBean> getProjects() throws TeamRepositoryException {

		// The stored count covers every handle, archived ones included, while the returned list
		// leaves archived areas out. Example: 10 areas with 3 archived store a count of 10 and
		// return 7 beans.
		List<IItemHandle> projectareaWorkingCopies = fetchAllProjectAreaHandles();
		
		if (projectareaWorkingCopies != null) {
			int projectCount = projectareaWorkingCopies.size();

			updateInternalProjectCount(projectCount);
			
			List<ProjectBean> projListBean = new ArrayList<ProjectBean>(projectCount);
			for (IItemHandle project: projectareaWorkingCopies) {
				IItem pA = getProjectArea(project);
				// Inside this branch the archived test is repeated for the bean, so every bean
				// built here carries archived false.
				if (!ServerSplitUtils.isProjectAreaArchived(pA)) {
				//archived projects are left out of this list
					ProjectBean projBean = new ProjectDetailsBean(pA.getItemId(), ServerSplitUtils.getProjectAreaName(pA), ServerSplitUtils.isProjectAreaArchived(pA));
					projListBean.add(projBean);
				}
			}
			return projListBean;
		}
		return new ArrayList<ProjectBean>(0);
	}

	@RestMethod( 
			name="GET", 
			path="/allProjects", 
			description="Provides project information for the application")
	public List<ProjectBean> getAllProjects() throws TeamRepositoryException {

		// Unlike getProjects, archived areas are kept. generateSelfServerInformationBean calls
		// this method to count projects, so each self-information refresh pays for a full listing.
		List<IItemHandle> projectareaWorkingCopies = fetchAllProjectAreaHandles();
		
		if (projectareaWorkingCopies != null) {
			int projectCount = projectareaWorkingCopies.size();

			updateInternalProjectCount(projectCount);
			
			List<ProjectBean> projListBean = new ArrayList<ProjectBean>(projectCount);
			for (IItemHandle project: projectareaWorkingCopies) {
				IItem pA = getProjectArea(project);
				ProjectBean projBean = new ProjectDetailsBean(pA.getItemId(), ServerSplitUtils.getProjectAreaName(pA), ServerSplitUtils.isProjectAreaArchived(pA));
				projListBean.add(projBean);
			}
			return projListBean;
		}
		return new ArrayList<ProjectBean>(0);
	}

	
	
	@Override
	@RestMethod(name="GET", path="/projects/projectName/{projectName}", description="Provides project information for a specific project area by project name")
	public ProjectBean getProjectByName(@Attr String projectName) throws TeamRepositoryException {
		IItem pA = getProjectAreaByName(projectName);
		if (pA == null) {
			return null;
		}
		ProjectBean projBean = new ProjectDetailsBean(pA.getItemId(), ServerSplitUtils.getProjectAreaName(pA), ServerSplitUtils.isProjectAreaArchived(pA));
		return projBean;
	}

	@Override
	@RestMethod(name="GET", path="/projects/projectId/{projectId}", description="Provides project information for a specific project area by itemId")
	public ProjectBean getProjectById(@Attr UUID projectId) throws TeamRepositoryException {
		// Same null-on-miss rule as the name lookup.
		IItem pA = getProjectAreaByUuid(projectId);
		if (pA == null) {
			return null;
		}
		ProjectBean projBean = new ProjectDetailsBean(pA.getItemId(), ServerSplitUtils.getProjectAreaName(pA), ServerSplitUtils.isProjectAreaArchived(pA));
		return projBean;
	}
	
	
	
	@Override
	@RestMethod( 
			name="GET", 
			path="/targets", 
			description="Provides available server split target server information for this application")
	public List<ServerBean> getTargets() throws TeamRepositoryException {
		if(logger.isDebugEnabled()) {
			logger.debug("targets debug: getTargets entry "); 
		}
		// Targets are configured friends whose information passes isAValidTarget against this
		// server. An exception while building any friend's bean propagates out and ends the
		// request.
		List<ServerBean> serverList = new ArrayList<ServerBean>();
		
		//get config data
		ServerInformationBean sourceInfo = getSelfServerInformationBean();
		if(logger.isDebugEnabled()) {
			logger.debug("targets debug: source "+sourceInfo); 
		}
		
		//get a list of friends
		List<IFriend> friends = FriendsConfig.getFriendsConfig().getFriends();
		if (friends != null) {
			if(logger.isDebugEnabled()) {
				logger.debug("targets debug: friends found:"+friends.size());
			}
			for (IFriend friend : friends) {
				if(logger.isDebugEnabled()) {
					logger.debug("targets debug: friend "+friend); 
				}
				
				// A friend whose about document cannot be read gets placeholder type and version
				// strings, which fail the version match unless the source version holds that same
				// text.
				ServerInformationBean friendInfo = createFriendServerInformationBean(friend);
				
				if(logger.isDebugEnabled()) {
					logger.debug("targets debug: friend source "+sourceInfo); 
				}
				if(logger.isDebugEnabled()) {
					logger.debug("targets debug: friend target"+friendInfo); 
				}
				
				if (isAValidTarget(sourceInfo, friendInfo)) {
					if(logger.isDebugEnabled()) {
						logger.debug("targets debug: is valid, added to list friend "+friend); 
					}
					// The friend's ServerBean carries the public URI derived from its root
					// services location, not the root services URL itself.
					serverList.add(friendInfo.getServer());
				}
			}
		} else {
			if(logger.isDebugEnabled()) {
				logger.debug("targets debug: no friends found"); 
			}
		}
		if(logger.isDebugEnabled()) {
			logger.debug("targets debug: getTargets exit serverlist:"+serverList); 
		}
		
		return serverList;
	}

	// sameFile compares protocol, host, port and file while ignoring any fragment, so a target
	// sent with a fragment still matches, but a different path, such as an added trailing slash,
	// does not.
	private boolean validTarget(URL target) throws TeamRepositoryException {
		List<ServerBean> viableTargetList = getTargets();
		for (ServerBean server : viableTargetList) {
			if (server.getUri().sameFile(target)) {
				return true;
			}
		}
		return false;
	}
	
	@Json
	public static class ServerInformationBean {
		/**
		 * Marks a count never measured; isSelfAValidSource treats it like zero projects because -1
		 * is not greater than 0.
		 */
		public final static int COUNTNOTSET  = -1;
		public String version;
		public String appType;
		public int projectCount;
		public String buildId;
		public String details;
		public ServerBean server;
		public ServerInformationBean() {
			version = "";
			buildId = "";
			appType = "";
			details = "";
			server = new ServerBean();
			projectCount = COUNTNOTSET;
		}

		/**
		 * Assigns values as given, including null, so a bean built here can hold null where the
		 * default constructor would hold empty strings.
		 */
		public ServerInformationBean(String version, String buildId, String appType, String details, ServerBean server, int projectCount) {
			super();
			this.version = version;
			this.buildId = buildId;
			this.appType = appType;
			this.details = details;
			this.server = server;
			this.projectCount = projectCount;
		}

		public String getDetails() {
			return details;
		}

		public void setDetails(String details) {
			this.details = details;
		}

		public String getBuildId() {
			return buildId;
		}

		public void setBuildId(String buildId) {
			this.buildId = buildId;
		}


		public int getProjectCount() {
			return projectCount;
		}


		public void setProjectCount(int projectCount) {
			this.projectCount = projectCount;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public String getAppType() {
			return appType;
		}

		public void setAppType(String appType) {
			this.appType = appType;
		}

		public ServerBean getServer() {
			return server;
		}

		public void setServer(ServerBean server) {
			this.server = server;
		}


	}
	
	// Applies the target rules with this server in the target role. When sourceInfo is this
	// server's own cached bean, the URIs are equal and the result is false.
	boolean isSelfAValidTarget(ServerInformationBean sourceInfo) throws TeamRepositoryException {
		return isAValidTarget(sourceInfo, getSelfServerInformationBean());
	}
	
	boolean isAValidTarget(ServerInformationBean sourceInfo, ServerInformationBean targetInfo) {
		if (sourceInfo == null || targetInfo == null) {
			return false;
		} 
		if(logger.isDebugEnabled()) {
			logger.debug("targets debug: entry isAValidTarget(source:"+sourceInfo+", target:"+targetInfo); 
		}
		
		ServerBean target = targetInfo.getServer();
		if (target == null) {
			return false;
		}
		URL targetUrl = target.getUri();
		if(logger.isDebugEnabled()) {
			logger.debug("targets debug: isAValidTarget target:"+targetUrl); 
		}
		if (targetUrl == null) {
			return false;
		}
		ServerBean source = sourceInfo.getServer();
		if (source == null) {
			return false;
		}
		URL sourceUrl = source.getUri();
		if(logger.isDebugEnabled()) {
			logger.debug("targets debug: isAValidTarget source:"+sourceUrl); 
		}
		if (sourceUrl == null) {
			return false;
		}
		
		boolean differentInstance = !targetUrl.toExternalForm().equals(sourceUrl.toExternalForm());
		if(logger.isDebugEnabled()) {
			logger.debug("targets debug: isAValidTarget differentInstance:"+differentInstance); 
		}
	
		// types are only compared when both are known
		boolean sameType = true;
		String targetAppType = targetInfo.getAppType();
		if(logger.isDebugEnabled()) {
			logger.debug("targets debug: isAValidTarget appType target:"+targetAppType); 
		}
		String sourceAppType = sourceInfo.getAppType();
		if(logger.isDebugEnabled()) {
			logger.debug("targets debug: isAValidTarget appType source:"+sourceAppType); 
		}
		if (sourceAppType != null && !sourceAppType.trim().isEmpty() && targetAppType != null && !targetAppType.trim().isEmpty()) { 
			if(logger.isDebugEnabled()) {
				logger.debug("targets debug: isAValidTarget actually evaluating sameType"); 
			}
			// equals is case sensitive and works on the untrimmed values, although blankness was
			// tested on trimmed ones; types that differ only in case or surrounding spaces fail.
			sameType = targetAppType.equals(sourceAppType);
		} 
		if(logger.isDebugEnabled()) {
			logger.debug("targets debug: isAValidTarget sameType:"+sameType); 
		}
		//differing versions not valid for copy
		boolean sameVersion = false; //if the target version is null, return invalid
		String targetVersion = targetInfo.getVersion();
		if(logger.isDebugEnabled()) {
			logger.debug("targets debug: isAValidTarget version target:"+targetVersion); 
		}
		String sourceVersion = sourceInfo.getVersion();
		if(logger.isDebugEnabled()) {
			logger.debug("targets debug: isAValidTarget versino source:"+sourceVersion); 
		}
		if (targetVersion != null)  { 
			// A null source version with a non-null target version also makes equals false, so an
			// unknown source version rejects every target.
			sameVersion = targetVersion.equals(sourceVersion);
		} else {
			return false;
		}
		if(logger.isDebugEnabled()) {
			logger.debug("targets debug: isAValidTarget sameVersion:"+sameVersion); 
		}
		boolean result = differentInstance && sameType && sameVersion;
		if(logger.isDebugEnabled()) {
			logger.debug("targets debug: isAValidTarget exit result:"+result); 
		}
		
		return result; 
	}
	
	// A source is valid when its cached information reports more than zero projects and its app
	// type is null, blank or contains the text Quality. Example: a count of 5 with an empty type
	// is valid, a count of 5 with a non-blank type lacking that text is not, and COUNTNOTSET is
	// never valid.
	boolean isSelfAValidSource() throws TeamRepositoryException {
		ServerInformationBean sib = getSelfServerInformationBean();
		if (sib == null) {
			return false;
		}
		boolean hasProjects = sib.getProjectCount() > 0;
		String appType = sib.getAppType();
		boolean correctType = true;
		//null or empty appType means can't be determined so let's assume it's valid.
		if (appType != null && !appType.trim().isEmpty() && !appType.contains("Quality")) {
			correctType = false;
		}
		if (hasProjects && correctType) {
			return true;
		} 
		return false;
	}
	
	// Cached information about this server, shared by getSelfServerInformationBean,
	// updateInternalProjectCount and isSelfAValidSource. It is null until
	// generateSelfServerInformationBean runs and is replaced on each /info request.
	ServerInformationBean selfInfo = null;
	
	@RestMethod( 
			name="GET", 
			path="/info", 
			description="Provides available server split source server information for the clm instance of this application")
	public ServerInformationBean getServerInfo() throws TeamRepositoryException {
		// The info request always regenerates, so it refreshes the cached version, type and count;
		// the other getters regenerate only while their cache is null.
		generateSelfServerInformationBean();
		ServerInformationBean ref = getSelfServerInformationBean();
		return ref;
	}
	
	@Override
	ServerBean getSelfServerBean() throws TeamRepositoryException {
		// selfServerBean is the field inherited from the parent class;
		// generateSelfServerInformationBean fills it alongside selfInfo.
		if (selfServerBean == null) {
			generateSelfServerInformationBean();
		}
		return selfServerBean;
	}
	
	ServerInformationBean getSelfServerInformationBean() throws TeamRepositoryException {
		if (selfInfo == null) {
			generateSelfServerInformationBean();
		}
		return selfInfo;
	}
	
	// Builds self information in this order: public URI and first path segment, project count,
	// about document values, then product registry values for build id, details and any version or
	// type still blank.
	void generateSelfServerInformationBean() throws TeamRepositoryException {
		try {
			IServerDescriptionService serverDescriptionService = getService(IServerDescriptionService.class);
			String publicUri = serverDescriptionService.getPublicUriInDatabase();
			URL publicUriUrl = new URL (publicUri);
			
			String name = ""; 
			//name is the first path segment of the public URI, e.g. "/ccm"
			String[] ppath = publicUriUrl.getPath().split("/");
			// A public URI with no path segment, such as a bare host or "/", leaves split with
			// fewer than two parts; the resulting index exception is wrapped in a
			// TeamRepositoryException by the outer catch.
			name = "/" + ppath[1];
			
			ServerBean sb = new ServerBean();
			sb.setAppName(name);
			sb.setUri(publicUriUrl);
			// Both caches are assigned before the count and metadata lookups. If a later step
			// throws, they keep a partly filled bean with empty version and type, and the
			// null-only getters will not regenerate until an /info request.
			selfServerBean = sb;
			
			ServerInformationBean sib = new ServerInformationBean();
			sib.setServer(sb);
			
			// selfInfo is set before getAllProjects so that its updateInternalProjectCount call
			// reaches this new bean; the size is then stored again explicitly.
			selfInfo = sib;
			
			// Counted through getAllProjects, so archived areas are included.
			List<ProjectBean> projects = getAllProjects();
			if (projects != null) {
				sib.setProjectCount(projects.size());
			}

			//name, version and type come from the OSLC publisher information when available
			String rootServicesUriString = serverDescriptionService.getPublicUriRoot()+"/rootservices";
			if(logger.isDebugEnabled()) {
				logger.debug("rootservices string:"+rootServicesUriString);
			}
			RootServicesUtil rootServicesUtil = RootServicesUtil.instance(rootServicesUriString);
			// A null util at either step leaves the path-segment name and the empty version and
			// type in place for the registry fallbacks below.
			if (rootServicesUtil != null) {
				String OSLC_CORE_URI = "http://open-services.net/ns/core#";
				String applicationAbout = rootServicesUtil.getService(OSLC_CORE_URI, "publisher");
				if(logger.isDebugEnabled()) {
					logger.debug("applicationAbout string:"+applicationAbout);
				}
				AboutServicesUtil aboutServicesUtil = AboutServicesUtil.instance(applicationAbout);
				if (aboutServicesUtil != null) {
					String aboutTitle = aboutServicesUtil.getNonLocalizedTitle();
					if(logger.isDebugEnabled()) {
						logger.debug("applicationAbout nonLocalizedTitle string:"+aboutTitle);
					}
					String aboutName = aboutServicesUtil.getInstanceName();
					if(logger.isDebugEnabled()) {
						logger.debug("applicationAbout instanceName string:"+aboutName);
					}
					String aboutId = aboutServicesUtil.getIdentifier();
					if(logger.isDebugEnabled()) {
						logger.debug("applicationAbout identifier string:"+aboutId);
					}
					String aboutVersion = aboutServicesUtil.getVersion();
					if(logger.isDebugEnabled()) {
						logger.debug("applicationAbout version string:"+aboutVersion);
					}
					if (aboutName != null) {
						sib.getServer().setAppName(aboutName);
					}
					if (aboutVersion != null) {
						sib.setVersion(aboutVersion);
					}
					if (aboutTitle != null) {
						sib.setAppType(aboutTitle);
					}
				}
			}
			
			// Build id and details always come from ProductRegistry; version and type take
			// registry values only when the about document left them blank.
			sib.setBuildId(ProductRegistry.getBuildId());
			sib.setDetails(ProductRegistry.toDetailsString());
			if (sib.getVersion() == null || sib.getVersion().trim().isEmpty()) {
				sib.setVersion(ProductRegistry.getApplicationVersion());
			}
			//fall back to the name of the application product descriptor
			if (sib.getAppType() == null || sib.getAppType().trim().isEmpty()) {
				// The first descriptor with product type APPLICATION supplies the type and ends
				// the loop; if none matches, appType stays empty. Exceptions in this block are
				// printed and swallowed, so a registry failure does not stop the rest of the
				// information from being returned.
				try {
					ProductRegistry registry = new ProductRegistry();
					registry.start();
					List<IProductElementDescriptor> descriptors = registry.getDescriptors();
					if (descriptors != null) {
						if(logger.isDebugEnabled()) {
							logger.debug("count of descriptors:"+descriptors.size());
						}
						for (IProductElementDescriptor descriptor : descriptors) {
							if(logger.isDebugEnabled()) {
								logger.debug("producttype attribute for descriptor:"+descriptor.getProductTypeAttribute());
							}
							String appType = descriptor.getNameAttribute();
							if(logger.isDebugEnabled()) {
								logger.debug("appType attribute for descriptor:"+appType);
							}
							String id = descriptor.getIdAttribute();
							if(logger.isDebugEnabled()) {
								logger.debug("id attribute for descriptor:"+id);
							}
							String buildId = descriptor.getBuildId();
							if(logger.isDebugEnabled()) {
								logger.debug("buildid attribute for descriptor:"+buildId);
							}
							String version = descriptor.getVersionAttribute();
							if(logger.isDebugEnabled()) {
								logger.debug("version attribute for descriptor:"+version);
							}
							if (descriptor.getProductTypeAttribute() == IProductElementDescriptor.ProductType.APPLICATION) {
								sib.setAppType(appType);
								if(logger.isDebugEnabled()) {
									logger.debug("appType (set) attribute for descriptor:"+appType);
								}
								break;
							}
						}
					} else {
						if(logger.isDebugEnabled()) {
							logger.debug("descriptors is null");
						}
					}
					registry.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		} catch (TeamRepositoryException tre) {
			// Failures are printed and rethrown: TeamRepositoryException as is, anything else
			// wrapped.
			tre.printStackTrace();
			throw tre;
		} catch (Exception e) {
			e.printStackTrace();
			throw new TeamRepositoryException(e);
		}
	}
	
	ServerInformationBean createFriendServerInformationBean(IFriend friend) throws TeamRepositoryException {
		try {
			URL rootServicesUrl = friend.getRootServicesLocation().toURL(); 
			String rootServicesUrlString = friend.getRootServicesLocation().toString();
			String newPath = "/" + rootServicesUrl.getPath().split("/")[1];
			URL serverURL = new URL(rootServicesUrl.getProtocol(), rootServicesUrl.getHost(), rootServicesUrl.getPort(), newPath);
			
			String publicUri = serverURL.toExternalForm();
			
			RootServicesUtil rootServicesUtil = RootServicesUtil.instance(rootServicesUrlString);
			
			String OSLC_CORE_URI = "http://open-services.net/ns/core#";
			String applicationAbout = rootServicesUtil.getService(OSLC_CORE_URI, "publisher");
			AboutServicesUtil aboutServicesUtil = AboutServicesUtil.instance(applicationAbout);
			
			String version = "";
			String nonLocalizedTitle = "";
			String instanceName = "";
			if (aboutServicesUtil == null) {
				nonLocalizedTitle = "TITLENOTFOUND";
				instanceName = friend.getTitle();
				version = "VERSIONNOTFOUND";
			} else {
				nonLocalizedTitle = aboutServicesUtil.getNonLocalizedTitle();
				instanceName = aboutServicesUtil.getInstanceName();
				version = aboutServicesUtil.getVersion();
			}
			ServerBean sb = new ServerBean();
			sb.setAppName(instanceName);
			URL publicUriUrl = new URL (publicUri);
			sb.setUri(publicUriUrl);
			ServerInformationBean sib = new ServerInformationBean();
			sib.setVersion(version);
			sib.setAppType(nonLocalizedTitle);
			
			sib.setServer(sb);
			return sib;
			
		} catch (Exception e) {
			// Every failure while reading the friend's documents or building URLs is rethrown as
			// TeamRepositoryException, which getTargets lets propagate.
			e.printStackTrace();
			throw new TeamRepositoryException(e);
		}
	}
		
	// Created on first use and then reused for every friend call made by getSources.
	private RestClient restClient = null;
	private RestClient getRestClient() throws TeamRepositoryException {
		if (restClient == null) {
			synchronized (this) {
				IAuthenticatingRestClientService authenticateService = getService(IAuthenticatingRestClientService.class);
				// The client speaks JSON, ignores unknown bean properties so friend replies with
				// extra fields still parse, and sends this server's public URI as Referer.
				// Building it calls getSelfServerBean, which may generate self information first.
				RestClient localClient = authenticateService.createClient(true, JsonSerializer.class,
						JsonParser.class).setProperty(
						"BeanContext.ignoreUnknownBeanProperties",
						Boolean.TRUE).setHeader("Referer",
						getSelfServerBean().getUri().toExternalForm());
				restClient = localClient;
			}
		}
		return restClient;
	}
	
	@Override
	@RestMethod( 
			name="GET", 
			path="/sources", 
			description="Provides available server split source server information for the clm instance of this application")
	public List<ServerBean> getSources() throws TeamRepositoryException {
		// What counts as a source depends on the role. An application lists only itself, when
		// isSelfAValidSource holds; a Jazz Team Server asks each friend's sources endpoint; any
		// other server gets an empty list.
		List<ServerBean> serverList = new ArrayList<ServerBean>();
		
		IServerDescriptionService serverDescriptionService = getService(IServerDescriptionService.class);
		if (serverDescriptionService.isThisApplication()) {
			if (isSelfAValidSource()) { 
				//then this should be self
				serverList.add(getSelfServerBean());
			}
		} else if (serverDescriptionService.isThisJazzTeamServer()) {
			List<IFriend> friends = FriendsConfig.getFriendsConfig().getFriends();
			for (IFriend friend : friends) {
				//ask each friend for its own sources; a friend reporting exactly one source is listed
				try {
					URL rootServices = friend.getRootServicesLocation().toURL();
					// Same rule as createFriendServerInformationBean: only the first path segment
					// of the root services location is kept to form the friend's base URL.
					String newPath = "/" + rootServices.getPath().split("/")[1];
					URL serverURL = new URL(rootServices.getProtocol(), rootServices.getHost(), rootServices.getPort(), newPath);
					try {
						URL sourceRestUrl = new URL(serverURL.toExternalForm()+"/serverSplitRest/sources");
						
						RestClient rc = getRestClient();
						RestCall call = rc.doGet(sourceRestUrl);
						rc.setAccept("text/json");
						
						// The response is read as a raw List and only its size is used; the friend
						// is listed under its configured title and derived base URL, not under the
						// bean it returned.
						List<ServerBean> friendsources = call.getResponse(List.class);
						if (friendsources != null && friendsources.size() == 1) { //should only be ourselves
							ServerBean server = new ServerBean(serverURL, friend.getTitle());
							serverList.add(server);
						} 	
					} catch (Throwable t) {
						// A failure for one friend is printed and skipped, so unreachable friends
						// drop out without failing the request, whereas a malformed URL aborts it.
						t.printStackTrace();
						//assume not an error
					}
					
				} catch (MalformedURLException mue) {
					throw new TeamRepositoryException(mue);
				}
				
			}

		}
		return serverList;
	}

	@Override
	@RestMethod(
			name = "GET",
			path = "/location/oslc/{itemUUID}",
			description="Provides redirection location information for this application")
	public String getOslcLocation(@Attr UUID itemUUID) {
		return null;
	}

}
