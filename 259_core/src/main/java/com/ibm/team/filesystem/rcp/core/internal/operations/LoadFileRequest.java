/*
 * Describes one file to restore: the item, its repository, the versionable path it belongs at, and
 * an optional explicit disk location. When the location is set, it takes precedence over the path.
 * Requests are built through the create factories. resolvePaths produces new requests whose paths
 * are resolved in one batch.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class LoadFileRequest {
    
    private VersionablePath path;
    private IFileItem file;
    private ITeamRepository repo;
    /**
     * Optional target location; null means the location must still be derived from the path.
     */
    private IPath location;
    
    private LoadFileRequest(VersionablePath path, IFileItem file, ITeamRepository repo) {
        // A null file is accepted, but a non-null file without a state id is rejected.
        if (file != null && !file.hasStateId()) throw new IllegalArgumentException();
        this.path = path;
        this.file = file;
        this.repo = repo;
    }
    
    public static LoadFileRequest create(VersionablePath path, IFileItem file, ITeamRepository repo) {
        return new LoadFileRequest(path, file, repo);
    }
    
    /**
     * Wraps an explicit location. The path has no segments and pairs the file's id with a null
     * component, and the location is made absolute.
     */
    public static LoadFileRequest create(IPath path, IFileItem file, ITeamRepository repo) {
        SiloedItemId<IVersionable> itemId = SiloedItemId.create(ItemId.forItem(file), ItemId.getNullItem(IComponent.ITEM_TYPE));
        LoadFileRequest request = create(VersionablePath.create(new VersionablePathSegment[]{}, itemId, false, false), file, repo);
        request.setLocation(path.makeAbsolute());
        return request;
    }
    
    /**
     * Starts from the file's unresolved path within the given component.
     */
    public static LoadFileRequest create(IFileItem file, ItemId<IComponent> component, ITeamRepository repo) {
        return create(VersionablePath.getUnresolvedPath(file, component), file, repo);
    }
    
    public VersionablePath getPath() {
        return path;
    }
    
    public IFileItem getFile() {
        return file;
    }
    
    public ITeamRepository getRepo() {
        return repo;
    }
    
    /**
     * Collects the requests' paths in iteration order.
     */
    private static Collection<VersionablePath> getPaths(Collection<LoadFileRequest> requestedFiles) {
        List<VersionablePath> result = new ArrayList<VersionablePath>();
        for (LoadFileRequest next : requestedFiles) {
            result.add(next.getPath());
        }
        return result;
    }
    
    /**
     * Returns fresh requests rather than changing the given ones. Each new request gets its
     * resolved path, but none carries a location, since only path, file and repo are copied. Uses
     * 20 of 100 progress units.
     */
    public static List<LoadFileRequest> resolvePaths(Collection<LoadFileRequest> requestedFiles, IPathResolver pathResolver, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        Map<VersionablePath, VersionablePath> resolvedPaths = FilesystemUtil.resolvePaths(pathResolver, getPaths(requestedFiles), progress.newChild(20));
        
        List<LoadFileRequest> result = new ArrayList<LoadFileRequest>();
        for (LoadFileRequest next : requestedFiles) {
            // Every request's path is a key in the map, because already-resolved paths map to
            // themselves.
            VersionablePath resolved = resolvedPaths.get(next.getPath());
            result.add(new LoadFileRequest(resolved, next.getFile(), next.getRepo()));
        }
        return result;
    }

    public void setLocation(IPath location) {
    	this.location = location;
    }

    public IPath getLocation() {
    	return location;
    }

}
