package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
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
 * A path resolver that wraps multiple other path resolvers. It uses a list of path resolvers
 * and tries them in order until all paths are resolved.
 */
public class FallbackPathResolver implements IPathResolver {

    /**
     * Resolvers are tried in list order, and the list is kept as passed. Later entries are only
     * asked about paths that earlier ones left relative.
     */
    private List<IPathResolver> nestedResolvers;
    
    /**
     * Construct a resolver that delegates to the given list
     */
    public FallbackPathResolver(List<IPathResolver> toDelegateTo) {
        this.nestedResolvers = toDelegateTo;
    }

    @Override
    public Map<SiloedItemId<IVersionable>, VersionablePath> resolve(Collection<SiloedItemId<IVersionable>> unresolved, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // filter out those with a null item id because they can't be resolved
        Collection<SiloedItemId<IVersionable>> filtered = new ArrayList<>();
        // Entries whose item id is null are kept out of the resolver passes, because no resolver
        // can resolve them.
        Collection<SiloedItemId<IVersionable>> nulls = new ArrayList<>();
        for (SiloedItemId<IVersionable> next : unresolved) {
            if (next.getItemId().isNull()) {
                nulls.add(next);
            } else {
                filtered.add(next);
            }
        }
        Map<SiloedItemId<IVersionable>, VersionablePath> currentState = createUnresolvedMap(filtered);
        // One unit per nested resolver. If the loop stops early, the remaining units are simply
        // not used.
        SubMonitor loopProgress = SubMonitor.convert(monitor, nestedResolvers.size());
        for (IPathResolver next : nestedResolvers) {
            boolean hasUnresolved = resolve(currentState, next, loopProgress.newChild(1));
            // Stop as soon as every path is absolute, so later resolvers are not called
            // needlessly.
            if (!hasUnresolved) {
                break;
            }
        }
        // add the itemIds with a null id back in so that the path they contain is the default
        currentState.putAll(createUnresolvedMap(nulls));
        return currentState;
    }

    /**
     * Uses the current resolved root folders to retrieve paths from the resolver for any versionables
     * that were not fully resolved. If any are unresolved after using the resolver true is returned.
     * @return true if there are still unresolved versionables, false otherwise.
     * @throws TeamRepositoryException 
     */
    private static boolean resolve(Map<SiloedItemId<IVersionable>, VersionablePath> currentState, IPathResolver resolver, IProgressMonitor monitor) throws TeamRepositoryException {
        // A set, so a root shared by several entries is requested only once.
        Set<SiloedItemId<IVersionable>> toResolve = new HashSet<>();
        for (Map.Entry<SiloedItemId<IVersionable>, VersionablePath> next : currentState.entrySet()) {
            if (!next.getValue().isAbsolute()) {
                toResolve.add(next.getValue().getSiloedRoot());
            }
        }
        Map<SiloedItemId<IVersionable>, VersionablePath> resolved = resolver.resolve(toResolve, monitor);
        boolean unresolvedRemain = false;
        for (Map.Entry<SiloedItemId<IVersionable>, VersionablePath> next : currentState.entrySet()) {
            // the resolved paths are keyed by the roots that were asked for
            VersionablePath rootPath = resolved.get(next.getValue().getSiloedRoot());
            if (rootPath != null) {
                // The root's resolved path is prefixed to the partial path, which turns the entry
                // into a path from further up.
                next.setValue(rootPath.append(next.getValue()));
            }
            // This is checked after the update, since the resolver's own answer for a root may
            // still be relative.
            if (!next.getValue().isAbsolute()) {
                unresolvedRemain = true;
            }
        }
        return unresolvedRemain;
    }

    /**
     * Creates a map where each versionable is unresolved therefore starts with an empty partial result
     */
    private static Map<SiloedItemId<IVersionable>, VersionablePath> createUnresolvedMap(Collection<SiloedItemId<IVersionable>> unresolved) {
        Map<SiloedItemId<IVersionable>, VersionablePath> result = new HashMap<>();
        for (SiloedItemId<IVersionable> next : unresolved) {
            // Each entry starts with no segments and the item itself as root. The first resolver
            // is therefore asked for the item directly.
            result.put(next, VersionablePath.create(Collections.<SiloedItemId<IVersionable>> emptyList(), next, false));
        }
        return result;
    }
}
