/*
 * Pairs an estimated workspace path with a VersionablePath, which carries an item id scoped to a
 * component, so a patch target can be located either by repository identity or by file location.
 * Instances come from a workspace path through createFrom, or are restored from a Preferences node
 * with load and written back with save. getResource tries the versionable path first and falls
 * back to the estimated path. Equality and hashing combine both fields.
 */
package com.ibm.team.filesystem.rcp.core.patches;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.InternalPreferencesUtil;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.prefs.Preferences;

public class PatchPath {
    public static final String ATTR_PATH = "path"; //$NON-NLS-1$

    public static final String ATTR_ITEMID = "itemid"; //$NON-NLS-1$

    public static final String ATTR_PARENTID = "parent"; //$NON-NLS-1$

    public static final String ATTR_VERSIONABLE = "versionable"; //$NON-NLS-1$

    private IPath estimatedFilePath;

    private VersionablePath versionablePath;

    /**
     * The estimated path is taken from versionablePath.toPath(), so versionablePath must be
     * non-null here, unlike in the two-argument constructor.
     */
    public PatchPath(VersionablePath versionablePath) {
        this(versionablePath.toPath(), versionablePath);
    }

    public PatchPath(IPath estimatedPath, VersionablePath versionablePath) {
        this.estimatedFilePath = estimatedPath;
        this.versionablePath = versionablePath;
    }

    public IPath getEstimatedFilePath() {
        return estimatedFilePath;
    }
    
    /**
     * Builds a component-scoped id from the item id and component of the same versionable path;
     * both getters dereference versionablePath, so a PatchPath built with a null versionable path
     * fails here.
     */
    public SiloedItemId<IVersionable> getSiloedItemId() {
        return SiloedItemId.create(getItemId(), getComponent());
    }
    
    public ItemId<IVersionable> getItemId() {
        return versionablePath.getItemId();
    }
    
    public ItemId<IComponent> getComponent() {
        return versionablePath.getSiloedItemId().getComponent();
    }
    

    public IResource getResource(IProgressMonitor monitor) throws TeamRepositoryException {
        // All 100 ticks are handed to the versionable-path lookup; the fallback lookup reports no
        // progress.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IResource resource = CoreShareablesUtil.getResourceFor(versionablePath, progress);
        if (resource != null) {
            return resource;
        }
        // Fall back to the estimated file path when the versionable path does not resolve to a resource
        return ResourceUtil.getResource(estimatedFilePath);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null field contributes 0, which keeps this consistent with equals treating two null
        // fields as equal.
        result = prime * result + ((estimatedFilePath == null) ? 0 : estimatedFilePath.hashCode());
        result = prime * result + ((versionablePath == null) ? 0 : versionablePath.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PatchPath other = (PatchPath) obj;
        if (estimatedFilePath == null) {
            if (other.estimatedFilePath != null)
                return false;
        } else if (!estimatedFilePath.equals(other.estimatedFilePath))
            return false;
        if (versionablePath == null) {
            if (other.versionablePath != null)
                return false;
        } else if (!versionablePath.equals(other.versionablePath))
            return false;
        return true;
    }

    public static PatchPath load(Preferences preferences) throws CoreException {
        // A node without ATTR_PATH gives an empty path rather than null, so a PatchPath restored
        // this way can be saved again without failing on the path.
        IPath originalPath = new Path(preferences.get(ATTR_PATH, ""));
        VersionablePath versionablePath = InternalPreferencesUtil.getVersionablePath(preferences);
        return new PatchPath(originalPath, versionablePath);
    }

    /**
     * Reads only the versionable path from the node, for callers that need no PatchPath.
     */
    public static VersionablePath loadVersionablePath(Preferences preferences) throws CoreException {
		return InternalPreferencesUtil.getVersionablePath(preferences);
	}

	public void save(Preferences preferences) {
    	// estimatedFilePath must be non-null here, or toString throws a NullPointerException
    	// before anything is stored.
    	preferences.put(ATTR_PATH, estimatedFilePath.toString());
    	InternalPreferencesUtil.putVersionablePath(preferences, versionablePath);
    }

    /**
     * Writes the versionable path in the same form save uses, so loadVersionablePath and load can
     * read it back.
     */
    public static void saveVersionablePath(Preferences preferences, VersionablePath versionablePath) {
		InternalPreferencesUtil.putVersionablePath(preferences, versionablePath);
	}

	public VersionablePath getVersionablePath() {
		return versionablePath;
	}

	public static PatchPath createFrom(IPath ipath, IProgressMonitor monitor) throws FileSystemException {
        // The resource lookup runs before the versionable-path lookup because the latter takes the
        // resource as its input; the given path is kept as the estimated path whatever that lookup
        // returns.
        IResource resource = ResourceUtil.getResource(ipath);
        VersionablePath vp = CoreShareablesUtil.getPathTo(resource, false, monitor);
        return new PatchPath(ipath, vp);
    }

	/**
	 * Unlike the monitor overload, no lookup is made: the caller supplies the versionable path
	 * directly.
	 */
	public static PatchPath createFrom(IPath ipath, VersionablePath vp) {
		return new PatchPath(ipath, vp);
	}

}
