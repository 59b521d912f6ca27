/*
 * Sets up a sample project area once it exists. run builds a team area hierarchy of two roots, one
 * with two child areas, and saves it with the project area in one call. It then applies per-team
 * process settings read from bundle files, adds sample members with roles, and creates SCM
 * components, streams and work item categories. The steps share state through the f-prefixed
 * fields, which createTeamAreaHierarchy replaces with the saved items, so that step must run
 * first. A TeamOperationCanceledException from stream or category creation goes to
 * SetupProjectParticipant.handleExceptionForOptionalComponent; each step reports a summary to the
 * collector.
 */
package com.ibm.team.process.internal.definitions.server;

import com.ibm.team.process.common.IDescription;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.common.advice.runtime.IOperationParticipant;
import com.ibm.team.process.common.advice.runtime.IParticipantInfoCollector;
import com.ibm.team.process.internal.common.RolePersistence;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

/**
 * The fields are rewritten on each run call, so two concurrent runs on one instance would
 * overwrite each other's areas.
 */
public class SetupCloudburstProjectParticipant extends AbstractService implements IOperationParticipant {

	/**
	 * Starts as the operation's area, then becomes a working copy and finally the copy returned by
	 * the batch save; its name prefixes component and stream names.
	 */
	private IProjectArea fProjectArea;
	/**
	 * Each setup step adds one summary info here after it succeeds.
	 */
	private IParticipantInfoCollector fReportInfoCollector;
	/**
	 * The four team area fields hold the copies returned by the batch save; later saves of an area
	 * do not update them, which is why addTeamMember refetches.
	 */
	private ITeamArea fDevelopmentTeamArea;
	private ITeamArea fMaintenanceTeamArea;
	private ITeamArea fDevelopmentClientTeamArea;
	private ITeamArea fDevelopmentServerTeamArea;
	private IProcessServerService fProcessService;

