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

/**
 * Representation of a path. Contains both the recorded, non changing file path, as well as an associated {@link VersionablePath}.
 * 
 */
public class PatchPath {
	/** 
	 * Standard attribute key for {@link #load(Preferences)} and {@link #save(Preferences)}
	 */
	public static final String ATTR_PATH = "path";

	/** 
	 * Standard attribute key for stored versionable paths
	 */
	public static final String ATTR_ITEMID = "itemid";

	/** 
	 * Standard attribute key for stored versionable paths
	 */	
	public static final String ATTR_PARENTID = "parent";

	/** 
	 * Standard attribute key for stored versionable paths
	 */
	public static final String ATTR_VERSIONABLE = "versionable";
	
	private IPath estimatedFilePath;
	private VersionablePath versionablePath;

	/**
	 * Create an instance with only a versionable path, estimating the file path from it.
	 * @param path The path to evaluate into a true file.
	 */
	public PatchPath(VersionablePath path) {
		// The estimated file path is derived from the versionable path.
		this(path.toPath(), path);
	}

	/**
	 * Create an instance with path and versionable path. Assumes, both are consistent.
	 * @param path the path of a file
	 * @param versionablePath the path of a versionable.
	 */
	public PatchPath(IPath path, VersionablePath versionablePath) {
		this.estimatedFilePath = path;
		this.versionablePath = versionablePath;
	}

	/**
	 * Return best estimate to resolve to a true file
	 * @return the {@link IPath} 
	 */
	public IPath getEstimatedFilePath() {
		return estimatedFilePath;
	}

	/**
	 * Return a full itemId for versionables
	 * @return the {@link SiloedItemId}
	 */
	public SiloedItemId<IVersionable> getSiloedItemId() {
		return SiloedItemId.create(getItemId(), getComponent());
	}
	
	/**
	 * Return a full itemId for versionables
	 * @return the {@link ItemId}
	 */
	public ItemId<IVersionable> getItemId() {
		return versionablePath.getItemId();
	}

	/**
	 * Return a full component for versionables
	 * @return the {@link ItemId}
	 */
	public ItemId<IComponent> getComponent() {
		return versionablePath.getSiloedItemId().getComponent();
	}

	/**
	 * Resolve to a resource within the workspace via either the id or the path.
	 * @param monitor accepts a progress monitor for cancelling and progress-reporting
	 * @return resource within the workspace or <code>null</code>, if unavailable.
	 * @throws TeamRepositoryException 
	 */
	public IResource getResource(IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// The id-based lookup is tried first; the recorded file path is only a fallback.
		IResource resource = CoreShareablesUtil.getResourceFor(versionablePath, progress);
		if (resource != null) {
			return resource;
		}
		
		// May still be null when neither the id nor the path resolves.
		return ResourceUtil.getResource(estimatedFilePath);
	}
	
	/**
	 * Uses both fields, matching equals. For example, a null file path and versionable hash 5 give
	 * 31 * (31 * 1 + 0) + 5 = 966.
	 */
	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result + ((estimatedFilePath == null) ? 0 : estimatedFilePath.hashCode());
		result = 31 * result + ((versionablePath == null) ? 0 : versionablePath.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so an instance of a subclass never equals a PatchPath.
		if (getClass() != obj.getClass())
			return false;
		// Two instances with the same versionable path but different file paths are not equal.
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

	/**
	 * Create an instance from a preferences node
	 * @param br the node to read from
	 * @return The loaded patch path
	 * @throws CoreException In case of errors
	 */
	public static PatchPath load(Preferences br) throws CoreException {
		// The default applies only when the path key was never written.
		IPath originalPath = new Path(br.get(ATTR_PATH, ""));
		VersionablePath versionablePath= InternalPreferencesUtil.getVersionablePath(br);
		return new PatchPath(originalPath, versionablePath);
	}

	/**
	 * Load a versionable path instance from a preferences node
	 * @param br the node to read from
	 * @return The loaded versionable path
	 * @throws CoreException In case of errors
	 */
	public static VersionablePath loadVersionablePath(Preferences br) throws CoreException {
		return InternalPreferencesUtil.getVersionablePath(br);
	}

	/**
	 * Save an instance of this path to a preferences node
	 * @param bw the node to be written to
	 */
	public void save(Preferences bw) {
		// estimatedFilePath must not be null here; toString is called on it directly.
		bw.put(ATTR_PATH, estimatedFilePath.toString());
		InternalPreferencesUtil.putVersionablePath(bw, versionablePath);
	}

	/**
	 * Save an instance of a versionable path to a preferences node
	 * @param bw the node to be written to
	 * @param path the path to save
	 */
	public static void saveVersionablePath(Preferences bw, VersionablePath path) {
		InternalPreferencesUtil.putVersionablePath(bw, path);
	}

	/**
	 * @return versionable path
	 */
	public VersionablePath getVersionablePath() {
		return versionablePath;
	}
	
	/**
	 * Create a {@link PatchPath} for a resource on the file-system
	 * @param ipath path of resource
	 * @param monitor monitor
	 * @return change path
	 * @throws FileSystemException if error looking up resource
	 */
	public static PatchPath createFrom(IPath ipath, IProgressMonitor monitor) throws FileSystemException {
		IResource resource = ResourceUtil.getResource(ipath);
		VersionablePath vp = CoreShareablesUtil.getPathTo(resource, false, monitor);

		return new PatchPath(ipath, vp);
	}

	/**
	 * Create {@link PatchPath} for filepath and versionable path
	 * @param estimatedPath path in file-system
	 * @param vp versionable path
	 * @return change path
	 */
	public static PatchPath createFrom(IPath estimatedPath, VersionablePath vp) {
		return new PatchPath(estimatedPath, vp);
	}
	
}
