package com.ibm.team.enterprise.common.client;

import com.ibm.team.enterprise.common.common.AntzBuildNature;
import com.ibm.team.enterprise.common.common.RdzLocalNature;
import com.ibm.team.enterprise.common.common.ZComponentException;
import com.ibm.team.enterprise.common.common.ZHfsComponentNature;
import com.ibm.team.enterprise.internal.common.client.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Factory responsible for creating z/OS HFS component projects.
 * 
 */
public class ZHfsComponentFactory {

	/**
	 * Default set of natures for a zOS HFS build component: the Antz build,
	 * ZHfsComponent and RDz local natures.
	 */
	private static List<String> defaultHfsNatures = new ArrayList<String>() {
		// The initializer block makes this an anonymous ArrayList subclass, which is serializable
		// and so declares its own serial version.
		private static final long serialVersionUID = 1L;
		{
			add(AntzBuildNature.ID);
			add(ZHfsComponentNature.ID);
			add(RdzLocalNature.ID);
		}
	};

	/**
	 * Creates, opens and returns a project with the given name and natures.
	 * The ZHfsComponent nature is always added; if no natures are given, the
	 * default natures are used.
	 * 
	 * @param projectName
	 *            The name of the component project being created.
	 * @param natures
	 *            The natures for the project, or <code>null</code> for the
	 *            defaults
	 * @param monitor
	 *            The progress monitor to use.
	 * @return The created project.
	 * @throws ZComponentException
	 *             If any component-related issues were encountered.
	 */
	public static IProject createZComponentProject(String projectName,
			List<String> natures, IProgressMonitor monitor) throws ZComponentException {

		// The progress calls below always receive this monitor, so a null monitor is replaced once
		// here instead of being checked at each call.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		if (natures == null) {
			natures = defaultHfsNatures;
		} else {
			// A list passed in by the caller is changed in place, so it must be modifiable. The
			// HFS nature is appended even if the list already holds it.
			natures.add(ZHfsComponentNature.ID);
		}

		IWorkspace workspace = ResourcesPlugin.getWorkspace();

		// Verify the project name is valid.
		validateName(projectName);

		// The name is validated before the existence check, so an invalid name is reported as
		// invalid before any project lookup.
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject project = root.getProject(projectName);
		if (project.exists()) {
			throw new ZComponentException(NLS.bind(
					Messages.ZHfsComponent_PROJECT_NAME_EXISTS, projectName));
		}
		
		IProjectDescription description = workspace
				.newProjectDescription(project.getName());
		description.setName(projectName);
		description.setNatureIds(natures.toArray(new String[natures.size()]));
		try {
			project.create(description, monitor);
			project.open(monitor);
			// Refreshing to full depth picks up any files already present on disk at the project
			// location.
			project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		} catch (CoreException e) {
			// A failure to create, open or refresh the project is rethrown as a
			// ZComponentException that wraps the CoreException.
			throw new ZComponentException(e);
		}

		return project;
	}

	/**
	 * Validates the given project name, throwing an exception if invalid.
	 * The name must be a valid workspace project name and must not contain
	 * spaces.
	 * 
	 * @param projectName
	 *            The name of the project to validate.
	 * @throws ZComponentException
	 *             If the project name is invalid.
	 */
	private static void validateName(String projectName)
			throws ZComponentException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IStatus nameStatus = workspace.validateName(projectName,
				IResource.PROJECT);
		if (!nameStatus.isOK()) {
			throw new ZComponentException(NLS.bind(
					Messages.ZHfsComponent_PROJECT_NAME_INVALID, projectName,
					nameStatus.getMessage()), nameStatus);
		}

		// Reject names containing spaces
		if (projectName.indexOf(' ') > -1) {
			// Workspace validation does not reject spaces, so they are checked here. For example,
			// "my proj" fails even though the workspace check passed.
			throw new ZComponentException(NLS.bind(
					Messages.ZHfsComponent_PROJECT_NAME_INVALID, projectName,
					Messages.ZHfsComponent_INVALID_NAME_SPACE));
		}
	}
}
