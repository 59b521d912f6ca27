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

/**
 * Resolves paths by delegating, in order, to the nested resolvers
 * supplied by subclasses
 * 
 */
public abstract class DelegatingPathResolver implements IPathResolver {

	/**
	 * When true, a path counts as done only once it is both resolved and absolute, so relative
	 * results are handed on to the next nested resolver.
	 */
	private final boolean absolutePathDesired;
	
	public DelegatingPathResolver(boolean absolutePathDesired) {
	    this.absolutePathDesired = absolutePathDesired;
	}
	
	/**
	 * Every input id ends up as a key of the returned map. Ids whose item id is null never reach
	 * the nested resolvers and come back with an empty, unresolved path. Duplicate ids collapse
	 * into one entry.
	 */
	public Map<SiloedItemId<IVersionable>, VersionablePath> resolve(Collection<SiloedItemId<IVersionable>> unresolved,
			IProgressMonitor monitor) throws TeamRepositoryException {
		Collection<SiloedItemId<IVersionable>> filtered = new ArrayList<SiloedItemId<IVersionable>>();
		Collection<SiloedItemId<IVersionable>> nulls = new ArrayList<SiloedItemId<IVersionable>>();
		for( SiloedItemId<IVersionable> next : unresolved) {
			if (next.getItemId().isNull()) {
				nulls.add(next);
			} else {
				filtered.add(next);
			}
		}
		// Each entry starts with no segments and is rooted at the item itself, so the first nested
		// resolver is asked about the item directly.
		Map<SiloedItemId<IVersionable>, VersionablePath> currentState = createUnresolvedMap(filtered);
				
		List<IPathResolver> nestedResolvers = getPathResolvers();
		// One unit of work per nested resolver. An empty resolver list leaves every path
		// unresolved.
		SubMonitor loopProgress = SubMonitor.convert(monitor, nestedResolvers.size());
		for(IPathResolver next : nestedResolvers) {
			// Stops as soon as a pass leaves nothing unresolved, so later resolvers are not
			// called.
			boolean hasUnresolved = resolve(currentState, next, loopProgress.newChild(1));
			if (!hasUnresolved) {
				break;
			}
		}

		/*
		 * Those with null item ids have no valid path
		 */
		currentState.putAll(createUnresolvedMap(nulls));
		
		return currentState;
	}

	/**
	 * Attempts to fill in all unresolved paths using the specified resolver.  This is done
	 * in two steps, first do a resolve on just the "root" component of the item to be resolved, 
	 * and then combine the resolved root with the remaining segments of the path.
	 * @param currentState - the current state of resolving
	 * @param resolver - the nested resolver to delegate to
	 * @param monitor - a progress monitor, cannot be null
	 * @return boolean <code>true</code> if there is still more to be resolved, <code>false</code> otherwise
	 * @throws TeamRepositoryException
	 */
	private boolean resolve(Map<SiloedItemId<IVersionable>, VersionablePath> currentState,
			IPathResolver resolver, IProgressMonitor monitor) throws TeamRepositoryException {
		// gather the set of paths to resolve
		Set<SiloedItemId<IVersionable>> toResolve = new HashSet<SiloedItemId<IVersionable>>();
		// Roots are collected in a set, so entries that share a root cause a single lookup.
		for( Map.Entry<SiloedItemId<IVersionable>, VersionablePath> next : currentState.entrySet()) {
			// This test must match the one in the loop below, or the return value disagrees with
			// what was asked for.
			if (!next.getValue().isResolved() || (absolutePathDesired && !next.getValue().isAbsolute())) {
				toResolve.add(next.getValue().getSiloedRoot());
			}
		}
		
		// delegate to the nested resolvers
		Map<SiloedItemId<IVersionable>, VersionablePath> resolved = resolver.resolve(toResolve, monitor);
	
		// we need to know if ALL paths are resolved. If we get short-circuited, the return
		// value must indicate that we're not done
		boolean unresolvedRemain = false;
		
		for(Map.Entry<SiloedItemId<IVersionable>, VersionablePath> next : currentState.entrySet()) {
			// The nested resolver must return a non-null map. Items it cannot resolve are simply
			// absent, which leaves their entry as it was.
			VersionablePath rootPath = resolved.get(next.getValue().getSiloedRoot());
			if (rootPath != null) {
				// insert the resolved root into the unresolved path, to come up with a resolved path
				next.setValue(rootPath.append(next.getValue()));
			}
			if (!next.getValue().isResolved() || (absolutePathDesired && !next.getValue().isAbsolute())) {
				unresolvedRemain = true;
			}
		}
		return unresolvedRemain;
	}

	/**
	 * Local method to create the initial map of un-resolved paths
	 * @param unresolved - collection of items to preload as un-resolved
	 * @return Map<SiloedItemId<IVersionable>, VersionablePath> containing the specified collection 
	 * of items, all marked as un-resolved
	 */
	private Map<SiloedItemId<IVersionable>, VersionablePath> createUnresolvedMap(
			Collection<SiloedItemId<IVersionable>> unresolved) {
		// Returns a new map that the caller may modify. An empty input gives an empty map.
		Map<SiloedItemId<IVersionable>, VersionablePath> result = new HashMap<SiloedItemId<IVersionable>, VersionablePath>();
		for (SiloedItemId<IVersionable> next : unresolved) {
			result.put(next, VersionablePath.create(Collections.<VersionablePathSegment>emptyList(), next, false, false));
		}
		return result;
	}

	/**
	 * Resolvers are consulted in list order, each only for what earlier ones left. The list must
	 * not be null.
	 */
	protected abstract List<IPathResolver> getPathResolvers();
}
