/*
 * Resolves versionable ids to paths by chaining other resolvers in list order. Each id starts as
 * an empty, unresolved path. Each nested resolver is asked only for the roots of paths that are
 * not yet good enough, and any root path it returns is placed in front of the entries under that
 * root. The loop stops when every path is resolved (and absolute, if that is required) or when the
 * resolvers run out.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class FallbackPathResolver implements IPathResolver {
	/**
	 * Tried in list order; the reference is stored as given, not copied.
	 */
	private List<IPathResolver> nestedResolvers;
	/**
	 * When true, a resolved but relative path still counts as unfinished and is offered to the
	 * next resolver.
	 */
	private final boolean absolutePathDesired;
	/**
	 * Defaults to accepting relative paths as resolved.
	 */
	public FallbackPathResolver(List<IPathResolver> toDelegateTo) {
		this(toDelegateTo, false);
	}
	public FallbackPathResolver(List<IPathResolver> toDelegateTo, boolean absolutePathDesired) {
		this.nestedResolvers = toDelegateTo;
		this.absolutePathDesired = absolutePathDesired;
	}

	@Override
	public Map<SiloedItemId<IVersionable>, VersionablePath> resolve(Collection<SiloedItemId<IVersionable>> unresolved, IProgressMonitor monitor)
			throws TeamRepositoryException {
		Collection<SiloedItemId<IVersionable>> filtered = new ArrayList<SiloedItemId<IVersionable>>();
		//We can't resolve the nulls, so we must remove them from the list
		Collection<SiloedItemId<IVersionable>> nulls = new ArrayList<SiloedItemId<IVersionable>>();
		for (SiloedItemId<IVersionable> next: unresolved) {
			if(next.getItemId().isNull()) {
				nulls.add(next);
			}else {
				filtered.add(next);
			}
		}
		Map<SiloedItemId<IVersionable>, VersionablePath> currentState = createUnresolvedMap(filtered);
		// One tick per nested resolver; resolvers skipped by the early break leave their ticks
		// unused.
		SubMonitor loopProgress = SubMonitor.convert(monitor, nestedResolvers.size());
		for (IPathResolver next : nestedResolvers) {
			boolean hasUnresolved = resolve(currentState, next, loopProgress.newChild(1));
			if(!hasUnresolved) break;
		}
		//Add back in the null entries so there is still one entry for every input
		currentState.putAll(createUnresolvedMap(nulls));
		return currentState;
	}

	/**
	 * @param currentState
	 * @param resolver
	 * @param monitor 
	 * @return true if unresolved paths remain
	 * @throws TeamRepositoryException
	 */
	private boolean resolve(Map<SiloedItemId<IVersionable>, VersionablePath> currentState, IPathResolver resolver, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// A set, so entries that share a root ask the resolver for that root only once.
		Set<SiloedItemId<IVersionable>> toResolve = new HashSet<SiloedItemId<IVersionable>>();
		//Get all of the roots to resolve.
		for (Map.Entry<SiloedItemId<IVersionable>, VersionablePath> next : currentState.entrySet()) {
			// For example, with absolutePathDesired true, a resolved relative path is sent to the
			// resolver again, while a resolved absolute path is not.
			if(!(next.getValue().isResolved() && !(absolutePathDesired && !next.getValue().isAbsolute()))) {
					//Only bother resolving it if it isn't resolved or it doesn't match the
					//desired resolution (relative/absolute)
				toResolve.add(next.getValue().getSiloedRoot());
			}
		}
		Map<SiloedItemId<IVersionable>, VersionablePath> resolved = resolver.resolve(toResolve, monitor);
		boolean unresolvedRemain = false;
		for (Map.Entry<SiloedItemId<IVersionable>, VersionablePath> next : currentState.entrySet()) {
			final VersionablePath rootPath = resolved.get(next.getValue().getSiloedRoot());
			if(rootPath != null) {
				// The root's path is extended by the entry's current path, so a path rooted at R
				// becomes R's resolved path followed by the entry's own segments.
				next.setValue(rootPath.append(next.getValue()));
			}
			// Same test as before, now applied to the updated path; a single unfinished entry is
			// enough for the next resolver to be tried.
			if(!(next.getValue().isResolved() && !(absolutePathDesired && !next.getValue().isAbsolute()))) {
				unresolvedRemain = true;
			}
		}
		return unresolvedRemain;
	}

	private Map<SiloedItemId<IVersionable>, VersionablePath> createUnresolvedMap(
			Collection<SiloedItemId<IVersionable>> unresolved) {
		Map<SiloedItemId<IVersionable>, VersionablePath> result = new HashMap<SiloedItemId<IVersionable>, VersionablePath>();
		for (SiloedItemId<IVersionable> next : unresolved) {
			// Each id starts with no segments and both flags false, the same form
			// CopyFileAreaPathResolver gives an id it cannot place.
			result.put(next, VersionablePath.create(Collections.<VersionablePathSegment>emptyList(), next, false, false));
		}
		return result;
	}

}
