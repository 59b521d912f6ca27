/*
 * Team repository provider that ties Eclipse projects to a copy file area by moving each project's
 * location into the managed "sourcecontrol" file system, and moves it back when unmapped. The
 * static map and unmap methods place the caller's progress monitor in a thread-local before
 * calling the platform. The platform then calls configureProject or deconfigured, which read that
 * monitor for project.move. Batch mapping keeps RepositoryProviderChangeNotifier acquired for the
 * whole run, and the configure hooks queue mapping and unmapping notices on it. The file
 * modification validator is loaded reflectively from the UI bundle and cached.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.ManagedFileSystem;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.copyfileareas.AbstractLock;
import com.ibm.team.filesystem.client.internal.copyfileareas.CFALockUtil;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileArea;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileAreaManager;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.eclipse.core.resources.IFileModificationValidator;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.team.FileModificationValidator;
import org.eclipse.core.resources.team.IMoveDeleteHook;
import org.eclipse.core.resources.team.ResourceRuleFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.TeamException;
import org.osgi.framework.Bundle;

public class ApoRepositoryProvider extends RepositoryProvider {

	/**
	 * One factory with the default scheduling rules is shared by every provider instance.
	 */
	private static final ResourceRuleFactory RULE_FACTORY = new ResourceRuleFactory() {};
	public static final String ID = "com.ibm.team.filesystem.rcp.core.provider"; //$NON-NLS-1$

	private MoveDeleteHook moveDeleteHook;
	private FileModificationValidator fileModificationValidator;

	/**
	 * Holds a monitor only while map or unmap is running on this thread; at any other time the
	 * configure hooks read null and move without a monitor.
	 */
	private static final ThreadLocal<IProgressMonitor> threadMonitor = new ThreadLocal<IProgressMonitor>();

	private static final Log log = LoggingHelper.getLog(ApoRepositoryProvider.class);

	/**
	 * The log may be null, so every trace call checks for it first.
	 */
	private static boolean isTraceEnabled() {
		if (log != null && log.isTraceEnabled()) {
			return true;
		}
		return false;

	}

	private static void trace(String message, Throwable e) {
		if (log != null) {
			log.trace(message, e);
		}
	}

	private static void trace(String message) {
		if (log != null) {
			log.trace(message);
		}
	}

	/**
	 * Map the set of projects to Jazz SCM since their underlying CFA is about to be updated
	 *
	 * @param cfaRoot
	 * @param projects
	 * @param monitor
	 * @return a possibly empty collection of Statuses for any errors that occurred. Never null.
	 * @throws FileSystemException
	 */
	public static Collection<IStatus> map(ILocation cfaRoot, Collection<IProject> projects, IProgressMonitor monitor) throws FileSystemException {
		// Work is split as 1 unit to lock, 98 to map and 1 to unlock, which makes 100.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		if (isTraceEnabled()) {
			trace("Locking CFA " + cfaRoot.toOSString() + " for global update");
		}
		// The lock may come back null; in that case nothing is unlocked below.
		AbstractLock lock = CFALockUtil.lockExistingForGlobalUpdate(cfaRoot, progress.newChild(1));
		try {
			return map(projects, progress.newChild(98));
		} finally {
			// Unlocking sits in finally, so the copy file area is released even if mapping throws.
			if (lock != null) {
				CFALockUtil.endBatching(lock, progress.newChild(1));
				if (isTraceEnabled()) {
					trace("Unlocking CFA " + cfaRoot.toOSString());
				}
			}
		}
	}

	/**
	 * Map the set of projects to Jazz SCM
	 *
	 * @param projectsToConnect
	 * @param monitor
	 * @return a possibly empty collection of Statuses for any errors that occurred. Never null.
	 */
	public static Collection<IStatus> map(Collection<IProject> projectsToConnect, IProgressMonitor monitor) {
		// Failures are gathered per project, so one failed project does not stop the rest from
		// being mapped.
		List<IStatus> errors = new ArrayList<IStatus>(4);
		// acquire and release bracket the whole batch; release is in finally so an exception
		// cannot leave the notifier held.
		RepositoryProviderChangeNotifier.getInstance().acquire();
		try {
			// Each project gets one unit of work, so for example 4 projects give 4 units.
			SubMonitor progress = SubMonitor.convert(monitor, projectsToConnect.size());

			for (IProject project : projectsToConnect) {
				try {
					map(project, progress.newChild(1));
				} catch (TeamException e) {
					if (isTraceEnabled()) {
						trace("Exception occurred mapping" + project.getName() + " to Jazz SCM Provider", e);
					}
					// Only TeamException is turned into a status; any other exception stops the
					// loop and propagates.
					errors.add(StatusUtil.newStatus("com.ibm.team.filesystem.rcp.core", e)); //$NON-NLS-1$
				}
			}
			return errors;
		} finally {
			RepositoryProviderChangeNotifier.getInstance().release();
		}
	}

	public static void map(IProject project, IProgressMonitor monitor) throws TeamException {
		if (isTraceEnabled()) {
			trace("Mapping project " + project.getName() + " to Jazz SCM Provider");
		}
		try {
			monitor.subTask(NLS.bind(Messages.ApoRepositoryProvider_ConnectingProjectSubTask, project.getName()));
			// This must be set before RepositoryProvider.map, because configureProject reads it
			// during that call.
			threadMonitor.set(monitor);
			RepositoryProvider.map(project, ApoRepositoryProvider.ID);
			if (isTraceEnabled()) {
				trace("Mapping of project " + project.getName() + " completed");
			}
		} finally {
			// Clearing it stops a later unrelated configure on this thread from picking up a stale
			// monitor.
			threadMonitor.set(null);
		}
	}

	public static void unmap(IProject project, IProgressMonitor monitor) throws TeamException {
		try {
			monitor.subTask(NLS.bind(Messages.ApoRepositoryProvider_DisconnectProjectSubTask, project.getName()));
			threadMonitor.set(monitor);
			RepositoryProvider.unmap(project);
		} finally {
			threadMonitor.set(null);
		}
	}

	public ApoRepositoryProvider() {
		this.moveDeleteHook = new MoveDeleteHook();
	}

	@Override
	public void configureProject() throws CoreException {
		IProject project = getProject();
		IProjectDescription projectDesc = project.getDescription();

		URI projectLocation = projectDesc.getLocationURI();
		// A project already in the managed file system is left as it is, so its location is not
		// wrapped a second time.
		if (projectLocation != null && "sourcecontrol".equals(projectLocation.getScheme())) //$NON-NLS-1$
			return;

		ICopyFileArea cfa = ICopyFileAreaManager.instance.getCopyFileAreaForPath(new PathLocation(project.getLocation()));
		IPath cfaRoot = (IPath) cfa.getRoot().getAdapter(IPath.class);
		// Strips the copy file area root from the project location. For example, a project at
		// /ws/cfa/a/proj with root /ws/cfa (2 segments) gives a/proj.
		IPath relativePath = project.getLocation().removeFirstSegments(cfaRoot.segmentCount()).makeRelative();
		projectDesc.setLocationURI(ManagedFileSystem.getCanonicalManagedURI(cfa.getRoot(), new RelativeLocation(relativePath.segments()), projectLocation));
		// The description's name is made to match the workspace project name before the move.
		if (!(project.getName()).equals(projectDesc.getName()))
			projectDesc.setName(project.getName());

		// The monitor comes from threadMonitor and is null unless this runs inside the static map.
		project.move(projectDesc, 289, threadMonitor.get());

		// Queue up the projectMapped notification
		RepositoryProviderChangeNotifier.getInstance().queueMapping(project);
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public void deconfigure() throws CoreException {
		// The actual deconfiguration is done in deconfigured()
	}

	@Override
	protected void deconfigured() {
		IProject project = getProject();
		URI projectLocation = project.getLocationURI();
		if (projectLocation == null || !"sourcecontrol".equals(projectLocation.getScheme())) { //$NON-NLS-1$
			// Not located in the managed file system, so nothing to undo
			return;
		}

		try {
			IProjectDescription projectDesc = project.getDescription();
			// The managed URI is turned back into a plain location. If the workspace rejects that
			// location, null is used, which tells the workspace to use the default project
			// location.
			URI basicURI = ManagedFileSystem.getBasicURI(projectLocation);
			if (ResourcesPlugin.getWorkspace().validateProjectLocationURI(project, basicURI).getSeverity() != IStatus.OK) {
				basicURI = null;
			}
			projectDesc.setLocationURI(basicURI);
			if (!(project.getName()).equals(projectDesc.getName()))
				projectDesc.setName(project.getName());

			project.move(projectDesc, 289, threadMonitor.get());
		} catch (CoreException e) {
			// A failed move is logged, not thrown; the unmapping notice is still queued and
			// super.deconfigured still runs.
			StatusUtil.log(this, e);
		} finally {
			RepositoryProviderChangeNotifier.getInstance().queueUnmapping(project);
		}
		super.deconfigured();
	}

	@Override
	public IMoveDeleteHook getMoveDeleteHook() {
		return moveDeleteHook;
	}

	@Override
	public IResourceRuleFactory getRuleFactory() {
		return RULE_FACTORY;
	}

	@Override
	public boolean canHandleLinkedResourceURI() {
		return true;
	}

	@Override
	public IStatus validateCreateLink(IResource resource, int updateFlags, URI location) {
		return super.validateCreateLink(resource, updateFlags, location);
	}

	// The validator lives in the UI bundle and is loaded reflectively
	private final String fileModificationValidatorBundleName = "com.ibm.team.filesystem.ide.ui"; //$NON-NLS-1$
	/**
	 * The bundle and class names must match the UI bundle exactly; if either is wrong, loading
	 * fails and the validator stays null.
	 */
	private final String fileModificationValidatorClassName = "com.ibm.team.filesystem.ide.ui.internal.actions.file.FSFileModificationValidator"; //$NON-NLS-1$

	public FileModificationValidator getFileModificationValidator2() {
		// The instance is cached only after a successful load. If the bundle is absent or loading
		// fails, this returns null and tries again on the next call.
		if (fileModificationValidator == null) {
			try {
				Bundle bundle = Platform.getBundle(fileModificationValidatorBundleName);
				if (bundle != null) {
					Class fileModificationValidatorClass = bundle.loadClass(fileModificationValidatorClassName);
					fileModificationValidator = (FileModificationValidator)fileModificationValidatorClass.newInstance();
				}
			} catch (Exception e) {
				StatusUtil.log(StatusUtil.newStatus(ApoRepositoryProvider.class, e));
			}
		}
		return fileModificationValidator;
	}

	@Override
	public IFileModificationValidator getFileModificationValidator() {
		// The older validator API is served by the same cached instance.
		return getFileModificationValidator2();
	}
}
