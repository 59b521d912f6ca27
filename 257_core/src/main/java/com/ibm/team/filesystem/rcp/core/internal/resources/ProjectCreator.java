/*
 * Turns loaded folders and .project files into Eclipse workspace projects and connects each to the
 * team repository provider, while keeping every .project file's bytes as they were loaded. Callers
 * register candidates with addPotentialProjectFile and addNewProject, then call createNewProjects.
 * That method handles explicit new project folders first, then the discovered .project files in
 * order of path depth, either creating or importing a project for each. Each workspace call that
 * may rewrite .project is bracketed by preserve and restore, which copy the contents to a
 * temporary stream and write them back. When no copy exists or writing back fails, the file is
 * queued for a local change recompute that runs at the end of createNewProjects; most failures
 * become IStatus entries in the returned list instead of exceptions.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileItemInfo;
import com.ibm.team.filesystem.client.internal.FileStorageWrapper;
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

/**
 * Creates projects, preserving the contents of the .project files while doing so.
 */
public class ProjectCreator {
	/**
	 * Only files whose last segment is the project description name (.project) are added; emptied
	 * once createNewProjects has processed them.
	 */
	private HashSet<Shareable> projectFiles;
	/**
	 * Folders that need a project; processed only when createProjects is true.
	 */
	private HashSet<Shareable> newProjects;
	/**
	 * When false, .project files directly under the default workspace are skipped, and
	 * importProject will not create a project where none exists yet.
	 */
	private boolean importProjects;
	private boolean createProjects;
	/**
	 * Canonical path of the Eclipse instance location; isDirectlyUnderDefaultWorkspace and
	 * newProjectDescription compare against it.
	 */
	private IPath defaultWorkspacePath;
	/**
	 * Replaced at the start of every createNewProjects call, so the returned list holds only that
	 * run's failures.
	 */
	private List<IStatus> errors;
	private IWorkspaceRoot workspaceRoot;
	/**
	 * Project files whose contents could not be written back; each gets its local changes
	 * recomputed at the end of createNewProjects.
	 */
	private List<Shareable> projectFilesPossiblyUpdated;
	/**
	 * The shed to save intermediate copies of files while processing the load
	 */
	private Shed backupShed;

	public ProjectCreator(boolean importProjects, boolean createProjects) {
		this.importProjects = importProjects;
		this.createProjects = createProjects;
		projectFiles = new HashSet<Shareable>();
		newProjects = new HashSet<Shareable>();
		errors = new ArrayList<IStatus>();
		projectFilesPossiblyUpdated = new ArrayList<Shareable>();
		// If canonicalisation fails, the raw URL path of the instance location is kept as the
		// workspace path.
		Location instanceLocation= Platform.getInstanceLocation();
		String file= instanceLocation.getURL().getPath();
		try {
			file= new File(file).getCanonicalPath();
		} catch (IOException e) {
			//we tried
		}
		defaultWorkspacePath = new Path(file);
		workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		
		// The handler reports backups as disabled; the resulting shed is what restore passes to
		// setContents.
		BackupDilemmaHandler backupDilemmaHandler = new BackupDilemmaHandler() {
			public boolean backupEnabled() {
				return false;
			};
		};
		backupShed = new Shed(backupDilemmaHandler);

	}

	/**
	 * Register this file as a potential project file
	 * 
	 * @param possibleProjectFile
	 */
	public void addPotentialProjectFile(Shareable possibleProjectFile) {
		if (possibleProjectFile.getLocalPath().lastSegment().equals(IProjectDescription.DESCRIPTION_FILE_NAME))
			projectFiles.add(possibleProjectFile);
	}
	
	public void addNewProject(Shareable newProjectFolder) {
		newProjects.add(newProjectFolder);
	}

