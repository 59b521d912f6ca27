/*
 * Holds the state behind a wizard that connects Eclipse projects to sandboxes. At construction it
 * scans every workspace project that is open, has a location and has no repository provider. For
 * each one it records a ProjectDescription saying whether the project lies under an existing
 * share, is already shared in a sandbox, or contains shares. The caller's projects become the
 * initial selection in an observable set, and the first of them not under a share becomes the
 * seed. Later queries split the selection into projects to autoconnect and projects to share, and
 * autoconnectProjects maps the first group in one workspace operation, grouped by sandbox root.
 */
package com.ibm.team.internal.filesystem.ui.wizards.sharing;

import com.ibm.team.filesystem.client.CopyFileAreaLockedByOtherProcess;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.rcp.core.internal.resources.ApoRepositoryProvider;
import com.ibm.team.filesystem.rcp.ui.internal.util.PropertyChangeNotifier;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.observable.set.WritableSet;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.ui.PlatformUI;

public class SharingWizardInput extends PropertyChangeNotifier {

	/**
	 * Plain holder for the chosen target workspace: its name, whether it is newly created, the
	 * collaborate flag, the team area and the repository; nothing here checks or links the values.
	 */
	public static class TargetWorkspaceConfiguration {
		private String workspaceName;
		private boolean creatingNewWorkspace;
		private boolean collaborate;
		private TeamAreaSelection teamAreaSelection;
		private ITeamRepository repository;
		
		public String getWorkspaceName() {
			return workspaceName;
		}
		public void setWorkspaceName(String workspaceName) {
			this.workspaceName = workspaceName;
		}
		public boolean isCreatingNewWorkspace() {
			return creatingNewWorkspace;
		}
		public void setCreatingNewWorkspace(boolean creatingNewWorkspace) {
			this.creatingNewWorkspace = creatingNewWorkspace;
		}
		public boolean isCollaborate() {
			return collaborate;
		}
		public void setCollaborate(boolean collaborate) {
			this.collaborate = collaborate;
		}
		public TeamAreaSelection getTeamAreaSelection() {
			return teamAreaSelection;
		}
		public void setTeamAreaSelection(TeamAreaSelection teamAreaSelection) {
			this.teamAreaSelection = teamAreaSelection;
		}
		public ITeamRepository getRepository() {
			return repository;
		}
		public void setRepository(ITeamRepository repo) {
			this.repository = repo;
		}
	}

	/**
	 * Computed once per candidate project, and its fields are read directly by the outer class.
	 * All three flags stay false when no shareable is found, and containsShare is computed only
	 * when the other two flags are false.
	 */
	private static class ProjectDescription {
		private IProject project;
		private boolean isDescendantOfShare;
		private IShareable shareable;
		private boolean isSharedInSandbox;
		private boolean containsShare;
		
		/**
		 * Throws when the project encloses a registered sandbox or its shareable has an empty
		 * local path, so such projects never get a description.
		 */
		public ProjectDescription(IProject project, SubMonitor progress) throws FileSystemException {
			initialize(project, progress);
		}
		
		private void initialize(IProject project, SubMonitor progress) throws FileSystemException {
			progress.setWorkRemaining(3);
			this.project = project;
			this.shareable = getShareable(project, progress.newChild(1));
			// Check for project containing sandbox
			if (this.shareable == null) {
				Collection<ISandbox> sandboxes = FileSystemCore.getSharingManager().getRegisteredSandboxes();
				IPath projectPath = project.getLocation();
				if (projectPath != null) {
					for (Iterator iterator = sandboxes.iterator(); iterator
							.hasNext();) {
						ISandbox sandbox = (ISandbox) iterator.next();
						IPath sandboxPath = (IPath) sandbox.getRoot().getAdapter(IPath.class);
						if (sandboxPath != null) {
							// A project at /ws/p with a sandbox root at /ws/p/sb passes this
							// prefix test, so the project cannot be shared into a sandbox it
							// encloses.
							if (projectPath.isPrefixOf(sandboxPath)) {
								throw new FileSystemException(NLS.bind(Messages.SharingWizardInput_ProjectContainsSandbox, project.getName(), sandboxPath.toString()));
							}
						}
					}
				}
			} else if (shareable.getLocalPath().isEmpty()) {
				// An empty local path for the shareable is reported like an enclosed sandbox, with
				// the project location as the path in the message.
				throw new FileSystemException(NLS.bind(Messages.SharingWizardInput_ProjectContainsSandbox, project.getName(), project.getLocation().toString()));
			} else {
				this.isDescendantOfShare = isDescendantOfShare(shareable, progress.newChild(1));
				this.isSharedInSandbox = isSharedInSandbox(shareable, progress.newChild(1));
				if (!isDescendantOfShare && !isSharedInSandbox) {
					this.containsShare = containsShare(shareable, progress.newChild(1));
				}
			}
		}

