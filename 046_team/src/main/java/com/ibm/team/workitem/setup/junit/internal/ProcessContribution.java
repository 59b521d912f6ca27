/*
 * Sets up a JUnit Scrum project area in two phases. contributeToProcessSpec edits the process
 * specification DOM with XPath, removing chosen follow-up action elements, and for TVT setups
 * wraps every type-name and name attribute of the process state in angle-bracket markers.
 * contributeArtifacts then builds the project area from the specification and state, adds three
 * predefined users plus the current user as members with roles, keeps the result in fProjectArea,
 * and registers the project's development lines, iterations and roles with the setup context.
 * cleanUpArtifacts reads the fields, so it has to run on the same instance after
 * contributeArtifacts.
 */
package com.ibm.team.workitem.setup.junit.internal;

import com.ibm.team.foundation.setup.client.IProjectSetupContribution;
import com.ibm.team.foundation.setup.client.ProcessDescription;
import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.ITeamWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyManager;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.setup.client.builder.ProjectAreaBuilder;
import com.ibm.team.process.setup.junit.constants.JUnitDevelopmentLine;
import com.ibm.team.process.setup.junit.constants.JUnitIteration;
import com.ibm.team.process.setup.junit.constants.JUnitProjectArea;
import com.ibm.team.process.setup.junit.constants.JUnitRole;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.setup.junit.constants.JUnitUser;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.Arrays;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Adjusts the Scrum process by removing follow-up actions that create streams,
 * workspaces, work items and plans, and sets up the JUnit project area
 * 
 */
@SuppressWarnings("restriction")
public class ProcessContribution implements IProjectSetupContribution {

	/**
	 * Id of the process definition that the project area built in contributeArtifacts is bound to.
	 */
	private static final String PROCESS_DEFINITION_ID = "scrum2.process.ibm.com";

	/**
	 * Assigned in contributeArtifacts once the builder has created the area; cleanUpArtifacts
	 * reads it to remove the current user from this area's team.
	 */
	private IProjectArea fProjectArea;
	/**
	 * Team area whose membership cleanUpArtifacts edits through a private working copy.
	 */
	private ITeamArea fTeamArea;

	public void contributeToProcessSpec(ISetupContext setup, ProcessDescription processSpec,
			IProgressMonitor monitor) throws TeamRepositoryException {

		try {
			Document doc = processSpec.getProcessSpecification();

			// remove selected follow-up action elements
			XPath xpath = XPathFactory.newInstance().newXPath();

			// Evaluating with XPathConstants.NODE returns only the first match in document order,
			// so if several follow-up actions share this id, only the first stream child is
			// removed.
			Node stream = (Node) xpath
					.compile(
							"//followup-action[@id='com.ibm.team.process.server.setUpProject']/stream")
					.evaluate(doc, XPathConstants.NODE);
			// A null result means the element is absent, and the step is skipped rather than
			// failing, so a specification without it is accepted.
			if (stream != null) {
				stream.getParentNode().removeChild(stream);
			}
			Node workspace = (Node) xpath
					.compile(
							"//followup-action[@id='com.ibm.team.process.server.setUpProject']/workspace")
					.evaluate(doc, XPathConstants.NODE);
			if (workspace != null) {
				workspace.getParentNode().removeChild(workspace);
			}
			Node workItems = (Node) xpath
					.compile(
							"//followup-action[@id='com.ibm.team.process.server.setUpProject']/workitems")
					.evaluate(doc, XPathConstants.NODE);
			if (workItems != null) {
				workItems.getParentNode().removeChild(workItems);
			}
			Node plans = (Node) xpath
					.compile(
							"//followup-action[@id='com.ibm.team.apt.service.setUpProject']/plans")
					.evaluate(doc, XPathConstants.NODE);
			if (plans != null) {
				plans.getParentNode().removeChild(plans);
			}
			// Unlike the four lookups above, this selects the followup-action element itself, so
			// the whole action is removed rather than one child of it.
			Node queries = (Node) xpath
					.compile(
							"//followup-action[@id='com.ibm.team.process.client.runAssignedWorkitemsQuery']")
					.evaluate(doc, XPathConstants.NODE);
			if (queries != null) {
				queries.getParentNode().removeChild(queries);
			}

			// Renaming applies only to TVT setups, and it edits the process state document, not
			// the specification edited above.
			if (setup.createForTVTUse()) {
				// patch internal names for TVT. This is done by marking them as
				// <<internal name>>
				Document doc2 = processSpec.getProcessState();

				// The two patterns select attributes with different names, so no attribute is
				// wrapped twice by this pair of calls.
				patchNames(doc2, "//@type-name");
				patchNames(doc2, "//@name");
			}

		} catch (XPathExpressionException e) {
			// Wraps XPath compile or evaluation errors so they fit the interface's
			// TeamRepositoryException throws clause.
			throw new TeamRepositoryException(e);
		} finally {
			monitor.done();
		}

	}

