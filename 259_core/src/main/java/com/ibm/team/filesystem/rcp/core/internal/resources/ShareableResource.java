/*
 * Adapts an Eclipse workspace resource (project, folder or file) to the file-system client's
 * Shareable model, with equality, hashing and adaptation all keyed on the wrapped IResource. The
 * traversal methods walk the workspace tree with an IResourceVisitor and pass each resource to an
 * IShareableVisitor. Once a resource has a remote, accept hands it over to the superclass. The
 * share, manage and unshare methods accept only projects. Share, manage, unshare and forget
 * combine the superclass's repository work with mapping or unmapping the project to the
 * "com.ibm.team.filesystem.rcp.core.provider" team provider.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.IShareableVisitor;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.net.URI;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.TeamException;

public class ShareableResource extends Shareable  {
	final private IResource resource;

	public ShareableResource(IResource resource) {
		Assert.isNotNull(resource);
		this.resource = resource;
	}

	/**
	 * Turns a workspace-relative full path into a handle: one segment names a project, otherwise
	 * isFolder picks folder or file, e.g. "/P" gives project P and "/P/src" with isFolder true
	 * gives folder src; the handle need not exist on disk.
	 */
	public ShareableResource(IPath fullPath, boolean isFolder) {
		final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		if (fullPath.segmentCount() == 1)
			resource = root.getProject(fullPath.segment(0));
		else if (isFolder)
			resource = root.getFolder(fullPath);
		else
			resource = root.getFile(fullPath);
		Assert.isNotNull(resource);
	}
	
	/**
	 * Two wrappers are equal exactly when they wrap equal resources; a null argument fails the
	 * instanceof test and yields false.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ShareableResource))
			return false;
		return getResource().equals(((ShareableResource)obj).getResource());
	}
	
	public int hashCode() {
		return getResource().hashCode();
	}

	public IResource getResource() {
		return resource;
	}

	@Override
	public Object getAdapter(Class adaptTo) {
		// Any adaptTo that ShareableResource is assignable to, such as Object or IShareable,
		// returns this wrapper, so Object.class never reaches the IResource branch.
		if (adaptTo.isAssignableFrom(ShareableResource.class))
			return this;
		if (adaptTo.isAssignableFrom(IResource.class))
			return getResource();
		// Types matching neither check go to the platform adapter manager, which may return null.
		return Platform.getAdapterManager().getAdapter(this, adaptTo);
	}

	@Override
	public boolean shouldBeIgnored() {
		// Climbs from the resource through every ancestor until getParent returns null past the
		// workspace root, so a file under a derived folder counts as ignored even if the file
		// itself is not derived.
		IResource walker = resource;
		while (null != walker) {
			if (walker.isDerived()) 
				return true;
			walker = walker.getParent();
		}
		// Only when no resource in the chain is derived does the superclass's ignore rule decide.
		return super.shouldBeIgnored();
	}

	@Override
	public IFileStorage getFileStorage() {
		// A fresh storage object is built on each call around the same resource.
		return new EclipseFileStorage(getResource());
	}

	@Override
	public IPath getLocalFullPath() {
		return getResource().getFullPath();
	}

	@Override
	public IPath getRoot() {
		// Every resource reports the same default root from the SharingManager singleton, whatever
		// its own path.
		return SharingManager.getInstance().getDefaultCFARoot();
	}
	
	@Override
	public void accept(final IShareableVisitor visitor, final int depth, final boolean includeLocal, final ISchedulingRule rule, IProgressMonitor monitor) throws FileSystemClientException {
		// The local workspace walk is used only while nothing is known remotely and local content
		// was requested; every other case goes to the superclass.
		if (getRemote() == null && includeLocal) {
			// A missing resource, or one inside a closed project, is silently skipped with no
			// visitor call and no exception.
			if (!resource.isAccessible())
				return;
			try {
				// Each visited resource takes one tick of 20, and the remaining work is reset to
				// 20 after every nested accept, so deep trees keep reporting progress instead of
				// exhausting the budget.
				final SubMonitor progress = SubMonitor.convert(monitor, 20);
				// Integer.MAX_VALUE becomes DEPTH_INFINITE and any other depth becomes DEPTH_ZERO,
				// which visits only the resource itself; the false flag leaves phantom resources
				// out.
				getResource().accept(new IResourceVisitor() {
					public boolean visit(IResource resource) throws CoreException {
						// Each child is re-wrapped through the adapter framework so its own
						// getRemote state decides how it is handled.
						ShareableResource current = (ShareableResource) resource.getAdapter(IShareable.class);
						// A resource with no remote goes straight to the visitor, and the
						// visitor's return value decides whether the walk enters its children.
						if (current.getRemote() == null)
							return visitor.visit(current, progress.newChild(1));
						else {
							// A resource that has a remote runs its own accept, which takes the
							// superclass path. The false return keeps the workspace walk from
							// entering that subtree a second time.
							current.accept(visitor, depth == IResource.DEPTH_INFINITE ? Integer.MAX_VALUE : 0, true, rule, progress.newChild(1));
							progress.setWorkRemaining(20);
							return false;
						}
					}
				}, depth == Integer.MAX_VALUE ? IResource.DEPTH_INFINITE : IResource.DEPTH_ZERO, false);
				progress.done();
			} catch (CoreException e) {
				// Visitor failures arrive here as FileSystemClientException and are rethrown
				// unchanged; any other CoreException is wrapped with the resource name.
				if (e instanceof FileSystemClientException)
					throw (FileSystemClientException)e;
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, NLS.bind(Messages.ShareableResource_0, new Object[] { resource
								.getName() }), e));
			}
		} else
			super.accept(visitor, depth, includeLocal, rule, monitor);
	}	
	
	@Override
	public IShare share(ISharingDescriptor descriptor, boolean overwrite, boolean loadChanges,
			IProgressMonitor progressMonitor) throws FileSystemClientException 
	{
		// Only projects can be shared; folders and files get an unchecked exception naming their
		// path.
		if (getResource().getType() != IResource.PROJECT)
			throw new UnsupportedOperationException(NLS.bind(Messages.ShareableResource_1, new Object[] {getLocalFullPath()}));
		final IProject project = (IProject)resource;
		RepositoryProvider existing = RepositoryProvider.getProvider(project);
		// Any existing team provider blocks the share unless overwrite is true, and the error uses
		// status code 204.
		if (null != existing && !overwrite) {
			throw new FileSystemClientException(new FileSystemStatus(IStatus.ERROR, 204, NLS
				.bind(Messages.ShareableResource_2,
						new Object[] { project.getName(), existing.getID() })));
		}
		SubMonitor progress = SubMonitor.convert(progressMonitor, 100);
		// The superclass share takes the first half of the progress. The project is mapped only
		// after it returns, so a mapping failure is reported after the share itself has finished.
		IShare share = super.share(descriptor, overwrite, loadChanges, progress.newChild(50));
		try {
			RepositoryProvider.map(project, "com.ibm.team.filesystem.rcp.core.provider");
		} catch (TeamException e) {
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 204, NLS
					.bind(Messages.ShareableResource_3,
							new Object[] { project.getName() }), e));
		}
		progress.done();
		return share;
	}

	@Override
	public boolean isManaged(IProgressMonitor progressMonitor) {
		// Management is judged on the enclosing project: either its location URI uses the
		// "sourcecontrol" scheme or it is mapped to this provider. A null location falls through
		// to the provider check.
		IProject p = getResource().getProject();
		URI l = p.getLocationURI();
		if (null != l && "sourcecontrol".equals(l.getScheme()))
			return true;
		RepositoryProvider provider = RepositoryProvider.getProvider(p);
		if (null != provider && "com.ibm.team.filesystem.rcp.core.provider".equals(provider.getID()))
			return true;
		return false;
	}

	@Override
	public void manage(IProgressMonitor progressMonitor) throws FileSystemClientException {
		if (getResource().getType() != IResource.PROJECT)
			throw new UnsupportedOperationException(getLocalFullPath() + " cannot be shared. Only projects can be shared");
		final IProject project = (IProject)resource;
		RepositoryProvider existing = RepositoryProvider.getProvider(project);
		// A project already mapped to any provider, including another one, is left as it is
		// without an error.
		if (existing == null)
			try {
				RepositoryProvider.map(project, "com.ibm.team.filesystem.rcp.core.provider");
			} catch (TeamException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 204, Messages.ShareableResource_4, e));
			}
	}

	@Override
	public void forget(IProgressMonitor monitor) throws FileSystemClientException {
		boolean isProject = getResource().getType() == IResource.PROJECT;
		// A non-project gets 50 ticks, which the single superclass child fills. A project gets
		// 100, split evenly between the superclass forget and the unmapping.
		SubMonitor progress = SubMonitor.convert(monitor, isProject ? 100 : 50);
		super.forget(progress.newChild(50));
		if (isProject)
			unshareProject((IProject) getResource(), progress.newChild(50));
		progress.done();
	}
	
	@Override
	public void unshare(IProgressMonitor monitor) throws FileSystemClientException {
		if (getResource().getType() != IResource.PROJECT)
			throw new UnsupportedOperationException(getLocalFullPath() + " cannot be shared. Only projects can be shared");
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// The superclass unshare runs before the unmapping; if it throws, the project stays
		// mapped.
		super.unshare(progress.newChild(50));
		unshareProject((IProject) getResource(), progress.newChild(50));
		progress.done();
	}
	
	private void unshareProject(IProject sharedProject, IProgressMonitor monitor) throws FileSystemClientException {
		// Unmapping happens only when this particular provider is attached; projects mapped to
		// other providers are left alone, and a failure is reported with code 206.
		if (null != RepositoryProvider.getProvider(sharedProject, "com.ibm.team.filesystem.rcp.core.provider"))
			try {
				RepositoryProvider.unmap(sharedProject.getProject());
			} catch (TeamException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 206, NLS
						.bind(Messages.ShareableResource_5,
								new Object[] { sharedProject.getName() }), e));
			}
	}

	@Override
	public Shareable getShareableFor(IPath path, boolean isFolder) {
		return new ShareableResource(path, isFolder);
	}

	@Override
	public void visit(final IShareableVisitor visitor, int depth, IProgressMonitor monitor) throws FileSystemClientException {
		try {
			final SubMonitor progress = SubMonitor.convert(monitor, 50);
			// An inaccessible resource produces no visits, only a completed monitor.
			if (getResource().isAccessible()) {
				getResource().accept(new IResourceVisitor() {
					@Override
					public boolean visit(IResource checkNonRemote) throws CoreException {
						// The starting resource is not passed to the visitor, but returning true
						// still lets the walk enter its children. Below that, the visitor's result
						// decides whether each child's subtree is entered.
						if (getResource().equals(checkNonRemote))
							return true;
						// Children are wrapped directly rather than through the adapter framework,
						// and the progress remaining is reset to 50 after each one.
						IShareable ws = new ShareableResource(checkNonRemote);
						boolean result = visitor.visit(ws, progress.newChild(1));
						progress.setWorkRemaining(50);
						return result;
					}
				});
			}
			progress.done();
		} catch (CoreException e) {
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR,
					205, Messages.ShareableResource_6,
					e));
		}
	}

	@Override
	public boolean isLocal() {
		return resource.exists();
	}

	@Override
	public String toString() {
		return "shareable " + getResource();
	}
}
