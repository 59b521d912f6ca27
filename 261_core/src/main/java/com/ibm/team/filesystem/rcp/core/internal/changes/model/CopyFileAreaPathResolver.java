/*
 * Resolves versionable ids to paths in the local file area by looking up the shareables that hold
 * each id and taking the path of the matching workspace resource. When an id is found in several
 * shareables, the resolveConflicts flag decides whether the first one is used. When no resource is
 * obtained, an empty path is recorded instead.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class CopyFileAreaPathResolver implements IPathResolver {

    /**
     * When true, an id found in more than one shareable resolves to the first of them; when false
     * such ids get an empty path.
     */
    private boolean resolveConflicts;

    private CopyFileAreaPathResolver(boolean resolveConflicts) {
        this.resolveConflicts = resolveConflicts;
    }

    /**
     * Defaults to resolving multiple matches to the first shareable.
     */
    public static CopyFileAreaPathResolver create(){
        return create(true);
    }

    public static CopyFileAreaPathResolver create(boolean resolveConflicts) {
        return new CopyFileAreaPathResolver(resolveConflicts);
    }

    public Map<SiloedItemId<IVersionable>, VersionablePath> resolve(
            Collection<SiloedItemId<IVersionable>> unresolved, IProgressMonitor monitor) throws TeamRepositoryException {
        Map<SiloedItemId<IVersionable>, VersionablePath> result = new HashMap<SiloedItemId<IVersionable>, VersionablePath>();
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // All ids are looked up in one call before the loop, which then only reads the returned
        // map.
        Map<SiloedItemId<IVersionable>, List<IShareable>> shareablesMap = CoreShareablesUtil.findShareables(
                unresolved, progress.newChild(100));

        for (SiloedItemId<IVersionable> next : unresolved) {
            List<IShareable> shareables = shareablesMap.get(next);
            IShareable shareable = null;
            // Exactly one shareable is always used; more than one is used only when
            // resolveConflicts is set, otherwise shareable stays null.
            if (shareables.size() == 1 || (shareables.size() > 1 && resolveConflicts)) {
                shareable = shareables.iterator().next();
            }
            IResource resource = (IResource)Adapters.getAdapter(shareable, IResource.class);
            if (resource != null) {
                result.put(next, CoreShareablesUtil.getPathTo(resource));
            } else {
                // Without a resource the id gets a path with no segments, created with false.
                result.put(next, VersionablePath.create(new VersionablePathSegment[0], next, false));
            }
        }
        return result;
    }

}