	/**
	 * Runs both phases and returns the errors collected. The monitor budget is 10 plus 20 per
	 * pending item; for example, 2 new folders and 3 .project files give 110 ticks. A new folder
	 * uses 21 ticks (1 + 10 + 10) and a .project file uses 20 (1 + 9 + 10); each recompute at the
	 * end takes 1 more.
	 */
	public List<IStatus> createNewProjects(IProgressMonitor progress) throws FileSystemClientException {
		errors = new ArrayList<IStatus>();
		SubMonitor monitor = SubMonitor.convert(progress, 10 + 20 * (newProjects.size() + projectFiles.size()));
		if (createProjects && !newProjects.isEmpty()) {
			for (Shareable projectFolder : newProjects) {
				// The expected .project path is the folder path plus the description file name,
				// rooted at the folder's copy file area root.
				Shareable projectFile = new Shareable(projectFolder.getCopyFileAreaRoot(), projectFolder.getLocalPath().append(IProjectDescription.DESCRIPTION_FILE_NAME), ResourceType.FILE);
				boolean isLoadAs = isLoadedWithAlternativeName(projectFolder, monitor.newChild(1));
				Collection<IProject> projectsCreated;
				projectsCreated = createProject(projectFolder.getFullPath(), projectFile, isLoadAs, monitor.newChild(10));
				registerTeamProvider(projectsCreated, projectFolder, monitor.newChild(10));
			}
			newProjects.clear();
		}
		if (!projectFiles.isEmpty()) {
			ArrayList<Shareable> toImport = new ArrayList<Shareable>();
			toImport.addAll(projectFiles);
			// Orders by segment count only, so outer .project files are handled before nested
			// ones. For example, /ws/a/.project (3 segments) precedes /ws/a/b/.project (4). Files
			// at equal depth keep the order the set produced, because Collections.sort is stable.
			Comparator<? super IShareable> comparator = new Comparator<IShareable>() {
				public int compare(IShareable o1, IShareable o2) {
					IPath o1Path = o1.getFullPath();
					IPath o2Path = o2.getFullPath();
					if (o1Path.segmentCount() < o2Path.segmentCount()) {
						return -1;
					}
					if (o1Path.segmentCount() > o2Path.segmentCount()) {
						return 1;
					}
					return 0;
				}
			};
			Collections.sort(toImport, comparator);
	
			for (Shareable projectFile : toImport) {
				Shareable projectFolder = new Shareable(projectFile.getSandbox(), projectFile.getLocalPath().removeLastSegments(1), ResourceType.FOLDER);
				boolean isLoadAs = isLoadedWithAlternativeName(projectFolder, monitor.newChild(1));
				Collection<IProject> projectsCreated;
				// A .project sitting at workspace/<folder>/.project goes through createProject,
				// which gives it the default location, and only when importing is allowed. Any
				// other location is imported from its own description.
				if (isDirectlyUnderDefaultWorkspace(projectFile)) {
					if (importProjects) {
						projectsCreated = createProject(projectFolder.getFullPath(), projectFile, isLoadAs, monitor.newChild(9));
					} else {
						projectsCreated = Collections.EMPTY_LIST;
					}
				} else {
					projectsCreated = importProject(projectFolder, projectFile, isLoadAs, monitor.newChild(9));
				}
				registerTeamProvider(projectsCreated, projectFolder, monitor.newChild(10));
			}
			projectFiles.clear();
		}
		// Recomputes local changes for files that restore could not rewrite, so the recorded state
		// matches what is on disk.
		for (Shareable projectFile : projectFilesPossiblyUpdated) {
			LocalChangeManager.getInstance().computeChanges(projectFile, monitor.newChild(1));
		}
		return errors;
	}

