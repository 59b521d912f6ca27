/*
 * Adapts the generic sharing manager to the Eclipse workspace. It maps sandbox paths onto
 * workspace resources so that file access goes through the resource model, and it picks the load
 * and update mutators. It also builds scheduling rules so that file system work runs under the
 * workspace lock. The canonical instance location, computed once in the constructor, is treated as
 * the IDE work area root: sandboxes rooted there resolve their first path segment as a project
 * name, while all others resolve by absolute location. A cached reflective constructor and a
 * failure flag are the only mutable state; they control whether a logical model mutator from
 * another bundle is tried on update.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.IFileContentMerger;
import com.ibm.team.filesystem.client.internal.IFileStorage;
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
import java.util.Iterator;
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

/**
 * An implementation of ISharingManager for Eclipse resources.
 */
public class ResourceSharingManager extends SharingManager {

    /**
     * Canonical file system path of the Eclipse instance location; sandbox roots and tracking
     * roots are compared against it.
     */
    protected final IPath defaultRoot;
    /**
     * Null until the first successful reflective lookup, then reused by every later call to
     * createLogicalModelMutator.
     */
    private Constructor logicalModelMutatorConstructor;
    /**
     * Once set it stays true, so isLogicalModelSupportEnabled reports false for the rest of this
     * manager's life and the reflective attempt is not repeated.
     */
    private boolean logicalModelConstructionFailed;

    /*
     * Creates a file system view for the Eclipse workspace.
     */
    public ResourceSharingManager() throws IOException {
        // make sure the path is canonical
        Location instanceLocation = Platform.getInstanceLocation();
        // The canonical form resolves symbolic links and relative segments so that path
        // comparisons with sandbox roots match; an IOException here propagates out of the
        // constructor.
        defaultRoot = new Path(new File(instanceLocation.getURL().getPath()).getCanonicalPath());
    }

    @Override
    public IPath getIDEWorkAreaRoot() {
        return defaultRoot;
    }

    public FileSystemOperation getLoadMutator(int options, IConnection connection, IComponent component, ISandbox sandbox, List<LoadLocation> itemsToLoad, final LoadTree loadTree, LoadDilemmaHandler loadProblemHandler, IDownloadListener downloadMonitor) {
        // Every load gets the merge-aware Eclipse mutator, whichever sandbox it targets.
        return new EclipseWorkspaceMergeLoadMutator(options, connection, component, sandbox, itemsToLoad, loadTree, loadProblemHandler, downloadMonitor);
    }

    @Override
    public IFileStorage getFileStorage(ISandbox sandbox, IPath path, boolean isFolderHint) {

        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IResource resource = null;

        // When the sandbox sits at the work area root, sandbox-relative paths double as workspace
        // paths, and their first segment names a project; the sandbox's case sensitivity is used
        // for both sides.
        if (PathUtils.samePath(sandbox.getRoot(), sandbox.isCaseSensitive(), getIDEWorkAreaRoot(), sandbox.isCaseSensitive())) {
            // getProject returns a handle even for a project that does not exist, so the location
            // check below and the accessibility check further down do the filtering.
            if (path.segmentCount() == 1) {
                resource = root.getProject(path.segment(0));
                IPath projectLocation = resource.getLocation();
                // A project of that name located elsewhere is not the folder at this sandbox path;
                // for example, root /ws, path p, project located at /other/p gives null here.
                if (projectLocation != null && ! PathUtils.samePath(projectLocation, sandbox.isCaseSensitive(), sandbox.getRoot().append(path), sandbox.isCaseSensitive()))
                    resource = null;
            } else {
                // findMember only returns resources that already exist; anything deeper that is
                // not yet there gets a handle below.
                resource = root.findMember(path);
                if (resource == null) {
                    if (isFolderHint) {
                        // The caller's hint decides between folder and file handles because a
                        // missing member gives no other clue.
                        resource = root.getFolder(path);
                    } else {
                        resource = root.getFile(path);
                    }
                    IPath projectLocation = resource.getProject().getLocation();
                    // The handle is rejected when its project is missing, has no location, or does
                    // not sit directly under the sandbox root; with root /ws (1 segment), /ws/p (2
                    // segments) passes, but /ws/a/p (3) is too deep.
                    if (!resource.getProject().exists() ||
                            projectLocation == null ||
                            projectLocation.segmentCount() > sandbox.getRoot().segmentCount() +1 || // too deep
                            !PathUtils.isPrefixOf(sandbox.getRoot(), sandbox.isCaseSensitive(), projectLocation)) {
                        resource = findImportedResource(root, sandbox, path, isFolderHint, false);
                    }
                }
            }
            // Closed or missing projects cannot back a storage, so the superclass path is taken
            // instead.
            if (resource == null || !resource.getProject().isAccessible()) {
                resource = null;
            }
        } else {
            // the sandbox root is not the Eclipse work area root
            resource = findImportedResource(root, sandbox, path, isFolderHint, false);
        }

        // Only resources in accessible projects are wrapped in Eclipse storage; every other case
        // falls through to the plain superclass storage.
        if (resource != null && resource.getProject().isAccessible()) {
            Shareable shareable = new Shareable(sandbox, path, isFolderHint);
            IFileStorage fileStorage = new EclipseFileStorage(resource, shareable);
            return fileStorage;
        }

        return super.getFileStorage(sandbox, path, isFolderHint);
    }

