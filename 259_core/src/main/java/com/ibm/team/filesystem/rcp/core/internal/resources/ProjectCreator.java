/*
 * Turns shared sandbox folders and .project files into open Eclipse workspace projects, then
 * registers the repository provider on each. Callers queue candidates with addPotentialProjectFile
 * and addNewProject, then call createNewProjects. That method handles new folders first, then the
 * queued .project files, shallowest first, and returns the error statuses gathered during the run.
 * Creating, opening or moving a project can rewrite .project, so its bytes are captured by
 * preserve beforehand and written back by restore afterwards. Files that could not be restored are
 * recorded, and their local changes are recomputed once all projects are done.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileItemInfo;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.Shed;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.internal.utils.PathUtils;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.service.datalocation.Location;

public class ProjectCreator {

    /**
     * Candidate .project files, held in a HashSet; cleared once createNewProjects has processed
     * them.
     */
    private HashSet<Shareable> projectFiles;

    /**
     * Folders that need a project built for them; processed and cleared only when createProjects
     * is true.
     */
    private HashSet<Shareable> newProjects;

    /**
     * When false, a .project directly under the default workspace gets no project, and
     * importProject never creates or opens a project it did not find in the workspace.
     */
    private boolean importProjects;

    private boolean createProjects;

    /**
     * Canonical path of the Eclipse instance location; a project folder that is an immediate child
     * of it is treated as living at the default location.
     */
    private IPath defaultWorkspacePath;

    /**
     * Reset at the start of each createNewProjects call and returned by it; filled only through
     * collectStatus.
     */
    private List<IStatus> errors;

    private IWorkspaceRoot workspaceRoot;

    /**
     * .project handles whose contents may no longer match what was preserved; each gets
     * computeChanges at the end of createNewProjects.
     */
    private List<Shareable> projectFilesPossiblyUpdated;

    /**
     * Passed to setContents when restore writes preserved bytes back.
     */
    private Shed backupShed;

    public ProjectCreator(boolean importProjects, boolean createProjects) {
        this.importProjects = importProjects;
        this.createProjects = createProjects;
        projectFiles = new HashSet<Shareable>();
        newProjects = new HashSet<Shareable>();
        errors = new ArrayList<IStatus>();
        projectFilesPossiblyUpdated = new ArrayList<Shareable>();

        Location instanceLocation = Platform.getInstanceLocation();
        String file = instanceLocation.getURL().getPath();
        try {
            // If canonicalisation fails, the raw path of the instance location URL is kept.
            file = new File(file).getCanonicalPath();
        } catch (IOException e) {
        }
        defaultWorkspacePath = new Path(file);
        workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();

        // Reports backups as disabled to the Shed that restore uses.
        BackupDilemmaHandler backupDilemmaHandler = new BackupDilemmaHandler() {
            public boolean backupEnabled() {
                return false;
            }
        };

        backupShed = new Shed(backupDilemmaHandler);
    }

    /**
     * Only a path whose last segment is exactly ".project" is kept; anything else is ignored
     * without error.
     */
    public void addPotentialProjectFile(Shareable possibleProjectFile) {
        if (possibleProjectFile.getLocalPath().lastSegment().equals(".project"))
            projectFiles.add(possibleProjectFile);

    }

    public void addNewProject(Shareable newProjectFolder) {
        newProjects.add(newProjectFolder);
    }

    /**
     * Processes everything queued so far and returns this run's errors. Per-project failures are
     * collected as statuses rather than thrown; only FileSystemClientException from the share
     * lookups or provider registration escapes.
     */
    public List<IStatus> createNewProjects(IProgressMonitor progress) throws FileSystemClientException {
        errors = new ArrayList<IStatus>();
        // Each queued item is budgeted 20 ticks, plus 10 spare: 2 new folders and 3 project files
        // give 10 + 20 * 5 = 110.
        SubMonitor monitor = SubMonitor.convert(progress, 10 + 20 * (newProjects.size() + projectFiles.size()));
        if (createProjects) {
            if (!newProjects.isEmpty()) {
                for (Shareable projectFolder : newProjects) {
                    // The .project is expected directly inside the new folder. It may not exist
                    // yet, and createProject then builds a fresh description.
                    Shareable projectFile = new Shareable(projectFolder.getCopyFileAreaRoot(), projectFolder.getLocalPath()
                            .append(".project"), false); //$NON-NLS-1$
                    boolean isLoadAs = isLoadedWithAlternativeName(projectFolder, monitor.newChild(1));
                    Collection<IProject> projectsCreated = createProject(projectFolder.getFullPath(), projectFile, isLoadAs, monitor
                            .newChild(10));
                    registerTeamProvider(projectsCreated, projectFolder, monitor.newChild(10));
                }
                // Clearing stops a later call from processing the same folders again.
                newProjects.clear();
            }
        }
        if (!projectFiles.isEmpty()) {
            // if we put project files in first in the list then you are
            // guaranteed to do the top level before creating the children
            ArrayList<Shareable> toImport = new ArrayList<Shareable>();
            toImport.addAll(projectFiles);
            // Sorts by segment count only, so a parent such as /ws/a/.project (3 segments) comes
            // before /ws/a/b/.project (4). Files of equal depth compare as 0 and keep the order
            // they had in the list.
            Comparator<? super IShareable> comparator = new Comparator<IShareable>() {
                public int compare(IShareable left, IShareable right) {
                    IPath leftPath = left.getFullPath();
                    IPath rightPath = right.getFullPath();
                    if (leftPath.segmentCount() < rightPath.segmentCount()) {
                        return -1;
                    } else if (leftPath.segmentCount() > rightPath.segmentCount()) {
                        return 1;
                    } else
                        return 0;
                }
            };
            Collections.sort(toImport, comparator);

            for (Shareable projectFile : toImport) {
                // The folder handle is the .project's parent path, flagged true where file handles
                // here use false.
                Shareable projectFolder = new Shareable(projectFile.getSandbox(), projectFile.getLocalPath().removeLastSegments(1),
                        true);
                boolean isLoadAs = isLoadedWithAlternativeName(projectFolder, monitor.newChild(1));
                Collection<IProject> projectsCreated;
                // A project sitting directly in the default workspace goes through createProject,
                // and only when importProjects is set. Any other location goes through
                // importProject, which also adopts projects the workspace already maps there.
                if (isDirectlyUnderDefaultWorkspace(projectFile)) {
                    if (importProjects) {
                        projectsCreated = createProject(projectFolder.getFullPath(), projectFile, isLoadAs, monitor.newChild(9));
                    } else {
                        projectsCreated = Collections.<IProject>emptyList();
                    }
                } else {
                    projectsCreated = importProject(projectFolder, projectFile, isLoadAs, monitor.newChild(9));
                }

                // An empty collection registers nothing.
                registerTeamProvider(projectsCreated, projectFolder, monitor.newChild(10));
            }
            projectFiles.clear();
        }

        // Runs after every project is handled, so the recomputation sees the final .project
        // contents.
        for (Shareable projectFile : projectFilesPossiblyUpdated)
            LocalChangeManager.getInstance().computeChanges(projectFile, monitor.newChild(1));


        return errors;
    }

    /**
     * True only when the folder is a share whose FileItemInfo reports it was loaded under another
     * name; a null info counts as false.
     */
    private boolean isLoadedWithAlternativeName(Shareable projectFolder, IProgressMonitor progress) throws FileSystemClientException {
        SubMonitor monitor = SubMonitor.convert(progress, 2);
        boolean isLoadAs = false;
        if (projectFolder.isShare(monitor.newChild(1))) {
            FileItemInfo info = projectFolder.getFileItemInfo(monitor.newChild(1));
            if (info != null) {
                isLoadAs = info.isLoadedWithAnotherName();
            }
        }
        return isLoadAs;
    }

    /**
     * Adopts the workspace projects whose root .project is at this location and renames any whose
     * name differs from the description. If none exist and importProjects is set, it opens a
     * matching project or creates one. A CoreException is recorded as an error, and the projects
     * gathered so far are returned.
     */
    private Collection<IProject> importProject(Shareable projectFolder, Shareable dotProjectFile, boolean isLoadAs,
            IProgressMonitor progress) {

        SubMonitor monitor = SubMonitor.convert(progress, 100);
        ArrayList<IProject> projects = new ArrayList<IProject>();
        ArrayList<IProject> movedProjects = new ArrayList<IProject>();
        try {
            // One location can map to several workspace files; updateProjects keeps only those
            // sitting at a project's root.
            IFile[] files = workspaceRoot.findFilesForLocation(dotProjectFile.getFullPath());

            for (IFile file : files) {
                updateProjects(file, projects);
            }

            IProjectDescription projectDescription = ResourcesPlugin.getWorkspace().loadProjectDescription(
                    dotProjectFile.getFullPath());

            Iterator<IProject> iProjects = projects.iterator();
            while (iProjects.hasNext()) {
                IProject project = iProjects.next();
                // Taken per project and restored in the finally block, so .project is written back
                // even when the move fails.
                TemporaryOutputStream copy = preserve(dotProjectFile, monitor.newChild(1));
                try {
                    // Renames only when the load did not use an alternative name, the workspace
                    // name differs from the one in .project, and the project's location is this
                    // folder. The sandbox's case sensitivity decides the path comparison.
                    if (!isLoadAs && !project.getName().equals(projectDescription.getName())
                            && PathUtils.samePath(projectFolder.getFullPath(), projectFolder.getSandbox().isCaseSensitive(), project
                                    .getLocation(), projectFolder.getSandbox().isCaseSensitive())) {
                        // A new handle for the same path, which the restore in finally then writes
                        // through.
                        dotProjectFile = new Shareable(dotProjectFile.getSandbox(), dotProjectFile.getLocalPath(), false);
                        // Keeping the current location makes the move a rename only.
                        projectDescription.setLocationURI(project.getDescription().getLocationURI());
                        project.move(projectDescription, 291, monitor.newChild(97));
                        // The old handle is removed through the iterator to avoid concurrent
                        // modification. The renamed handle is collected separately and appended
                        // after the loop.
                        iProjects.remove();
                        project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectDescription.getName());
                        if (project.exists())
                            movedProjects.add(project);
                    }
                } finally {
                    restore(dotProjectFile, copy, monitor.newChild(1));
                }
            }
            projects.addAll(movedProjects);

            // Reached only when no workspace file maps to the .project location, so nothing was
            // adopted above.
            if (importProjects && files.length == 0) {
                TemporaryOutputStream preservedCopy = preserve(dotProjectFile, monitor.newChild(25));

                IPath projectFolderFullPath = projectFolder.getFullPath();
                // A load-as project, or one directly under the default workspace, is named after
                // its folder; otherwise the name in .project is kept.
                if (isLoadAs) {
                    projectDescription.setName(projectFolderFullPath.lastSegment());
                } else if (isDirectlyUnderDefaultWorkspace(dotProjectFile)) {
                    projectDescription.setName(projectFolderFullPath.lastSegment());
                }

                IProject project = workspaceRoot.getProject(projectDescription.getName());
                // First make sure the Project is not already in the Workspace
                if (project.exists()) {
                    // is the project location the same as this folder on
                    // disk
                    if (!project.getLocation().equals(projectFolderFullPath)) {
                        collectStatus(new FileSystemStatus(IStatus.ERROR, NLS.bind(Messages.EclipseWorkspaceMergeLoadMutator_0,
                                dotProjectFile.getFullPath(), new Object[] { projectDescription.getName() })));
                        return projects;
                    } else {
                        if (!project.isOpen()) {
                            try {
                                project.open(monitor.newChild(90));
                            } catch (CoreException e) {
                                collectStatus(FileSystemStatus.getStatusFor(IStatus.ERROR, NLS.bind(
                                        Messages.EclipseWorkspaceMergeLoadMutator_2, dotProjectFile.getFullPath(), new Object[] {}), e));
                                return projects;
                            }
                        }
                        projects.add(project);
                    }
                } else {
                    project.create(projectDescription, monitor.newChild(10));
                    project.open(monitor.newChild(80));
                    projects.add(project);
                }

                // Nulled after restore so the copy is not used again.
                restore(dotProjectFile, preservedCopy, monitor.newChild(10));
                preservedCopy = null;
            }

        } catch (CoreException e) {
            collectStatus(FileSystemStatus.getStatusFor(IStatus.ERROR, NLS.bind(Messages.EclipseWorkspaceMergeLoadMutator_2,
                    dotProjectFile.getFullPath(), new Object[] {}), e));
        }
        return projects;

    }

    /**
     * Builds a project description from the .project, or a fresh one if the file is missing or
     * unreadable. It then creates the project, reopens it, or reports a name clash. The result
     * holds at most one project, and only one that was created or opened here.
     */
    private Collection<IProject> createProject(IPath projectFolderFullPath, Shareable projectFile, boolean loadAs,
            IProgressMonitor progress) {
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        // Build the Project Description
        IProjectDescription projectDescription;

        if (projectFile.exists()) {
            try {
                projectDescription = ResourcesPlugin.getWorkspace().loadProjectDescription(projectFile.getFullPath());
            } catch (CoreException e) {
                projectDescription = newProjectDescription(workspaceRoot, projectFolderFullPath);
            }
        } else {
            projectDescription = newProjectDescription(workspaceRoot, projectFolderFullPath);
        }

        // Example: with workspace /home/u/ws (3 segments) and /home/u/ws/foo/.project (5
        // segments), the project is named "foo". Its location is cleared so Eclipse uses the
        // default one.
        if (isDirectlyUnderDefaultWorkspace(projectFile)) {
            projectDescription.setName(projectFolderFullPath.lastSegment());
            projectDescription.setLocation(null);
        } else if (loadAs) {
            projectDescription.setName(projectFolderFullPath.lastSegment());
        }

        String projectName = projectDescription.getName();
        ArrayList<IProject> projectsCreated = new ArrayList<IProject>(1);
        try {
            // First make sure the Project is not already in the Workspace
            IProject project = workspaceRoot.getProject(projectName);

            // Creation is skipped, without an error, when the folder already belongs to some
            // workspace container.
            if (!project.exists()) {
                /*
                 * check to see if there is a project in the new name location
                 */
                IContainer container = workspaceRoot.getContainerForLocation(projectFolderFullPath);
                if (container == null || container.getProject() == null) {
                    TemporaryOutputStream preservedCopy = preserve(projectFile, monitor.newChild(5));
                    project.create(projectDescription, monitor.newChild(10));
                    if (!project.isOpen()) {
                        project.open(monitor.newChild(80));
                    }
                    restore(projectFile, preservedCopy, monitor.newChild(5));
                    preservedCopy = null;
                    projectsCreated.add(project);
                }

            } else {

                // is the project location the same as this folder on disk
                if (project.getLocation().equals(projectFolderFullPath)) {
                    if (!project.isOpen()) {
                        // the project is closed, so re-open it to get it
                        // synchronized.
                        try {
                            TemporaryOutputStream preservedCopy = preserve(projectFile, monitor.newChild(1));
                            project.open(monitor.newChild(70));
                            restore(projectFile, preservedCopy, monitor.newChild(1));

                        } catch (CoreException e) {
                            // For this status code the project is deleted with deleteContent false
                            // and force true. It is then recreated and opened, and its .project is
                            // queued for change recomputation. Any other code goes to the outer
                            // catch.
                            if (e.getStatus().getCode() == 567) {
                                project.delete(false, true, monitor.newChild(10));
                                project.create(projectDescription, monitor.newChild(10));
                                project.open(monitor.newChild(10));
                                recomputeChangeForProjectFile(projectFile);
                            } else {
                                throw e;
                            }
                        }
                    }
                    projectsCreated.add(project);
                } else {
                    // The name is taken by a project at another location. An error is reported
                    // only if this folder is not already inside some workspace container.
                    IContainer container = workspaceRoot.getContainerForLocation(projectFolderFullPath);
                    if (container == null || container.getProject() == null) {
                        collectStatus(new FileSystemStatus(IStatus.ERROR, NLS.bind(Messages.EclipseWorkspaceMergeLoadMutator_1,
                                projectFolderFullPath.toString(), new Object[] { projectName })));
                    }
                }
            }
        } catch (CoreException e) {
            // Wraps the CoreException status under a message naming the project.
            MultiStatus status = new MultiStatus("com.ibm.team.filesystem.client", IStatus.ERROR, new IStatus[] { e.getStatus() },
                    NLS.bind(Messages.EclipseWorkspaceMergeLoadMutator_3, projectName, new Object[] {}), e);
            status.add(e.getStatus());
            collectStatus(status);

        }
        return projectsCreated;
    }

    /**
     * True when the .project lies under the default workspace and exactly two segments deeper, one
     * for the project folder and one for the file. For example, ws = /a/ws (2 segments) and
     * /a/ws/p/.project (4 segments).
     */
    private boolean isDirectlyUnderDefaultWorkspace(Shareable dotProjectFile) {
        if (PathUtils.isPrefixOf(defaultWorkspacePath, dotProjectFile.getSandbox().isCaseSensitive(), dotProjectFile.getFullPath())
                && dotProjectFile.getFullPath().segmentCount() == defaultWorkspacePath.segmentCount() + 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each project located below the copy file area root has its path made relative to that root,
     * with the device stripped. The path is wrapped in an EclipseFileStorage and the provider is
     * registered. Projects at or above the root are skipped. Each registration is bracketed by
     * preserve and restore of its .project, and each project is budgeted 3 ticks.
     */
    private void registerTeamProvider(Collection<IProject> projectsCreated, Shareable projectFolder, IProgressMonitor monitor)
            throws FileSystemClientException {

        SubMonitor progress = SubMonitor.convert(monitor, projectsCreated.size() * 3);
        for (IProject newProject : projectsCreated) {
            IPath newProjectPath = newProject.getLocation();
            if (newProjectPath.segmentCount() > projectFolder.getCopyFileAreaRoot().segmentCount()) {
                // Example: root C:/cfa and location C:/cfa/proj give the relative path proj, with
                // no device.
                newProjectPath = newProjectPath.removeFirstSegments(projectFolder.getCopyFileAreaRoot().segmentCount()).setDevice(null);
                IShareable projectFile = new Shareable(projectFolder.getSandbox(), newProjectPath.append(".project"), false);
                TemporaryOutputStream preservedCopy = preserve(projectFile, progress.newChild(1));
                IFileStorage fileStorage = new EclipseFileStorage(newProject, new Shareable(projectFolder.getSandbox(), newProject
                        .getLocation().removeFirstSegments(projectFolder.getCopyFileAreaRoot().segmentCount()).setDevice(null), true));

                SharingManager sharingManager = SharingManager.getInstance();
                // Change monitoring stays off only during registration; the finally block turns it
                // back on even if registration throws.
                sharingManager.disableChangeMonitoring();
                try {
                    fileStorage.registerRepositorProvider(progress.newChild(1));
                } finally {
                    sharingManager.enableChangeMonitoring();
                }
                restore(projectFile, preservedCopy, progress.newChild(1));
            }
        }
    }

    /**
     * A null file is skipped. A file whose parent is a folder inside the project, rather than the
     * project itself, is not a root .project and is ignored.
     */
    private void updateProjects(IResource projectFile, ArrayList<IProject> projects) {
        if (projectFile != null) {
            IProject project = projectFile.getProject();
            if (project.equals(projectFile.getParent())) // is it a .project
                // file in the root of the
                // project
                projects.add(project);
        }
    }

    /**
     * Named after the folder's last segment. The location is set only when the folder is not
     * defaultWorkspacePath/<name>, so a default-location project keeps a null location.
     */
    private IProjectDescription newProjectDescription(IWorkspaceRoot workspaceRoot, IPath projectFolderFullPath) {
        IProjectDescription projectDescription = workspaceRoot.getWorkspace().newProjectDescription(projectFolderFullPath.lastSegment());
        IPath defaultLocation = defaultWorkspacePath.append(projectDescription.getName());
        if (!projectFolderFullPath.toFile().equals(defaultLocation.toFile())) {
            projectDescription.setLocation(projectFolderFullPath);
        }
        return projectDescription;
    }

    /**
     * Copies the file's bytes into a TemporaryOutputStream in 4 KB reads. Returns null when the
     * file does not exist, is empty or cannot be read. The caller's restore then treats a null
     * copy as a file to recompute.
     */
    private TemporaryOutputStream preserve(IShareable projectFile, IProgressMonitor progress) {
        SubMonitor monitor = SubMonitor.convert(progress, 100);

        TemporaryOutputStream tmpOut = null;
        if (projectFile.exists()) {
            try {
                IFileStorage storage = ((Shareable) projectFile).getFileStorage();
                long size = storage.getSize(monitor);
                if (size > 0) {
                    // The stream is sized by a second getSize call.
                    tmpOut = TemporaryOutputStream.getTemporaryOutputStream(storage.getSize(monitor));
                    InputStream in = storage.getContents();
                    final byte[] buffer = new byte[4096];
                    int numbytes = in.read(buffer);
                    while (numbytes != -1) {
                        tmpOut.write(buffer, 0, numbytes);

                        numbytes = in.read(buffer);
                    }
                    in.close();
                    in = null;
                    tmpOut.close();
                }
            } catch (IOException e) {
                /*
                 * don't preserve if we can't but then we just lose some contents. Most
                 * likely the projectfile we tried to preserve isn't there
                 */
            } catch (FileSystemClientException e) {
                /*
                 * don't preserve if we can't but then we just lose some contents. Most
                 * likely the projectfile we tried to preserve isn't there
                 */ }
        }
        return tmpOut;
    }

    /**
     * Writes the preserved bytes back through a fresh handle for the same path and disposes the
     * copy. If there is no copy, or writing fails, the file is queued for change recomputation
     * instead.
     */
    private void restore(IShareable projectFile, TemporaryOutputStream preservedCopy, IProgressMonitor monitor) {

        if (preservedCopy != null) {
            SubMonitor progress = SubMonitor.convert(monitor, 100);
            try {
                InputStream tmpIn = preservedCopy.getInputStream(progress.newChild(25));
                Shareable refreshedProjectFile = new Shareable(projectFile.getSandbox(), projectFile.getLocalPath(), false);
                IFileStorage contents = refreshedProjectFile.getFileStorage();

                contents.setContents(tmpIn, backupShed, progress.newChild(25));
                tmpIn.close();
                tmpIn = null;
                preservedCopy.dispose();
            } catch (IOException e) {
                // if we can't restore then we should be in a dirty
                // state
                recomputeChangeForProjectFile(projectFile);
            } catch (FileSystemClientException e) {
                // if we can't restore then we should be in a dirty
                // state
                recomputeChangeForProjectFile(projectFile);
            } catch (TeamRepositoryException e) {
                // if we can't restore then we should be in a dirty
                // state
                recomputeChangeForProjectFile(projectFile);
            }
        } else {
            recomputeChangeForProjectFile(projectFile);
        }
    }

    /**
     * Stored as a file handle; consumed by the loop at the end of createNewProjects.
     */
    private void recomputeChangeForProjectFile(IShareable projectFile) {
        projectFilesPossiblyUpdated.add(new Shareable(projectFile.getSandbox(), projectFile.getLocalPath(), false));

    }

    private void collectStatus(IStatus error) {
        errors.add(error);
    }

}
