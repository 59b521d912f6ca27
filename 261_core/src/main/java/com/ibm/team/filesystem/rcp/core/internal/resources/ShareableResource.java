/*
 * Wraps an Eclipse workspace resource as a file-system shareable, so the generic sharing code can
 * query, share, visit and forget it. Equality, hashing, local path and storage all come from the
 * wrapped resource. Share, unshare and forget call the superclass first and then map or unmap the
 * com.ibm.team.filesystem.rcp.core.provider repository provider on the project. Visiting walks the
 * local Eclipse tree directly while no remote counterpart exists.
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

/**
 * <p>Shareable file system representation of a resource.</p>
 */
public class ShareableResource extends Shareable {
	private final IResource resource;

	/**
	 * <p>Create a shareable from the given resource.</p>
	 * @param resource Shareable eclipse resource.  Must not be <code>null</code>
	 */
	public ShareableResource(IResource resource) {
		Assert.isNotNull(resource);
		this.resource = resource;
	}

	/**
	 * <p>Create a shareable for the path.</p>
	 * @param path Path to a resource.
	 * @param isFolder <code>true</code> if the shareable is for a folder.<br/>
	 * <code>false</code> for a file.  If there is only one segment in the path,
	 * a project is assumed regardless.
	 */
	public ShareableResource(IPath path, boolean isFolder) {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// A single-segment path always names a project, whatever isFolder says: /p gives a
		// project, /p/src with true a folder, /p/a.txt with false a file.
		if (path.segmentCount() == 1) {
			resource = root.getProject(path.segment(0));
		} else if (isFolder) {
			this.resource = root.getFolder(path);
		} else {
			this.resource = root.getFile(path);
		}
		Assert.isNotNull(this.resource);
	}

	
	@Override
	public boolean equals(Object obj) {
		// Two wrappers are equal exactly when their resources are equal, so fresh wrappers made
		// during visits match existing ones; hashCode follows the same rule.
		if(!(obj instanceof ShareableResource))
			return false;
		return resource.equals(((ShareableResource)obj).resource);
	}

	@Override
	public int hashCode() {
		return resource.hashCode();
	}

	public IResource getResource() {
		return resource;
	}
	
    public Object getAdapter(Class adaptTo) {
	    // Checked in order: any type this class is assignable to, Object included, yields this
	    // wrapper, then any supertype of IResource yields the resource, and only other types reach
	    // the platform adapter manager.
	    if(adaptTo.isAssignableFrom(ShareableResource.class))
	    	return this;
	    
	    if (adaptTo.isAssignableFrom(IResource.class))
	    	return getResource();
	    
	    return Platform.getAdapterManager().getAdapter(this, adaptTo);
    }	
	
	@Override
	public boolean shouldBeIgnored() {
		// Walks up until getParent returns null, so anything inside a derived folder is ignored
		// even if not marked derived itself; only with no derived ancestor does the superclass
		// decide.
		IResource walker = resource;
		while (walker != null) {
			if (walker.isDerived()) {
				return true;
			}
			walker = walker.getParent();
		}
		return super.shouldBeIgnored();
	}

	@Override
	public IFileStorage getFileStorage() {
		return new EclipseFileStorage(getResource());
	}
	
	@Override
	public IPath getLocalFullPath() {
		return getResource().getFullPath();
	}
	
	public IPath getRoot() {
		return SharingManager.getInstance().getDefaultCFARoot();
	}
	
