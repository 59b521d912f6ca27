/*
 * SharingManager that backs the default copy file area with the Eclipse workspace, whose root is
 * the canonical path of the platform instance location. Most overrides first check whether the
 * given CFA root or store is the default one and then answer from workspace resources: projects as
 * root shareables, findMember for paths, ResourceShare for shares, the workspace root as tracking
 * rule and an Eclipse update mutator. Other roots go to the superclass. runWithinFileSystemLock
 * also wraps the superclass lock in a workspace operation.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.Share;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;
import com.ibm.team.filesystem.client.internal.load.UpdateMutator;
import com.ibm.team.filesystem.client.internal.operations.VerifySharesOperation;
import com.ibm.team.filesystem.client.internal.utils.IRunnableWithProgress;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdateReport;
import com.ibm.team.filesystem.rcp.core.operations.EclipseWorkspaceVerifySharesOperation;
import com.ibm.team.repository.client.util.ThreadCheck;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IComponentStateSummary;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.osgi.service.datalocation.Location;

public class ResourceSharingManager extends SharingManager {

    /**
     * Canonical filesystem path of the instance location. It is set once in the constructor and
     * returned by getDefaultCFARoot.
     */
    protected final IPath defaultRoot;
    
    public ResourceSharingManager() throws IOException {
        Location instanceLocation = Platform.getInstanceLocation();
        // Canonicalized so that it matches roots passed through getCanonicalPath; an IOException
        // from canonicalizing is thrown by the constructor.
        this.defaultRoot = new Path(new File(instanceLocation.getURL().getPath()).getCanonicalPath());
    }
    
    @Override
    protected List getShareablesForPaths(IPath copyFileAreaRoot, Collection<IPath> paths) {
        // Both the raw and the canonical root are compared, so a non-canonical spelling of the
        // default root still matches.
        if (copyFileAreaRoot.equals(getDefaultCFARoot()) || getCanonicalPath(copyFileAreaRoot).equals(getDefaultCFARoot())) {
            List result = new ArrayList(paths.size());
            for (Iterator i = paths.iterator(); i.hasNext();) {
                IPath path = (IPath)i.next();
                // Paths with no workspace member are skipped, so the result can be shorter than
                // paths.
                IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
                if (resource != null)
                    result.add(resource.getAdapter(IShareable.class));
            }
            return result;
        }
        return super.getShareablesForPaths(copyFileAreaRoot, paths);
    }

    @Override
    public List<IShareable> getRootShareables(IPath copyFileAreaRoot) {
        if (copyFileAreaRoot.equals(getDefaultCFARoot()) || getCanonicalPath(copyFileAreaRoot).equals(getDefaultCFARoot())) {
            // One entry for each project the workspace root returns.
            IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
            List<IShareable> result = new ArrayList(projects.length);
            for (IProject p : projects)
                result.add((IShareable)p.getAdapter(IShareable.class));
            return result;
        }
        return super.getRootShareables(copyFileAreaRoot);
    }

    @Override
    public IShareable findShareable(IPath copyFileAreaRoot, IPath path, boolean isFolderHint) {
        if (copyFileAreaRoot.equals(getDefaultCFARoot()) || getCanonicalPath(copyFileAreaRoot).equals(getDefaultCFARoot())) {
            IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
            // A missing or non-existent resource still gets a shareable, built from the path and
            // the folder hint.
            if (resource == null || !resource.exists())
                return new ShareableResource(path, isFolderHint);
            return (IShareable)resource.getAdapter(IShareable.class);
        }
        return super.findShareable(copyFileAreaRoot, path, isFolderHint);
    }

    @Override
    public IShareable findShareable(IPath copyFileAreaRoot, IVersionableHandle versionable,
            IComponentHandle component, IContextHandle connection, IProgressMonitor monitor)
            throws FileSystemClientException {
        if (copyFileAreaRoot == null)
            throw new IllegalArgumentException();
        if (versionable == null)
            throw new IllegalArgumentException();
        if (component == null)
            throw new IllegalArgumentException();
        if (connection == null)
            throw new IllegalArgumentException();
        // Checks that the calling thread may run long operations before the copy file area lookup
        // below.
        ThreadCheck.checkLongOpsAllowed();
        // Only the canonical root is compared here, unlike the other overrides.
        if (getCanonicalPath(copyFileAreaRoot).equals(getDefaultCFARoot())) {
            SubMonitor progress = SubMonitor.convert(monitor, 100);
            // All 100 ticks go to the local-path lookup; a null path or a missing workspace member
            // gives null.
            IPath path = CopyFileAreaStore.getDefaultCopyFileArea().getLocalPathFor(versionable, component, connection, progress.newChild(100));
            progress.done();
            if (path == null)
                return null;
            IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
            if (resource == null)
                return null;
            return new ShareableResource(resource);
        }
        return super.findShareable(copyFileAreaRoot, versionable, component, connection, monitor);
    }

    /**
     * Falls back to the input path when canonicalizing fails, so callers then compare raw paths.
     */
    private static IPath getCanonicalPath(IPath path) {
        try {
            return new Path(path.toFile().getCanonicalPath());
        } catch (IOException e) {
            // Drop it on the ground.
        }
        return path;
    }

    @Override
    public int getState(IShareable shareable) {
        // Shareables in projects that are not accessible report state 0 without asking the
        // superclass.
        if (shareable instanceof ShareableResource && !((ShareableResource) shareable).getResource().getProject().isAccessible())
            return 0;
        return super.getState(shareable);
    }

    
    @Override
    protected Share createShare(ISharingDescriptor descriptor, IPath sharePath, CopyFileAreaStore cfa) {
        // Identity comparison with the default copy file area store.
        if (cfa == CopyFileAreaStore.getDefaultCopyFileArea())
            return new ResourceShare(descriptor, sharePath);
        return super.createShare(descriptor, sharePath, cfa);
    }

    @Override
    public boolean shouldIgnore(CopyFileAreaStore cfa, IPath path, boolean isFolderHint) {
        if (cfa != CopyFileAreaStore.getDefaultCopyFileArea())
            return super.shouldIgnore(cfa, path, isFolderHint);
        // In the default area, the ignore decision is made by a ShareableResource built from the
        // path and the hint.
        return new ShareableResource(path, isFolderHint).shouldBeIgnored();
    }

    @Override
    public ISchedulingRule getExternalSchedulingRule(IShareable shareable) {
        // Reference comparison of the root with defaultRoot. The cast requires default-area
        // shareables to be ShareableResource, and their resource serves as the scheduling rule.
        if (shareable.getRoot() == getDefaultCFARoot())
            return ((ShareableResource)shareable).getResource();
        return super.getExternalSchedulingRule(shareable);
    }
    
    
    
    @Override
    public UpdateMutator getUpdateMutator(IConnection members, Collection<IComponentStateSummary> componentStatesBeforeUpdate, Collection<IComponentStateSummary> componentStatesAfterUpdate, FileAreaUpdateReport updates, IPath root) throws TeamRepositoryException {
        if (root.equals(getDefaultCFARoot()))
            return new EclipseWorkspaceMutator(members, componentStatesBeforeUpdate, componentStatesAfterUpdate, updates, null);
        return super.getUpdateMutator(members, componentStatesBeforeUpdate, componentStatesAfterUpdate, updates, root);
    }

    /**
     * The Eclipse workspace verify operation is built from the handler alone, whatever root is
     * given.
     */
    public VerifySharesOperation getVerifySharesOperation(IPath copyFileAreaRoot,
            OutOfSyncDilemmaHandler problemHandler) {
        return new EclipseWorkspaceVerifySharesOperation(problemHandler);
    }

    @Override
    public IPath getDefaultCFARoot() {
        return defaultRoot;
    }

    @Override
    public ISchedulingRule getTrackingRule(IPath cfaRoot) {
        // For the default area, tracking is scheduled on the workspace root rule.
        if (cfaRoot.equals(getDefaultCFARoot()))
            return ResourcesPlugin.getWorkspace().getRoot();
        return super.getTrackingRule(cfaRoot);
    }

    @Override
    public void runWithinFileSystemLock(final IRunnableWithProgress runnableWithProgress, IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // A one-element array carries InvocationTargetException out of the runnable, whose run may
        // throw only CoreException.
        final InvocationTargetException[] invocationTargetExceptions = new InvocationTargetException[1];
        IWorkspaceRunnable workspaceOp = new IWorkspaceRunnable() {
        
            public void run(IProgressMonitor monitor) throws CoreException {
                try {
                    ResourceSharingManager.super.runWithinFileSystemLock(runnableWithProgress, monitor);
                } catch (InvocationTargetException e) {
                    invocationTargetExceptions[0] = e;
                } catch (InterruptedException e) {
                    // Interruption turns into OperationCanceledException, which passes out of
                    // workspace.run unwrapped.
                    throw new OperationCanceledException();
                }
            }
        
        };
        try {
            // The superclass lock runs inside a workspace operation, so resource changes are
            // batched until it ends.
            ResourcesPlugin.getWorkspace().run(workspaceOp, monitor);
            // Rethrows the captured exception once the workspace operation has returned.
            if (invocationTargetExceptions[0] != null)
                throw invocationTargetExceptions[0];
        } catch (CoreException e) {
            // A CoreException from the workspace is wrapped so that callers see only the declared
            // exception types.
            throw new InvocationTargetException(e);
        }
    }
}
