/*
 * Resolves versionable paths by delegating to up to four path resolvers, in an order set by a
 * direction. The local resolver comes first, then the optional context resolver, then outgoing and
 * incoming in a direction-dependent order. getPathResolvers reads the direction field. The
 * direction-taking resolve sets that field only for the length of the delegated call and restores
 * it afterwards.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.common.changemodel.IComparePathResolver;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A path resolver that can calculate paths from either side of a relationship between workspaces.
 */
public class ComparePathResolver extends DelegatingPathResolver implements IComparePathResolver {
    
    private IPathResolver localPathResolver;
    private IPathResolver contextPathResolver;
    private IPathResolver outgoingPathResolver;
    private IPathResolver incomingPathResolver;
    /**
     * Defaults to Outgoing, so outside resolve(direction, ...) getPathResolvers puts outgoing
     * before incoming.
     */
    private IComparePathResolver.Direction direction = IComparePathResolver.Direction.Outgoing;
    
    /**
     * Create a path resolver that can calculate paths from either side of a relationship between workspaces.
     *
     * @param absolutePathDesired
     * @param localPathResolver
     * @param outgoingPathResolver
     * @param incomingPathResolver
     */
    public ComparePathResolver(boolean absolutePathDesired, IPathResolver localPathResolver, IPathResolver outgoingPathResolver, IPathResolver incomingPathResolver) {
        // Passes null as the context resolver, which getPathResolvers then leaves out.
        this(absolutePathDesired, localPathResolver, null, outgoingPathResolver, incomingPathResolver);
    }
    
    /**
     * Create a path resolver that can calculate paths from either side of a relationship between workspaces.
     *
     * @param absolutePathDesired
     * @param localPathResolver
     * @param contextPathResolver
     * @param outgoingPathResolver
     * @param incomingPathResolver
     */
    public ComparePathResolver(boolean absolutePathDesired, IPathResolver localPathResolver, IPathResolver contextPathResolver, IPathResolver outgoingPathResolver, IPathResolver incomingPathResolver) {
        // Any of the resolvers may be null; nulls are skipped when the list is built.
        super(absolutePathDesired);
        this.localPathResolver = localPathResolver;
        this.contextPathResolver = contextPathResolver;
        this.outgoingPathResolver = outgoingPathResolver;
        this.incomingPathResolver = incomingPathResolver;
    }
    
    @Override
    protected List<IPathResolver> getPathResolvers() {
        // A new list is built on each call. Example: with all four resolvers set and direction
        // Incoming, the list is local, context, incoming, outgoing. With Outgoing it is local,
        // context, outgoing, incoming. With only local and incoming set, it is local, incoming in
        // either direction.
        List<IPathResolver> resolvers = new ArrayList<IPathResolver>(4);
        if (localPathResolver != null) {
            resolvers.add(localPathResolver);
        }
        if (contextPathResolver != null) {
            resolvers.add(contextPathResolver);
        }
        if (direction == IComparePathResolver.Direction.Outgoing) {
            if (outgoingPathResolver != null) {
                resolvers.add(outgoingPathResolver);
            }
            if (incomingPathResolver != null) {
                resolvers.add(incomingPathResolver);
            }
        } else {
            if (incomingPathResolver != null) {
                resolvers.add(incomingPathResolver);
            }
            if (outgoingPathResolver != null) {
                resolvers.add(outgoingPathResolver);
            }
        }
        return resolvers;
    }
    
    @Override
    public Map<SiloedItemId<IVersionable>, VersionablePath> resolve(IComparePathResolver.Direction direction, Collection<SiloedItemId<IVersionable>> versionables, IProgressMonitor monitor) throws TeamRepositoryException {
        // The previous direction is saved and restored in finally. The field thus returns to its
        // prior value even if resolving throws, and nested calls unwind in order.
        IComparePathResolver.Direction original = this.direction;
        this.direction = direction;
        try {
            return resolve(versionables, monitor);
        } finally {
            this.direction = original;
        }
    }
}