		/**
		 * Tries the project's adapter first. If there is none, it looks for an existing sandbox
		 * from the project's parent upward, registers it and asks the adapter again, so an
		 * unregistered sandbox above the project is picked up. Returns null when neither step
		 * finds one.
		 */
		private IShareable getShareable(IProject project, IProgressMonitor monitor) throws FileSystemException {
			IShareable shareable = findShareable(project);
			if (shareable != null)
				return shareable;
			IPath projectPath = project.getLocation();
			if (projectPath != null) {
				// Starts the search at the parent: for a project at /ws/p, the first location
				// checked is /ws.
				ILocation projectLocation = new PathLocation(projectPath.removeLastSegments(1));
				ISandbox sandbox = findSandbox(projectLocation);
				if (sandbox != null) {
					FileSystemCore.getSharingManager().register(sandbox, true, monitor);
					return findShareable(project);
				}
			}
			return null;
		}

		private IShareable findShareable(IProject project) {
			Object adapter = project.getAdapter(IShareable.class);
			if (adapter instanceof IShareable) {
				IShareable shareable = (IShareable) adapter;
				return shareable;
			}
			return null;
		}

		/**
		 * Walks up one parent per call until a location holds an existing sandbox; reaching an
		 * empty location ends the walk with null.
		 */
		private ISandbox findSandbox(ILocation location) {
			if (location.isEmpty())
				return null;
			ISandbox sandbox = FileSystemCore.getSharingManager().getSandbox(location, false);
			if (sandbox.isExistingSandbox())
				return sandbox;
			return findSandbox(location.getParent());
		}
		
		/**
		 * True when getRemote returns a value for the shareable.
		 */
		private boolean isSharedInSandbox(IShareable shareable, IProgressMonitor monitor) throws FileSystemException {
			if (shareable == null)
				return false;
			if (shareable.getRemote(monitor) == null)
				return false;
			return true;
		}

		/**
		 * True when the shareable resolves to a share through getShare.
		 */
		private boolean isDescendantOfShare(IShareable shareable, IProgressMonitor monitor) throws FileSystemException {
			if (shareable == null)
				return false;
			IShare share = shareable.getShare(monitor);
			if (share == null)
				return false;
			return true;
		}

		/**
		 * Scans every share in the shareable's sandbox. A share at p/sub under a shareable at p
		 * matches the prefix test, so the project counts as containing a share.
		 */
		private boolean containsShare(IShareable shareable, SubMonitor progress) throws FileSystemException {
			if (shareable == null)
				return false;
			IShare[] containedShares = shareable.getSandbox().allShares(progress);
			for (IShare containedShare : containedShares) {
				if (shareable.getLocalPath().isPrefixOf(containedShare.getPath())) {
					return true;
				}
			}
			return false;
		}
	}

	private final IProject seedProject;
	/**
	 * The set is returned as is by getSelectedProjects, so callers change the selection directly.
	 */
	private final WritableSet selectedProjects = new WritableSet();

	/**
	 * Holds a description for every open, located, unshared workspace project whose analysis did
	 * not fail. Projects missing here answer false to all flag queries.
	 */
	private final Map<IProject, ProjectDescription> unsharedProjects = new HashMap<IProject, ProjectDescription>();

	public SharingWizardInput(IProject seedProject) {
		this(new IProject[] { seedProject });
	}
	
	/**
	 * The scan runs before the loop because choosing the seed reads isDescendantOfShare. With
	 * projects {a, b}, where a lies under a share and b does not, b becomes the seed; if all of
	 * them lie under shares, the first is used, so at least one project is expected.
	 */
	public SharingWizardInput(IProject[] projects) {
		buildProjectDescriptions(projects);
		IProject tempSeed = null;
		for (IProject project : projects) {
			selectedProjects.add(project);
			if (tempSeed == null && !isDescendantOfShare(project)) {
				tempSeed = project;
			}
		}
		if (tempSeed == null) {
			seedProject = projects[0];
		} else {
			seedProject = tempSeed;
		}
	}