	/**
	 * Order matters: the areas must be saved before customizations, members, streams and
	 * categories refer to them.
	 */
	public void run(AdvisableOperation operation, IProcessConfigurationElement participantConfig,
			IParticipantInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {

		fProjectArea = (IProjectArea) operation.getProcessArea();
		fProcessService = (IProcessServerService) getService(IProcessServerService.class);

		fReportInfoCollector = collector;

		createTeamAreaHierarchy();
		assignCustomizedTeamAreaProcess();
		assignTeamMembers();

		// A canceled operation here, reported as a missing license, does not stop category
		// creation below.
		try {
			createStreams();
		} catch (TeamOperationCanceledException e) {
			SetupProjectParticipant
					.handleExceptionForOptionalComponent(
							e,
							"The initialization follow-up action is configured to create a source control stream, but the required license to create streams was not found."); //$NON-NLS-1$
		}

		try {
			createWorkItemCategories();
		} catch (TeamOperationCanceledException e) {
			SetupProjectParticipant
					.handleExceptionForOptionalComponent(
							e,
							"The initialization follow-up action is configured to create a set of initial work items, but the required license to create work items was not found."); //$NON-NLS-1$
		}

	}

	/**
	 * Only three of the four team areas get a category; the development root has none.
	 */
	private void createWorkItemCategories() throws TeamRepositoryException {
		createCategory(fProjectArea, fDevelopmentClientTeamArea, "Client"); //$NON-NLS-1$
		createCategory(fProjectArea, fDevelopmentServerTeamArea, "Server"); //$NON-NLS-1$
		createCategory(fProjectArea, fMaintenanceTeamArea, "Maintenance"); //$NON-NLS-1$
		fReportInfoCollector
				.addInfo(fReportInfoCollector
						.createInfo(
								"Created Work Item Categories", "Created work item categories for client, server, and maintenance")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The team area is added to the new category's team area list before the save, so the saved
	 * category is already associated with it.
	 */
	private ICategory createCategory(final IProjectArea projectArea, final ITeamArea teamArea, final String name)
			throws TeamRepositoryException {
		IWorkItemServer workItemService = (IWorkItemServer) getService(IWorkItemServer.class);
		ICategory category = workItemService.createCategory(projectArea, name, null);
		List<ITeamAreaHandle> teamAreas = category.getTeamAreas();
		teamAreas.add(teamArea);
		return workItemService.saveCategory(category, null);
	}

	/**
	 * The stream is owned by teamArea. An empty components array leaves it with no components.
	 */
	private void createStream(ITeamArea teamArea, String name, String description, IComponent[] components)
			throws TeamRepositoryException {
		IScmService scmService = (IScmService) getService(IScmService.class);
		IWorkspaceHandle workspaceHandle = scmService.createStream(teamArea, name, description, null, null)
				.getWorkspace();
		for (int i = 0; i < components.length; i++) {
			scmService.addComponent(workspaceHandle, components[i], false, IScmService.DELTA_PER_INVOCATION, null, null);
			// After each addition the workspace is fetched completely and its working copy serves
			// as the handle for the next addition, so each one works against the workspace as just
			// changed.
			workspaceHandle = (IWorkspaceHandle) ((IRepositoryItemService) getService(IRepositoryItemService.class))
					.fetchItem(workspaceHandle, IRepositoryItemService.COMPLETE).getWorkingCopy();
		}
	}

	/**
	 * For a project named Foo this creates components Foo_Client and Foo_Server and streams
	 * Foo_Maintenance, Foo_Development, Foo_Client and Foo_Server. The maintenance and development
	 * streams get both components; the client and server streams get only their own.
	 */
	private void createStreams() throws TeamRepositoryException {
		IScmService scmService = (IScmService) getService(IScmService.class);

		IComponent clientComponent = scmService.createComponent(fProjectArea.getName() + "_Client", //$NON-NLS-1$
				fDevelopmentClientTeamArea, null, null);
		IComponent serverComponent = scmService.createComponent(fProjectArea.getName() + "_Server", //$NON-NLS-1$
				fDevelopmentServerTeamArea, null, null);

		createStream(fMaintenanceTeamArea, computeStreamName("Maintenance"), "Main maintenance stream", //$NON-NLS-1$ //$NON-NLS-2$
				new IComponent[] { clientComponent, serverComponent });
		createStream(fDevelopmentTeamArea, computeStreamName("Development"), "Main development stream", //$NON-NLS-1$ //$NON-NLS-2$
				new IComponent[] { clientComponent, serverComponent });
		createStream(fDevelopmentClientTeamArea, computeStreamName("Client"), "Stream for client development", //$NON-NLS-1$ //$NON-NLS-2$
				new IComponent[] { clientComponent });
		createStream(fDevelopmentServerTeamArea, computeStreamName("Server"), "Stream for server development", //$NON-NLS-1$ //$NON-NLS-2$
				new IComponent[] { serverComponent });

		fReportInfoCollector
				.addInfo(fReportInfoCollector
						.createInfo("Created SCM Streams and Components", "Created SCM streams for all Cloudburst team areas and added relevant components")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Joins the project name and basename with an underscore, e.g. "Foo" and "Client" give
	 * "Foo_Client".
	 */
	private String computeStreamName(String basename) {
		return new StringBuffer(fProjectArea.getName()).append("_").append(basename).toString(); //$NON-NLS-1$
	}

	/**
	 * Several user ids are added to more than one area; createContributorIfNeeded creates each
	 * contributor once and reuses it, while roles are set separately per area.
	 */
	private void assignTeamMembers() throws TeamRepositoryException {

		// Assign the project lead to the project area
		addTeamMember(fProjectArea, "Kim Cloudburst", "kim_cloudburst", "kim@cloudburst.org", new String[] { //$NON-NLS-1$ //$NON-NLS-2$
		"projectlead", //$NON-NLS-1$
				"default" }); //$NON-NLS-1$

		// Add each team member to their sub teams
		addTeamMember(fMaintenanceTeamArea, "Carol Cloudburst", "carol_cloudburst", "carol@cloudburst.org", new String[] { //$NON-NLS-1$ //$NON-NLS-2$
		"maintenance_teamlead", "developer", "default" }); //$NON-NLS-1$ //$NON-NLS-2$

		addTeamMember(fMaintenanceTeamArea, "Mike Cloudburst", "mike_cloudburst", "mike@cloudburst.org", new String[] { //$NON-NLS-1$ //$NON-NLS-2$
		"developer", "default" }); //$NON-NLS-1$ //$NON-NLS-2$

		addTeamMember(fDevelopmentTeamArea, "Rick Cloudburst", "rick_cloudburst", "rick@cloudburst.org", new String[] { //$NON-NLS-1$ //$NON-NLS-2$
		"development_teamlead", "developer", "default" }); //$NON-NLS-1$ //$NON-NLS-2$

		addTeamMember(fDevelopmentClientTeamArea, "Zoe Cloudburst", "zoe_cloudburst", "zoe@cloudburst.org", new String[] { //$NON-NLS-1$ //$NON-NLS-2$
		"developer", "default" }); //$NON-NLS-1$ //$NON-NLS-2$

		addTeamMember(fDevelopmentClientTeamArea, "Rick Cloudburst", "rick_cloudburst", "rick@cloudburst.org", //$NON-NLS-1$ //$NON-NLS-2$
				new String[] { "development_teamlead", "developer", "default" }); //$NON-NLS-1$ //$NON-NLS-2$

		addTeamMember(fDevelopmentServerTeamArea, "Rick Cloudburst", "rick_cloudburst", "rick@cloudburst.org", //$NON-NLS-1$ //$NON-NLS-2$
				new String[] { "development_teamlead", "developer", "default" }); //$NON-NLS-1$ //$NON-NLS-2$

		addTeamMember(fDevelopmentServerTeamArea, "Mike Cloudburst", "mike_cloudburst", "mike@cloudburst.org", //$NON-NLS-1$ //$NON-NLS-2$
				new String[] { "developer", "default" }); //$NON-NLS-1$ //$NON-NLS-2$

		addTeamMember(fDevelopmentServerTeamArea, "Zoe Cloudburst", "zoe_cloudburst", "zoe@cloudburst.org", //$NON-NLS-1$ //$NON-NLS-2$
				new String[] { "developer", "default" }); //$NON-NLS-1$ //$NON-NLS-2$

		fReportInfoCollector
				.addInfo(fReportInfoCollector
						.createInfo("Assigned Team Members", "Assigned the Cloudburst team members to process areas and configured their roles")); //$NON-NLS-1$ //$NON-NLS-2$

	}

	/**
	 * The area is refetched on every call because earlier calls saved it and the fields still hold
	 * older copies; saving a stale copy would fail or lose those changes.
	 */
	private void addTeamMember(IProcessArea area, String name, String id, String email, String[] roleIds)
			throws TeamRepositoryException {
		IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		area = (IProcessArea) repositoryItemService.fetchItem(area, IRepositoryItemService.COMPLETE).getWorkingCopy();

		IContributorHandle contributorHandle = createContributorIfNeeded(name, id, email);
		area.addMember(contributorHandle);
		// Role ids that the area's process does not define are dropped without error.
		IRole[] roles = getRoles(area, roleIds);
		// Roles are stored in the area's team data keyed by the contributor, so a later call for
		// the same contributor and area replaces them.
		RolePersistence.setPersistedRoleData(area.getTeamData(), contributorHandle, RolePersistence.serialize(roles));
		fProcessService.saveProcessItem(area);
	}

	/**
	 * The result follows the order of the available roles, not of roleIds, and duplicate ids add a
	 * role only once. With roleIds {"developer", "default"} and available roles [default,
	 * developer, other], the result is [default, developer].
	 */
	private IRole[] getRoles(IProcessArea processArea, String[] roleIds) throws TeamRepositoryException {
		IServerProcess serverProcess = fProcessService.getServerProcess(processArea);
		IRole[] availableRoles = serverProcess.getRoles(processArea);
		ArrayList<IRole> roles = new ArrayList<IRole>();
		for (int i = 0; i < availableRoles.length; ++i) {
			IRole availableRole = availableRoles[i];

			for (int j = 0; j < roleIds.length; ++j) {
				if (roleIds[j].equals(availableRole.getId())) {
					roles.add(availableRole);
					break;
				}
			}
		}
		return roles.toArray(new IRole[roles.size()]);
	}

	/**
	 * Either a null handle or ItemNotFoundException from the lookup leads to creating the
	 * contributor; the new item itself is returned as the handle.
	 */
	protected IContributorHandle createContributorIfNeeded(String name, String userId, String email)
			throws TeamRepositoryException {
		IContributor contributor = null;
		IContributorService service = getContributorService();
		try {
			IContributorHandle contributorHandle = service.fetchContributorByUserId(userId);
			if (contributorHandle != null)
				return contributorHandle;
		} catch (ItemNotFoundException e) {
			// We will need to create the contributor
		}
		contributor = (IContributor) IContributor.ITEM_TYPE.createItem();
		contributor.setName(name);
		contributor.setUserId(userId);
		contributor.setEmailAddress(email);
		service.saveContributor(contributor);
		IExternalUserRegistryService userService = getExternalUserRegistryService();

		// If the registry is not writeable, the contributor exists only in the repository. If it
		// is, the user id is passed as both of the first two arguments and the user joins the
		// single group "JazzUsers".
		if (userService.isExternalRegistryWriteable()) {
			userService.addExternalUser(userId, userId, name, email, new String[] { "JazzUsers" }); //$NON-NLS-1$
		}
		return contributor;
	}

	/**
	 * The server development area gets no customization and keeps its inherited settings.
	 */
	private void assignCustomizedTeamAreaProcess() throws TeamRepositoryException {

		setProcessCustomization(fDevelopmentClientTeamArea,
				getFileContent("data/sample/sample_clientdev_team_settings.xml")); //$NON-NLS-1$
		setProcessCustomization(fDevelopmentTeamArea, getFileContent("data/sample/sample_dev_team_settings.xml")); //$NON-NLS-1$
		setProcessCustomization(fMaintenanceTeamArea, getFileContent("data/sample/sample_maint_team_settings.xml")); //$NON-NLS-1$

		fReportInfoCollector
				.addInfo(fReportInfoCollector
						.createInfo("Applied Team Area Customizations", "Added team area specific customizations to the Cloudburst team areas")); //$NON-NLS-1$ //$NON-NLS-2$

	}

	/**
	 * Nothing is saved until all four areas are built, so a missing development line throws before
	 * any change is stored.
	 */
	private void createTeamAreaHierarchy() throws TeamRepositoryException {
		IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		fProjectArea = (IProjectArea) repositoryItemService.fetchItem(fProjectArea,
				null).getWorkingCopy();
		ITeamAreaHierarchy hierarchy = fProjectArea.getTeamAreaHierarchy();

		fMaintenanceTeamArea = createTeamArea("maintenance", "Team area for Cloudburst maintenance"); //$NON-NLS-1$ //$NON-NLS-2$
		addHierarchyRoot(hierarchy, fMaintenanceTeamArea, "maintenance"); //$NON-NLS-1$

		fDevelopmentTeamArea = createTeamArea("development", "Team area for Cloudburst on-going development"); //$NON-NLS-1$ //$NON-NLS-2$
		addHierarchyRoot(hierarchy, fDevelopmentTeamArea, "development"); //$NON-NLS-1$

		fDevelopmentClientTeamArea = createTeamArea("client development", //$NON-NLS-1$
				"Team area for Cloudburst client development"); //$NON-NLS-1$
		// The client and server areas hang under the development root and get no development line
		// of their own.
		hierarchy.addChild(fDevelopmentTeamArea, fDevelopmentClientTeamArea);

		fDevelopmentServerTeamArea = createTeamArea("server development", //$NON-NLS-1$
				"Team area for Cloudburst server development"); //$NON-NLS-1$
		hierarchy.addChild(fDevelopmentTeamArea, fDevelopmentServerTeamArea);

		IProcessItem[] items = new IProcessItem[] { //
		fProjectArea, //
				fMaintenanceTeamArea, //
				fDevelopmentTeamArea, //
				fDevelopmentClientTeamArea, //
				fDevelopmentServerTeamArea //
		};

		// Save everything at once
		IItemsResponse response = fProcessService.saveProcessItems(items);
		// The indices assume getClientItems returns items in the order of the items array.
		IItem[] savedItems = response.getClientItems();
		fProjectArea = (IProjectArea) savedItems[0];
		fMaintenanceTeamArea = (ITeamArea) savedItems[1];
		fDevelopmentTeamArea = (ITeamArea) savedItems[2];
		fDevelopmentClientTeamArea = (ITeamArea) savedItems[3];
		fDevelopmentServerTeamArea = (ITeamArea) savedItems[4];

		fReportInfoCollector
				.addInfo(fReportInfoCollector
						.createInfo("Created Team Area Hierarchy", "Created the team area hierarchy structure for the Cloudburst Project")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns an unsaved item linked to the project area working copy; only the description
	 * summary is set.
	 */
	private ITeamArea createTeamArea(String name, String summary) {
		ITeamArea teamArea = (ITeamArea) ITeamArea.ITEM_TYPE.createItem();
		teamArea.setProjectArea(fProjectArea);
		teamArea.setName(name);
		IDescription description = teamArea.getDescription();
		description.setSummary(summary);
		return teamArea;
	}

	/**
	 * Null content or a null process data map makes this a silent no-op. Otherwise the settings
	 * entry is replaced under a fixed key and the working copy is saved.
	 */
	private void setProcessCustomization(IProcessArea processArea, IContent newContent) throws TeamRepositoryException {
		if (newContent != null) {
			processArea = (IProcessArea) processArea.getWorkingCopy();
			Map<String, IContent> dataMap = processArea.getProcessData();
			if (dataMap != null) {
				dataMap.put("com.ibm.team.internal.process.settings.xml", newContent); //$NON-NLS-1$
				((IProcessServerService) getService(IProcessServerService.class)).saveProcessItem(processArea);
			}
		}
	}

	private IContent getFileContent(String filePath) throws TeamRepositoryException {
		// The settings files are resolved inside this named bundle, not the caller's.
		Bundle bundle = Platform.getBundle("com.ibm.team.process.definitions.server"); //$NON-NLS-1$
		StringBuffer buffer = new StringBuffer();
		try {
			// With false, FileLocator does not substitute path variables such as $nl$, so the path
			// is used literally.
			InputStream stream = FileLocator.openStream(bundle, new Path(filePath), false);
			try {
				// Each byte read becomes one char of the same value (0 to 255); getBytes below
				// re-encodes the chars with the platform default charset.
				for (int ch = stream.read(); ch != -1; ch = stream.read()) {
					buffer.append((char) ch);
				}
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}

		IContentService contentService = (IContentService) getService(IContentService.class);
		byte[] bytes = buffer.toString().getBytes();
		ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
		HashCode hashCode;
		try {
			// The hash is computed over the same bytes that are stored; reset rewinds the stream
			// to position 0, as otherwise storeContent3 would read from the end and find nothing.
			hashCode = HashCode.createHashCode(stream);
			stream.reset();
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		// Stored as text/xml, labeled UTF-8, with no line delimiter conversion, and with length
		// bytes.length matching the stream.
		return contentService.storeContent3("text/xml", //$NON-NLS-1$
				"UTF-8", //$NON-NLS-1$
				LineDelimiter.LINE_DELIMITER_NONE, // no line delimiters
				stream, bytes.length, null, hashCode);
	}

	/**
	 * The message names the missing id, e.g. "Development line 'maintenance' does not exist.".
	 */
	protected void addHierarchyRoot(ITeamAreaHierarchy hierarchy, ITeamArea root, String developmentLineId)
			throws TeamRepositoryException {
		IDevelopmentLine line = getDevelopmentLine(developmentLineId);
		if (line == null) {
			throw new TeamRepositoryException(NLS.bind("Development line ''{0}'' does not exist.", developmentLineId)); //$NON-NLS-1$
		}

		hierarchy.addRoot(root, line);
	}

	/**
	 * Fetches every development line of the project area on each call and returns the first whose
	 * id equals id exactly, or null if none does.
	 */
	protected IDevelopmentLine getDevelopmentLine(String id) throws TeamRepositoryException {
		IItem[] lines = ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItems(
				fProjectArea.getDevelopmentLines(), IRepositoryItemService.COMPLETE);

		for (int i = 0; i < lines.length; i++) {
			IDevelopmentLine line = (IDevelopmentLine) lines[i];
			if (line.getId().equals(id)) {
				return line;
			}
		}
		return null;
	}

	/**
	 * Both service getters are protected so createContributorIfNeeded's services can be supplied
	 * by an override.
	 */
	protected IExternalUserRegistryService getExternalUserRegistryService() {
		return (IExternalUserRegistryService) getService(IExternalUserRegistryService.class);
	}

	protected IContributorService getContributorService() {
		return (IContributorService) getService(IContributorService.class);
	}
}
