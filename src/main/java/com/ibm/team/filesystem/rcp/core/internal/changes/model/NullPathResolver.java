/*
 * Path resolver that resolves nothing: each requested id maps to VersionablePath.getUnresolvedPath
 * for that id. A single shared instance comes from create().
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

	/**
	 * Created lazily on the first create() call and reused after that.
	 */
	private static NullPathResolver instance;

	private NullPathResolver() {
	}

	public Map<SiloedItemId<IVersionable>, VersionablePath> resolve(Collection<SiloedItemId<IVersionable>> unresolved, IProgressMonitor monitor) throws TeamRepositoryException {
		// A new map is built on each call; empty input yields an empty map, and duplicate ids
		// collapse to one key.
		Map<SiloedItemId<IVersionable>, VersionablePath> result = new HashMap<SiloedItemId<IVersionable>, VersionablePath>();
		for (SiloedItemId<IVersionable> next : unresolved) {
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