	@Override
	public void accept(final IShareableVisitor visitor, final int depth, boolean includeLocal, final ISchedulingRule rule, IProgressMonitor monitor)
		throws FileSystemClientException {
		// With a remote counterpart, or when local content is not wanted, the generic superclass
		// traversal handles the visit; the fast path below is only for purely local content.
		if (getRemote() != null || !includeLocal) {
			super.accept(visitor, depth, includeLocal, rule, monitor);
			return;
		}
		
		// Fast visit of the local Eclipse resources only if the resource is accessible
		if (!resource.isAccessible()) {
		    return;
		}
		
		try {
		    final SubMonitor progress = SubMonitor.convert(monitor, 20);
			resource.accept(new IResourceVisitor() {
				public boolean visit(IResource res) throws CoreException {
					// The cast relies on every visited resource adapting to a ShareableResource;
					// the Eclipse walk also passes the receiver itself first.
					ShareableResource ws = (ShareableResource)res.getAdapter(IShareable.class);
					if (ws.getRemote() != null) {
						// A child that has a remote is sent back through accept with local content
						// included; depth 2 is widened to Integer.MAX_VALUE, any other depth
						// visits just that child. Returning false keeps the Eclipse walk out of
						// its subtree, which the nested call owns.
						ws.accept(visitor, (depth == 2) ? Integer.MAX_VALUE : IResource.DEPTH_ZERO, true, rule, progress.newChild(1));
						// Resetting to 20 ticks after the nested call leaves later children work
						// to consume.
						progress.setWorkRemaining(20);
						return false;
					}
					return visitor.visit(ws, progress.newChild(1));
				}
			}, (depth == Integer.MAX_VALUE) ? IResource.DEPTH_INFINITE : IResource.DEPTH_ZERO, false);
			progress.done();
		} catch (CoreException e) {
			// A FileSystemClientException is rethrown as is; any other CoreException is wrapped in
			// an error status naming the resource.
			if (e instanceof FileSystemClientException) {
				throw (FileSystemClientException)e;
			}
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, NLS.bind(Messages.ShareableResource_0, new Object[]{resource.getName()}), e));
		}
	}

	@Override
	public IShare share(ISharingDescriptor sharingDescriptor, boolean overwrite, boolean loadChanges, IProgressMonitor monitor)
		throws FileSystemClientException {
		// A provider is mapped to a project, so any other resource type is refused before work
		// starts.
		if (getResource().getType() != IResource.PROJECT) {
    		throw new UnsupportedOperationException(NLS.bind(Messages.ShareableResource_1, new Object[]{getLocalFullPath()}));
    	}
		IProject project = (IProject)resource;
    	RepositoryProvider current = RepositoryProvider.getProvider(project);
    	// A project mapped to any provider is refused with status 204 unless overwrite is set.
    	if (current != null && !overwrite) {
    		throw new FileSystemClientException(new FileSystemStatus(IStatus.ERROR, 204, NLS.bind(Messages.ShareableResource_2, new Object[]{project.getName(), current.getID()})));
    	}
    	SubMonitor progress = SubMonitor.convert(monitor, 100);
		// The superclass share takes half the progress and runs first; if the mapping then fails,
		// that share already exists when the exception is thrown.
		IShare share = super.share(sharingDescriptor, overwrite, loadChanges, progress.newChild(50));
    	try {
			RepositoryProvider.map(project, "com.ibm.team.filesystem.rcp.core.provider"); //$NON-NLS-1$
		} catch (TeamException e) {
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 204, NLS.bind(Messages.ShareableResource_3, new Object[]{project.getName()}), e));
		}
		progress.done();
		return share;
	}

	public boolean isManaged(IProgressMonitor monitor) {
	    IProject p = getResource().getProject();
	    URI l = p.getLocationURI();
	    // Managed means the project location uses the sourcecontrol URI scheme or the project is
	    // mapped to this provider id; either alone suffices.
	    if (null != l && "sourcecontrol".equals(l.getScheme())) return true; //$NON-NLS-1$
	    RepositoryProvider provider = RepositoryProvider.getProvider(p);
	    if (null != provider && "com.ibm.team.filesystem.rcp.core.provider".equals(provider.getID())) return true; //$NON-NLS-1$
	    return false;
	}

	public void manage(IProgressMonitor monitor) throws FileSystemClientException {
		if (getResource().getType() != IResource.PROJECT) {
    		throw new UnsupportedOperationException(getLocalFullPath() + " cannot be shared. Only projects can be shared"); //$NON-NLS-1$
    	}
    	IProject project = (IProject)resource;
    	RepositoryProvider current = RepositoryProvider.getProvider(project);
    	// Mapping happens only when no provider is mapped; a project mapped to another provider
    	// returns unchanged and without error.
    	if (current == null) {
    		try {
				RepositoryProvider.map(project, "com.ibm.team.filesystem.rcp.core.provider"); //$NON-NLS-1$
			} catch (TeamException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 204, Messages.ShareableResource_4, e));
			}
    	}
	}

	@Override
    public void forget(IProgressMonitor monitor) throws FileSystemClientException {
		// A project gets 100 ticks, split between the superclass forget and the unmapping; any
		// other resource gets 50, all used by the superclass.
		boolean project = getResource().getType() == IResource.PROJECT;
		SubMonitor progress = SubMonitor.convert(monitor, project ? 100 : 50);
		super.forget(progress.newChild(50));
		if (project) {
			unshareProject((IProject)getResource(), progress.newChild(50));
		}
		progress.done();
	}

	@Override
	public void unshare(IProgressMonitor monitor) throws FileSystemClientException {    	
		if (getResource().getType() != IResource.PROJECT) {
    		throw new UnsupportedOperationException(getLocalFullPath() + " cannot be shared. Only projects can be shared"); //$NON-NLS-1$
    	}
    	SubMonitor progress = SubMonitor.convert(monitor, 100);
		super.unshare(progress.newChild(50));
    	unshareProject((IProject)getResource(), progress.newChild(50));    	
    	progress.done();
	}
	
	private void unshareProject(IProject sharedProject, IProgressMonitor monitor) throws FileSystemClientException {
		// Only a mapping to this provider id is removed; a project with no provider or another one
		// is left untouched.
		RepositoryProvider provider = RepositoryProvider.getProvider(sharedProject, "com.ibm.team.filesystem.rcp.core.provider"); //$NON-NLS-1$
		if (provider != null) {
			try {
				RepositoryProvider.unmap(sharedProject.getProject());
			} catch (TeamException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 206, NLS.bind(Messages.ShareableResource_5, new Object[]{sharedProject.getName()}), e));
			}
		}
	}

	public Shareable getShareableFor(IPath localFullPath, boolean isFolder) {
		return new ShareableResource(localFullPath, isFolder);
	}

	protected void visit(final IShareableVisitor visitor, int depth, final IProgressMonitor monitor) throws FileSystemClientException {
		try {
		    SubMonitor progress = SubMonitor.convert(monitor, 50);
			if (getResource().isAccessible()) {
			    final SubMonitor finalMonitor = progress;
				getResource().accept(new IResourceVisitor() {
					public boolean visit(IResource nonRemote) throws CoreException {
					    // The walk starts with the receiver itself, which is skipped but descended
					    // into, so the visitor sees only descendants, each in a fresh wrapper.
					    if(getResource().equals(nonRemote))
					    {
					    	return true;
					    }
					    
						ShareableResource ws = new ShareableResource(nonRemote);
						boolean result = visitor.visit(ws, finalMonitor.newChild(1));
						// Each child uses one tick and the remaining work is reset to 50, so an
						// unknown number of resources never exhausts the monitor.
						finalMonitor.setWorkRemaining(50);
						return result;
					}
				});
			}
			progress.done();
		} catch (CoreException e) {
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 205, Messages.ShareableResource_6, e));
		}
	}

    public boolean isLocal() {
        return resource.exists();
    }
    
    @Override
    public String toString() {
    	return "shareable " + getResource(); //$NON-NLS-1$
    }
}
