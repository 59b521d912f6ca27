package com.ibm.team.filesystem.client.internal;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A location in the local file system, given by its path.
 */
public class PathLocation implements ILocation {

	/**
	 * The storage of locations in the local (hierarchical) file system.
	 */
	private static final String STORAGE_ID = "com.ibm.team.filesystem.hfs"; //$NON-NLS-1$

	/**
	 * Whether the local file system tells names apart by case.
	 */
	private static final boolean CASE_SENSITIVE = !new File("a").equals(new File("A")); //$NON-NLS-1$ //$NON-NLS-2$

	private final IPath path;

	public PathLocation(IPath path) {
		this.path = path;
	}

	public PathLocation(String path) {
		this(new Path(path));
	}

	public ILocation append(String name) {
		return new PathLocation(path.append(name));
	}

	public ILocation append(IRelativeLocation relativeLocation) {
		return new PathLocation(path.append(relativeLocation.toPath()));
	}

	/**
	 * @return the location as the file system names it (links and "." or ".." segments resolved),
	 *         or this location if the file system cannot tell
	 */
	public ILocation getCanonicalForm() {
		try {
			return new PathLocation(new Path(path.toFile().getCanonicalPath()));
		} catch (IOException e) {
			return this;
		}
	}

	/**
	 * @return the canonical form, in lower case where names are compared without case and
	 *         conversion is asked for
	 */
	public ILocation getCanonicalForm(boolean isCaseSensitive, boolean convertCase) {
		PathLocation canonical = (PathLocation) getCanonicalForm();
		if (!isCaseSensitive && convertCase)
			return new PathLocation(new Path(canonical.path.toString().toLowerCase()));
		return canonical;
	}

	/**
	 * @return the segments of this location below the given one, which must be a prefix of it
	 */
	public IRelativeLocation getLocationRelativeTo(ILocation location) {
		IPath base = location.getAdapter(IPath.class);
		if (base == null)
			throw new IllegalArgumentException(location.toString());
		if (!location.isPrefixOf(this))
			throw new IllegalStateException(location + " / " + this); //$NON-NLS-1$
		return new RelativeLocation(path.removeFirstSegments(base.segmentCount()).segments());
	}

	/**
	 * @return the last segment, or the empty string for a location with none
	 */
	public String getName() {
		String last = path.lastSegment();
		return last == null ? "" : last; //$NON-NLS-1$
	}

	public ILocation getParent() {
		return new PathLocation(path.removeLastSegments(1));
	}

	public String getStorageId() {
		return STORAGE_ID;
	}

	public boolean isCaseSensitive() {
		return CASE_SENSITIVE;
	}

	public boolean isEmpty() {
		return path.isEmpty();
	}

	public boolean isPrefixOf(ILocation location) {
		return isPrefixOf(location, CASE_SENSITIVE);
	}

	public boolean isPrefixOf(ILocation location, boolean isCaseSensitive) {
		IPath other = location.getAdapter(IPath.class);
		if (other == null || other.segmentCount() < path.segmentCount() || !same(path.getDevice(), other.getDevice(), isCaseSensitive))
			return false;
		for (int i = 0; i < path.segmentCount(); i++) {
			if (!same(path.segment(i), other.segment(i), isCaseSensitive))
				return false;
		}
		return true;
	}

	public boolean sameLocation(ILocation location, boolean isCaseSensitive) {
		IPath other = location.getAdapter(IPath.class);
		return other != null && other.segmentCount() == path.segmentCount() && isPrefixOf(location, isCaseSensitive);
	}

	private static boolean same(String a, String b, boolean isCaseSensitive) {
		if (a == null || b == null)
			return a == b;
		return isCaseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
	}

	public String toOSString() {
		return path.toOSString();
	}

	/**
	 * Adapts to the location's path ({@link IPath}) and file ({@link File}).
	 */
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == IPath.class)
			return adapter.cast(path);
		if (adapter == File.class)
			return adapter.cast(path.toFile());
		if (adapter.isInstance(this))
			return adapter.cast(this);
		return null;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof PathLocation))
			return false;
		return path.equals(((PathLocation) obj).path);
	}

	public int hashCode() {
		return path.hashCode();
	}

	public String toString() {
		return path.toString();
	}
}
