/*
 * Resolves versionable ids to paths by finding their shareables in the local file area. A single
 * batch lookup finds the shareables for all ids. Each id that has a shareable then gets a path
 * built from it, through its IResource adapter when one exists. An id with no shareable gets an
 * empty, unresolved path.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class CopyFileAreaPathResolver implements IPathResolver {
	
	/**
	 * Instances come only from create(); the class holds no state.
	 */
	private CopyFileAreaPathResolver() {
	}
	
	public static CopyFileAreaPathResolver create() {
		return new CopyFileAreaPathResolver();
	}

	@Override
	public Map<SiloedItemId<IVersionable>, VersionablePath> resolve(Collection<SiloedItemId<IVersionable>> unresolved, IProgressMonitor monitor)
			throws TeamRepositoryException {
		Map<SiloedItemId<IVersionable>, VersionablePath> result = new HashMap<SiloedItemId<IVersionable>, VersionablePath>();
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Map<SiloedItemId<IVersionable>, Collection<IShareable>> shareablesMap = CoreShareablesUtil.findShareables(unresolved, progress.newChild(50));
		// After half the work goes to the lookup, the rest is split as one tick per id.
		progress.setWorkRemaining(unresolved.size());
		for (SiloedItemId<IVersionable> next : unresolved) {
			final Collection<IShareable> shareables = shareablesMap.get(next);
			// With exactly one shareable the id takes the normal path below. With none it gets a
			// path with no segments and both flags false. With more than one, the inner check
			// fails and the first shareable from the collection's iterator is used.
			if(shareables.size() != 1) {
				// No shareable found: leave the path unresolved
				if(shareables.size() <= 1) {
					result.put(next, VersionablePath.create(new VersionablePathSegment[0], next, false, false));
					continue;
				}
			}
			final IShareable shareable = shareables.iterator().next();
			final IResource resource = Adapters.getAdapter(shareable, IResource.class);
			try {
				if(resource != null) {
					final VersionablePath path = CoreShareablesUtil.getPathTo(resource, true, progress.newChild(1));
					result.put(next, path);
				}else {
					final VersionablePath path= CoreShareablesUtil.getPathTo(shareable, true, progress.newChild(1));
					result.put(next, path);
				}

			} catch (FileSystemClientException e) {
				// Wrapped so callers see only TeamRepositoryException, keeping the message and the
				// status cause.
				throw new TeamRepositoryException(e.getMessage(),StatusUtil.getCause(e));
			}
		}
		return result;
	}
}
