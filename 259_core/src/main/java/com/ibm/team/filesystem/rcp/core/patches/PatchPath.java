/*
 * Pairs a repository path (VersionablePath) with a workspace-relative file path and resolves the
 * local resource from it, trying the repository path first and the file path second. Both values
 * are written to and read from a preferences node through save and load, and equality and hashing
 * use both fields. Instances come from the constructors or the createFrom factories; the
 * monitor-taking createFrom finds the workspace resource for a file path and asks for its
 * repository path.
 */
package com.ibm.team.filesystem.rcp.core.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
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

/**
 * This class represents a path to attach a patch hunk to.
 * 
 * It combines a repository path (a {@link VersionablePath}) with the estimated
 * path of a local file (relative to the workspace) for which this hunk was
 * initially created. When the resource cannot be found through the repository
 * path, the local path is used instead.
 * <p>
 * This class is immutable except when being constructed.
 * 
 */
public class PatchPath {
	/**
	 * Preference key under which save writes the estimated path and load reads it back.
	 */
	private static final String ATTR_PATH = "path";
	private static final String ATTR_ITEMID = "itemid";
	private static final String ATTR_PARENTID = "parent";
	private static final String ATTR_VERSIONABLE = "versionable";

	private IPath estimatedFilePath;
	private VersionablePath versionablePath;

	public PatchPath(IPath path, VersionablePath versionablePath) {
		this.estimatedFilePath = path;
		this.versionablePath = versionablePath;
	}

	/**
	 * Derives the estimated path from the repository path itself, so both fields describe the same
	 * location.
	 */
	public PatchPath(VersionablePath path) {
		this(path.toPath(), path);
	}

	public IPath getEstimatedFilePath() {
		return estimatedFilePath;
	}

	/**
	 * Joins the item id and the component, both read from the versionable path, into one siloed
	 * id.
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

	/**
	 * Returns the resource found through the repository path, or else through
	 * the estimated file path. This method may do IO.
	 * 
	 * @throws TeamRepositoryException
	 */
	public IResource getResource(IProgressMonitor monitor) throws TeamRepositoryException {
		// All 100 ticks go to the repository lookup; the fallback below takes no monitor.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IResource resource = CoreShareablesUtil.getResourceFor(versionablePath, progress);
		if (resource != null) {
			return resource;
		}
		// Reached only when no resource was found through the repository path.
		return ResourceUtil.getResource(estimatedFilePath);
	}

	@Override
	public int hashCode() {
		// Null fields hash as 0, which agrees with equals treating two nulls as equal.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((estimatedFilePath == null) ? 0 : estimatedFilePath.hashCode());
		result = prime * result + ((versionablePath == null) ? 0 : versionablePath.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means a subclass instance is never equal to a plain PatchPath.
		if (getClass() != obj.getClass())
			return false;
		PatchPath other = (PatchPath)obj;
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
		IPath originalPath = new Path(prefs.get(ATTR_PATH, ""));
		// The versionable path is read from the same node by the helper that save uses to write
		// it, so load and save must stay in step.
		VersionablePath versionablePath = InternalPreferencesUtil.getVersionablePath(prefs);
		return new PatchPath(originalPath, versionablePath);
	}

	/**
	 * Reads only the repository path, matching the entry written by saveVersionablePath.
	 */
	public static VersionablePath loadVersionablePath(Preferences prefs) throws CoreException {
		return InternalPreferencesUtil.getVersionablePath(prefs);
	}

	public void save(Preferences prefs) {
		// The estimated path must be non-null here, since toString is called on it.
		prefs.put(ATTR_PATH, estimatedFilePath.toString());
		InternalPreferencesUtil.putVersionablePath(prefs, versionablePath);
	}

	public static void saveVersionablePath(Preferences prefs, VersionablePath path) {
		InternalPreferencesUtil.putVersionablePath(prefs, path);
	}

	public VersionablePath getVersionablePath() {
		return versionablePath;
	}

	public static PatchPath createFrom(IPath ipath, IProgressMonitor monitor)
			throws FileSystemClientException {
		// Looks up the workspace resource for the given path, then the repository path of that
		// resource; the given path is kept unchanged as the estimated path.
		IResource resource = ResourceUtil.getResource(ipath);
		VersionablePath vp = CoreShareablesUtil.getPathTo(resource, false, monitor);
		return new PatchPath(ipath, vp);
	}

	/**
	 * Wraps the given values without any lookup or IO.
	 */
	public static PatchPath createFrom(IPath estimatedPath, VersionablePath vp) {
		return new PatchPath(estimatedPath, vp);
	}
}
