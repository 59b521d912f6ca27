/*
 * Seeds a repository and the local Eclipse workspace with a source-control scenario for the JUnit
 * sample projects. contributeArtifacts drives everything: createAndShareProjects builds the
 * stream, component and user workspaces, copies three bundled projects to disk, then shares and
 * delivers them. makeChanges follows and builds a history of work items and change sets, including
 * a suspend, a resume, a conflict resolution and a final deliver-and-resolve. makeChanges depends
 * on artifacts that createAndShareProjects registers in the setup context, so the two must run in
 * that order. Test data comes from the bundle's junit-src folder through getTestFile; copy and
 * copyFile write the initial projects as plain files, while copyWork overlays later snapshots
 * through Eclipse resources.
 */
package com.ibm.team.filesystem.setup.junit.internal;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.operations.MarkAsMergedOperation;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.DeliverDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ICheckinOperation;
import com.ibm.team.filesystem.client.operations.IDeliverOperation;
import com.ibm.team.filesystem.client.operations.IResumeOperation;
import com.ibm.team.filesystem.client.operations.IShareOperation;
import com.ibm.team.filesystem.client.operations.ISuspendOperation;
import com.ibm.team.filesystem.client.operations.IUnshareOperation;
import com.ibm.team.filesystem.client.operations.MarkAsMergedDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ResumeDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ShareDilemmaHandler;
import com.ibm.team.filesystem.client.operations.SuspendDilemmaHandler;
import com.ibm.team.filesystem.client.workitems.IFileSystemWorkItemManager;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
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
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.framework.Bundle;

/**
 * Project setup contribution whose only real work is in contributeArtifacts; the process-spec hook
 * is empty.
 */
public class SourceControlContribution implements IProjectSetupContribution {

    /**
     * Bundle whose entries getTestFile resolves, so the test data must ship inside this bundle.
     */
    private static final String BUNDLE_ID = "com.ibm.team.filesystem.setup.junit"; //$NON-NLS-1$

    /**
     * Bundle folder that holds both the project templates and the change-set snapshots named
     * below.
     */
    private static final String TEST_PROJECTS_LOCATION = "junit-src"; //$NON-NLS-1$

    /**
     * Each CS constant names a snapshot folder under junit-src whose src subfolder is overlaid
     * onto the JUnit project before one checkin.
     */
    private static final String TEST_PROJECTS_CS1 = "JUnit CS1"; //$NON-NLS-1$

    /**
     * Snapshot checked in for the first javadoc work item; makeChanges suspends the change sets it
     * produces.
     */
    private static final String TEST_PROJECTS_CS2 = "JUnit CS2 suspend"; //$NON-NLS-1$

    private static final String TEST_PROJECTS_CS3 = "JUnit CS3"; //$NON-NLS-1$

    /**
     * Snapshot checked in after the suspended changes are resumed, just before all current
     * conflicts are marked as merged.
     */
    private static final String TEST_PROJECTS_CS4 = "JUnit CS4 resolution"; //$NON-NLS-1$

    private static final String TEST_PROJECTS_CS5 = "JUnit CS5"; //$NON-NLS-1$

    /**
     * Folder name used both inside each snapshot and inside the JUnit project, so copyWork maps
     * src onto src.
     */
    private static final String SRC_DIRECTORY = "src"; //$NON-NLS-1$

    /**
     * Intentionally empty; this contribution adds nothing to the process description.
     */
    public void contributeToProcessSpec(ISetupContext setup, ProcessDescription processSpec, IProgressMonitor monitor) throws TeamRepositoryException {
        // nothing to do...
    }

