/*
 * Sets up performance-test data on one or more repositories. For each configured repository URL
 * and project name it logs in and finds or creates a Scrum-based project area. When the area is
 * new, it adds a team area holding the configured test users with every role. It then finds or
 * creates the numbered streams, gives each one a fresh workspace plus an active and a stable
 * component, builds a work item query set and optionally reports. doOperation must run first
 * because it fills the static settings that createProject, createUsers and the login handler read.
 */
package com.ibm.team.performance.rtc.tasks.utils;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rpp.base.utils.StringUtils;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.tools.RTCTool;
import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.common.IDescription;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class CreateProject extends RTCTool {

	static StringUtils su = StringUtils.factory();

	// Number of test users, read from USER_MAX; it also sizes the contributors array and bounds
	// the user lookup loop.
	static int numUsers = 0;
	// Streams per project, read from STREAM_MAX; streams are numbered from 1 up to this value.
	static int streams = 0;

	// Slot 0 holds the logged-in contributor and slots 1..numUsers hold the test users in the
	// numbering used by Configuration.constructUserName.
	private static IContributor[] contributors;

	static String adminPassword;
	static String adminUser;
	static String passwordDefault;
	// Name of test user 1, set in doOperation; the login handler uses it when adminUser is empty.
	static String userName = null;
	
	public static void main(String[] args) throws Exception {

		doOperation(args);
	}

	// Crosses every repository URL with every project name, so two URLs and three names give six
	// createProject calls. An "unset" entry throws when it is reached, after earlier pairs have
	// already been processed.
	public static void doOperation(String[] args) throws Exception {

		numUsers = Configuration.getInteger("USER_MAX");
		streams = Configuration.getInteger("STREAM_MAX");

		adminPassword = Configuration.decodePassword(Configuration.getString("USER_ADMIN_PASSWORD"));
		adminUser = Configuration.getString("USER_ADMIN_NAME");
		passwordDefault = Configuration.decodePassword(Configuration.getString("USER_PASSWORD_DEFAULT"));
		
		// One extra slot is reserved for the logged-in contributor; for example, USER_MAX 5 gives
		// six slots, indexed 0 to 5.
		contributors = new IContributor[numUsers + 1];

		userName = Configuration.constructUserName(1);

		TeamPlatform.startup();
		
		// Both settings are comma-separated lists; a value without a comma yields a single-element
		// list.
		String[] repoUrlList = Configuration.getString("SEQ_REPO_URL").split(",");
		String[] projectNameList = Configuration.getString("SEQ_PROJECT_NAME").split(",");

		// STREAM_PREFIX_PROJECT is forced on only when more than one project name is listed; with
		// one name the configured value is kept.
		if (projectNameList.length > 1) {
			Configuration.setBoolean("STREAM_PREFIX_PROJECT", true);
		}
		
		for (int i =0; i < repoUrlList.length; i++) {
			String repoUrl = repoUrlList[i];
			
			if (repoUrl.equals("unset")) {
				throw new Exception("SEQ_REPO_URL is not set to valid value");
			}
			repoUrl = su.formatHost(repoUrl);

			for (int j =0; j < projectNameList.length; j++) {
				String projectName = projectNameList[j];								
				if (projectName.equals("unset")) {
					throw new Exception("SEQ_PROJECT_NAME is not set to valid value");
				}
				createProject(repoUrl, projectName);
			}
		}

		TeamPlatform.shutdown();
	}

	// Logs in, reuses a project area whose name matches exactly or creates one, and adds the team
	// and roles only for a new area. Streams, components, the query set and reports are handled
	// for both new and existing projects.
	private static void createProject(String repoUrl, String projectName) throws Exception {
		
		BaseTask.taskInfoLog(LogLevel.FINE, "Creating Project " + projectName 
				+ " with " + streams + " streams and project team of " 
				+ numUsers + " users"
				+ "\n\ton server " + repoUrl
				+ "\n\tstarting at " + su.dateStamp());

		IProgressMonitor monitor = new NullProgressMonitor();
		ITeamRepository repo = login(repoUrl, monitor);

		BaseTask.taskInfoLog(LogLevel.FINE, "Successfully logged into repo");

		IProcessItemService itemService = (IProcessItemService) repo.getClientLibrary(IProcessItemService.class);

		IProjectArea area = null;

		// The first area with an exactly matching name is reused and team setup is skipped, so
		// rerunning against an existing project leaves its membership as it was.
		List projectList = itemService.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, null);

		Iterator iterator = projectList.iterator();
		Boolean createTeam = true;

		while (iterator.hasNext()) {
			IProjectArea projectArea = (IProjectArea) iterator.next();

			BaseTask.taskInfoLog(LogLevel.FINER, "Checking project: " + projectArea.getName());

			if (projectArea.getName().equals(projectName)) {
				area = projectArea;
				createTeam = false;
				break;
			}
		}

		if (area == null) {
			String SCRUM_PROCESS = "scrum2.process.ibm.com";
			// Deploys the predefined Scrum process definition; an empty result aborts this project
			// with a TeamRepositoryException.
			IProcessDefinition[] definitions = itemService.deployPredefinedProcessDefinitions(new String[] { SCRUM_PROCESS },
					new NullProgressMonitor());

			if (definitions.length == 0) {
				throw new TeamRepositoryException("Process template " + SCRUM_PROCESS + " does not exist.");
			}

			area = itemService.createProjectArea();

			BaseTask.taskInfoLog(LogLevel.FINER, "Created a project area");

			area.setName(projectName);
			area.setProcessDefinition(definitions[0]);

			IDescription description = area.getDescription();
			description.setSummary(projectName + " example project based on the Scrum project template");
			// The saved item replaces area because later steps such as setProjectArea,
			// createStream and getMutableCopy work on the stored area.
			area = (IProjectArea) itemService.save(area, monitor);
			BaseTask.taskInfoLog(LogLevel.FINE, "Saved project area");
		}

		// The mutable copy is taken in both cases; it carries the team hierarchy change and is
		// handed to the query set and report setup.
		IProjectArea mc = (IProjectArea) itemService.getMutableCopy(area);

		if (createTeam) {
			createUsers(repo, monitor);

			ITeamArea teamArea = itemService.createTeamArea();
			String teamName = projectName + "_team";
			teamArea.setName(teamName);

			// Slot 0 is filled after createUsers has filled 1..numUsers. The role-cast calls below
			// therefore include the logged-in user, while addMember adds only the test users.
			contributors[0] = repo.loggedInContributor();

			for (int x = 1; x < numUsers + 1; x++) {
				teamArea.addMember(contributors[x]);
			}

			teamArea.setProjectArea(area);
			// The new team area becomes a root under the project's first development line.
			mc.getTeamAreaHierarchy().addRoot(teamArea, mc.getDevelopmentLines()[0]);

			// Saves the project copy and the team area together; the result keeps the input order,
			// so items[1] is the stored team area.
			IProcessItem[] items = itemService.save(new IProcessItem[] { mc, teamArea }, monitor);

			teamArea = (ITeamArea) items[1];
			itemService.initialize(mc, monitor);

			BaseTask.taskInfoLog(LogLevel.FINE, "Saved team area");

			IClientProcess clientProcess = itemService.getClientProcess(mc, null);
			// All roles defined by the project's process are fetched, and each contributor is
			// given all of them, first on the team area and then on the project area.
			IRole[] availableRoles = clientProcess.getRoles(mc, null);

			IProcessAreaWorkingCopy areaWc = (IProcessAreaWorkingCopy) itemService.getWorkingCopyManager().createPrivateWorkingCopy(teamArea);
			areaWc.getTeam().addContributorsSettingRoleCast(contributors, availableRoles);
	
			areaWc.save(monitor);

			IProcessAreaWorkingCopy wc = (IProcessAreaWorkingCopy) itemService.getWorkingCopyManager().createPrivateWorkingCopy(area);
			wc.getTeam().addContributorsSettingRoleCast(contributors, availableRoles);
			wc.save(monitor);

			BaseTask.taskInfoLog(LogLevel.FINE, "Assigned roles to users");
		}

		IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);

		// With STREAM_MAX 0 the loop body never runs, so no streams, workspaces or components are
		// made.
		for (int x = 1; x <= streams; x++) {

			String sName = Configuration.constructStreamName(projectName, x);

			IWorkspaceConnection stream = null;

			IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setExactName(sName);
			// search kind 1: streams
			criteria.setKind(1);

			// Exactly one match reuses that stream; zero matches, or more than one, creates a new
			// stream under the same name.
			List<IWorkspaceHandle> foundWorkspaceHandles = wm.findWorkspaces(criteria, Integer.MAX_VALUE, monitor);
			if (foundWorkspaceHandles.size() == 1) {
				IWorkspaceHandle current = foundWorkspaceHandles.get(0);
				stream = wm.getWorkspaceConnection(current, monitor);
				BaseTask.taskInfoLog(LogLevel.FINE, "Found existing " + sName);
			} else {
				stream = wm.createStream(area, sName, "Description", monitor);
				BaseTask.taskInfoLog(LogLevel.FINE, "Created new " + sName);
			}

			// A new workspace named with a date stamp is created on every iteration, even when the
			// stream and both components already exist.
			String workspaceName = "RPP_workspace_" + su.dateStamp();
			IWorkspaceConnection workspace = wm.createWorkspace(repo.loggedInContributor(), workspaceName, "Description", monitor);
			BaseTask.taskInfoLog(LogLevel.FINER, "Created workspace");

			// create active component
			createComponent(sName + "_" + RTCConfiguration.getString("SCM_COMPONENT_ACTIVE"), workspace, wm, stream, repo);
			// create stable component
			createComponent(sName + "_" + RTCConfiguration.getString("SCM_COMPONENT_STABLE"), workspace, wm, stream, repo);

		}

		// Create the work item query set
		BaseTask.taskInfoLog(LogLevel.ALWAYS, "Creating work item query set");
		WorkItemUtils WIUtil = new WorkItemUtils();
		// Built on the mutable project copy, whether the project was found or created.
		WIUtil.createWorkItemQuerySet(repo, mc);
		
		// Create the reports

		if (Configuration.getBoolean("REPORTS_ENABLE")) {
			BaseTask.taskInfoLog(LogLevel.FINE, "Creating reports");
			// Runs only when REPORTS_ENABLE is true.
			ReportSetupUtil util = new ReportSetupUtil();
			util.run(repo, mc);
		}


		BaseTask.taskInfoLog(LogLevel.FINE, "Shutting down platform at " + su.dateStamp());

	}

	// Scans the stream's components by name and returns at the first exact match. Otherwise it
	// creates the component, adds it to the workspace, and then adds it to the stream taking the
	// workspace as source. The name check covers only this stream.
	@SuppressWarnings({ "restriction" })
	private static void createComponent(String name, IWorkspaceConnection workspace, IWorkspaceManager wm, IWorkspaceConnection stream, ITeamRepository repo)
			throws TeamRepositoryException {

		List ops = new Vector();

		IContributor owner = repo.loggedInContributor();

		List<IComponentHandle> existingComponents = stream.getComponents();

		// step 1: determine if the component exists in the stream
		for (Iterator<IComponentHandle> it = existingComponents.iterator(); it.hasNext();) {
			IComponentHandle comp = it.next();

			// Fetches only NAME_PROPERTY of each component instead of the full item.
			@SuppressWarnings("deprecation")
			IComponent component = (IComponent) repo.itemManager().fetchPartialItem(comp, 2, Collections.singletonList(IComponent.NAME_PROPERTY),
					null);

			String n = component.getName();

			// If a component with the specified name exists, do nothing and
			// return.
			if (n.equals(name)) {
				BaseTask.taskInfoLog(LogLevel.FINE, "Found existing component " + name);
				return;
			}
		}

		// Component does not exist, so create a new one.
		IComponentHandle component = wm.createComponent(name, owner, null);

		IFlowNodeConnection.IComponentOpFactory wcof = workspace.componentOpFactory();
		ops.add(wcof.addComponent(component, false));

		workspace.applyComponentOperations(ops, null);

		// The ops list is reused, so the workspace operation is removed after it is applied; the
		// stream then receives only its own add operation.
		ops.remove(ops.size() - 1);
		IFlowNodeConnection.IComponentOpFactory scof = stream.componentOpFactory();
		ops.add(scof.addComponent(component, workspace, false));

		stream.applyComponentOperations(ops, null);
		BaseTask.taskInfoLog(LogLevel.FINE, "Created component " + name);
	}

	// The registered handler computes credentials when the server challenges. Admin name and
	// password are used when adminUser is non-empty. Otherwise the name of test user 1 is used
	// with passwordDefault, or with the user name itself as the password when passwordDefault is
	// empty.
	private static ITeamRepository login(String repoUrl, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repository;

		repository = TeamPlatform.getTeamRepositoryService().getTeamRepository(repoUrl);
		repository.registerLoginHandler(new ITeamRepository.ILoginHandler() {

			public ILoginInfo challenge(ITeamRepository repository) {
				return new ILoginInfo() {

					public String getPassword() {
						String password = !"".equals(adminUser) ? adminPassword : 
							("".equals(passwordDefault) ? userName : passwordDefault);

						BaseTask.taskInfoLog(LogLevel.FINER, "LOGIN password = ********");
						
						return password;
					}

					public String getUserId() {
						String user = !"".equals(adminUser) ? adminUser : userName;
						
						BaseTask.taskInfoLog(LogLevel.FINER, "LOGIN user = " + user);
						
						return user;
					}
				};
			}
		});

		// Log in
		monitor.subTask("Contacting " + repository.getRepositoryURI() + "...");
		repository.login(monitor);
		monitor.subTask("Connected");

		return repository;
	}

	// Only looks users up and creates none; found users go into contributors[x]. Missing users are
	// counted rather than thrown at once, so every missing name is logged first. For example, 2 of
	// 5 missing ends with "Missing 2 users".
	private static void createUsers(ITeamRepository repo, IProgressMonitor monitor) throws Exception {
		int missing = 0;

		final HashMap<String, IContributor> userMap = new HashMap<String, IContributor>();
		Boolean getAll = false;
		// update the user map to hold existing userIds as the key
		if (getAll) {
			// In this branch all contributors are fetched once and keyed by email or user ID,
			// depending on USER_LOOKUP_BY_EMAIL; the constructed name is then used as the map key.
			List<IContributor> existingUsers = repo.contributorManager().fetchAllContributors(monitor);
			Boolean lookupUsersByEmail = Configuration.getBoolean("USER_LOOKUP_BY_EMAIL");
	
			for (int y = 0; y < existingUsers.size(); y++) {
				IContributor user = existingUsers.get(y);
				String key = lookupUsersByEmail ? user.getEmailAddress() : user.getUserId();
				userMap.put(key, user);
			}
		}


		for (int x = 1; x <= numUsers; x++) {
			String name = Configuration.constructUserName(x);
			
			BaseTask.taskInfoLog(LogLevel.FINER, "Looking for user " + x + " name=" + name);
			
			IContributor user = null;
			if (getAll) {
				user = userMap.get(name);
			} else {
				// One server lookup per user ID; a null result counts that user as missing.
				user = repo.contributorManager().fetchContributorByUserId(name, monitor);
			}
				 
			if (user == null) {
				BaseTask.taskInfoLog(LogLevel.ALWAYS, "Username " + name + " DOES NOT EXIST on server");
				missing++;
			} else {
				BaseTask.taskInfoLog(LogLevel.FINER, "Username " + name + " already on server");
				contributors[x] = user;
			}			
		}

		if (missing > 0) {
			throw new TeamRepositoryException("Missing " + missing + " users");
		}
		
		BaseTask.taskInfoLog(LogLevel.FINE, "Finished creating/checking users");

	}
}