    /**
     * Resolves the absolute location of a sandbox path to a workspace resource; every call in this
     * class passes includeLinks as false.
     */
    private IResource findImportedResource(IWorkspaceRoot root, ISandbox sandbox, IPath sandboxRelativePath, boolean isFolderHint, boolean includeLinks) {

        final IResource resource;
        IPath location = sandbox.getRoot().append(sandboxRelativePath);
        File file = location.toFile();
        // Disk state wins over the hint: an existing path counts as a folder unless it is a
        // regular file.
        if (file.exists()) {
            isFolderHint = !file.isFile();
        }
        if (isFolderHint) {
            resource = getContainerForLocation(root, location, includeLinks);
        } else {
            resource = getFileForLocation(root, location, includeLinks);
        }

        return resource;
    }

    private IResource getFileForLocation(IWorkspaceRoot root, IPath location,
            boolean includeLinks) {
        // Null when no resource maps to the location; only with includeLinks are further matches
        // looked up, and the first one found is taken.
        IFile file = root.getFileForLocation(location);
        IResource resource;
        if (includeLinks && file == null) {
            IFile[] resources = root.findFilesForLocation(location);
            if (resources.length > 0) {
                resource = resources[0];
            } else {
                resource = null;
            }
        } else {
            resource = file;
        }
        return resource;
    }

    private IResource getContainerForLocation(IWorkspaceRoot root,
            IPath location, boolean includeLinks) {
        // Same lookup as for files, but for folders and projects.
        IContainer container = root.getContainerForLocation(location);

        if (includeLinks && container == null) {
            IContainer[] resources = root.findContainersForLocation(location);
            if (resources.length > 0) {
                return resources[0];
            }
            return null;
        }
        return container;
    }

    public UpdateMutator getUpdateMutator(IConnection connection,
            Collection<IComponentStateSummary> componentStatesBefore,
            Collection<IComponentStateSummary> componentStatesAfter,
            FileAreaUpdateReport updates,
            Collection<ICopyFileArea> copyFileAreasToUpdate,
            UpdateDilemmaHandler dilemmaHandler,
            IDownloadListener downloadMonitor) {
        
        // Conflicts are only known for workspace connections; for any other connection this stays
        // null and the logical model path is skipped.
        Collection<IItemConflictReport> conflicts = null;
        if (connection instanceof IWorkspaceConnection) {
            IWorkspaceConnection wc = (IWorkspaceConnection) connection;
            IUpdateReport conflictReport = wc.conflictReport();
            conflicts = conflictReport.conflicts();
        }
        
        // The logical model mutator is only tried when there are conflicts, the preference is on
        // and no earlier attempt failed; a null result falls back to the default mutator.
        if (conflicts != null && ! conflicts.isEmpty() && isLogicalModelSupportEnabled()) {
            UpdateMutator mutator = createLogicalModelMutator(connection, componentStatesBefore, componentStatesAfter, updates, conflicts, copyFileAreasToUpdate, dilemmaHandler, downloadMonitor);
            if (mutator != null)
                return mutator;
        }
        // Default mutator, which takes no conflict collection.
        return new EclipseWorkspaceMutator(connection, componentStatesBefore, componentStatesAfter, updates, copyFileAreasToUpdate, dilemmaHandler, downloadMonitor);
    }

