/*
 * Plug-in activator that also brings projects listed in the external projects registry into the
 * workspace on demand. ensureProjectsInWorkspace skips paths already backed by a workspace project
 * and collects errors for unknown paths or name clashes. It then resolves dependencies, asks the
 * user through AmbiguitiesDialog when the resolution is ambiguous, and hands the final set to
 * ExternalProjectsImportUtils. ensureProjectInWorkspace wraps this for one path and shows any
 * error in a dialog. The static instance is set in start and cleared in stop, and the bulk method
 * logs through getDefault, so it needs the plug-in started.
 */
package com.ibm.team.projects.ui;

import com.ibm.team.projects.ui.importer.internal.AmbiguitiesDialog;
import com.ibm.team.projects.ui.importer.internal.ExternalProjectsImportUtils;
import com.ibm.xtools.projects.ExternalProjectsPlugin;
import com.ibm.xtools.projects.IExternalProjectData;
import com.ibm.xtools.projects.IExternalProjectsRegistry;
import com.ibm.xtools.projects.internal.ExternalProjectsDependencyResolution;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class ExternalProjectsUIPlugin extends AbstractUIPlugin {
	
	public static final String PLUGIN_ID = "com.ibm.team.projects.ui"; //$NON-NLS-1$

	// The shared instance
	private static ExternalProjectsUIPlugin plugin;
	
	/**
	 * Captured when the activator object is created and reused by every location lookup below.
	 */
	private IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static ExternalProjectsUIPlugin getDefault() {
		return plugin;
	}

	public boolean isProjectInWorkspace(Path projectPath) {
		IContainer[] containers = workspaceRoot.findContainersForLocationURI(projectPath.toUri());
		// A location can map to several containers; only the first is checked, and it counts only
		// if it is a project itself, not a folder inside one.
		if (containers.length > 0 && containers[0] instanceof IProject) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean ensureProjectInWorkspace(Path projectPath, Shell shell, Runnable callback) {
		// The active workbench window serves as the runnable context, and no context object is
		// passed on to the import hooks.
		IStatus status = ensureProjectsInWorkspace(Collections.singletonList(projectPath),
				PlatformUI.getWorkbench().getActiveWorkbenchWindow(), shell, null, callback);
		// Identity comparison works because the bulk method returns the shared cancel constant
		// directly only when the ambiguity dialog is not confirmed; other statuses come back
		// merged or as the shared OK constant.
		if (status == Status.CANCEL_STATUS) {
			return false;
		}
		else if (status.matches(IStatus.ERROR)) {
			ErrorDialog.openError(shell, "Error importing external projects",
					"External projects cannot be imported into Workspace", status);
			return false;
		}
		else {
			return true;
		}
	}
	
	private IStatus error(String message) {
		return new Status(IStatus.ERROR, PLUGIN_ID, "External projects import: " //$NON-NLS-1$
				+ message, null);
	}

	public IStatus ensureProjectsInWorkspace(Iterable<Path> projectPaths, IRunnableContext runnableContext,
			Shell shell, Object context, Runnable callback) {
		
		MultiStatus multiStatus = new MultiStatus(PLUGIN_ID, IStatus.OK,
				"External projects import problems", null); //$NON-NLS-1$

		List<IExternalProjectData> projectsData = new ArrayList<>();

		IExternalProjectsRegistry projectsRegistry = ExternalProjectsPlugin.getProjectsRegistry();
		// With nothing registered there is nothing to import, but the callback still runs so the
		// caller can carry on.
		if (!projectsRegistry.hasExternalProjects() || projectsRegistry.getProjects(true).length == 0) {
			if (callback != null) callback.run();
			return Status.OK_STATUS;
		}

		for (Path path : projectPaths) {
			IContainer[] containers = workspaceRoot.findContainersForLocationURI(path.toUri());
			// A path already backed by a workspace project needs no import.
			if (containers.length > 0 && containers[0] instanceof IProject) {
				continue;
			}

			IExternalProjectData projectData = projectsRegistry.getProject(path);
			if (projectData == null) {
				multiStatus.add(error("Cannot find project at " //$NON-NLS-1$
						+ path));
				continue;
			}

			IProject project = workspaceRoot.getProject(projectData.getName());
			if (project.exists()) {
				// A workspace project with the registry's name but a different location is a name
				// clash and becomes an error; one at the same location is skipped.
				if (!path.equals(Paths.get(project.getLocationURI()))) {
					multiStatus.add(error("Different project with the same name exists in workspace")); //$NON-NLS-1$
				}
				continue;
			}

			projectsData.add(projectData);
		}

		// Any error from the scan stops before resolution or import, returning all collected
		// errors together.
		if (multiStatus.matches(IStatus.ERROR)) {
			return multiStatus;
		}

		// Every path was already present, so the callback runs at once and nothing is imported.
		if (projectsData.isEmpty()) {
			if (callback != null) callback.run();
			return Status.OK_STATUS;
		}

		//
		// The list of projects is consistent but depending on the external repository
		// layout there may be ambiguous cases
		//
		ExternalProjectsDependencyResolution resolution = new ExternalProjectsDependencyResolution();
		IStatus resolutionStatus = resolution.resolve(projectsData);

		// Warnings and infos from resolution are only logged; errors are also merged into the
		// returned status and stop the import.
		if (!resolutionStatus.isOK()) {
			getDefault().getLog().log(resolutionStatus);
		}

		if (resolutionStatus.matches(IStatus.ERROR)) {
			multiStatus.merge(resolutionStatus);
			return multiStatus;
		}

		Set<IExternalProjectData> toImport = resolution.getResolved();

		// The user must settle every ambiguity before import; projects picked in the dialog are
		// added to the resolved set.
		if (multiStatus.matches(IStatus.WARNING) || resolution.isAmbiguous()) {

			AmbiguitiesDialog dialog = new AmbiguitiesDialog(shell, resolution);

			int dialogResult = dialog.open();
			// Closing the dialog any way other than OK cancels the whole import before any project
			// is created.
			if (dialogResult != Window.OK) {
				return Status.CANCEL_STATUS;
			}

			Collection<IExternalProjectData> ambiguousProjects = dialog.getResolvedAmbiguities();
			toImport.addAll(ambiguousProjects);
		}

		// The callback is handed on and run after post-import hooks rather than here.
		IStatus importStatus = ExternalProjectsImportUtils.importProjects(toImport, runnableContext, context, callback);

		if (!importStatus.isOK())
			multiStatus.merge(importStatus);

		// Collapses to the shared OK constant when nothing was merged; otherwise returns the
		// multi-status carrying the import problems.
		return multiStatus.isOK() ? Status.OK_STATUS : multiStatus;
	}
	
}