	/**
	 * True only when the folder is shared and its file item info reports it as loaded under
	 * another name; null info yields false.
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
	 * Renames existing projects whose .project is at this location when their name differs from
	 * the description. If no project references the file and importing is allowed, it creates one
	 * from the description. It returns the projects to register; a CoreException becomes a status,
	 * and the projects gathered so far are still returned.
	 */
	private Collection<IProject> importProject(Shareable projectFolder, Shareable dotProjectFile, boolean isLoadAs, IProgressMonitor progress) {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		ArrayList<IProject> projects = new ArrayList<IProject>();
		ArrayList<IProject> movedProjects = new ArrayList<IProject>();
		try {
			// collect the existing projects whose .project file is at this location
			IFile[] files = workspaceRoot.findFilesForLocation(dotProjectFile.getFullPath());
			for (IFile file : files) {
				updateProjects(file, projects);
			}
	
			IProjectDescription projectDescription = ResourcesPlugin.getWorkspace().loadProjectDescription(dotProjectFile.getFullPath());
			Iterator<IProject> iProjects = projects.iterator();
			while (iProjects.hasNext()) {
				IProject project = iProjects.next();
				// A fresh copy is taken for every project, and the finally block writes it back
				// even if the move throws.
				TemporaryOutputStream copy = preserve(dotProjectFile, monitor.newChild(1));
				try {
					//Only move if loading with the default name and already in the correct location.
					if (!isLoadAs && !project.getName().equals(projectDescription.getName())
							&& PathUtils.samePath(projectFolder.getFullPath(), projectFolder.getSandbox().isCaseSensitive(), project.getLocation(), 
									projectFolder.getSandbox().isCaseSensitive())) {
						dotProjectFile = new Shareable(dotProjectFile.getSandbox(), dotProjectFile.getLocalPath(), ResourceType.FILE);
						// Reusing the project's current location URI makes the move a rename only.
						projectDescription.setLocationURI(project.getDescription().getLocationURI());
						project.move(projectDescription, 291, monitor.newChild(97));
						// the old project is replaced by the renamed one
						iProjects.remove();
						project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectDescription.getName());
						if (project.exists()) {
							movedProjects.add(project);
						}
					}
				} finally {
					restore(dotProjectFile, copy, monitor.newChild(1));
				}
			}
			projects.addAll(movedProjects);
	
			// find the project file, but didn't find a project --> create a new
			// project
			if (importProjects && files.length == 0) {
				TemporaryOutputStream preservedCopy = preserve(dotProjectFile, monitor.newChild(25));
	
				IPath projectFolderFullPath = projectFolder.getFullPath();
				// Load-as folders and folders directly under the default workspace take the folder
				// name; otherwise the name stored in .project is kept.
				if (isLoadAs) {
					projectDescription.setName(projectFolderFullPath.lastSegment());
				} else if (isDirectlyUnderDefaultWorkspace(dotProjectFile)) {
					projectDescription.setName(projectFolderFullPath.lastSegment());
				}
				IProject project = workspaceRoot.getProject(projectDescription.getName());
				if (project.exists()) {
					// Same name at the same location means the existing project is reused, opened
					// if needed. Same name at another location is reported as a name collision and
					// the method returns early.
					if (project.getLocation().equals(projectFolderFullPath)) {
						//The project we would create is the same as the project we found!
						if (!project.isOpen()) {
							try {
								project.open(monitor.newChild(90));
							} catch (CoreException e) {
								collectStatus(FileSystemStatus.getStatusFor(IStatus.ERROR,
												NLS.bind(Messages.EclipseWorkspaceMergeLoadMutator_2, dotProjectFile.getFullPath()), e));
		                		return projects;
							}
						}
						projects.add(project);
					} else {
						// we already have a project with this name include the
						// path in the status
						collectStatus(new FileSystemStatus(IStatus.ERROR, NLS.bind(Messages.EclipseWorkspaceMergeLoadMutator_0, dotProjectFile.getFullPath(), projectDescription.getName())));
		                return projects;
					}
				} else {
					project.create(projectDescription, monitor.newChild(10));
					project.open(monitor.newChild(80));
					projects.add(project);
				}
				restore(dotProjectFile, preservedCopy, monitor.newChild(10));
				preservedCopy = null;
			}
		} catch (CoreException e) {
			collectStatus(FileSystemStatus.getStatusFor(IStatus.ERROR, NLS.bind(Messages.EclipseWorkspaceMergeLoadMutator_2, dotProjectFile.getFullPath()), e));
		}
		return projects;
	}

	/**
	 * Builds a description from .project when the file exists and parses. Otherwise it creates a
	 * fresh one named after the folder. It then creates or reopens the project, returning at most
	 * one project; CoreExceptions are wrapped into a collected status.
	 */
	private Collection<IProject> createProject(IPath projectFolderFullPath, Shareable projectFile, boolean loadAs, IProgressMonitor progress) throws FileSystemClientException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		IProjectDescription projectDescription;
		if (projectFile.exists(monitor.newChild(1))) {
			try {
				projectDescription = ResourcesPlugin.getWorkspace().loadProjectDescription(projectFile.getFullPath());
			} catch (CoreException coreException) {
				// invalid project description any way just recreate a new
				// description assuming the local path is correct
				projectDescription = newProjectDescription(workspaceRoot, projectFolderFullPath);
			}
		} else {
			projectDescription = newProjectDescription(workspaceRoot, projectFolderFullPath);
		}
		// projects directly under the workspace use the default location
		if (isDirectlyUnderDefaultWorkspace(projectFile)) {
			projectDescription.setName(projectFolderFullPath.lastSegment());
			projectDescription.setLocation(null);
		} else if (loadAs) {
			projectDescription.setName(projectFolderFullPath.lastSegment());
		}
		String projectName = projectDescription.getName();
		ArrayList<IProject> projectsCreated = new ArrayList<IProject>(1);
		try {
			/**
			 * collision detection
			 */
			IProject project = workspaceRoot.getProject(projectName);
			if (project.exists()) {
				// a project with that name already exist, now
				// check path
				if (project.getLocation().equals(projectFolderFullPath)) {
					if (!project.isOpen()) {
						try {
							TemporaryOutputStream copy = preserve(projectFile, monitor.newChild(1));
							project.open(monitor.newChild(70));
							restore(projectFile, copy, monitor.newChild(1));
						} catch (CoreException e) {
							// For this status code, the project is deleted with its contents kept
							// (deleteContent false, force true) and recreated from the
							// description. There is no preserved copy on this path, so the file is
							// queued for recompute. Other codes rethrow into the outer catch.
							if (e.getStatus().getCode() == 567) {
								// recreate the project from the description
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
					// The name is taken by a project elsewhere. An error is reported only if the
					// folder is not already inside some project; otherwise nothing is created and
					// the list stays empty.
					IContainer container = workspaceRoot.getContainerForLocation(projectFolderFullPath);
					if (container == null || container.getProject() == null) {
						collectStatus(new FileSystemStatus(IStatus.ERROR, NLS.bind(Messages.EclipseWorkspaceMergeLoadMutator_1, projectFolderFullPath.toString(), projectName)));
					}
				}
			} else {
				// Just in case of nested projects under the path we're about to use, have we already created a project?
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
			}
		} catch (CoreException e) {
			// Wraps the failure's status under a message that names the project.
			MultiStatus status = new MultiStatus("com.ibm.team.filesystem.client", IStatus.ERROR, new IStatus[] {e.getStatus()}, NLS.bind(Messages.EclipseWorkspaceMergeLoadMutator_3, projectName), e);
			status.add(e.getStatus());
			collectStatus(status);
		}
		return projectsCreated;
	}

	/**
	 * True when the .project path starts with the workspace path and has exactly two more
	 * segments. For example, with workspace /home/u/ws (3 segments), /home/u/ws/p/.project (5
	 * segments) matches, but /home/u/ws/a/p/.project (6 segments) does not. Case sensitivity
	 * follows the sandbox.
	 */
	private boolean isDirectlyUnderDefaultWorkspace(Shareable dotProjectFile) {
		if (PathUtils.isPrefixOf(defaultWorkspacePath, dotProjectFile.getSandbox().isCaseSensitive(), dotProjectFile.getFullPath())) {
			if (dotProjectFile.getFullPath().segmentCount() ==  defaultWorkspacePath.segmentCount() + 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For each project whose location has more segments than the copy file area root, it strips
	 * those root segments and the device to get the sandbox-relative path. For example, root /c/sb
	 * and location /c/sb/a/p give a/p. It then registers the provider through a storage wrapper
	 * backed by the Eclipse project. Other projects are skipped. The budget is 3 ticks per
	 * project.
	 */
	private void registerTeamProvider(Collection<IProject> projectsCreated, Shareable projectFolder, IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, projectsCreated.size() * 3);
		for (IProject newProject : projectsCreated) {
			IPath newProjectPath = newProject.getLocation();
			if (newProjectPath.segmentCount() > projectFolder.getCopyFileAreaRoot().segmentCount()) {
				newProjectPath = newProjectPath.removeFirstSegments(projectFolder.getCopyFileAreaRoot().segmentCount()).setDevice(null);
				IShareable projectFile = new Shareable(projectFolder.getSandbox(), newProjectPath.append(IProjectDescription.DESCRIPTION_FILE_NAME), ResourceType.FILE);
				TemporaryOutputStream preservedCopy = preserve(projectFile, progress.newChild(1));
				Shareable shareable = new Shareable(projectFolder.getSandbox(), newProject.getLocation().removeFirstSegments(projectFolder.getCopyFileAreaRoot().segmentCount()).setDevice(null), ResourceType.FOLDER);
				FileStorageWrapper storage = new FileStorageWrapper(shareable, ResourceType.FOLDER);
				storage.setUnderlyingStorage(new EclipseFileStorage(storage, newProject));
				SharingManager sm = SharingManager.getInstance();
				// Change monitoring is suspended only for the registration, and re-enabled in
				// finally even if registration throws.
				sm.disableChangeMonitoring();
				try {
					storage.registerRepositorProvider(progress.newChild(1));
				} finally {
					sm.enableChangeMonitoring();
				}
				restore(projectFile, preservedCopy, progress.newChild(1));
			}
		}
	}

	/**
	 * Adds the project only when the file's parent is the project itself, that is, the .project is
	 * at the project root; a null file is ignored.
	 */
	private void updateProjects(IResource projectFile, ArrayList<IProject> projects) {
		if (projectFile != null) {
			IProject project = projectFile.getProject();
			if (project.equals(projectFile.getParent())) {
				projects.add(project);
			}
		}
	}

	/**
	 * The description is named after the folder. An explicit location is set only when the folder
	 * differs from <workspace>/<name>. For example, with workspace /w, folder /w/p keeps the
	 * default location, while /x/p gets location /x/p.
	 */
	private IProjectDescription newProjectDescription(IWorkspaceRoot workspaceRoot, IPath projectFolderFullPath) {
		IProjectDescription projectDescription= workspaceRoot.getWorkspace().newProjectDescription(projectFolderFullPath.lastSegment());
		IPath platform= defaultWorkspacePath.append(projectDescription.getName());
		if (!projectFolderFullPath.toFile().equals(platform.toFile())) {
			projectDescription.setLocation(projectFolderFullPath);
		}
		return projectDescription;
	}
	
	/**
	 * Returns a closed temporary stream holding the file's bytes. It returns null if the file is
	 * missing, has zero size, or reading fails, and restore then queues a recompute instead.
	 */
	private TemporaryOutputStream preserve(IShareable projectFile, IProgressMonitor progress) {
		SubMonitor monitor = SubMonitor.convert(progress,100);
		TemporaryOutputStream tmpOut = null;
		try {
			if (projectFile.exists(monitor.newChild(1))) {
				IFileStorage storage = ((Shareable) projectFile).getFileStorage();
				long size = storage.getSize(monitor);
				if (size > 0) { //wouldn't bother if empty
					tmpOut = TemporaryOutputStream.getTemporaryOutputStream(storage.getSize(monitor.newChild(99)));
					// copy the contents
					InputStream in = storage.getContents();
					// The contents are copied in 4 KB chunks until read returns -1.
					byte[] buffer = new byte[4096];
					for (int numbytes = in.read(buffer); numbytes != -1; numbytes = in.read(buffer)) {
						tmpOut.write(buffer, 0, numbytes);
					}
					in.close();
					in = null;
					tmpOut.close();
				}
			}
		} catch (IOException e) {
			// TODO log failure
		} catch (FileSystemClientException e) {
			// TODO log failure
		}
		return tmpOut;
	}

	/**
	 * A new Shareable is built so the storage reflects the file as it is after Eclipse's changes.
	 * The saved bytes are written through the backup shed and the copy is disposed. A null copy or
	 * any failure queues the file for recompute instead.
	 */
	private void restore(IShareable projectFile, TemporaryOutputStream preservedCopy, IProgressMonitor monitor) {
		if (preservedCopy != null) {
			SubMonitor progress = SubMonitor.convert(monitor, 100);
			try {
				InputStream tmpIn = preservedCopy.getInputStream(progress.newChild(25));
				Shareable refreshedProjectFile = new Shareable(projectFile.getSandbox(), projectFile.getLocalPath(), ResourceType.FILE);
				IFileStorage contents = refreshedProjectFile.getFileStorage();
				contents.setContents(tmpIn, backupShed, progress.newChild(25));
				tmpIn.close();
				tmpIn = null;
				preservedCopy.dispose();
			} catch (IOException e) {
				// TODO log failure
				recomputeChangeForProjectFile(projectFile);
			} catch (FileSystemClientException e) {
				// TODO log failure
				recomputeChangeForProjectFile(projectFile);
			} catch (TeamRepositoryException e) {
				// TODO log failure
				recomputeChangeForProjectFile(projectFile);
			}
		} else {
			recomputeChangeForProjectFile(projectFile);
		}
	}
	
	/**
	 * A new file handle for the same sandbox and local path is queued for the recompute loop at
	 * the end of createNewProjects.
	 */
	private void recomputeChangeForProjectFile(IShareable projectFile) {
		projectFilesPossiblyUpdated.add(new Shareable(projectFile.getSandbox(), projectFile.getLocalPath(), ResourceType.FILE));
	}
	
	/**
	 * Errors accumulate here and are returned to the caller rather than thrown.
	 */
	private void collectStatus(IStatus error) {
		errors.add(error);
	}

}
