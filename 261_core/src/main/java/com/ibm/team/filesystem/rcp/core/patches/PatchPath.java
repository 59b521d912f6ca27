/*
 * Identifies a patched file by two keys: a VersionablePath for its place in the repository, and an
 * estimated workspace IPath for where it was last seen. getResource tries the versionable path
 * first and falls back to the estimate. save and load keep the pair in a preferences node, the
 * path as a string under "path" and the versionable path under "versionable" through
 * InternalPreferencesUtil. Both fields take part in equals and hashCode, which
 * PendingContentChange.getFile relies on to match files.
 */
package com.ibm.team.filesystem.rcp.core.patches;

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
	private static final String ATTR_PATH = "path"; //$NON-NLS-1$
	private static final String ATTR_ITEMID = "itemid"; //$NON-NLS-1$
	private static final String ATTR_PARENTID = "parent"; //$NON-NLS-1$
	private static final String ATTR_VERSIONABLE = "versionable"; //$NON-NLS-1$
	/**
	 * Only a guess at where the file is; it can be out of date after a move, which is why
	 * getResource consults it last.
	 */
	private IPath estimatedFilePath;
	private VersionablePath versionablePath;
	
	public PatchPath(IPath path, VersionablePath versionablePath) {
		this.estimatedFilePath = path;
		this.versionablePath = versionablePath;
	}
	
	public IPath getEstimatedFilePath() {
		return estimatedFilePath;
	}
	
	/**
	 * Builds the id from the item id and component of versionablePath, so it needs a non-null
	 * versionablePath.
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
		// The monitor is scaled to 100 units, and all of them go to the lookup by versionable
		// path.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IResource resource = CoreShareablesUtil.getResourceFor(versionablePath, progress);
		if (resource != null) {
			return resource;
		}
		// at this point we have not found the resource in any workspace.
		// we can try the old path of the resource if the file still exists.
		// if it doesn't then there is nothing else we can do here
		return ResourceUtil.getResource(estimatedFilePath);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A hash with multiplier 31 over both fields, where null counts as 0, consistent with
		// equals, so a PatchPath works as a hash key.
		result = prime
				* result
				+ ((estimatedFilePath == null) ? 0 : estimatedFilePath.hashCode());
		result = prime
				* result
				+ ((versionablePath == null) ? 0 : versionablePath.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes, so an instance of a subclass never equals a PatchPath.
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

	public static PatchPath load(Preferences prefs) throws CoreException {
		// If no path is stored, this yields an empty Path rather than null.
		IPath originalPath = new Path(prefs.get(ATTR_PATH, "")); //$NON-NLS-1$
		VersionablePath versionablePath = InternalPreferencesUtil.getVersionablePath(prefs, ATTR_VERSIONABLE);
		return new PatchPath(originalPath, versionablePath);
	}
	
	public void save(Preferences prefs) {
		// Needs a non-null estimatedFilePath; the string written here is what load parses back
		// with new Path.
		prefs.put(ATTR_PATH, estimatedFilePath.toString());
		InternalPreferencesUtil.putVersionablePath(prefs, ATTR_VERSIONABLE, versionablePath);
	}
	
	public VersionablePath getVersionablePath() {
		return versionablePath;
	}
	
	public static PatchPath createFrom(IPath ipath) {
		// Resolves the workspace resource at the path only to find its versionable path; the given
		// path itself is kept as the estimate.
		IResource resource = ResourceUtil.getResource(ipath);
		VersionablePath vp = CoreShareablesUtil.getPathTo(resource);
		return new PatchPath(ipath, vp);
	}
	
	public static PatchPath createFrom(IPath estimatedPath, VersionablePath vp) {
		return new PatchPath(estimatedPath, vp);
	}
}
