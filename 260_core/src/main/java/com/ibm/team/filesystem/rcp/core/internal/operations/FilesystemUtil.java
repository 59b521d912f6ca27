package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.internal.content.DeletedContent;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.internal.repository.rcp.streams.EmptyInputStreamProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.VersionedContentDeleted;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Helpers for reading file contents from a repository and for completing partially resolved
 * versionable paths.
 */
public class FilesystemUtil {

    /**
     * A deleted state returns an empty provider without contacting the server. Otherwise half the
     * progress goes to fetching the item and the rest to reading its content.
     */
    public static DisposableInputStreamProvider openFileContents(ITeamRepository server, StateId<IFileItem> fileState, IProgressMonitor mon) throws TeamRepositoryException {
        
        final SubMonitor progress = SubMonitor.convert(mon, 100);
        
        // A deleted state has no item to fetch, so the item lookup below must not run for it.
        if (fileState.isDeleted()) {
            return new EmptyInputStreamProvider();
        }
        
        IFileItem item = (IFileItem) RepoFetcher.fetchItem(server, fileState, progress.newChild(50));

        return openFileContents(server, item, progress);
    }
    
    /**
     * The caller owns the returned provider and must dispose it. If retrieval fails, the temporary
     * stream is disposed here before the exception propagates.
     */
    public static DisposableInputStreamProvider openFileContents(ITeamRepository server, IFileItem item, IProgressMonitor monitor) throws TeamRepositoryException {
        final SubMonitor progress = SubMonitor.convert(monitor, 100);
        
        try {
            IFileContent content = item.getContent();
            
            // The temporary stream is pre-sized from the estimated length after conversion.
            final TemporaryOutputStream out = TemporaryOutputStream.getTemporaryOutputStream(content.getEstimatedConvertedLength());
            
            // This flag lets the finally block tell a failed retrieval from a finished one. Only a
            // failure disposes the stream; on success ownership passes to the caller.
            boolean success = false;
            try {
                FileSystemCore.getContentManager(server).retrieveContent(item, content, out, progress.newChild(100));
                success = true;
            } catch (VersionedContentDeleted e) {
                // If the server no longer holds the content, a substitution text in the file's own
                // encoding is returned instead of failing.
                out.write(DeletedContent.getDeletedContentSubstitution(content.getCharacterEncoding()));
                success = true;
                return out;
            } finally {
                if (!success) {
                    try {
                        out.dispose();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
            return out;
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Every input path becomes a key in the result. Already resolved paths map to themselves, and
     * unresolved ones map to their resolved root with the path appended. A value can still be
     * partially unresolved if no intersection completed it.
     */
    public static Map<VersionablePath, VersionablePath> resolvePaths(IPathResolver pathResolver, Collection<VersionablePath> unresolved,
            IProgressMonitor monitor) throws TeamRepositoryException {

        // A set is used so that a root shared by several paths is resolved only once.
        Set<SiloedItemId<IVersionable>> toResolve = new HashSet<SiloedItemId<IVersionable>>();
        for (VersionablePath next : unresolved) {
            if (!next.isResolved()) {
                toResolve.add(next.getSiloedRoot());
            }
        }

        // Resolve the root ids.
        Map<SiloedItemId<IVersionable>, VersionablePath> resolved = pathResolver.resolve(toResolve, monitor);

        // Construct resolved paths for every unresolved path.
        Map<VersionablePath, VersionablePath> result1 = new HashMap<VersionablePath, VersionablePath>();
        for (VersionablePath next : unresolved) {
            if (!next.isResolved()) {
                // The resolver must return an entry for every requested root. A missing entry
                // yields null here, and the append on the next line would then throw.
                VersionablePath nextResolved = resolved.get(next.getSiloedRoot());
                VersionablePath fullResolved = nextResolved.append(next);
                result1.put(next, fullResolved);
            } else {
                result1.put(next, next);
            }
        }

        // Some of these paths might be partially unresolved. We need to use
        // other
        // resolved paths to complete them. This step only handles intersections
        // up to
        // the item ID of the folder, if they intersect above, we can't finish
        // resolving
        // the paths.
        reconcileUnresolvedParents(result1);

        return result1;
    }

    /**
     * Updates the map values in place. Keys never change, and entries that cannot be completed
     * keep their partial value.
     */
    private static void reconcileUnresolvedParents(Map<VersionablePath, VersionablePath> paths) {
        // Throw all the resolved paths in one collection and the unresolved in
        // another.
        Map<VersionablePath, VersionablePath> unresolvedPaths = new HashMap<VersionablePath, VersionablePath>();
        Collection<VersionablePath> resolvedPaths = new HashSet<VersionablePath>();
        for (Map.Entry<VersionablePath, VersionablePath> entry : paths.entrySet()) {
            VersionablePath vp = entry.getValue();
            if (vp.isResolved()) {
                resolvedPaths.add(vp);
            } else {
                unresolvedPaths.put(entry.getKey(), vp);
            }
        }

        // Loop through the unresolved paths, checking for an intersection with
        // each of
        // the resolved paths. This uses item ids, so even if folder names have
        // changed
        // on different lines of history we should be able to identify
        // intersections.
        boolean resolved = true;
        // Each newly completed path is added to the resolved set, so a path that found no
        // intersection earlier may find one now. Passes repeat until one completes nothing. This
        // always ends because every success removes an entry from the unresolved map.
        while (resolved) {
            resolved = false;
            for (Iterator<Map.Entry<VersionablePath, VersionablePath>> it = unresolvedPaths.entrySet().iterator(); it.hasNext();) {
                Map.Entry<VersionablePath, VersionablePath> entry = it.next();
                VersionablePath vp = resolve(entry.getValue(), resolvedPaths);
                if (vp != null) {
                    resolvedPaths.add(vp);
                    paths.put(entry.getKey(), vp);
                    it.remove();
                    resolved = true; // After the first sucessful resolve loop
                                     // again.
                }
            }
        }
    }

    /**
     * Returns a fully resolved path built from the first intersection found, or null when the path
     * has no segments or meets no resolved path. The order of the resolved paths is unspecified,
     * so with several candidates any of them may be chosen.
     */
    private static VersionablePath resolve(VersionablePath pathToResolve, Collection<VersionablePath> resolvedPaths) {

        // Only try to resolve if there is anything to work with.
        int segmentCount = pathToResolve.segmentCount();
        if (segmentCount > 0) {
            ItemId<IVersionable> item = pathToResolve.getItemId();
            // Use the last segment in the unresolved path. Has understanding of
            // folder name.
            VersionablePathSegment segment = pathToResolve.segment(segmentCount - 1);
            // The parent folder id of the last segment is what is matched against the items of the
            // resolved paths.
            ItemId<IFolder> parent = segment.getParent();

            // Loop through each resolved path, building a unified path once we
            // find
            // an intersection.
            for (VersionablePath resolvedPath : resolvedPaths) {
                for (int i = 0; i < resolvedPath.segmentCount(); i++) {
                    ItemId<IVersionable> resolvedItem = resolvedPath.segment(i).getItem();
                    // At the same index, a parent match is checked before an item match.
                    if (parent.equals(resolvedItem)) {
                        // We found the intersection: the parent folder of the
                        // unresolved path's last segment is in the resolved path.
                        VersionablePathSegment[] newSegments = new VersionablePathSegment[i + 2];
                        // Copy the resolved path as the basis for the new path.
                        for (int j = 0; j <= i; j++) {
                            newSegments[j] = resolvedPath.segment(j);
                        }
                        // Append the last unresolved segment, which resolves
                        // the path completely.
                        newSegments[i + 1] = segment;

                        // Create the new path.
                        return VersionablePath.create(newSegments, pathToResolve.getSiloedItemId(), resolvedPath.isAbsolute(), true);
                    } else if (item.equals(resolvedItem)) {
                        // The item itself lies on the resolved path, so the prefix up to and
                        // including it is the full path. Example: a match at i = 2 keeps 3
                        // segments.
                        VersionablePathSegment[] newSegments = new VersionablePathSegment[i + 1];
                        // Copy the resolved path as the basis for the new path.
                        for (int j = 0; j <= i; j++) {
                            newSegments[j] = resolvedPath.segment(j);
                        }

                        // Create the new path.
                        return VersionablePath.create(newSegments, pathToResolve.getSiloedItemId(), resolvedPath.isAbsolute(), true);
                    }
                }
            }
        }
        return null;
    }

}
