/*
 * Creates a fixed source-control data set on a team repository and in the local Eclipse workspace.
 * It creates a stream, a component and three workspaces, and copies project trees bundled with the
 * plug-in into the workspace root. It then shares those projects and delivers them, and replays a
 * scripted series of check-ins. Each check-in is linked to a new work item and includes a suspend,
 * a resume, and a conflict settled by mark-as-merged. contributeArtifacts runs
 * createAndShareProjects before makeChanges, because makeChanges reads back the artifacts the
 * first step registered in the setup context. The helpers below it locate bundle content on disk
 * and copy it, either as plain files or through the Eclipse resource API.
 */
package com.ibm.team.filesystem.setup.junit.internal;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.operations.MarkAsMergedOperation;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.DeliverDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IDeliverOperation;
import com.ibm.team.filesystem.client.operations.MarkAsMergedDilemmaHandler;
import com.ibm.team.filesystem.client.workitems.IFileSystemWorkItemManager;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.IEclipseFileSystemManager;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.operations.EclipseWorkspaceMarkAsMergedOperation;
import com.ibm.team.filesystem.rcp.core.operations.IShareProjectsOperation;
import com.ibm.team.filesystem.rcp.core.operations.NewCheckInOperation;
import com.ibm.team.filesystem.rcp.core.operations.ResumeDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.ResumeOperation;
import com.ibm.team.filesystem.rcp.core.operations.ShareDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.SuspendDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.SuspendOperation;
import com.ibm.team.filesystem.rcp.core.operations.UnshareProjectsOperation;
import com.ibm.team.filesystem.setup.junit.constants.JUnitComponents;
import com.ibm.team.filesystem.setup.junit.constants.JUnitProjects;
import com.ibm.team.filesystem.setup.junit.constants.JUnitStreams;
import com.ibm.team.filesystem.setup.junit.constants.JUnitWorkspaces;
import com.ibm.team.foundation.setup.client.IProjectSetupContribution;
import com.ibm.team.foundation.setup.client.ProcessDescription;
import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.setup.junit.constants.JUnitIteration;
import com.ibm.team.process.setup.junit.constants.JUnitProjectArea;
import com.ibm.team.process.setup.junit.constants.JUnitTeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.setup.junit.constants.JUnitUser;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.WorkspaceComparisonFlags;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.setup.client.builder.WorkItemBuilder;
import com.ibm.team.workitem.setup.junit.constants.JUnitCategory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.framework.Bundle;

/**
 * Setup contribution that only adds artifacts; its process-spec hook is empty, so all of its work
 * happens in contributeArtifacts.
 */
public class SourceControlContribution implements IProjectSetupContribution {
	
	/**
	 * Bundle searched by getTestFile for the junit-src tree, so that folder must live inside this
	 * bundle.
	 */
	private static final String BUNDLE_ID = "com.ibm.team.filesystem.setup.junit";  //$NON-NLS-1$
	
	/**
	 * Bundle folder holding one subfolder per project plus one snapshot folder per scripted change
	 * set.
	 */
	private static final String TEST_PROJECTS_LOCATION = "junit-src";  //$NON-NLS-1$
	/**
	 * Each CSn folder is a snapshot whose src subfolder is copied over the JUnit project's src
	 * folder to produce one check-in; CS2 is later suspended, and CS4 is the check-in followed by
	 * the mark-as-merged step.
	 */
	private static final String TEST_PROJECTS_CS1 = "JUnit CS1"; //$NON-NLS-1$
	private static final String TEST_PROJECTS_CS2 = "JUnit CS2 suspend"; //$NON-NLS-1$
	private static final String TEST_PROJECTS_CS3 = "JUnit CS3"; //$NON-NLS-1$
	private static final String TEST_PROJECTS_CS4 = "JUnit CS4 resolution"; //$NON-NLS-1$
	private static final String TEST_PROJECTS_CS5 = "JUnit CS5"; //$NON-NLS-1$
	/**
	 * Used both as the subfolder read from each snapshot and as the project folder written to, so
	 * the two trees must share this name.
	 */
	private static final String SRC_DIRECTORY = "src"; //$NON-NLS-1$
	
	
	public SourceControlContribution() {
		super();
	}
	