    @Override
    public void contributeArtifacts(ISetupContext setup, ProcessDescription processDescription, IProgressMonitor m) throws TeamRepositoryException {
        // 100 ticks are split as 60 for project creation and sharing and 20 for the scripted
        // changes.
        SubMonitor monitor = SubMonitor.convert(m, Messages.SourceControlContribution_0, 100);
        // Any failure from the steps below, including IOException and CoreException, is rethrown
        // wrapped in a TeamRepositoryException.
        try {
            // Temporarily turn off auto building
            IWorkspace ws = ResourcesPlugin.getWorkspace();
            IWorkspaceDescription desc = ws.getDescription();
            // The original setting is remembered so autobuild is switched back on only when it was
            // on to begin with.
            boolean autoBuildState = desc.isAutoBuilding();
            if (autoBuildState) {
                // With autobuild off, creating projects and copying many files does not start a
                // build after each resource change.
                desc.setAutoBuilding(false);
                ws.setDescription(desc);
            }
            // Must run before makeChanges, which reads the stream, component, project and Markus
            // workspace artifacts this call registers.
            createAndShareProjects(setup, monitor.newChild(60));
            makeChanges(setup, monitor.newChild(20));
            // The restore sits inside the try block, so it happens only when both setup steps
            // finish without an exception.
            if (autoBuildState) {
                ws = ResourcesPlugin.getWorkspace();
                desc = ws.getDescription();
                desc.setAutoBuilding(autoBuildState);
                ws.setDescription(desc);
            }

            IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
            // Makes Markus's workspace the active one; the artifact is the connection registered
            // in createAndShareProjects.
            manager.activate(((IWorkspaceConnection) setup.getArtifact(JUnitWorkspaces.Markus)).getResolvedWorkspace());

        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        } finally {
            // Completes the caller's monitor on both success and failure.
            m.done();
        }
    }

    /**
     * Creates the stream, component and workspaces, replaces any earlier copies of the three
     * projects, then shares them in one change set and delivers it to the stream. Progress uses
     * 100 ticks drawn off in fixed chunks.
     */
    private void createAndShareProjects(ISetupContext context, IProgressMonitor monitor) throws TeamRepositoryException, IOException, CoreException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        // The team area and users are artifacts registered by other setup contributions, so those
        // must have run first.
        ITeamArea tArea = (ITeamArea) context.getArtifact(JUnitTeamArea.JUnit);
        ITeamRepository repo = context.getTeamRepository();