	/**
	 * Runs the scan in a forked, cancellable progress dialog. A failure on a seed project shows an
	 * error dialog, with a specific message when the sandbox is locked by another process, and
	 * descriptions built before the failure are kept. Cancellation becomes
	 * OperationCanceledException.
	 */
	public void buildProjectDescriptions(final IProject[] projects) {
		try {
			PlatformUI.getWorkbench().getProgressService().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						buildProjectDescriptions(projects, monitor);
					} catch (FileSystemException e) {
						throw new InvocationTargetException(e);
					}
				}
			});
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			String message = getMessage(cause);
			ErrorDialog.openError(null, null, message, StatusUtil.newStatus(this, cause.getMessage(), cause));
		} catch (InterruptedException e) {
			throw new OperationCanceledException();
		}
	}
	
	/**
	 * Returns a message only for a sandbox locked by another process; any other cause yields null.
	 */
	private String getMessage(Throwable cause) {
		if (cause instanceof CopyFileAreaLockedByOtherProcess) {
			return Messages.SharingWizardInput_SandboxInUse;
		}
		return null;
	}

	/**
	 * Scans the whole workspace, not only the seed projects, so other candidates can be offered.
	 * Each project gets three progress units, which are marked worked at once when it is skipped.
	 * A failing description for a non-seed project is logged and the project is left out, while
	 * for a seed project the exception aborts the scan.
	 */
	protected void buildProjectDescriptions(IProject[] seedProjects, IProgressMonitor monitor) throws FileSystemException {
		// get the set of all potentially sharable projects in the workspace
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		SubMonitor progress = SubMonitor.convert(monitor, projects.length * 3);
		for (int i = 0; i < projects.length; i++) {
			IProject project = projects[i];
			if (isUnshared(project)) {
				try {
					ProjectDescription desc = new ProjectDescription(project, progress.newChild(3));
					unsharedProjects.put(project, desc);
				} catch (FileSystemException e) {
					if (isSeedProject(seedProjects, project))
						throw e;
					StatusUtil.log(StatusUtil.newStatus(this, e));
				}
			} else {
				progress.worked(3);
			}
		}

	}

	private boolean isSeedProject(IProject[] seedProjects, IProject project) {
		for (IProject sp : seedProjects) {
			if (sp.equals(project))
				return true;
		}
		return false;
	}

	public IProject getSeedProject() {
		return seedProject;
	}

	public WritableSet getSelectedProjects() {
		return selectedProjects;
	}
		
	public Collection<IProject> getUnsharedProjects() {
		// When the seed lies under a share, only projects that are also under a share are offered;
		// otherwise every described project is offered.
		boolean descendantOfShare = isDescendantOfShare(getSeedProject());
		Collection<IProject> result = new HashSet<IProject>();
		for (ProjectDescription desc : unsharedProjects.values()) {
			if (descendantOfShare && !desc.isDescendantOfShare)
				continue;
			result.add(desc.project);
		}
		return result;
	}
	
	private boolean isUnshared(IProject project) {
		// Check for a project that is open, has location, and is not shared
		if (!project.isOpen())
			return false;
		if (project.getLocation() == null)
			return false;
		if (RepositoryProvider.getProvider(project) != null)
			return false;
		return true;
	}
	
	/**
	 * Selected projects that can join existing shares, because they lie under one or contain one.
	 * A project that is only shared in a sandbox appears neither here nor in getProjectsToShare.
	 */
	public Collection<IProject> getProjectsToConnect() {
		List<IProject> result = new ArrayList<IProject>();
		for (Iterator iterator = selectedProjects.iterator(); iterator.hasNext();) {
			IProject project = (IProject) iterator.next();
			if (isDescendantOfShare(project) || containsShare(project)) {
				result.add(project);
			}
		}
		return result;
	}

	/**
	 * Runs inside one workspace operation. A TeamRepositoryException cannot leave
	 * IWorkspaceRunnable.run, so it is kept in a one-element array and rethrown after run returns;
	 * a CoreException is rethrown through asFileSystemStatusException.
	 */
	public void autoconnectProjects(final Collection<IProject> projectsToConnect, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		try {
			final TeamRepositoryException[] exception = new TeamRepositoryException[1];
			ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
				public void run(IProgressMonitor monitor) throws CoreException {
					Map<ILocation, Collection<IProject>> groupedByCfa = groupByCFA(projectsToConnect);
					SubMonitor progress = SubMonitor.convert(monitor, groupedByCfa.size());
					try {
						for (Map.Entry<ILocation, Collection<IProject>> entry : groupedByCfa.entrySet()) {
							// Each sandbox root is mapped in one call with all of its projects; a
							// non-empty error list stops the loop before later groups are mapped.
							Collection<IStatus> errors = ApoRepositoryProvider.map(entry.getKey(), entry.getValue(), progress.newChild(1));
							if (!errors.isEmpty()) {
								throw new FileSystemStatusException(StatusUtil.newStatus(this, Messages.SharingWizardInput_AutoconnectErrorMessage, errors));
							}				
						}
					} catch (TeamRepositoryException e) {
						exception[0] = e;
					}
				}
			}, monitor);
			if (exception[0] != null)
				throw exception[0];
		} catch (CoreException e) {
			asFileSystemStatusException(e);
		}
	}

	/**
	 * Always throws; the void return type only lets the catch block call it as a statement.
	 */
	private void asFileSystemStatusException(CoreException e) throws FileSystemException {
		throw FileSystemStatusException.fromCoreException(null, e);
	}
	
	/**
	 * Groups projects by sandbox root: p1 and p2 in a sandbox rooted at /s1 and p3 in one rooted
	 * at /s2 give {/s1: [p1, p2], /s2: [p3]}. Projects without a shareable are dropped.
	 */
	private HashMap<ILocation, Collection<IProject>> groupByCFA(Collection<IProject> projectsToConnect) {
		HashMap<ILocation, Collection<IProject>> result = new HashMap<ILocation, Collection<IProject>>();
		for (IProject project : projectsToConnect) {
			IShareable shareable = getShareable(project);
			if (shareable != null) {
				ILocation cfaPath = shareable.getSandbox().getRoot();
				Collection<IProject> cfaProjects = result.get(cfaPath);
				if (cfaProjects == null) {
					cfaProjects = new ArrayList<IProject>();
					result.put(cfaPath, cfaProjects);
				}
				cfaProjects.add(project);
			}
		}
		return result;
	}

	/**
	 * Selected projects with none of the three flags set; these still need a new share.
	 */
	public List<IProject> getProjectsToShare() {
		List<IProject> result = new ArrayList<IProject>();
		for (Iterator iterator = selectedProjects.iterator(); iterator.hasNext();) {
			IProject project = (IProject) iterator.next();
			if (!isSharedInSandbox(project) && !isDescendantOfShare(project) && !containsShare(project)) {
				result.add(project);
			}
		}
		return result;
	}
	
	/**
	 * Decided by the seed project alone, not by the whole selection.
	 */
	public boolean isAutoconnect() {
		return isSharedInSandbox(getSeedProject()) || isDescendantOfShare(getSeedProject()) || containsShare(getSeedProject());
	}

	/**
	 * Returns the shareable recorded during the scan, which is null when the scan found none for
	 * the project.
	 */
	public IShareable getShareable(IProject project) {
		ProjectDescription projectDescription = unsharedProjects.get(project);
		return projectDescription.shareable;
	}
	
	/**
	 * Projects without a description, such as those with a repository provider or those skipped
	 * after a failure, answer false here and in the two lookups below.
	 */
	private boolean isDescendantOfShare(IProject project) {
		ProjectDescription projectDescription = unsharedProjects.get(project);
		if (projectDescription != null)
			return projectDescription.isDescendantOfShare;
		return false;
	}

	public boolean isSharedInSandbox(IProject project) {
		ProjectDescription projectDescription = unsharedProjects.get(project);
		if (projectDescription != null)
			return projectDescription.isSharedInSandbox;
		return false;
	}
	
	public boolean containsShare(IProject project){
		ProjectDescription projectDescription = unsharedProjects.get(project);
		if (projectDescription != null)
			return projectDescription.containsShare;
		return false;
	}

	/**
	 * Counts the filtered list from getUnsharedProjects, so when the seed lies under a share only
	 * other projects under shares count.
	 */
	public boolean hasMultipleCandidates() {
		if (getUnsharedProjects().size() > 1)
			return true;
		return false;
	}

}
