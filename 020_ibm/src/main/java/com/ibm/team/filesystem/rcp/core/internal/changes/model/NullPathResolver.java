/*
 * Resolves versionable ids to paths without any lookup: each id maps to
 * VersionablePath.getUnresolvedPath for that id. The resolver keeps no state, so create hands out
 * one shared instance.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class NullPathResolver implements IPathResolver {

	private static NullPathResolver instance;

	/**
	 * Private, so create is the only way to obtain an instance.
	 */
	private NullPathResolver() {
	}
	
	@Override
	public Map<SiloedItemId<IVersionable>,VersionablePath> resolve(Collection<SiloedItemId<IVersionable>> unresolved, IProgressMonitor monitor) throws TeamRepositoryException {
		// Builds a fresh map on each call; an empty input gives an empty map, and equal ids
		// collapse to one key.
		Map<SiloedItemId<IVersionable>,VersionablePath> result = new HashMap<SiloedItemId<IVersionable>, VersionablePath>();
		for (SiloedItemId<IVersionable> next: unresolved) {
			result.put(next, VersionablePath.getUnresolvedPath(next));
		}
		return result;
	}

	public static NullPathResolver create() {
		if (instance == null) {
			instance = new NullPathResolver();
		}
		return instance;
	}
}