        IContributor markus = (IContributor) context.getArtifact(JUnitUser.Markus);
        IContributor bill = (IContributor) context.getArtifact(JUnitUser.Bill);
        IContributor build = (IContributor) context.getArtifact(JUnitUser.Build);
        IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);

        // Create the JUnit stream
        IWorkspaceConnection junitStreamConnection = wm.createStream(tArea, "JUnit", "", progress.newChild(5)); //$NON-NLS-1$ //$NON-NLS-2$
        // Registered so makeChanges can compare and deliver against the stream.
        context.registerArtifact(JUnitStreams.JUnit, junitStreamConnection);

        // Create the JUnit component
        IComponent junitComponent = wm.createComponent(JUnitComponents.JUnit.getName(), tArea, null);
        // Registered before the component is added to the stream and before any workspace is
        // created from it, so those workspaces start with this component.
        context.registerArtifact(JUnitComponents.JUnit, junitComponent);

        // Add the component to the JUnit stream
        junitStreamConnection.addComponent(junitComponent, false, null);

        // Create a JUnitBuild workspace on the JUnit stream
        IWorkspaceConnection buildWorkspace = wm.createWorkspace(build, "JUnitBuild", Messages.SourceControlContribution_2, //$NON-NLS-1$ 
                junitStreamConnection, junitStreamConnection, progress.newChild(5));
        // Workspaces below take the stream as both their source and their flow target.
        context.registerArtifact(JUnitWorkspaces.Build, buildWorkspace);

        // Create JUnit Workspace for Bill
        wm.createWorkspace(bill, "JUnit", "", junitStreamConnection, junitStreamConnection, progress.newChild(5)); //$NON-NLS-1$ //$NON-NLS-2$

        // Create JUnit Workspace for Markus
        IWorkspaceConnection markusWorkspaceConnection = wm.createWorkspace(markus, JUnitWorkspaces.Markus.getName(), "", junitStreamConnection, //$NON-NLS-1$ 
                junitStreamConnection, progress.newChild(5));
        // Only Markus's connection is registered; Bill's workspace created above cannot be looked
        // up by artifact later.
        context.registerArtifact(JUnitWorkspaces.Markus, markusWorkspaceConnection);

        // Share projects
        List<IProject> projectsToCleanup = new ArrayList<IProject>(); // clean up projects that might already exist

        // Projects left by an earlier run are gathered for removal; without this, create would
        // fail and copy's mkdir would throw because the directories already exist.
        IProject junitProject = ResourcesPlugin.getWorkspace().getRoot().getProject(JUnitProjects.JUnit.getName());
        if (junitProject.exists()) {
            projectsToCleanup.add(junitProject);
        }
        IProject junitExamplesProject = ResourcesPlugin.getWorkspace().getRoot().getProject(JUnitProjects.JUnitExamples.getName());
        if (junitExamplesProject.exists())
            projectsToCleanup.add(junitExamplesProject);
        IProject relengProject = ResourcesPlugin.getWorkspace().getRoot().getProject(JUnitProjects.RelEng.getName());
        if (relengProject.exists())
            projectsToCleanup.add(relengProject);

        // Unsharing runs only when at least one old project was found.
        if (projectsToCleanup.size() > 0) {
            List<IShare> toUnshare = new ArrayList<IShare>(projectsToCleanup.size());
            // One tick per old project for reading its share.
            SubMonitor iterProgress = progress.newChild(5).setWorkRemaining(projectsToCleanup.size());
            for (IProject project : projectsToCleanup) {
                // A project with no IShareable adapter or no share is skipped here but is still
                // deleted in the loop further down.
                IShareable shareable = (IShareable) project.getAdapter(IShareable.class);
                if (shareable != null) {
                    IShare share = shareable.getShare(iterProgress.newChild(1));
                    if (share != null) {
                        toUnshare.add(share);
                    }
                }
            }
            // The unshare operation is created with a null dilemma handler.
            IUnshareOperation unshareOp = IOperationFactory.instance.getUnshareOperation(null);
            unshareOp.requestUnshareShares(toUnshare);
            // Deleting content also removes the old project files from disk, which the copy below
            // needs.
            unshareOp.setDeleteContent(true);
            unshareOp.run(progress.newChild(5));
        }
        // With an empty list this reserves zero remaining work and the loop is a no-op.
        SubMonitor iterProgress = progress.newChild(5).setWorkRemaining(projectsToCleanup.size());
        for (IProject project : projectsToCleanup) {
            // The force flag lets the delete proceed even if the project is out of sync with the
            // file system.
            project.delete(true, iterProgress.newChild(1));
        }

        // Copy the test projects into the workspace location
        File junitProjectFile = getTestFile(TEST_PROJECTS_LOCATION + "/" + JUnitProjects.JUnit.getName(), BUNDLE_ID); //$NON-NLS-1$ 
        // Each template path is junit-src/<project name>; getTestFile throws IOException if the
        // entry does not resolve to a local file.
        File junitExamplesFile = getTestFile(TEST_PROJECTS_LOCATION + "/" + JUnitProjects.JUnitExamples.getName(), BUNDLE_ID); //$NON-NLS-1$ 
        File junitRelEngFile = getTestFile(TEST_PROJECTS_LOCATION + "/" + JUnitProjects.RelEng.getName(), BUNDLE_ID); //$NON-NLS-1$ 

        // Targets go directly under the workspace root, which is the default location create()
        // uses for these projects below.
        File targetWorkspaceRoot = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
        // copy creates each target directory itself and fails if it already exists, which is why
        // the cleanup above comes first.
        copy(junitProjectFile, new File(targetWorkspaceRoot, JUnitProjects.JUnit.getName()));
        copy(junitExamplesFile, new File(targetWorkspaceRoot, JUnitProjects.JUnitExamples.getName()));
        copy(junitRelEngFile, new File(targetWorkspaceRoot, JUnitProjects.RelEng.getName()));

        // Created over the directory just copied at the default location, so the copied files
        // become the project's contents.
        junitProject.create(progress.newChild(5));
        // The project must be open before its location is read and it is shared.
        junitProject.open(progress.newChild(5));
        // Registered so makeChanges can overlay snapshots onto this project and check them in.
        context.registerArtifact(JUnitProjects.JUnit, junitProject);

        junitExamplesProject.create(progress.newChild(5));
        junitExamplesProject.open(progress.newChild(5));
        context.registerArtifact(JUnitProjects.JUnitExamples, junitExamplesProject);

        relengProject.create(progress.newChild(5));
        relengProject.open(progress.newChild(5));
        context.registerArtifact(JUnitProjects.RelEng, relengProject);

        // Share the projects
        List<IPath> junitProjects = new ArrayList<IPath>();
        // All three project locations are shared into the single JUnit component in one share
        // operation.
        junitProjects.add(junitProject.getLocation());
        junitProjects.add(junitExamplesProject.getLocation());
        junitProjects.add(relengProject.getLocation());

        // Create a changeset for the checkin
        IChangeSetHandle cs = markusWorkspaceConnection.createChangeSet(junitComponent, Messages.SourceControlContribution_3, true, progress.newChild(4));

        // share only queues the request; run performs it, and all resulting changes go into change
        // set cs.
        IShareOperation shareOperation = IOperationFactory.instance.getShareOperation(ShareDilemmaHandler.getDefault());
        shareOperation.share(markusWorkspaceConnection, cs, junitComponent, junitProjects, false, progress.newChild(1));
        shareOperation.run(progress.newChild(15));

        // Closes the initial change set before computing the comparison used for delivery.
        markusWorkspaceConnection.closeChangeSets(Collections.singleton(cs), progress.newChild(5));

        // Deliver Changes
        IChangeHistorySyncReport report = markusWorkspaceConnection.compareTo(junitStreamConnection, WorkspaceComparisonFlags.CHANGE_SET_COMPARISON_ONLY,
                Collections.EMPTY_LIST, progress.newChild(5));
        // Delivers every outgoing change set found by the comparison; this call receives the raw
        // monitor rather than a child of progress.
        markusWorkspaceConnection.deliver(junitStreamConnection, report, Collections.EMPTY_LIST, report.outgoingChangeSets(), monitor);

    }

    /**
     * Plays out the scripted history on Markus's workspace and finally delivers it and resolves
     * the four work items. Sixteen steps each take 5 ticks, so the total is 16 × 5 = 80.
     */
    private void makeChanges(ISetupContext context, IProgressMonitor monitor) throws Exception {

        SubMonitor progress = SubMonitor.convert(monitor, 80);
        // The project area comes from another contribution; the component, project and connections
        // come from createAndShareProjects.
        IProjectArea pArea = (IProjectArea) context.getArtifact(JUnitProjectArea.JUnit);

        IComponent junitComponent = (IComponent) context.getArtifact(JUnitComponents.JUnit);
        IProject junitProject = (IProject) context.getArtifact(JUnitProjects.JUnit);

        IWorkspaceConnection markusWorkspaceConnection = (IWorkspaceConnection) context.getArtifact(JUnitWorkspaces.Markus);
        IWorkspaceConnection junitStreamConnection = (IWorkspaceConnection) context.getArtifact(JUnitStreams.JUnit);

        // Keep track of generated work items for delivery operation
        List<IWorkItem> workItems = new ArrayList<IWorkItem>();

        // Create a Work Item for the logo bug
        IWorkItem logoBug = (IWorkItem) WorkItemBuilder.create(context, pArea).category(JUnitCategory.JUnit).plannedFor(JUnitIteration.dev_FourOhFourM1)
                .owner(JUnitUser.Markus).creator(JUnitUser.Bill).summary(Messages.SourceControlContribution_5).description(Messages.SourceControlContribution_6)
                .build(progress.newChild(5));
        // workItems gathers each work item created here so deliverAndResolve can resolve all of
        // them at the end.
        workItems.add(logoBug);

        // Make change set 1 for the logo bug
        File junitCS1File = getTestFile(TEST_PROJECTS_LOCATION + "/" + TEST_PROJECTS_CS1, BUNDLE_ID); //$NON-NLS-1$
        // The logo change is checked in, linked to logoBug and closed.
        checkinWork(logoBug, markusWorkspaceConnection, junitComponent, junitProject, junitCS1File, Messages.SourceControlContribution_7, true,
                progress.newChild(5));

        // Create a Work Item for a Javadoc update
        IWorkItem javadocBug = (IWorkItem) WorkItemBuilder.create(context, pArea).category(JUnitCategory.JUnit).owner(JUnitUser.Markus).creator(JUnitUser.Bill)
                .plannedFor(JUnitIteration.dev_FourOhFourM1).summary(Messages.SourceControlContribution_8).description(Messages.SourceControlContribution_9)
                .build(progress.newChild(5));
        workItems.add(javadocBug);

        // Commit change set 1 for the javadoc bug
        File junitCS2File = getTestFile(TEST_PROJECTS_LOCATION + "/" + TEST_PROJECTS_CS2, BUNDLE_ID); //$NON-NLS-1$
        // The returned handles are kept because the same change sets are suspended and later
        // resumed.
        Collection<IChangeSetHandle> suspendChangeSets = checkinWork(javadocBug, markusWorkspaceConnection, junitComponent, junitProject, junitCS2File,
                Messages.SourceControlContribution_10, true, progress.newChild(5));

        // Suspend the latest change set
        ISuspendOperation suspendOp = IOperationFactory.instance.getSuspendOperation(SuspendDilemmaHandler.getDefault());
        // Suspending removes these changes from the workspace, so the clean API checkin below is
        // based on files without them.
        suspendOp.suspend(markusWorkspaceConnection, suspendChangeSets);
        suspendOp.run(progress.newChild(5));

        // Create a Work Item for the clean API bug
        IWorkItem cleanAPIBug = (IWorkItem) WorkItemBuilder.create(context, pArea).category(JUnitCategory.JUnit).owner(JUnitUser.Markus).creator(JUnitUser.Bill)
                .plannedFor(JUnitIteration.dev_FourOhFourM1).summary(Messages.SourceControlContribution_11).description(Messages.SourceControlContribution_12)
                .build(progress.newChild(5));
        workItems.add(cleanAPIBug);

        // Make a change set and associate it with cleanAPIBug
        File junitCS3File = getTestFile(TEST_PROJECTS_LOCATION + "/" + TEST_PROJECTS_CS3, BUNDLE_ID); //$NON-NLS-1$
        // This checkin is linked to cleanAPIBug and closed before the suspended work comes back.
        checkinWork(cleanAPIBug, markusWorkspaceConnection, junitComponent, junitProject, junitCS3File, Messages.SourceControlContribution_13, true,
                progress.newChild(5));

        // Resume change set for javadoc bug
        IResumeOperation resumeOp = IOperationFactory.instance.getResumeOperation(ResumeDilemmaHandler.getDefault());
        // The saved collection is copied into a List before being passed to resume.
        List<IChangeSetHandle> changeSets = new ArrayList<IChangeSetHandle>(suspendChangeSets);
        resumeOp.resume(markusWorkspaceConnection, changeSets);
        // Resuming brings back the javadoc changes on top of the clean API changes, which is where
        // conflicts can arise.
        resumeOp.run(progress.newChild(5));

        // Create a change set to resolve conflicts
        File junitCS4File = getTestFile(TEST_PROJECTS_LOCATION + "/" + TEST_PROJECTS_CS4, BUNDLE_ID); //$NON-NLS-1$
        // The resolution snapshot is linked to javadocBug but left open (closeChangeSet is false);
        // it is closed with the other active sets after the merge.
        checkinWork(javadocBug, markusWorkspaceConnection, junitComponent, junitProject, junitCS4File, Messages.SourceControlContribution_14, false,
                progress.newChild(5));

        // Accept resolution of conflict
        ILogicalConflictReport conflictReport = FileSystemCore.getFileSystemManager(markusWorkspaceConnection.teamRepository())
                .getFileSystemView(markusWorkspaceConnection).conflictReport(progress.newChild(5));
        // Every conflict in the current report is marked as merged, keeping the workspace contents
        // from the CS4 overlay.
        MarkAsMergedOperation markAsMergedOp = new MarkAsMergedOperation(markusWorkspaceConnection, conflictReport, conflictReport.conflicts(),
                MarkAsMergedDilemmaHandler.getDefault());
        // After this, every change set still active in the workspace, including the CS4 one, is
        // closed before more work starts.
        markAsMergedOp.run(progress.newChild(5));

        // Close changeset
        markusWorkspaceConnection.closeChangeSets(markusWorkspaceConnection.activeChangeSets(), progress.newChild(5));

        // Create a Work Item for the second Javadoc update
        IWorkItem javadocBug2 = (IWorkItem) WorkItemBuilder.create(context, pArea).category(JUnitCategory.JUnit).owner(JUnitUser.Markus).creator(JUnitUser.Bill)
                .plannedFor(JUnitIteration.dev_FourOhFourM1).summary(Messages.SourceControlContribution_15).description(Messages.SourceControlContribution_16)
                .build(progress.newChild(5));
        workItems.add(javadocBug2);

        // Commit change set for the second javadoc bug
        File junitCS5File = getTestFile(TEST_PROJECTS_LOCATION + "/" + TEST_PROJECTS_CS5, BUNDLE_ID); //$NON-NLS-1$
        // The final snapshot is checked in, linked to javadocBug2 and closed, so all four work
        // items now have closed change sets.
        checkinWork(javadocBug2, markusWorkspaceConnection, junitComponent, junitProject, junitCS5File, Messages.SourceControlContribution_17, true,
                progress.newChild(5));

        // Deliver Changes
        IChangeHistorySyncReport report = markusWorkspaceConnection.compareTo(junitStreamConnection, WorkspaceComparisonFlags.CHANGE_SET_COMPARISON_ONLY,
                Collections.EMPTY_LIST, progress.newChild(5));
        // Same work-item client library that checkinWork uses to create links.
        IFileSystemWorkItemManager fsWorkItems = (IFileSystemWorkItemManager) markusWorkspaceConnection.teamRepository().getClientLibrary(
                IFileSystemWorkItemManager.class);
        IDeliverOperation deliverOp = IOperationFactory.instance.getDeliverOperation(DeliverDilemmaHandler.getDefault());
        // The deliver operation is only configured here; it is handed to deliverAndResolve
        // together with the outgoing change sets and the four collected work items.
        deliverOp.deliver(markusWorkspaceConnection, junitStreamConnection, report, report.outgoingChangeSets());
        fsWorkItems.deliverAndResolve(report, markusWorkspaceConnection, junitStreamConnection, report.outgoingChangeSets(), workItems, true, null, false,
                null, Collections.EMPTY_LIST, deliverOp, progress.newChild(5));

    }

    /**
     * Copy the "src" folder of the specified test data into the project and check its contents into the specified workspace. Then link the resulting
     * change sets to the given work item and optionally close them.
     *
     * @param logoBug
     *            the work item to associate with the changesets
     * @param workspaceConnection
     *            current workspace
     * @param component
     *            current component
     * @param junitProject
     *            current project
     * @param junitCS1File
     *            location of raw test data
     * @param changesetComment
     *            comment on the change set
     * @param closeChangeSet
     *            true if the changeset should be closed, false otherwise
     * @param monitor
     *            progress monitor
     * @return the committed change sets
     * @throws TeamRepositoryException
     * @throws FileNotFoundException
     * @throws CoreException
     */

    private Collection<IChangeSetHandle> checkinWork(IWorkItem logoBug, IWorkspaceConnection workspaceConnection, IComponentHandle component, IProject junitProject,
            File junitCS1File, String changesetComment, boolean closeChangeSet, IProgressMonitor monitor) throws TeamRepositoryException, FileNotFoundException,
            CoreException {

        // 100 ticks at first: 10 for copying, 1 for requesting and 50 for the checkin, after which
        // the remainder is re-sized.
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        // Copy the "src" folder for the change set to the correct folder
        copyWork(new File(junitCS1File, SRC_DIRECTORY), junitProject.getFolder(SRC_DIRECTORY), progress.newChild(10));

        // Checkin the change
        IShareable shareableProject = (IShareable) junitProject.getAdapter(IShareable.class);

        // The whole project is requested for checkin as one shareable, with null as the second
        // argument and the supplied comment.
        ICheckinOperation commit = IOperationFactory.instance.getCheckinOperation(CommitDilemmaHandler.getDefault());
        commit.requestCheckin(new IShareable[] { shareableProject }, null, changesetComment, progress.newChild(1));

        // Do the checkin
        commit.run(progress.newChild(50));
        // The checkin may produce several change sets; each one is linked and returned to the
        // caller.
        Collection<IChangeSetHandle> changesetsCommitted = commit.getCommittedChangeSets();

        // establish a process for managing the workitems
        IFileSystemWorkItemManager workItemManager = (IFileSystemWorkItemManager) workspaceConnection.teamRepository().getClientLibrary(
                IFileSystemWorkItemManager.class);

        // recalculate timeframe based on the number of change sets
        progress.setWorkRemaining(changesetsCommitted.size() * 10 + 10);

        // create a link for every changeset to the associated work items
        for (IChangeSetHandle changeSet : changesetsCommitted) {
            // Each change set is linked to the single given work item; the resolved workspace is
            // fetched again on each pass.
            workItemManager.createLink(workspaceConnection.getResolvedWorkspace(), changeSet, new IWorkItemHandle[] { logoBug }, progress.newChild(10));
        }

        // Close the change set
        if (closeChangeSet) {
            // Closes every change set from this checkin; when the flag is false they stay active
            // for later work.
            workspaceConnection.ensureClosed(changesetsCommitted, progress.newChild(10));
        }

        // Marks the monitor done even if the close step was skipped and its 10 ticks went unused.
        progress.done();
        return changesetsCommitted;
    }

    /**
     * Copy the entire contents of the provided source folder, including any sub-folders to the specified destination folder.
     *
     * @param sourceFolder
     *            contains valid data to be copied
     * @param destinationFolder
     *            location to copy the sourceFolder
     * @param progress
     *            monitor a transfer
     * @throws CoreException
     * @throws FileNotFoundException
     */
    private void copyWork(File sourceFolder, IFolder destinationFolder, IProgressMonitor progress) throws CoreException, FileNotFoundException {
        // list returns null when the source is not a readable directory, in which case nothing is
        // copied.
        String[] children = sourceFolder.list();
        if (children != null) {
            // Each child gets 2 ticks: a directory takes 1 to create and 1 for the recursive copy,
            // while a file takes both for its write.
            SubMonitor monitor = SubMonitor.convert(progress, 2 * children.length);
            for (int i = 0; i < children.length; i++) {
                String filename = children[i];
                File source = new File(sourceFolder, filename);
                if (source.isDirectory()) {
                    IFolder target = destinationFolder.getFolder(filename);
                    // Existing folders are reused, so the snapshot is merged into the project
                    // rather than replacing it.
                    if (!target.exists()) {
                        target.create(true, true, monitor.newChild(1));
                    }
                    copyWork(source, target, monitor.newChild(1));
                } else {
                    IFile target = destinationFolder.getFile(filename);
                    if (!target.exists()) {
                        // New files are created; existing ones are overwritten. Project files that
                        // are missing from the snapshot are left in place.
                        target.create(new FileInputStream(source), true, monitor.newChild(2));
                    } else {
                        // The force flag writes even if the resource is out of sync, and the
                        // history flag keeps the previous contents in local history.
                        target.setContents(new FileInputStream(source), true, true, monitor.newChild(2));
                    }
                }
            }
        }
    }

    /**
     * For the given source bundle file path, get the test file
     *
     * @param name
     *            path to the test file
     * @param bundleId
     *            container of the test file
     * @return File containing the repository resource
     * @throws IOException
     */
    private static File getTestFile(String name, String bundleId) throws IOException {
        // The bundle entry URL is resolved into a platform-native URL so a local file path can be
        // taken from it.
        Bundle b = Platform.getBundle(bundleId);
        URL url = b.getEntry(name);
        url = FileLocator.resolve(url);
        // Only file URLs are accepted, so the bundle must be installed as a directory on disk; any
        // other protocol leads to the IOException below.
        if (url.getProtocol().equals("file")) { //$NON-NLS-1$
            return new File(url.getFile()).getAbsoluteFile();
        }
        throw new IOException("Cannot find test file: " + name); //$NON-NLS-1$
    }

    /**
     * Copy a single file.
     *
     * @param inputFile
     *            contains valid data to be copied
     * @param outputFile
     *            destination file
     * @throws IOException
     */
    private void copyFile(File inputFile, File outputFile) throws IOException {
        FileInputStream fis = new FileInputStream(inputFile);
        FileOutputStream fos = new FileOutputStream(outputFile);
        FileChannel fcin = fis.getChannel();
        FileChannel fcout = fos.getChannel();
        try {
            // Copies the entire file from position 0 through the channel's full size.
            fcin.transferTo(0, fcin.size(), fcout);
        } finally {
            // Both channels and both streams are closed whether or not the transfer succeeds.
            fcin.close();
            fcout.close();
            fis.close();
            fos.close();
        }
    }

    /**
     * Copy a directory
     *
     * @param inputFile
     * @param outputFile
     * @throws IOException
     */
    private void copy(File inputFile, File outputFile) throws IOException {
        // mkdir fails when the directory already exists or its parent is missing, so the
        // destination must be new.
        boolean success = outputFile.mkdir();
        if (!success) {
            throw new IOException("Cannot create destination directory"); //$NON-NLS-1$
        }

        // A null listing is treated as an empty directory, leaving only the directory just made.
        String[] children = inputFile.list();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                String filename = children[i];
                File source = new File(inputFile, filename);
                File target = new File(outputFile, filename);
                // Subdirectories are copied recursively; each recursive call creates its own
                // target directory first.
                if (source.isDirectory()) {
                    copy(source, target);
                } else {
                    copyFile(source, target);
                }
            }
        }
    }

}
