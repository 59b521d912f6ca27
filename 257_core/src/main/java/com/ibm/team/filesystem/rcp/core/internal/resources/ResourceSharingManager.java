/*
 * Connects the file-system client's sharing with Eclipse workspace resources. resolveFileStorage
 * maps a sandbox-relative path to an Eclipse project, member or location-matched resource and
 * wraps it in an EclipseFileStorage, or hands it to the superclass when no accessible resource is
 * found. getUpdateMutator builds a logical-model mutator by reflection from another bundle when a
 * workspace connection reports conflicts and a preference allows it. The constructor is cached,
 * and a failed build sets a flag that turns the path off. Scheduling rules and
 * runWithinFileSystemLock route work through Eclipse workspace rules, and deregister refuses while
 * a project with the team provider registered overlaps the sandbox.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileStorageWrapper;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.IFileContentMerger;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileArea;
import com.ibm.team.filesystem.client.internal.load.LoadLocation;
import com.ibm.team.filesystem.client.internal.load.UpdateMutator;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.internal.utils.IRunnableWithProgress;
import com.ibm.team.filesystem.client.internal.utils.PathUtils;
import com.ibm.team.filesystem.client.operations.IDownloadListener;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdateReport;
import com.ibm.team.filesystem.common.internal.dto.LoadTree;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.operations.merge.FileContentMerger;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.dto.IComponentStateSummary;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.Bundle;

public class ResourceSharingManager extends SharingManager {
    /**
     * Canonical file-system path of the platform instance location, used as the IDE work area root
     * that sandbox roots and tracking roots are compared against.
     */
    protected final IPath defaultRoot;
    /**
     * Constructor of the reflectively loaded logical-model mutator, looked up on the first
     * successful load and reused after that.
     */
    private Constructor logicalModelMutatorConstructor;
    /**
     * Set after any logged failure in createLogicalModelMutator and never cleared, so
     * isLogicalModelSupportEnabled stays false for the life of this manager.
     */
    private boolean logicalModelConstructionFailed;
    
    /**
     * getCanonicalPath resolves relative segments so that later path comparisons against sandbox
     * roots match, and it may throw IOException, which the constructor passes on.
     */
    public ResourceSharingManager() throws IOException {
        super();
        Location instanceLocation = Platform.getInstanceLocation();
        defaultRoot = new Path(new File(instanceLocation.getURL().getPath()).getCanonicalPath());
    }
    
    /**
     * Returns the root computed once in the constructor; resolveFileStorage and getTrackingRule
     * compare against it.
     */
    public IPath getIDEWorkAreaRoot() {
        return defaultRoot;
    }

    /**
     * Every load gets the merge load mutator, with all arguments passed through unchanged.
     */
    public FileSystemOperation getLoadMutator(int options, IConnection connection, IComponent component,
            ISandbox sandbox, List<LoadLocation> itemsToLoad, LoadTree loadTree,
            LoadDilemmaHandler loadProblemHandler, IDownloadListener downloadMonitor) {
        return new EclipseWorkspaceMergeLoadMutator(options, connection, component, sandbox, itemsToLoad,
                loadTree, loadProblemHandler, downloadMonitor);
    }

    /**
     * Resolves the storage's Eclipse resource in one of two ways. When the sandbox root is the IDE
     * work area root, paths are workspace-relative and are resolved as projects or members.
     * Otherwise the lookup is by file-system location only. An EclipseFileStorage is installed
     * only for a resource in an accessible project; every other case goes to the superclass.
     */
    public void resolveFileStorage(FileStorageWrapper storage, ResourceType resourceTypeHint) {
        ISandbox sandbox = storage.getShareable().getSandbox();
        IPath path = storage.getShareable().getLocalPath();
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IResource resource = null;
        ResourceType hint = resourceTypeHint;
        // If the link target is missing on disk the hint stays SYMBOLIC_LINK, so the FOLDER and
        // FILE handle branches below create nothing for it.
        if (hint == ResourceType.SYMBOLIC_LINK) {
            // hint is temporary storage until we resolve the underlying resource type
            // attempt the resolve here if possible
            File file = sandbox.getRoot().append(path).toFile();
            if (file.exists()) {
                hint = file.isDirectory() ? ResourceType.FOLDER : ResourceType.FILE;
            }
        }
        
        // Both sides are compared using the sandbox's case sensitivity, so on a case-insensitive
        // sandbox a root that differs only in case still takes this branch.
        if (PathUtils.samePath(sandbox.getRoot(), sandbox.isCaseSensitive(), getIDEWorkAreaRoot(), sandbox.isCaseSensitive())) {
            //optimize for the case where we aren't going to find linked resources
            if (path.segmentCount() == 1) {
                //check for project
                //since eclipse is case-insensitive, do a case insensitive search first,
                //then turn around an check the getRealPath to see what it says.
                resource = root.getProject(path.segment(0));
                // Example: the path is "myproj", no such project exists, and the disk spells the
                // folder "MyProj", so the project "MyProj" is looked up instead. The lookup is
                // retried only when the real last segment differs.
                if (!resource.exists() && !sandbox.isCaseSensitive()) {
                    //check if the path we got into a different case than the real path
                    String realPath = PathUtils.getRealPath(sandbox.getRoot().append(path).toOSString());
                    if (realPath !=null) {
                        IPath canonicalPath = new Path(realPath);
                        if (canonicalPath.lastSegment() != null && !canonicalPath.lastSegment().equals(path.segment(0))) {
                            resource = root.getProject(canonicalPath.lastSegment());
                        }
                    }
                }
                // A project stored anywhere other than sandbox root plus its name is rejected. A
                // null location skips this test and is left to the accessibility check below.
                IPath projectLocation = resource.getLocation();
                if (projectLocation!=null && 
                        !PathUtils.samePath(projectLocation, sandbox.isCaseSensitive(), sandbox.getRoot().append(path), sandbox.isCaseSensitive())) {
                    //The project locations are not the same so we can't use this project as the resource.
                    resource = null;
                }
            } else {
                // findMember returns only resources that already exist, so new or linked items
                // fall through to the handle and location checks.
                resource = root.findMember(path);
                //if null we should check for a link
                if (resource == null) {
                    // Handles are built from the hint alone. A hint that is neither FOLDER nor
                    // FILE leaves resource null, and no location lookup is made.
                    if (hint == ResourceType.FOLDER) {
                        resource = root.getFolder(path);
                    } else if (hint == ResourceType.FILE) {
                        resource = root.getFile(path);
                    }
                    //now see if this this is in a project that is real
                    if (resource != null) {
                        IPath projectLocation = resource.getProject().getLocation();
                        // Example with sandbox root /ws, which has one segment: a project at /ws/p
                        // has two segments and is kept; a project at /ws/a/p has three segments,
                        // more than 1+1, so resolution falls back to a location lookup.
                        if (!resource.getProject().exists() || projectLocation==null || projectLocation.segmentCount() > sandbox.getRoot().segmentCount()+1
                            || !PathUtils.isPrefixOf(sandbox.getRoot(), sandbox.isCaseSensitive(), projectLocation)) {
                            //either the resource is not in a project with an actual location or the location of the project
                            //is at or above the parent of the item (meaning its a link), so, try to resolve with linked
                            resource = findImportedResource(root, sandbox, path, hint, false);
                        }
                    }
                }
            }
            //the resource must be in an accessible project to use it
            if (resource == null || resource.getProject() == null || !resource.getProject().isAccessible()) { 
                resource = null;
            }
        } else {
            //the CFA is not under the eclipse workspace root so look for linked resources
            resource = findImportedResource(root, sandbox, path, hint, false);
        }
        // Repeats the accessibility test because the result of the location-only branch has not
        // been checked yet.
        if (resource != null && resource.getProject() != null && resource.getProject().isAccessible()) {
            //we found a valid imported resource!
            storage.setUnderlyingStorage(new EclipseFileStorage(storage, resource));
        } else {
            // The superclass gets the caller's original hint, not the one resolved from disk
            // above.
            super.resolveFileStorage(storage, resourceTypeHint);
        }        
    }

    /**
     * Both callers in this class pass includeLinks as false, so only the direct getFileForLocation
     * and getContainerForLocation lookups run here.
     */
    private IResource findImportedResource(IWorkspaceRoot root, ISandbox sandbox, IPath sandboxRelativePath, ResourceType resourceTypeHint, boolean includeLinks) {
        IPath location = sandbox.getRoot().append(sandboxRelativePath);
        File file = location.toFile();
        // The type found on disk overrides the hint, so a stale hint only matters when the file is
        // missing.
        if (file.exists()) {
            resourceTypeHint = file.isFile() ? ResourceType.FILE : ResourceType.FOLDER;
        }
        final IResource resource;
        // Any hint other than FOLDER, including SYMBOLIC_LINK for a missing target, is looked up
        // as a file.
        if (resourceTypeHint == ResourceType.FOLDER) {
            resource = getContainerForLocation(root, location, includeLinks);
        } else {
            //resourceTypeHint == ResourceType.FILE
            resource = getFileForLocation(root, location, includeLinks);
        }
        return resource;
    }

    /**
     * Returns the workspace file at this location. Only when includeLinks is set and that lookup
     * gives null does it search every file mapped to the location.
     */
    private IResource getFileForLocation(IWorkspaceRoot root, IPath location, boolean includeLinks) {
        IFile file = root.getFileForLocation(location);
        final IResource resource;
        if (includeLinks && file == null) {
            // as a last ditch effort, see if there are any files in the workspace that point to the given location
            IFile[] resources = root.findFilesForLocation(location); 
            // When several workspace files map to the same location, the first one returned is
            // used.
            if (resources.length > 0) {
                // we found a valid imported resource!
                resource = resources[0];
            } else {
                resource = null;
            }
        } else {
            resource = file;
        }
        return resource;
    }

    /**
     * Same lookup as getFileForLocation but for containers: the direct lookup first, then the
     * first of findContainersForLocation when includeLinks is set.
     */
    private IResource getContainerForLocation(IWorkspaceRoot root, IPath location, boolean includeLinks) {
        IContainer container = root.getContainerForLocation(location);
        if (includeLinks && container == null) {
            // as a last ditch effort, see if there are any containers in the workspace that point to the given location
            IContainer[] resources = root.findContainersForLocation(location); 
            if (resources.length > 0) {
                // we found a valid imported resource!
                return resources[0];
            } else {
                return null;
            }
        }
        return container;
    }

    /**
     * Only workspace connections can supply conflicts, so any other connection always gets an
     * EclipseWorkspaceMutator.
     */
    public UpdateMutator getUpdateMutator(IConnection connection,
            Collection<IComponentStateSummary> componentStatesBefore,
            Collection<IComponentStateSummary> componentStatesAfter, FileAreaUpdateReport updates,
            Collection<ICopyFileArea> copyFileAreasToUpdate, UpdateDilemmaHandler dilemmaHandler,
            IDownloadListener downloadMonitor) {
        
        Collection<IItemConflictReport> conflicts = null;
        if (connection instanceof IWorkspaceConnection) {
            IWorkspaceConnection wc = (IWorkspaceConnection) connection;
            IUpdateReport conflictReport = wc.conflictReport();
            conflicts = conflictReport.conflicts();
        }
        
        // Is logical model enabled?
        if (conflicts != null && !conflicts.isEmpty() && isLogicalModelSupportEnabled()) {
            UpdateMutator mutator = createLogicalModelMutator(connection, componentStatesBefore,
                    componentStatesAfter, updates, conflicts, copyFileAreasToUpdate, dilemmaHandler,
                    downloadMonitor);
            // A null result, from a missing bundle or a failed construction, falls through to the
            // default mutator.
            if (mutator != null) {
                return mutator;
            }
        } 
        return new EclipseWorkspaceMutator(connection, componentStatesBefore, componentStatesAfter,
                updates, copyFileAreasToUpdate, dilemmaHandler, downloadMonitor);
    }
    
    /**
     * The class is loaded through the named bundle, so nothing here refers to it at compile time.
     * Returns null when the bundle is absent or any reflective step fails.
     */
    private UpdateMutator createLogicalModelMutator(IConnection connection,
            Collection<IComponentStateSummary> componentStatesBefore,
            Collection<IComponentStateSummary> componentStatesAfter, FileAreaUpdateReport updates,
            Collection<IItemConflictReport> conflicts,
            Collection<ICopyFileArea> copyFileAreasToUpdate, UpdateDilemmaHandler dilemmaHandler,
            IDownloadListener downloadMonitor) {
        
        String className = "com.ibm.team.filesystem.ide.ui.internal.logical.EclipseWorkspaceLogicalModelMutator";
        String bundleName = "com.ibm.team.filesystem.ide.ui";
        
        Bundle bundle = Platform.getBundle(bundleName);
        // A missing bundle returns null without setting the failure flag, so the lookup is tried
        // again on the next call.
        if (bundle == null) {
            return null;
        }
        
        try {
            // The parameter types must match, in order, the argument array built below; conflicts
            // is the fifth argument in both.
            if (logicalModelMutatorConstructor == null) {
                Class clazz = bundle.loadClass(className);
                logicalModelMutatorConstructor = clazz.getConstructor(new Class[] { 
                        IConnection.class, Collection.class, Collection.class, 
                        FileAreaUpdateReport.class, Collection.class, Collection.class, 
                        UpdateDilemmaHandler.class, IDownloadListener.class });
            }

            return (UpdateMutator) logicalModelMutatorConstructor.newInstance(new Object[] {
                    connection, componentStatesBefore, componentStatesAfter, updates,  
                    conflicts, copyFileAreasToUpdate, dilemmaHandler, downloadMonitor });
            
        } catch (ClassNotFoundException e) {
            StatusUtil.log(this, e);
        } catch (ClassCastException e) {
            StatusUtil.log(this, e);
        } catch (SecurityException e) {
            StatusUtil.log(this, e);
        } catch (NoSuchMethodException e) {
            StatusUtil.log(this, e);
        } catch (IllegalArgumentException e) {
            StatusUtil.log(this, e);
        } catch (InstantiationException e) {
            StatusUtil.log(this, e);
        } catch (IllegalAccessException e) {
            StatusUtil.log(this, e);
        } catch (InvocationTargetException e) {
            StatusUtil.log(this, e);
        }
        // Reached only after a logged exception, including an exception thrown by the mutator's
        // own constructor.
        logicalModelConstructionFailed = true;
        return null;
    }

    /**
     * Needs both a clear failure flag and the "logical_model_support" preference set to true. The
     * preference is read again on every call, so changing it takes effect on the next update.
     */
    private boolean isLogicalModelSupportEnabled() {
        if (!logicalModelConstructionFailed && FileSystemResourcesPlugin.getDefault().getPluginPreferences().getBoolean("logical_model_support")) {
            return true;
        }
        return false;
    }

    /**
     * Only a root equal to the IDE work area root is tracked under the whole Eclipse workspace
     * root; any other root uses the superclass rule.
     */
    public ISchedulingRule getTrackingRule(IPath cfaRoot) {
        if (cfaRoot.equals(getIDEWorkAreaRoot())) {
            return ResourcesPlugin.getWorkspace().getRoot();
        } else {
            return super.getTrackingRule(cfaRoot);
        }
    }

    /**
     * Runs the runnable as an Eclipse workspace operation under the given rule. AVOID_UPDATE asks
     * the workspace to hold back resource-change notifications while it runs.
     */
    public void runWithinFileSystemLock(final IRunnableWithProgress runnableWithProgress, ISchedulingRule rule, IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // A one-element array lets the anonymous runnable pass out a checked exception that its
        // run method cannot declare.
        final InvocationTargetException[] invocationTargetExceptions = new InvocationTargetException[1];
        // A null rule locks the entire workspace root.
        if (rule == null) {
            rule = ResourcesPlugin.getWorkspace().getRoot();
        }
        IWorkspaceRunnable workspaceOp = new IWorkspaceRunnable() {
    
            public void run(IProgressMonitor monitor) throws CoreException {
                try {
                    runnableWithProgress.run(monitor);
                } catch (InvocationTargetException e) {
                    //hold onto the target exception to re-throw later
                    invocationTargetExceptions[0] = e;
                } catch (InterruptedException e) {
                    //resource runnable takes care of reporting canceled to our caller
                    throw new OperationCanceledException();
                }
            }
            
        };
        try {
            ResourcesPlugin.getWorkspace()
                    .run(workspaceOp, rule, IWorkspace.AVOID_UPDATE, monitor);
            //re-throw the target exception if we had one
            if (invocationTargetExceptions[0] != null) {
                // Rethrown only after workspace.run has returned, so the workspace operation
                // itself ends normally before the caller sees the failure.
                throw invocationTargetExceptions[0];
            }
        } catch (CoreException e) {
            // Workspace failures reach the caller wrapped, because this method only declares
            // InvocationTargetException and InterruptedException.
            throw new InvocationTargetException(e);
        }
    }

    /**
     * If any shareable contains the Eclipse workspace root location, the whole root is the rule.
     * Otherwise the members under that root are combined. Returns null when no shareable lies
     * under the workspace.
     */
    public ISchedulingRule makeSchedulingRuleForIDE(Collection<IShareable> shareables) {
        IPath eclipseWorkspaceRoot = ResourcesPlugin.getWorkspace().getRoot().getLocation();
        //if the ide work area for this operation is the eclipse workspace,
        //return the workspace root as the scheduling rule
        for (IShareable shareable : shareables) {
            // isPrefixOf is called on the shareable's path here, so this matches shareables at or
            // above the workspace root, not ones inside it.
            if (shareable.getFullPath().isPrefixOf(eclipseWorkspaceRoot)) {
                return ResourcesPlugin.getWorkspace().getRoot();
            }
        }
        ISchedulingRule rule = null;
        for (IShareable currentShareable : shareables) {
            IPath fullPath = currentShareable.getFullPath();
            if (eclipseWorkspaceRoot.isPrefixOf(fullPath)) {
                // Example: root /ws and shareable /ws/p/src give the relative path p/src. The
                // device is cleared next so that a drive letter does not block findMember.
                IPath relativePath = fullPath.removeFirstSegments(eclipseWorkspaceRoot.segmentCount());
                relativePath = relativePath.setDevice(null);
                IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(relativePath);
                // findMember may return null for items not yet in the workspace; combining with
                // null leaves the rule unchanged.
                rule = MultiRule.combine(rule, resource);
            }
        }
        return rule;
    }

    /**
     * Each shareable must be a Shareable, because of the cast below. Each one's own IDE rule of
     * the given kind is used, and the method falls back to the whole-root rule of that kind when a
     * shareable inside the workspace supplies none.
     */
    public ISchedulingRule makeSchedulingRuleForIDE(
            Collection<IShareable> shareables, ISharingManager.RuleKind kind) {
        IPath eclipseWorkspaceRoot = ResourcesPlugin.getWorkspace().getRoot().getLocation();
        //if the ide work area for this operation is the eclipse workspace,
        //return the workspace root as the scheduling rule
        for (IShareable shareable : shareables) {
            if (shareable.getFullPath().isPrefixOf(eclipseWorkspaceRoot)) {
                return EclipseFileStorage.getResourceRule(ResourcesPlugin.getWorkspace().getRoot(), kind);
            }
        }
        ISchedulingRule rule = null;
        for (IShareable currentShareable : shareables) {
            // A storage that has no IDE rule of this kind returns null, which sends it to the
            // workspace-location check.
            ISchedulingRule myRule = ((Shareable)currentShareable).getFileStorage().getResourceRuleForIDE(kind);
            if (myRule == null) {
                IPath fullPath = currentShareable.getFullPath();
                if (eclipseWorkspaceRoot.isPrefixOf(fullPath)) {
                    return EclipseFileStorage.getResourceRule(ResourcesPlugin.getWorkspace().getRoot(), kind);
                }
            }
            // A null rule from a shareable outside the workspace is combined as nothing, so such
            // shareables add no locking.
            rule = MultiRule.combine(rule, myRule);
        }
        return rule;
    }

    /**
     * Returns the merger from FileContentMerger.getInstance rather than creating a new one.
     */
    public IFileContentMerger getFileContentMerger() {
        return FileContentMerger.getInstance();
    }
    
    /**
     * Refuses when a project overlaps the sandbox in either direction and has the repository
     * provider registered. Example: sandbox /ws/sb blocks a project at /ws/sb/p, and also a
     * project at /ws.
     */
    public void deregister(ISandbox sandbox, IProgressMonitor monitor) throws FileSystemClientException {
        IPath sandboxRoot = sandbox.getRoot();
        boolean caseSensitive = sandbox.isCaseSensitive();
        //scan and see if any of the workspace projects overlap with this sandbox
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        for (IProject project : projects) {
            IPath projectLocation = project.getLocation();
            if (projectLocation != null &&
                    (PathUtils.isPrefixOf(sandboxRoot, caseSensitive, project.getLocation()) || 
                            PathUtils.isPrefixOf(projectLocation, caseSensitive, sandboxRoot)) &&
                   EclipseFileStorage.isRepositoryProviderRegistered(project)) {
                    //this project has the team provider registered and overlaps the sandbox,
                    //so don't allow the deregister operation
                throw new FileSystemClientException(
                        FileSystemStatus.getStatusFor(4,
                                Messages.ResourceSharingManager_0, null));
            }
        }
        // Reached only when no registered project overlaps, so the superclass deregisters the
        // sandbox only in that case.
        super.deregister(sandbox, monitor);
    }
}