	/**
	 * Adds nothing to the process description; this contribution only creates repository and
	 * workspace artifacts.
	 */
	public void contributeToProcessSpec(ISetupContext setup, ProcessDescription processSpec,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// ignore
	}

	/**
	 * Progress is split as 60 units for creating and sharing and 20 for the scripted changes, out
	 * of 100. Any checked or runtime exception from either step is rethrown wrapped in a
	 * TeamRepositoryException.
	 */
	public void contributeArtifacts(ISetupContext setup, ProcessDescription processDescription, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, Messages.SourceControlContribution_0, 100);
		
		try {
			// turn off auto-build while the projects are created and changed
			boolean autoBuildState = true;
			{
				IWorkspace ws = ResourcesPlugin.getWorkspace();
				IWorkspaceDescription desc = ws.getDescription();
				// The prior setting is remembered so that auto-build is switched back on only if
				// it was on to begin with.
				autoBuildState = desc.isAutoBuilding();
				if (autoBuildState) {
					desc.setAutoBuilding(false);
					ws.setDescription(desc);
				}
			}
		
			createAndShareProjects(setup, progress.newChild(60));
			makeChanges(setup, progress.newChild(20));
			
			// restore auto-build state
			if (autoBuildState) {
				IWorkspace ws = ResourcesPlugin.getWorkspace();
				IWorkspaceDescription desc = ws.getDescription();
				desc.setAutoBuilding(autoBuildState);
				ws.setDescription(desc);
			}
			
			// activate a user workspace
			IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
			// The Markus workspace connection was registered in createAndShareProjects, so this
			// line depends on that step having run first.
			manager.activate(((IWorkspaceConnection) setup.getArtifact(JUnitWorkspaces.Markus)).getResolvedWorkspace());
			
		} catch (Exception e) {
			// IOException and CoreException from the file and resource helpers also surface to the
			// caller in this one exception type.
			throw new TeamRepositoryException(e);
		} finally {
			// Called on the caller's monitor rather than the SubMonitor, so the caller's progress
			// finishes whether or not an exception was thrown.
			monitor.done();
		}
	}

	/**
	 * Builds the repository side first (stream, component, workspaces) and then the local
	 * projects. The projects are checked in to the Markus workspace and delivered, so the stream
	 * holds the starting code before makeChanges runs.
	 */
	private void createAndShareProjects(ISetupContext context, IProgressMonitor monitor) throws TeamRepositoryException, IOException, CoreException {
		// get artifacts from the context
		ITeamArea tArea = (ITeamArea) context.getArtifact((IPredefinedArtifact) JUnitTeamArea.JUnit);
		ITeamRepository repo = context.getTeamRepository();
		
		IContributor markus = (IContributor) context.getArtifact((IPredefinedArtifact) JUnitUser.Markus);
		IContributor bill = (IContributor) context.getArtifact((IPredefinedArtifact) JUnitUser.Bill);
		IContributor build = (IContributor) context.getArtifact((IPredefinedArtifact) JUnitUser.Build);
				
		// Every stream, component and workspace below is created through this one manager for the
		// context's repository.
		IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
	
		// JUnit stream
		IWorkspaceConnection junitStreamConnection = wm.createStream(tArea, "JUnit", "", monitor); //$NON-NLS-1$ //$NON-NLS-2$
		// Registered so that makeChanges can look up the stream connection again for the later
		// compare and deliver steps.
		context.registerArtifact(JUnitStreams.JUnit, junitStreamConnection);
		com.ibm.team.scm.common.IWorkspace junitStream = junitStreamConnection.getResolvedWorkspace();
		
		// JUnit component
		IComponent junitComponent = wm.createComponent(JUnitComponents.JUnit.getName(), tArea, null);
		context.registerArtifact(JUnitComponents.JUnit, junitComponent);
		// The component must be in the stream before workspaces are created from the stream.
		junitStreamConnection.addComponent(junitComponent, false, null);
		
		// workspaces are created on the JUnit stream
		// JUnitBuild workspace
		IWorkspaceConnection buildWorkspace = wm.createWorkspace(build, "JUnitBuild", Messages.SourceControlContribution_2, junitStream, junitStream, monitor); //$NON-NLS-1$
		// The build user's workspace is registered for other contributions to look up; the JUnit
		// workspace created next for Bill is not registered.
		context.registerArtifact(JUnitWorkspaces.Build, buildWorkspace);
		
		// JUnit workspace
		wm.createWorkspace(bill, "JUnit", "", junitStream, junitStream, monitor); //$NON-NLS-1$ //$NON-NLS-2$
		
		// user workspace
		IWorkspaceConnection markusWorkspaceConnection = wm.createWorkspace(markus, JUnitWorkspaces.Markus.getName(), "", junitStream, junitStream, monitor);  //$NON-NLS-1$
		// This is the workspace all later check-ins, suspends and deliveries act on.
		context.registerArtifact(JUnitWorkspaces.Markus, markusWorkspaceConnection);
	
		// import and share projects into the built-in workspace
		List<IProject> projectsToCleanup = new ArrayList<IProject>();
		// check if projects exist, if they do we should clean up first
		IProject junitProject = ResourcesPlugin.getWorkspace().getRoot().getProject(JUnitProjects.JUnit.getName());
		if (junitProject.exists()) {
			projectsToCleanup.add(junitProject);
		}
	
		// check if projects exist, if they do we should clean up first
		IProject junitExamplesProject = ResourcesPlugin.getWorkspace().getRoot().getProject(JUnitProjects.JUnitExamples.getName());
		if (junitExamplesProject.exists()) {
			projectsToCleanup.add(junitExamplesProject);
		}
		
		// check if projects exist, if they do we should clean up first
		IProject relengProject = ResourcesPlugin.getWorkspace().getRoot().getProject(JUnitProjects.RelEng.getName());
		if (relengProject.exists()) {
			projectsToCleanup.add(relengProject);
		}
		
		// Leftover projects are unshared first and then deleted, because copy below calls mkdir on
		// each project folder and throws if that folder is still present.
		if (projectsToCleanup.size() > 0) {
			new UnshareProjectsOperation(projectsToCleanup.toArray(new IProject[0]), true).run(monitor);
		}
		
		for (IProject project : projectsToCleanup) {
			project.delete(true, monitor);
		}
		
		// Each call resolves junit-src/<project name> in the bundle to a local directory; the same
		// names are used for the target folders.
		File junitProjFile = getTestFile(TEST_PROJECTS_LOCATION + "/" + JUnitProjects.JUnit.getName(), BUNDLE_ID); //$NON-NLS-1$
		File junitExamplesProjFile = getTestFile(TEST_PROJECTS_LOCATION + "/" + JUnitProjects.JUnitExamples.getName(), BUNDLE_ID); //$NON-NLS-1$
		File relengProjFile = getTestFile(TEST_PROJECTS_LOCATION + "/" + JUnitProjects.RelEng.getName(), BUNDLE_ID); //$NON-NLS-1$

		// The trees are copied into the workspace root before create() is called, so each project
		// is created at its default location over content already on disk.
		File rootFile = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
		copy(junitProjFile, new File(rootFile, JUnitProjects.JUnit.getName()));
		copy(junitExamplesProjFile, new File(rootFile, JUnitProjects.JUnitExamples.getName()));
		copy(relengProjFile, new File(rootFile, JUnitProjects.RelEng.getName()));

		// The handles obtained before the cleanup are still usable here, since a project handle
		// only names a location in the workspace.
		junitProject.create(monitor);
		junitProject.open(monitor);
		context.registerArtifact(JUnitProjects.JUnit, junitProject);
		
		junitExamplesProject.create(monitor);
		junitExamplesProject.open(monitor);
		context.registerArtifact(JUnitProjects.JUnitExamples, junitExamplesProject);
		
		relengProject.create(monitor);
		relengProject.open(monitor);
		context.registerArtifact(JUnitProjects.RelEng, relengProject);
		
		List<IProject> junitProjects = new ArrayList<IProject>();
		junitProjects.add(junitProject);
		junitProjects.add(junitExamplesProject);
		junitProjects.add(relengProject);
		// One change set is created up front so that all three projects are shared into it, and it
		// is closed right after the share runs.
		IChangeSetHandle cs = markusWorkspaceConnection.createChangeSet(junitComponent, Messages.SourceControlContribution_3, true, monitor);
		IShareProjectsOperation shareOperation = IEclipseFileSystemManager.instance.getShareProjectsOperation(ShareDilemmaHandler.getDefault());
		shareOperation.share(markusWorkspaceConnection, cs, junitComponent, junitProjects, false);
		shareOperation.run(monitor);
		markusWorkspaceConnection.closeChangeSets(Collections.singleton(cs), monitor);
		
		// deliver the projects to the stream
		IChangeHistorySyncReport report1 = markusWorkspaceConnection.compareTo(junitStreamConnection, WorkspaceComparisonFlags.CHANGE_SET_COMPARISON_ONLY, Collections.EMPTY_LIST, monitor);
		markusWorkspaceConnection.deliver(report1, Collections.EMPTY_LIST, report1.outgoingChangeSets(), monitor);
	}
	
	
	/**
	 * The total of 10 * 8 = 80 matches the sixteen newChild(5) calls below (16 × 5 = 80). Adding
	 * or removing a step without changing the total skews progress reporting.
	 */
	private void makeChanges(ISetupContext context, IProgressMonitor monitor) throws Exception {
		SubMonitor progress = SubMonitor.convert(monitor, 10 * 8);
		IProjectArea pArea = (IProjectArea) context.getArtifact((IPredefinedArtifact) JUnitProjectArea.JUnit);
		
		// gather artifacts from context
		IComponent junitComponent = (IComponent) context.getArtifact(JUnitComponents.JUnit);
		// All four lookups rely on the keys registered in createAndShareProjects; an absent
		// artifact would make the following casts and calls fail.
		IProject junitProject = (IProject) context.getArtifact(JUnitProjects.JUnit);
		IWorkspaceConnection markusWorkspaceConnection = (IWorkspaceConnection) context.getArtifact(JUnitWorkspaces.Markus);		
		IWorkspaceConnection junitStreamConnection = (IWorkspaceConnection) context.getArtifact(JUnitStreams.JUnit);	
		
		// Change set 1
		
		// create work items
		List<IWorkItem> workItems = new ArrayList<IWorkItem>();
		
		IWorkItem logoBug = WorkItemBuilder
			.create(context, pArea)
			.category((IPredefinedArtifact) JUnitCategory.JUnit)
			.plannedFor((IPredefinedArtifact) JUnitIteration.dev_FourOhFourM1)
			.owner((IPredefinedArtifact) JUnitUser.Markus)
			.creator((IPredefinedArtifact) JUnitUser.Bill)
			.summary(Messages.SourceControlContribution_5)
			.description(Messages.SourceControlContribution_6)
			.build(progress.newChild(5));

		workItems.add(logoBug);
		
		File junitCS1File = getTestFile(TEST_PROJECTS_LOCATION + "/" + TEST_PROJECTS_CS1, BUNDLE_ID); //$NON-NLS-1$
		
		// CS1 is checked in and closed, and linked to logoBug.
		checkinWork(logoBug, markusWorkspaceConnection, junitComponent, junitProject, junitCS1File, Messages.SourceControlContribution_7, true, progress.newChild(5));
		
		// Change set 2
		IWorkItem javadocBug = WorkItemBuilder
			.create(context, pArea)
			.category((IPredefinedArtifact) JUnitCategory.JUnit)
			.owner((IPredefinedArtifact) JUnitUser.Markus)
			.creator((IPredefinedArtifact) JUnitUser.Bill)
			.plannedFor((IPredefinedArtifact) JUnitIteration.dev_FourOhFourM1)
			.summary(Messages.SourceControlContribution_8)
			.description(Messages.SourceControlContribution_9)
			.build(progress.newChild(5));
		
		workItems.add(javadocBug);
		
		// JUnit CS2 suspend
		File junitCS2File = getTestFile(TEST_PROJECTS_LOCATION + "/" + TEST_PROJECTS_CS2, BUNDLE_ID); //$NON-NLS-1$
		// The returned change sets are kept so that exactly these can be suspended and later
		// resumed.
		Collection<IChangeSetHandle> suspendChangeSets = checkinWork(javadocBug, markusWorkspaceConnection, junitComponent, junitProject, junitCS2File, Messages.SourceControlContribution_10, true, progress.newChild(5));
		
		// suspend
		SuspendOperation suspendOp = new SuspendOperation(markusWorkspaceConnection, suspendChangeSets, SuspendDilemmaHandler.getDefault());
		suspendOp.run(progress.newChild(5));
		
		IWorkItem cleanAPIBug = WorkItemBuilder
			.create(context, pArea)
			.category((IPredefinedArtifact) JUnitCategory.JUnit)
			.owner((IPredefinedArtifact) JUnitUser.Markus)
			.creator((IPredefinedArtifact) JUnitUser.Bill)
			.plannedFor((IPredefinedArtifact) JUnitIteration.dev_FourOhFourM1)
			.summary(Messages.SourceControlContribution_11)
			.description(Messages.SourceControlContribution_12)
			.build(progress.newChild(5));
		
		workItems.add(cleanAPIBug);
		
		// Change set 3
		File junitCS3File = getTestFile(TEST_PROJECTS_LOCATION + "/" + TEST_PROJECTS_CS3, BUNDLE_ID); //$NON-NLS-1$
		checkinWork(cleanAPIBug, markusWorkspaceConnection, junitComponent, junitProject, junitCS3File, Messages.SourceControlContribution_13, true, progress.newChild(5));
		
		// resume
		ResumeOperation resumeOp = new ResumeOperation(markusWorkspaceConnection, new ArrayList<IChangeSetHandle>(suspendChangeSets), ResumeDilemmaHandler.getDefault());
		resumeOp.run(progress.newChild(5));
		
		// Change set 4
		File junitCS4File = getTestFile(TEST_PROJECTS_LOCATION + "/" + TEST_PROJECTS_CS4, BUNDLE_ID); //$NON-NLS-1$
		// Links to javadocBug again and passes false, so this change set stays open; it is closed
		// at the activeChangeSets step below.
		checkinWork(javadocBug, markusWorkspaceConnection, junitComponent, junitProject, junitCS4File, Messages.SourceControlContribution_14, false, progress.newChild(5));

		// conflict report
		ILogicalConflictReport conflictReport = FileSystemCore.getFileSystemManager(markusWorkspaceConnection.teamRepository())
		.getFileSystemView(markusWorkspaceConnection)
		.conflictReport(FileSystemCore.getSharingManager().getDefaultCFARoot(), progress.newChild(5));
		// Every conflict in the report is passed in, so all of them are marked merged and none are
		// left unresolved.
		MarkAsMergedOperation markAsMergedOp = new EclipseWorkspaceMarkAsMergedOperation(markusWorkspaceConnection,
				conflictReport, conflictReport.conflicts(), MarkAsMergedDilemmaHandler
						.getDefault());
		markAsMergedOp.run(progress.newChild(5));
		// Closes every change set still active in the workspace, including the one left open by
		// the CS4 check-in, before CS5 is checked in.
		markusWorkspaceConnection.closeChangeSets(markusWorkspaceConnection.activeChangeSets(), progress.newChild(5));
		
		IWorkItem javadocBug2 = WorkItemBuilder
			.create(context, pArea)
			.category((IPredefinedArtifact) JUnitCategory.JUnit)
			.owner((IPredefinedArtifact) JUnitUser.Markus)
			.creator((IPredefinedArtifact) JUnitUser.Bill)
			.plannedFor((IPredefinedArtifact) JUnitIteration.dev_FourOhFourM1)
			.summary(Messages.SourceControlContribution_15)
			.description(Messages.SourceControlContribution_16)
			.build(progress.newChild(5));
		
		workItems.add(javadocBug2);
		
		// Change set 5
		File junitCS5File = getTestFile(TEST_PROJECTS_LOCATION + "/" + TEST_PROJECTS_CS5, BUNDLE_ID); //$NON-NLS-1$
		checkinWork(javadocBug2, markusWorkspaceConnection, junitComponent, junitProject, junitCS5File, Messages.SourceControlContribution_17, true, progress.newChild(5));
		
		// compare
		IChangeHistorySyncReport report = markusWorkspaceConnection.compareTo(junitStreamConnection, WorkspaceComparisonFlags.CHANGE_SET_COMPARISON_ONLY, Collections.EMPTY_LIST, progress.newChild(5));

		// deliver
		IFileSystemWorkItemManager fsWorkItems = (IFileSystemWorkItemManager) markusWorkspaceConnection.teamRepository().getClientLibrary(IFileSystemWorkItemManager.class);
		// The deliver operation is configured here but not run directly; it is handed to
		// deliverAndResolve, which uses the same report and outgoing change sets and also receives
		// all four work items.
		IDeliverOperation deliverOp = IEclipseFileSystemManager.instance.getDeliverOperation(DeliverDilemmaHandler.getDefault());
		deliverOp.deliver(markusWorkspaceConnection, junitStreamConnection, report, report.outgoingChangeSets());
		fsWorkItems.deliverAndResolve(report, markusWorkspaceConnection.getResolvedWorkspace(), junitStreamConnection.getResolvedWorkspace(), report.outgoingChangeSets(), workItems, true, null, false, null, Collections.EMPTY_LIST, deliverOp, progress.newChild(5));
	}
	
	/**
	 * Copies one snapshot into the project, then checks in the whole project. It links every
	 * committed change set to the given work item, closes them if asked, and returns them. Any
	 * work item and snapshot may be passed, whatever the parameter names say. After the 10 units
	 * for copying and 50 for the check-in, remaining work is reset to count×10+10. For example, 2
	 * committed change sets give 30 units: 20 for the links and 10 for closing, and done()
	 * consumes the last 10 when closeChangeSet is false.
	 */
	private Collection<IChangeSetHandle> checkinWork(IWorkItem logoBug, IWorkspaceConnection workspaceConnection, IComponentHandle component, IProject junitProject, File junitCS1File, String changesetComment, boolean closeChangeSet, IProgressMonitor monitor) throws TeamRepositoryException, FileNotFoundException, CoreException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Only the snapshot's src subtree is copied, so anything outside src in the snapshot is
		// ignored.
		copyWork(new File(junitCS1File, SRC_DIRECTORY), junitProject.getFolder(SRC_DIRECTORY), progress.newChild(10));

		// The project was shared earlier, and its IShareable adapter is what the check-in
		// operation accepts as the root to scan.
		IShareable shareableProject = (IShareable) junitProject.getAdapter(IShareable.class);
		NewCheckInOperation commit = new NewCheckInOperation(
				workspaceConnection,
				component, 
				new IShareable[] { shareableProject },
				changesetComment, 
				CommitDilemmaHandler.getDefault());
		commit.run(progress.newChild(50));
		
		// A single check-in can yield more than one change set, which is why the linking below
		// loops.
		Collection<IChangeSetHandle> changesetsCommitted = commit.getCommittedChangeSets();
		
		IFileSystemWorkItemManager workItemManager = (IFileSystemWorkItemManager) workspaceConnection.teamRepository().getClientLibrary(IFileSystemWorkItemManager.class); 
		progress.setWorkRemaining(changesetsCommitted.size() * 10 + 10);
		for (IChangeSetHandle changeSet : changesetsCommitted) {
			workItemManager.createLink(workspaceConnection.getResolvedWorkspace(), changeSet, new IWorkItemHandle[] { logoBug }, progress.newChild(10));
		}
		
		// With false, the change sets stay open in the workspace for the caller to close.
		if (closeChangeSet) { workspaceConnection.ensureClosed(changesetsCommitted, progress.newChild(10)); }
	
		progress.done();
		
		return changesetsCommitted;
	}
	
	/**
	 * Mirrors a directory tree into a project folder through the Eclipse resource API. It creates
	 * files and folders that are absent and overwrites files already present; project files
	 * missing from the source are left in place. A null listing, as for a path that is not a
	 * directory, copies nothing. Each child takes 2 progress units (1 to create a folder plus 1
	 * for the recursion, or 2 for a file), so a folder with 3 children reports over 6 units.
	 */
	private void copyWork(File sourceFolder, IFolder destinationFolder, IProgressMonitor progress) throws CoreException, FileNotFoundException {
		String[] children = sourceFolder.list();
	    if (children == null) { return; }
	    SubMonitor monitor = SubMonitor.convert(progress, 2 * children.length);
	    for (int i=0; i < children.length; i++) {
	    	String filename = children[i];
	    	File source = new File(sourceFolder, filename);
	        if (source.isDirectory()) { 
	            IFolder target = destinationFolder.getFolder(filename);
	            // A folder is only created if missing, so re-copying into an existing tree
	            // recurses without failing.
	            if (!target.exists()) { target.create(true, true, monitor.newChild(1)); }
	            copyWork(source, target, monitor.newChild(1));
	        } else {
	        	IFile target = destinationFolder.getFile(filename);
	            // New files are created from the source stream and existing ones have their
	            // contents replaced with local history kept, so both cases end with the snapshot's
	            // bytes.
	            if (!target.exists()) { target.create(new FileInputStream(source), true, monitor.newChild(2)); }
	            else { target.setContents(new FileInputStream(source), true, true, monitor.newChild(2)); }
	        }
	    }
	}
	
	/**
	 * Looks up a path inside the named bundle and resolves it to a platform URL. A file: URL is
	 * returned as an absolute File. Any other protocol, such as a packed bundle, raises
	 * IOException, because the callers need real directories to list.
	 */
	private static File getTestFile(
			final String name, 
			final String bundleId) throws IOException {
		Bundle b = Platform.getBundle(bundleId);
		URL url = b.getEntry(name);
		url = FileLocator.resolve(url);
		if (url.getProtocol().equals("file")) { //$NON-NLS-1$
			return new File(url.getFile()).getAbsoluteFile();
		}
		throw new IOException("Cannot find test file: " + name); //$NON-NLS-1$
	}
	
	/**
	 * Copies one file by channel transfer from offset 0 over the input's full size. The finally
	 * block closes both channels and both streams even if the transfer throws.
	 */
	private void copyFile(File inputFile, File outputFile) throws IOException {
		FileInputStream fis  = new FileInputStream(inputFile);
		FileOutputStream fos = new FileOutputStream(outputFile);
		FileChannel fcin = fis.getChannel();
		FileChannel fcout = fos.getChannel();
		
		try {
			fcin.transferTo(0, fcin.size(), fcout);
		} finally {
			fcin.close(); fcout.close(); fis.close(); fos.close();
		}
	}

	/**
	 * Copies a directory tree on plain disk. mkdir must succeed for the destination and for each
	 * subdirectory, so the destination must not already exist and its parent must. If the input
	 * cannot be listed, only the empty destination folder is left.
	 */
	private void copy(File inputFile, File outputFile) throws IOException {
		boolean success = outputFile.mkdir();
	    if (!success) {
	    	throw new IOException("Cannot create destination directory"); //$NON-NLS-1$
	    }
	    
	    String[] children = inputFile.list();
	    if (children == null) { return; }
	    for (int i=0; i < children.length; i++) {
	    	String filename = children[i];
	    	File source = new File(inputFile, filename);
	    	File target = new File(outputFile, filename);
	        // Subdirectories recurse, so each one goes through the same mkdir check before its
	        // files are copied with copyFile.
	        if (source.isDirectory()) { copy(source, target); }
	        else { copyFile(source, target); }
	    }
	    return;
	}

}
