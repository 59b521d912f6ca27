/*
 * Reads versioned file content into disposable in-memory or temporary streams and completes
 * partially resolved versionable paths. The state-based content reader returns an empty provider
 * for deleted states. For other states it fetches the item and hands off to the item-based reader,
 * which buffers the content into a TemporaryOutputStream sized by the estimated length. Path
 * resolution collects the roots of unresolved paths into one resolver call and then maps every
 * input path to its full path.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.internal.content.DeletedContent;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.internal.repository.rcp.streams.EmptyInputStreamProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.VersionedContentDeleted;
import com.ibm.team.scm.common.internal.util.SiloedItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class FilesystemUtil {

	public static DisposableInputStreamProvider openFileContents(ITeamRepository server, StateId<IFileItem> state, IProgressMonitor mon) throws TeamRepositoryException {
	    // 100 units: 50 are spent fetching the item, and the remaining share is passed to the
	    // overload, which splits it again into its own 100.
	    SubMonitor progress = SubMonitor.convert(mon, 100);
		if (state.isDeleted()) {
			return new EmptyInputStreamProvider();
		}

		IFileItem fileItem = RepoFetcher.fetchItem(server, state, progress.newChild(50));
		return openFileContents(server, fileItem, progress);
	}

	public static DisposableInputStreamProvider openFileContents(ITeamRepository server, IFileItem fileItem, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
		    IFileContent fileContent = fileItem.getContent();
			TemporaryOutputStream out =  TemporaryOutputStream.getTemporaryOutputStream(fileContent.getEstimatedConvertedLength());
			// Stays false only if retrieval throws something other than VersionedContentDeleted.
			// In that case the stream is disposed and the exception propagates, so a partly filled
			// stream is never returned.
			boolean success = false;
			try {
				FileSystemCore.getContentManager(server).retrieveContent(fileItem, fileContent, out, progress.newChild(100));
				success = true;
			} catch (VersionedContentDeleted e) {
					// Content deleted on the server is replaced with a substitution encoded in the
					// file's character encoding and returned like normal content.
					out.write(DeletedContent.getDeletedContentSubstitution(fileContent.getCharacterEncoding()));
					success = true;
			} finally {
				if (!success) {
					try {
						out.dispose();
					} catch (IOException e) {
					}
				}
			}
			return out;
		} catch (IOException e) {
			// IOExceptions from writing or creating the stream reach callers as
			// TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}
	}

	public static Map<VersionablePath, VersionablePath> resolvePaths(IPathResolver pathResolver, final Collection<VersionablePath> paths, IProgressMonitor monitor) throws TeamRepositoryException {
		// A set, so paths that share a root cause that root to be resolved only once.
		final Set<SiloedItemId<IVersionable>> toResolve = new HashSet<SiloedItemId<IVersionable>>();
		for (VersionablePath next : paths) {
			if(!next.isResolved()) {
				toResolve.add(next.getSiloedRoot());
			}
		}

		final Map<SiloedItemId<IVersionable>, VersionablePath> resolved = pathResolver.resolve(toResolve, monitor);
		final Map<VersionablePath, VersionablePath> result = new HashMap<VersionablePath, VersionablePath>();
		for (VersionablePath next : paths) {
			if (!next.isResolved()) {
			    // Expects the resolver to map every requested root. The root's resolved path is
			    // then extended by the unresolved path's own segments.
			    VersionablePath nextResolved = resolved.get(next.getSiloedRoot());
			    VersionablePath fullResolved = nextResolved.append(next);
				result.put(next, fullResolved);
			} else {
			    // Already resolved paths map to themselves, so the result has one key for each
			    // distinct input path.
			    result.put(next, next);
			}
		}
		return result;
	}

}
