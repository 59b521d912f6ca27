/*
 * Eclipse Team repository provider that relocates a project onto a "sourcecontrol" managed URI
 * when the project is mapped, and moves it back to a plain or default location when it is
 * unmapped. The static map and unmap methods store the caller's progress monitor in a thread-local
 * before calling RepositoryProvider.map or unmap. The Team framework then calls configureProject
 * or deconfigured on the same thread, and those pass the stored monitor to project.move. Each
 * relocation is queued on RepositoryProviderChangeNotifier, and the bulk map holds that notifier's
 * acquire/release around its whole loop.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.internal.ManagedFileSystem;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileArea;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileAreaManager;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.team.IMoveDeleteHook;
import org.eclipse.core.resources.team.ResourceRuleFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.TeamException;

public class ApoRepositoryProvider extends RepositoryProvider {
	
	/**
	 * ResourceRuleFactory is instantiated through an empty anonymous subclass, and one static
	 * instance is shared by every provider.
	 */
	private static final ResourceRuleFactory RULE_FACTORY = new ResourceRuleFactory() {};
	public static final String ID= "com.ibm.team.filesystem.rcp.core.provider"; //$NON-NLS-1$
	
	private MoveDeleteHook moveDeleteHook = new MoveDeleteHook();
	/**
	 * Set only while a static map or unmap call is running, and cleared afterwards. When
	 * configureProject or deconfigured runs outside those calls, project.move receives null.
	 */
	private static final ThreadLocal<IProgressMonitor> threadMonitor = new ThreadLocal<IProgressMonitor>();

	/**
	 * Maps each project in turn, and a failing project does not stop the rest. Each TeamException
	 * becomes one error status, so an empty collection means every project was mapped; empty input
	 * also returns an empty list. The notifier is acquired before the loop and released in
	 * finally, so it is released even if a runtime exception escapes.
	 */
	public static Collection<IStatus> map(Collection<IProject> projectsToConnect, IProgressMonitor monitor) {
		List<IStatus> errors = new ArrayList<IStatus>(4);
		RepositoryProviderChangeNotifier.getInstance().acquire();
		try {
			SubMonitor progress = SubMonitor.convert(monitor, projectsToConnect.size());
			for (Iterator<IProject> iter = projectsToConnect.iterator(); iter.hasNext();) {
				IProject project = iter.next();
				try {
					ApoRepositoryProvider.map(project, progress);
				} catch (TeamException e) {
					errors.add(StatusUtil.newStatus("com.ibm.team.filesystem.rcp.core", e)); //$NON-NLS-1$
				}
			}
			return errors;
		} finally {
			RepositoryProviderChangeNotifier.getInstance().release();
		}
	}
	
	public static void map(IProject project, IProgressMonitor monitor) throws TeamException {
		try {
			monitor.subTask(NLS.bind(Messages.ApoRepositoryProvider_ConnectingProjectSubTask, project.getName()));
			// The monitor must be stored before RepositoryProvider.map, because configureProject
			// reads it during that call. The finally clears it so a later call on this thread
			// cannot pick up a stale monitor.
			threadMonitor.set(monitor);
			RepositoryProvider.map(project, ID);
		} finally {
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

	@Override
	public void configureProject() throws CoreException {
		IProject project = getProject();
		IProjectDescription projectDesc = project.getDescription();
		URI projectLocation = projectDesc.getLocationURI();
		if (projectLocation != null && "sourcecontrol".equals(projectLocation.getScheme())) { //$NON-NLS-1$
			// already in scm
			return;
		}
		// Requires a copy file area that contains the project location. Example: location /a/b/c
		// with root /a gives segmentCount 1, so the relative path is b/c.
		ICopyFileArea cfa = ICopyFileAreaManager.instance.getCopyFileAreaForPath(project.getLocation());
		IPath relativePath = project.getLocation().removeFirstSegments(cfa.getRoot().segmentCount()).makeRelative();
		projectDesc.setLocationURI(ManagedFileSystem.getCanonicalManagedURI(cfa.getRoot(), relativePath, projectLocation));
		// Only the recorded project location changes; with SHALLOW the contents are not copied,
		// and REPLACE keeps the existing project under its new description.
		project.move(projectDesc, IResource.FORCE | IResource.SHALLOW | IResource.REPLACE, threadMonitor.get());
		// Queued only after the move succeeds; a CoreException from move propagates and skips the
		// queueing.
		RepositoryProviderChangeNotifier.getInstance().queueMapping(project);
	}

	@Override
	public String getID() {
		return ID;
	}

	/**
	 * Left empty because the undo work happens in deconfigured, which the framework calls after
	 * the provider has been removed.
	 */
	@Override
	public void deconfigure() throws CoreException {
	}
	
	@Override
	protected void deconfigured() {
		IProject project = getProject();
		URI projectLocation = project.getLocationURI();
		// A project that is not on the sourcecontrol scheme was never relocated by
		// configureProject, so there is nothing to move back and nothing is queued.
		if (projectLocation == null || !"sourcecontrol".equals(projectLocation.getScheme())) { //$NON-NLS-1$
			return;
		}
		try {
			IProjectDescription projectDesc = project.getDescription();
			URI basicURI = ManagedFileSystem.getBasicURI(projectLocation);
			if (ResourcesPlugin.getWorkspace().validateProjectLocationURI(project, basicURI).getSeverity() != IStatus.OK)
				// the resource cannot be created, hence we can only move to default location
				basicURI = null;
			// When basicURI is null, the description uses the default location inside the
			// workspace.
			projectDesc.setLocationURI(basicURI);
			project.move(projectDesc, IResource.FORCE | IResource.SHALLOW | IResource.REPLACE, threadMonitor.get());
		} catch (CoreException e) {
			// just log the exception, we still try to unmap the project
			StatusUtil.log(this, e);
		} finally {
			// Runs in finally, so the unmapping is announced even when the move fails and is only
			// logged.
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
		// Returning true lets linked resources with arbitrary URIs exist in projects mapped to
		// this provider.
		return true;
	}
	
	@Override
	public IStatus validateCreateLink(IResource resource, int updateFlags, URI location) {
		// Delegates unchanged to the default validation.
		return super.validateCreateLink(resource, updateFlags, location);
	}
}