    /*
     * Loads the logical model mutator reflectively from the ide.ui bundle.
     */
    private UpdateMutator createLogicalModelMutator(IConnection connection,
            Collection<IComponentStateSummary> componentStatesBefore,
            Collection<IComponentStateSummary> componentStatesAfter,
            FileAreaUpdateReport updates,
			Collection<IItemConflictReport> conflicts,
            Collection<ICopyFileArea> copyFileAreasToUpdate, 
            UpdateDilemmaHandler dilemmaHandler,
            IDownloadListener downloadMonitor) {
        
        String className = "com.ibm.team.filesystem.ide.ui.internal.logical.EclipseWorkspaceLogicalModelMutator"; //$NON-NLS-1$
        String bundleName = "com.ibm.team.filesystem.ide.ui"; //$NON-NLS-1$
        
        Bundle bundle = Platform.getBundle(bundleName);
        // A missing bundle returns null without setting the failure flag, so the bundle is looked
        // up again on the next update.
        if (bundle == null)
            return null;
        try {
            if (logicalModelMutatorConstructor == null) {
                Class clazz = bundle.loadClass(className);
                // The parameter types must match the constructor exactly and in order; the
                // conflicts collection sits between the update report and the copy file areas.
                logicalModelMutatorConstructor = clazz.getConstructor(new Class[] { IConnection.class, Collection.class, Collection.class, FileAreaUpdateReport.class, Collection.class, Collection.class, UpdateDilemmaHandler.class, IDownloadListener.class });
            }
            // A loaded class that is not an UpdateMutator surfaces here as a ClassCastException.
            return (UpdateMutator) logicalModelMutatorConstructor.newInstance(new Object[] { connection, componentStatesBefore, componentStatesAfter, updates, conflicts, copyFileAreasToUpdate, dilemmaHandler, downloadMonitor });
        } catch (ClassNotFoundException e) {
            // Each listed failure is logged and then falls through to set the failure flag;
            // exceptions not listed propagate and leave the flag unset.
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
        
        // don't repeat construction attempts after one failure
        logicalModelConstructionFailed = true;
        return null;
    }

    private boolean isLogicalModelSupportEnabled() {
        // The preference is read on every call, so changing it affects the next update without a
        // restart.
        if (! logicalModelConstructionFailed && FileSystemResourcesPlugin.getDefault().getPluginPreferences().getBoolean("logical_model_support")) //$NON-NLS-1$
            return true;
        return false;
    }

    @Override
    public ISchedulingRule getTrackingRule(IPath cfaRoot) {
        // Plain IPath equality is used here, unlike the case-aware comparison in getFileStorage; a
        // match locks the whole workspace root.
        if (cfaRoot.equals(getIDEWorkAreaRoot())) {
            return ResourcesPlugin.getWorkspace().getRoot();
        }
        return super.getTrackingRule(cfaRoot);
    }

    @Override
    public void runWithinFileSystemLock(final IRunnableWithProgress runnableWithProgress, ISchedulingRule rule, IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // Single-element holder lets the anonymous runnable pass a checked exception out, since
        // its run method may only throw CoreException.
        final InvocationTargetException[] invocationTargetExceptions = new InvocationTargetException[1];
        if (rule == null) {
            // With no rule given, the operation locks the entire workspace.
            rule = ResourcesPlugin.getWorkspace().getRoot();
        }
        IWorkspaceRunnable workspaceOp = new IWorkspaceRunnable() {
            public void run(IProgressMonitor monitor) throws CoreException {
                try {
                    runnableWithProgress.run(monitor);
                } catch (InvocationTargetException e) {
                    // Stored rather than thrown so that it can be rethrown unchanged once the
                    // workspace operation has returned.
                    invocationTargetExceptions[0] = e;
                } catch (InterruptedException e) {
                    // cause cancellation
                    throw new OperationCanceledException();
                }
            }
        };
        try {
            // AVOID_UPDATE defers resource change notifications until the operation ends;
            // OperationCanceledException from an interrupt propagates unwrapped as a runtime
            // exception.
            ResourcesPlugin.getWorkspace().run(workspaceOp, rule, IWorkspace.AVOID_UPDATE, monitor);
            if (invocationTargetExceptions[0] != null) {
                throw invocationTargetExceptions[0];
            }
        } catch (CoreException e) {
            // Failures of the workspace operation itself reach the caller wrapped, matching this
            // method's declared exceptions.
            throw new InvocationTargetException(e);
        }
    }
    @Override
    public ISchedulingRule makeSchedulingRuleForIDE(Collection<IShareable> shareables) {
        // File system location of the workspace root, used to tell which shareables lie inside the
        // workspace.
        IPath eclipseWorkspaceRoot = ResourcesPlugin.getWorkspace().getRoot().getLocation();

        boolean addedWorkspaceRoot = false;

        for (IShareable shareable : shareables) {
            // A shareable that is the workspace folder or one of its ancestors covers every
            // resource, so the root rule is used.
            if (shareable.getFullPath().isPrefixOf(eclipseWorkspaceRoot)) {
                addedWorkspaceRoot = true;
                break;
            }
        }
        if (addedWorkspaceRoot) {
            return ResourcesPlugin.getWorkspace().getRoot();
        } else {
            ISchedulingRule rule = null;
            for (IShareable shareable : shareables) {
                IPath fullPath = shareable.getFullPath();
                // Only shareables inside the workspace folder contribute; for example, root C:/ws
                // and shareable C:/ws/p/src/A.java give p/src/A.java once the device is cleared,
                // because workspace paths carry none.
                if (eclipseWorkspaceRoot.isPrefixOf(fullPath)) {
                    IPath relativePath = fullPath.removeFirstSegments(eclipseWorkspaceRoot.segmentCount());
                    relativePath = relativePath.setDevice(null);
                    // findMember yields null for resources that do not exist, and
                    // MultiRule.combine returns the other rule when one is null, so the result is
                    // null if nothing matched.
                    IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(relativePath);
                    rule = MultiRule.combine(rule, resource);
                }
            }
            return rule;
        }
    }

    @Override
    public ISchedulingRule makeSchedulingRuleForIDE(Collection<IShareable> shareables, ISharingManager.RuleKind kind) {
        IPath eclipseWorkspaceRoot = ResourcesPlugin.getWorkspace().getRoot().getLocation();

        boolean addedWorkspaceRoot = false;
        
        for (IShareable shareable : shareables) {
            if (shareable.getFullPath().isPrefixOf(eclipseWorkspaceRoot)) {
                addedWorkspaceRoot = true;
                break;
            }
        }
        if (addedWorkspaceRoot) {
            return EclipseFileStorage.getResourceRule(ResourcesPlugin.getWorkspace().getRoot(), kind);
        } else {
            ISchedulingRule rule = null;
            for (IShareable shareable : shareables) {
                // The cast requires every shareable passed in to be a Shareable; its storage
                // supplies the rule for the requested kind.
                ISchedulingRule myRule = ((Shareable)shareable).getFileStorage().getResourceRuleForIDE(kind) ;
                // A shareable inside the workspace whose storage offers no rule forces the
                // whole-workspace rule, returned at once without looking at the rest.
                if (myRule == null) {
                    IPath fullPath = shareable.getFullPath();
                    if (eclipseWorkspaceRoot.isPrefixOf(fullPath)) {
                        return EclipseFileStorage.getResourceRule(ResourcesPlugin.getWorkspace().getRoot(), kind);
                    }
                }
                rule = MultiRule.combine(rule, myRule);
            }
            return rule;
        }
    }

    public IFileContentMerger getFileContentMerger() {
        // Every call returns the same shared merger instance.
        return FileContentMerger.getInstance();
    }

    /**
     * Refuses to deregister a sandbox while a project with a registered repository provider
     * lies under the sandbox root or contains it.
     */
    @Override
    public void deregister(ISandbox sandbox, IProgressMonitor monitor) throws FileSystemClientException {
        IPath sandboxRoot = sandbox.getRoot();
        boolean caseSensitive = sandbox.isCaseSensitive();
        // The check runs in both directions: projects under the sandbox root and projects whose
        // location contains it.
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            IPath projectLocation = project.getLocation();
            if (projectLocation != null
                    && (PathUtils.isPrefixOf(sandboxRoot, caseSensitive, project.getLocation()) || PathUtils.isPrefixOf(projectLocation, caseSensitive, sandboxRoot))
                    && EclipseFileStorage.isRepositoryProviderRegistered(project)) {
                // Thrown before the superclass call, so the sandbox stays registered.
                throw new FileSystemClientException(FileSystemStatus.getStatusFor(4, Messages.ResourceSharingManager_0, null));
            }
        }
        // Reached only when no overlapping project has a registered repository provider.
        super.deregister(sandbox, monitor);
    }
}
