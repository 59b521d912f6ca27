package com.ibm.team.filesystem.ui.changemodel;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class PathUtil {
	
    public static IPath getBeforePath(IChangeSummary summary) {
    	String[] pathArray= summary.getPathHint();
    	return stringArrayToPath(pathArray);
    }

    /**
     * Falls back to the before path when the summary has no new path hint.
     */
    public static IPath getAfterPath(IChangeSummary summary) {
    	String[] pathArray= summary.getNewPathHint();
    	if (pathArray == null) {
    		return getBeforePath(summary);
    	}
    	return stringArrayToPath(pathArray);
    }

	/**
	 * Appends the segments in order to an empty relative path. For example {"a", "b"} gives "a/b",
	 * and an empty array gives the empty path. A null array throws.
	 */
	static IPath stringArrayToPath(String[] pathArray)  {
		IPath result = new Path(""); //$NON-NLS-1$
		for (int i = 0; i < pathArray.length; i++) {
			String string = pathArray[i];
			result = result.append(string);
		}
		return result;
	}

	/**
	 * Returns the path before the change
	 * @param localChange
	 */
	public static IRelativeLocation getBeforePath(ILocalChange localChange) {
		// Falls back to the resulting path, then to the empty location, so the result is never
		// null.
		IRelativeLocation beforePath = localChange.getOriginalPath();
		if (beforePath == null) {
			beforePath = localChange.getResultingPath();
			if (beforePath == null) {
				beforePath = RelativeLocation.EMPTY_LOCATION;
			}
		}
		return beforePath;
	}

	/**
	 * Returns the path after the change
	 * @param localChange
	 */
	public static IRelativeLocation getAfterPath(ILocalChange localChange) {
		// Mirrors getBeforePath with the two paths swapped: resulting path first, then original,
		// then the empty location.
		IRelativeLocation afterPath = localChange.getResultingPath();
		if (afterPath == null) {
			afterPath = localChange.getOriginalPath();
			if (afterPath == null) {
				afterPath = RelativeLocation.EMPTY_LOCATION;
			}
		}
		return afterPath;
	}

	/**
	 * Returns the path segment that represents the IResource
	 * @param resource the resource to get the path segment for
	 * @param monitor the progress monitor for the operation
	 * @return the versionable path segment
	 * @throws FileSystemException 
	 */
	@Deprecated
	public static VersionablePathSegment currentPath(IResource resource, IProgressMonitor monitor) throws FileSystemException {
		return CoreShareablesUtil.getSegment(resource, monitor);
	}
 
}
