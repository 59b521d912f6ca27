/*
 * Connects the file system sharing layer to the Eclipse workspace. The constructor fixes the
 * default IDE work area from the platform instance location and registers the object for workspace
 * resource change events. Lock and scheduling-rule requests are answered with workspace resources:
 * the workspace root, storage-supplied rules, matching workspace members, or projects located
 * under a shareable. Deregistration is refused while an overlapping project still has a repository
 * provider. A post-change event with no flags that touches exactly one existing file queues a
 * metadata update for that file's managed store.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.IFileContentMerger;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.ManagedFileStore;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.core.MetadataUpdateJob;
import com.ibm.team.filesystem.client.internal.utils.IRunnableWithProgress;
import com.ibm.team.filesystem.client.restproxy.Discovery2;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.operations.merge.ExternalFileContentMerger;
import com.ibm.team.filesystem.rcp.core.internal.operations.merge.FileContentMerger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.osgi.service.datalocation.Location;

public class ResourceSharingManager extends SharingManager implements IResourceChangeListener {

    /**
     * Canonical file system path of the platform instance location, fixed at construction and
     * handed out as the IDE work area root.
     */
    protected final IPath defaultRoot;

    public ResourceSharingManager() throws IOException {
        Location instanceLocation = Platform.getInstanceLocation();
        // getCanonicalPath can throw IOException, which escapes the constructor before the
        // listener is registered.
        defaultRoot = new Path(new File(instanceLocation.getURL().getPath()).getCanonicalPath());
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
    }
    
    @Override
    public ILocation getIDEWorkAreaRoot() {
        return new PathLocation(defaultRoot);
    }
    
    /**
     * Ignores cfaRoot, so every tracking operation is scheduled against the whole workspace.
     */
    public ISchedulingRule getTrackingRule(ILocation cfaRoot) {
        return ResourcesPlugin.getWorkspace().getRoot();
    }
    
    
    @Override
	public void runWithinFileSystemLock(final IRunnableWithProgress runnableWithProgress, ISchedulingRule rule, IProgressMonitor monitor) 
	throws InvocationTargetException, InterruptedException {
		// A one-element holder lets the anonymous runnable pass a checked
		// InvocationTargetException out, because IWorkspaceRunnable.run may only throw
		// CoreException.
		final InvocationTargetException[] invocationTargetExceptions = new InvocationTargetException[1];
		// With no rule given, the operation locks the entire workspace.
		if (rule == null) {
			rule = ResourcesPlugin.getWorkspace().getRoot();
		}
		IWorkspaceRunnable op = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				try {
					runnableWithProgress.run(monitor);
				} catch (InvocationTargetException e) {
					invocationTargetExceptions[0] = e;
				} catch (InterruptedException e) {
					// An interrupt becomes an unchecked cancellation that leaves workspace.run
					// uncaught, so the caller sees OperationCanceledException rather than
					// InterruptedException.
					throw new OperationCanceledException();
				}
			}
		};
		try {
			// AVOID_UPDATE holds back intermediate resource change notifications while the
			// runnable executes.
			ResourcesPlugin.getWorkspace().run(op, rule, IWorkspace.AVOID_UPDATE, monitor);
			// The saved exception is rethrown only after the workspace operation has finished, so
			// the caller gets the original exception unwrapped.
			if (invocationTargetExceptions[0] != null) {
				throw invocationTargetExceptions[0];
			}
		} catch (CoreException e) {
			throw new InvocationTargetException(e);
		}
	}
    
    
    
    
    @Override
    public ISchedulingRule makeSchedulingRuleForIDE() {
        return ResourcesPlugin.getWorkspace().getRoot();
    }
    
    /**
     * Returns null for an empty collection or when no shareable maps to any rule.
     * MultiRule.combine with a null argument returns the other rule, so the result grows one rule
     * at a time.
     */
    public ISchedulingRule makeSchedulingRuleForIDE(Collection<IShareable> shareables) {
    IPath eclipseWorkspaceRoot = ResourcesPlugin.getWorkspace().getRoot().getLocation();
    ILocation rootLocation = new PathLocation(eclipseWorkspaceRoot);
    // if one of the given shareables is prefix of eclipseWorkspaceRoot, return the shared
    // workspace root (to get a scheduling rule on the eclipse workspace.)
    for (IShareable shareable : shareables) {
        // A shareable that contains the workspace root needs the workspace root itself as its
        // rule.
        if (shareable.getFullPath().isPrefixOf(rootLocation)) {
            return ResourcesPlugin.getWorkspace().getRoot();
        }
    }
    
    ISchedulingRule rule = null;
    for (final IShareable shareable: shareables) {
        ISchedulingRule resourceRule = ((Shareable)shareable).getFileStorage().getResourceRuleForIDE(ISharingManager.RuleKind.REFRESH);
        if (resourceRule != null){
            rule = MultiRule.combine(rule, resourceRule);
        } else {
            // translate the shareable path to a workspace-relative path
            ILocation fullLocation = shareable.getFullPath();
             if (rootLocation.isPrefixOf(fullLocation)) {
                    // the shareable is inside the eclipse workspace!
                    // put the resource rule on the corresponding workspace resource
                    IPath fullPath = (IPath)fullLocation.getAdapter(IPath.class);
                    // For example, with workspace root /ws (one segment), shareable /ws/proj/src
                    // becomes proj/src, and setDevice(null) then drops any drive letter so that
                    // findMember gets a pure workspace-relative path.
                    IPath relativePath = fullPath.removeFirstSegments(eclipseWorkspaceRoot.segmentCount());
                    relativePath = relativePath.setDevice(null);
                    IResource eclipseResource = ResourcesPlugin.getWorkspace().getRoot().findMember(relativePath);
                    // The path lies inside the workspace folder but no resource exists for it, so
                    // projects located beneath it on disk are locked instead.
                    if (eclipseResource == null) {
                        rule = getChildMembers(rule, shareable.getFullPath().toOSString());
                    } else {
                        rule = MultiRule.combine(rule, eclipseResource);
                    }
                }else{
                    rule = getChildMembers(rule, shareable.getFullPath().toOSString());
                }
            }
        }
        
        return rule;
        }

    /**
     * Adds every workspace project whose location is under fileStorage, and adds nothing if that
     * path does not exist on disk. The incoming rule is returned as is when nothing matches.
     */
    private ISchedulingRule getChildMembers(ISchedulingRule rule, String fileStorage) {
        File file = new File(fileStorage);
        IProject[] projects;
        projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        IPath root = Path.fromOSString(file.getAbsolutePath());
        if (file.exists()) {
            for (IProject project : projects) {
                if (root.isPrefixOf(project.getLocation()))
                    rule = MultiRule.combine(rule, project);
            }
        }
       return rule;
    }

    /**
     * Unlike the overload above, a shareable inside the workspace with no rule of its own widens
     * the result to a whole-workspace rule of the requested kind and ends the loop. A shareable
     * outside the workspace with no rule contributes nothing.
     */
    public ISchedulingRule makeSchedulingRuleForIDE(Collection<IShareable> shareables, ISharingManager.RuleKind ruleKind) {
    IPath eclipseWorkspaceRoot = ResourcesPlugin.getWorkspace().getRoot().getLocation();
    ILocation rootLocation = new PathLocation(eclipseWorkspaceRoot);
    // if one of the given shareables is prefix of eclipseWorkspaceRoot, return the shared
    // workspace root (to get a scheduling rule on the eclipse workspace.)
    for (IShareable shareable : shareables) {
        if (shareable.getFullPath().isPrefixOf(rootLocation)) {
            return EclipseFileStorage.getResourceRule(ResourcesPlugin.getWorkspace().getRoot(), ruleKind);
        }
    }
    
    ISchedulingRule rule = null;
    for (final IShareable shareable: shareables) {
        ISchedulingRule resourceRule = ((Shareable)shareable).getFileStorage().getResourceRuleForIDE(ruleKind);
        if (resourceRule == null) {
            ILocation fullPath = shareable.getFullPath();
            if (rootLocation.isPrefixOf(fullPath)) {
                // the shareable is inside the eclipse workspace!
                // TODO: translate this to a workspace-relative IPath instead of using the workspace root
                return EclipseFileStorage.getResourceRule(ResourcesPlugin.getWorkspace().getRoot(), ruleKind);
            }
        }
        // When resourceRule is null this leaves rule unchanged.
        rule = MultiRule.combine(rule, resourceRule);
    }
    
    return rule;
    }

    // File Content Merger Code ...
    public IFileContentMerger getFileContentMerger() {
        return FileContentMerger.getInstance();
    }

    /**
     * A null or empty path yields the shared built-in merger. Any other value creates a new
     * external merger on each call.
     */
    public IFileContentMerger getFileContentMerger(String externalAppPath) {
        if (externalAppPath != null && !externalAppPath.isEmpty()) {
            return new ExternalFileContentMerger(externalAppPath);
        } else {
            return getFileContentMerger();
        }
    }
    
    @Override
    public void deregister(ISandbox sandbox, IProgressMonitor monitor) throws FileSystemException {
        // Outside Eclipse there are no workspace projects to check, so plain deregistration
        // applies.
        if (!Discovery2.RESOLVER.isRunningInEclipse()) {
            super.deregister(sandbox, monitor);
            return;
        }
		ILocation sandboxRoot = sandbox.getRoot();
		boolean caseSensitive = sandbox.isCaseSensitive();

		IProject[] projects= ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (IProject project : projects) {
		// Get the IPath of the location of the project
		IPath projectPath = project.getLocation();
		ILocation projectLocation = new PathLocation(projectPath);
		// Overlap counts in either direction, sandbox containing the project or project containing
		// the sandbox, using the sandbox's own case sensitivity.
		if (projectPath != null && (sandboxRoot.isPrefixOf(projectLocation, caseSensitive) || projectLocation.isPrefixOf(sandboxRoot, caseSensitive))) {
			// One such project with a registered provider is enough to abort, and the exception is
			// thrown before super.deregister runs.
			if (EclipseFileStorage.isRepositoryProviderRegistered(project)) {
				throw new FileSystemException(Messages.ResourceSharingManager_0);
			}
		}
		}
    	super.deregister(sandbox, monitor);
    }
    
    @Override
    protected void shutDown() throws FileSystemException {
        // The workspace is saved only when not running inside Eclipse, because the IDE saves it on
        // exit.
        if (!Discovery2.RESOLVER.isRunningInEclipse()) {
            // The IDE saves the workspace on exit
            // TODO: Calling workspace save always is not correct, is it?
            try {
                ResourcesPlugin.getWorkspace().save(true, null);
            } catch (IllegalStateException exception) {
                // Save failures are logged, not thrown, so super.shutDown below still runs.
                LoggingHelper.log(new Status(IStatus.WARNING, "com.ibm.team.filesystem.rcp.core", exception.getMessage(), exception)); //$NON-NLS-1$
            } catch (CoreException exception) {
                LoggingHelper.log(exception);
            }
        }
        super.shutDown();
    }

    public void resourceChanged(IResourceChangeEvent event) {
        try {
            // Events that arrive after the file system core has shut down are dropped.
            if (FileSystemCore.isShutDown()) {
                return;
            }
            if (event.getType() == IResourceChangeEvent.POST_CHANGE) {
                // Build kind 0 marks an event that was not produced by a build.
                if (event.getBuildKind() == 0) {
                    //A change of kind CHANGED without any flags is interpreted
                    //as a request to refresh the metadata (file system content vs metadata consistency).
                    if (event.getDelta().getKind() == IResourceDelta.CHANGED && event.getDelta().getFlags() == 0) {
                        IFile file = getModifiedFile(event.getDelta());
                        if (file != null) {
                            IFileStore store = EFS.getStore(file.getLocationURI());
                            // Only managed stores have metadata to update. A file backed by any
                            // other store is ignored.
                            if (store instanceof ManagedFileStore) {
                                ManagedFileStore fileStore = (ManagedFileStore)store;
                                MetadataUpdateJob.queueUpdate(fileStore, false);
                            }
                        }
                    }
                }
            }
        } catch (CoreException e) {
            // Failures from resolving the store or walking the delta are logged and never reach
            // the workspace notifier.
            LoggingHelper.log(e);
        }
    }

    /**
     * Returns the file only if the delta holds exactly one file resource and that file still
     * exists. Returning false from the visitor skips only the children of the current delta, so
     * siblings may still be added. For example, a delta touching only /p/a.txt gives [a.txt] and
     * returns it, while one touching a.txt and b.txt returns null.
     */
    private IFile getModifiedFile(IResourceDelta rootDelta) throws CoreException {
        final List<IFile> files = new ArrayList<IFile>();
        rootDelta.accept(new IResourceDeltaVisitor() {
            public boolean visit(IResourceDelta delta) 
            throws CoreException {
                if (delta.getResource() instanceof IFile) {
                    files.add((IFile)delta.getResource());
                }
                
                // Stop visiting once more than two files have been found
                if (files.size() > 2) {
                    return false;
                }
        
                return true;
            }
        });
            
        // The exists check makes a single deleted file yield null, since deleted files need no
        // metadata refresh.
        if (files.size() == 1 && files.get(0).exists()) {
            return files.get(0);
        }
        
        return null;
    }

  
}