	private void patchNames(Document doc, String pattern)
			throws XPathExpressionException {
		XPath xpath = XPathFactory.newInstance().newXPath();
		NodeList typeNames = (NodeList) xpath.compile(pattern).evaluate(doc,
				XPathConstants.NODESET);
		// An empty match gives a NodeList of length zero, so the loop body never runs.
		if (typeNames != null) {
			for (int i = 0; i < typeNames.getLength(); i++) {
				Node tn = typeNames.item(i);
				tn.setNodeValue("<<" + tn.getNodeValue() + ">>");
			}
		}
	}

	public void contributeArtifacts(ISetupContext setup, ProcessDescription processDescription,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// 105 units are reserved; the child allocations below take 5 + 5 + 65 + 5 + 5 + 5 = 90 of
		// them.
		SubMonitor child = SubMonitor.convert(monitor, Messages.ProcessContribution_MONITOR_CREATE_PROJECTAREA, 105);
		try {
			ProjectAreaBuilder projectAreaBuilder = ProjectAreaBuilder.create(setup).predefined(
					JUnitProjectArea.JUnit);
			projectAreaBuilder.processDefinitionId(PROCESS_DEFINITION_ID);
			projectAreaBuilder.processSpecification(processDescription
					.getSpecificationContent(setup, child.newChild(5)));
			projectAreaBuilder.processState(processDescription.getSpecificationState(setup,
					child.newChild(5)));

			// The locale is set to English only outside TVT setups; TVT runs leave it unset on the
			// builder.
			if (!setup.createForTVTUse()) {
				projectAreaBuilder.locale("en"); //$NON-NLS-1$
			}

			projectAreaBuilder.projectAreaSummary("A Engineering Workflow Management example project.");
			projectAreaBuilder.projectAreaDescription("This example project area illustrates the use of work items, source control, builds and other Engineering Workflow Management project artifacts.");

			// Each teamMember call returns the builder, so the three members and their role sets
			// are chained onto one builder.
			projectAreaBuilder
					.teamMember(JUnitUser.Bill, new IPredefinedArtifact[] { JUnitRole.ProductOwner,
							JUnitRole.TeamMember })
					.teamMember(JUnitUser.Markus,
							new IPredefinedArtifact[] { JUnitRole.ScrumMaster, JUnitRole.TeamMember })
					.teamMember(JUnitUser.Jason, new IPredefinedArtifact[] { JUnitRole.TeamMember });

			// Ensure that the setup runner is a member of the project team and
			// has all of the Scrum roles
			IAuditableCommon client = (IAuditableCommon) setup.getClientLibrary(IAuditableCommon.class);
			IItemManager itemManager = setup.getTeamRepository().itemManager();
			// Resolves the logged-in user's handle to a full contributor so it can be passed to
			// teamMember; this fetch is charged one unit directly on the caller's monitor, not on
			// child.
			IContributor me = (IContributor) itemManager.fetchCompleteItem(client.getUser(),
					0, new SubProgressMonitor(monitor, 1));
			projectAreaBuilder.teamMember(me, new IPredefinedArtifact[] { JUnitRole.ProductOwner,
					JUnitRole.ScrumMaster, JUnitRole.TeamMember, JUnitRole.Stakeholder });

			// The flag 1 is SubMonitor's SUPPRESS_BEGINTASK, so the builder's own task name does
			// not replace the one set above. The build must come before the preloads, which read
			// the created area.
			fProjectArea = (IProjectArea) projectAreaBuilder.build(child.newChild(65, 1));
			
			// Preload the collections and register them with the setup context
			preloadDevelopmentLines(setup,fProjectArea,child.newChild(5));
			preloadIterations(setup,fProjectArea,child.newChild(5));
			preloadRoles(setup,fProjectArea,child.newChild(5));
		} finally {
			monitor.done();
		}
	}


