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
 * Class contains common code to work with filesystems.
 * 
 */
public class FilesystemUtil {

	/**
	 * Safely opens the contents of a fileState. Makes sure the stream is properly disposed if an
	 * error occurs. Caller is responsible for disposing the stream
	 * 
	 * @param fileState
	 * @param mon
	 *            child should be 100
	 */
	public static DisposableInputStreamProvider openFileContents(ITeamRepository server,
			StateId<IFileItem> fileState, IProgressMonitor mon) throws TeamRepositoryException {
		// A deleted state is answered without a fetch and without reporting progress.
		SubMonitor progress = SubMonitor.convert(mon, 100);
		if (fileState.isDeleted()) {
			return new EmptyInputStreamProvider();
		}
		// Half the work goes to the fetch; the other overload scales the remaining 50 to its own
		// 100.
		IFileItem item = (IFileItem) RepoFetcher.fetchItem(server, fileState, progress.newChild(50));
		return openFileContents(server, item, progress);
	}

	/**
	 * Safely opens the contents of a file item. Makes sure the stream is properly disposed if an
	 * error occurs. Caller is responsible for disposing the stream
	 * 
	 * @param item
	 * @param monitor
	 *            child should be 100
	 */
	public static DisposableInputStreamProvider openFileContents(ITeamRepository server, IFileItem item,
			IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			IFileContent content = item.getContent();
			TemporaryOutputStream out = TemporaryOutputStream.getTemporaryOutputStream(content
					.getEstimatedConvertedLength());
			// Set only once content is in the buffer. Any other exit, including runtime
			// exceptions, disposes the buffer here before the exception propagates.
			boolean success = false;
			try {
				try {
					FileSystemCore.getContentManager(server).retrieveContent(item, content, out,
							progress.newChild(100));
					success = true;
				} catch (VersionedContentDeleted e) {
					out.write(DeletedContent.getDeletedContentSubstitution(content.getCharacterEncoding()));
					success = true;
				}
			} finally {
				if (!success) {
					// A failed dispose is ignored so it does not hide the exception already in
					// flight.
					try {
						out.dispose();
					} catch (IOException e) {
						// do nothing
					}
				}
			}
			return out;
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Resolve versionable paths using the passed pathResolver.
	 * 
	 * @param pathResolver
	 * @param unresolved
	 * @param monitor
	 *            progress monitor
	 * @throws TeamRepositoryException
	 */
	public static Map<VersionablePath, VersionablePath> resolvePaths(IPathResolver pathResolver,
			Collection<VersionablePath> unresolved, IProgressMonitor monitor) throws TeamRepositoryException {
		// A set, so a siloed root shared by many paths is sent to the resolver once.
		Set<SiloedItemId<IVersionable>> toResolve = new HashSet<SiloedItemId<IVersionable>>();
		for (VersionablePath next : unresolved) {
			if (!next.isResolved()) {
				toResolve.add(next.getSiloedRoot());
			}
		}
		Map<SiloedItemId<IVersionable>, VersionablePath> resolved = pathResolver.resolve(toResolve, monitor);
		Map<VersionablePath, VersionablePath> result = new HashMap<VersionablePath, VersionablePath>();
		for (VersionablePath next : unresolved) {
			if (!next.isResolved()) {
				// The resolved root's path is prefixed to the relative path. The result can still
				// be unresolved, which the reconcile step below handles.
				VersionablePath nextResolved = resolved.get(next.getSiloedRoot());
				VersionablePath fullResolved = nextResolved.append(next);
				result.put(next, fullResolved);
			} else {
				// Resolved inputs map to themselves, so every input is a key of the result.
				result.put(next, next);
			}
		}
		reconcileUnresolvedParents(result);
		return result;
	}

	/**
	 * There may be cases where the parent of an unresolved path is itself an unresolved path, which is included in the
	 * loaded workspace. Resolve these here.
	 * 
	 * @param paths
	 */
	private static void reconcileUnresolvedParents(Map<VersionablePath, VersionablePath> paths) {
		// Keys stay the caller's original paths; values are the best path found so far.
		Map<VersionablePath, VersionablePath> unresolvedPaths = new HashMap<VersionablePath, VersionablePath>();
		Collection<VersionablePath> resolvedPaths = new HashSet<VersionablePath>();
		for (Iterator<Map.Entry<VersionablePath, VersionablePath>> iterator = paths.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry<VersionablePath, VersionablePath> entry = iterator.next();
			VersionablePath versionablePath = (VersionablePath) entry.getValue();
			if (versionablePath.isResolved()) {
				resolvedPaths.add(versionablePath);
			} else {
				unresolvedPaths.put(entry.getKey(), versionablePath);
			}
		}

		boolean resolved = true;
		// Passes repeat until one resolves nothing, because a path placed in one pass can supply
		// the parent of another in the next. Each productive pass removes at least one entry, so
		// the loop ends.
		while (resolved) {
			resolved = false;
			for (Iterator<Map.Entry<VersionablePath, VersionablePath>> iterator = unresolvedPaths.entrySet()
					.iterator(); iterator.hasNext();) {
				Map.Entry<VersionablePath, VersionablePath> entry = iterator.next();
				VersionablePath resolvedPath = resolve((VersionablePath) entry.getValue(), resolvedPaths);
				if (resolvedPath != null) {
					resolvedPaths.add(resolvedPath);
					// Replaces the value of an existing key only, so the map being iterated is
					// untouched and the removal goes through its iterator.
					paths.put(entry.getKey(), resolvedPath);
					iterator.remove();
					resolved = true;
				}
			}
		}
	}

	/**
	 * This method looks to see if any of the paths in resolvedPaths contains the given path's item or its parent.
	 * 
	 * @param pathToResolve
	 * @param resolvedPaths
	 * 
	 * @return the new resolved path for pathToResolve or null if it could not be resolved
	 */
	private static VersionablePath resolve(VersionablePath pathToResolve, Collection<VersionablePath> resolvedPaths) {
		int segmentCount = pathToResolve.segmentCount();
		// A path with no segments gives no parent to look for and cannot be placed.
		if (segmentCount <= 0) {
			return null;
		}

		ItemId<IVersionable> item = pathToResolve.getItemId();
		VersionablePathSegment segment = pathToResolve.segment(segmentCount - 1);
		ItemId<IFolder> parent = segment.getParent();

		for (VersionablePath resolvedPath : resolvedPaths) {
			for (int i = 0; i < resolvedPath.segmentCount(); i++) {
				ItemId<IVersionable> resolvedItem = resolvedPath.segment(i).getItem();

				// The parent is tested before the item at each segment. For example, a parent
				// found at index 1 of [r, a] yields [r, a, last]. Resolved paths are scanned in
				// HashSet order, so when several match, which one wins is unspecified.
				if (parent.equals(resolvedItem)) {
					VersionablePathSegment[] segments = new VersionablePathSegment[i + 2];
					for (int j = 0; j <= i; j++) {
						segments[j] = resolvedPath.segment(j);
					}

					segments[i + 1] = segment;

					return VersionablePath.create(segments, pathToResolve.getSiloedItemId(), resolvedPath.isAbsolute(),
							true);
				} else if (item.equals(resolvedItem)) {
					VersionablePathSegment[] segments = new VersionablePathSegment[i + 1];
					for (int j = 0; j <= i; j++) {
						segments[j] = resolvedPath.segment(j);
					}

					return VersionablePath.create(segments, pathToResolve.getSiloedItemId(), resolvedPath.isAbsolute(),
							true);
				}
			}
		}

		return null;
	}

}