	/**
	 * preload development lines and register them
	 * 
	 * @param setup
	 * @param projectArea
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	public void preloadDevelopmentLines(ISetupContext setup, IProjectArea projectArea,
			IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask(Messages.ProcessContribution_MONITOR_LOAD_DEV_LINES, 1);
		try {
			IItemManager itemManager = setup.getTeamRepository().itemManager();
			// Resolves all development line handles of the area to complete items in one call.
			List<IDevelopmentLine> lines = itemManager.fetchCompleteItems(
					Arrays.asList(projectArea.getDevelopmentLines()), 0,
					new SubProgressMonitor(monitor, 1));
			// Hands every JUnitDevelopmentLine constant and all fetched lines to the setup context
			// together.
			setup.registerArtifacts(Arrays.asList(JUnitDevelopmentLine.values()), lines);
		} finally {
			monitor.done();
		}
	}

	/**
	 * preload iterations and register them
	 * 
	 * @param setup
	 * @param projectArea
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	public void preloadIterations(ISetupContext setup, IProjectArea projectArea,
			IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask(Messages.ProcessContribution_MONITOR_LOAD_ITERATIONS, 1);
		try {
			IWorkItemClient service = (IWorkItemClient) setup
					.getClientLibrary(IWorkItemClient.class);
			// A full item profile for the iteration type is requested so the iterations are loaded
			// with all attributes before they are registered.
			List<IIteration> intations = service.findIntervals(projectArea, null,
					ItemProfile.createFullProfile(IIteration.ITEM_TYPE), new SubProgressMonitor(
							monitor, 1));
			setup.registerArtifacts(Arrays.asList(JUnitIteration.values()), intations);
		} finally {
			monitor.done();
		}
	}

	/**
	 * preload roles
	 * 
	 * @param setup
	 * @param projectArea
	 * @param monitor
	 * @throws TeamRepositoryException
	 */

	public void preloadRoles(ISetupContext setup, IProjectArea projectArea, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Two units: one for getting the client process, one for reading its roles.
		monitor.beginTask(Messages.ProcessContribution_MONITOR_LOAD_ROLES, 2);
		try {
			IProcessItemService service = (IProcessItemService) setup
					.getClientLibrary(IProcessItemService.class);

			IClientProcess clientProc = service.getClientProcess(projectArea,
					new SubProgressMonitor(monitor, 1));
			IRole[] roles = clientProc.getRoles(projectArea, new SubProgressMonitor(monitor, 1));
			// The roles array is turned into a list to match the list form used by
			// registerArtifacts.
			setup.registerArtifacts(Arrays.asList(JUnitRole.values()), Arrays.asList(roles));
		} finally {
			monitor.done();
		}

	}

	/**
	 * Removes the current user from the team area and then from the project area, each through its
	 * own private working copy saved separately. Three units: one for the user fetch and one per
	 * save.
	 */
	public void cleanUpArtifacts(ISetupContext setup, ProcessDescription processSpec,
			IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask("", 3);
		IAuditableCommon client = (IAuditableCommon) setup.getClientLibrary(IAuditableCommon.class);
		IItemManager itemManager = setup.getTeamRepository().itemManager();
		IContributor me = (IContributor) itemManager.fetchCompleteItem(client.getUser(),
				0, new SubProgressMonitor(monitor, 1));
		IProcessItemService processItems = (IProcessItemService) setup
				.getClientLibrary(IProcessItemService.class);
		IWorkingCopyManager workingCopyManager = processItems.getWorkingCopyManager();

		// Changes to a private working copy reach the repository only when save is called on it.
		IProcessAreaWorkingCopy teamAreaWorkingCopy = (IProcessAreaWorkingCopy) workingCopyManager
				.createPrivateWorkingCopy(fTeamArea);
		ITeamWorkingCopy team = teamAreaWorkingCopy.getTeam();
		team.removeContributors(new IContributorHandle[] { me });
		teamAreaWorkingCopy.save(new SubProgressMonitor(monitor, 1));

		IProcessAreaWorkingCopy projectAreaWorkingCopy = (IProcessAreaWorkingCopy) workingCopyManager
				.createPrivateWorkingCopy(fProjectArea);
		// The team variable is reused for the project area's team after the team area copy is
		// saved.
		team = projectAreaWorkingCopy.getTeam();
		team.removeContributors(new IContributorHandle[] { me });
		projectAreaWorkingCopy.save(new SubProgressMonitor(monitor, 1));

	}

}
