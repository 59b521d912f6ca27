/*
 * Resolves a VersionablePath for each element in a batch, as a SlowFunction whose subclasses
 * supply a path resolver and an unresolved item id per element. doFetch groups the elements by
 * resolver, calls each resolver once with the set of ids for its group, and maps each element back
 * to the path returned for its id. A repository error in any group fails the whole fetch.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges;

import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.SlowFunction;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;

public abstract class PathFunction<T> extends SlowFunction<T, VersionablePath> {
    
    public PathFunction(ISetWithListeners<T> domain, IOperationRunner runner) {
        // Display.getCurrent() is null when this runs off a user-interface thread, and this
        // constructor always requests lazy mode.
        this(domain, runner, Display.getCurrent(), true);
    }

    public PathFunction(ISetWithListeners<T> domain, IOperationRunner runner, Display display, boolean isLazy) {
        super(domain, runner, display, isLazy);
    }

    protected Map<T, VersionablePath> doFetch(Collection<T> toFetch, IProgressMonitor reporter) throws OperationFailedException {
        Map<T, VersionablePath> result = new HashMap<T, VersionablePath>();
        // Grouping lets each resolver be called once for all of its elements rather than once per
        // element.
        Map<IPathResolver, List<T>> groupByResolver = new HashMap<IPathResolver, List<T>>();
        
        for (T next : toFetch) {
            IPathResolver resolver = getResolverFor(next);
            // Elements without a resolver get no entry in the returned map.
            if (resolver != null) {
                CollectionUtil.addToMapOfLists(groupByResolver, resolver, next);
            }
        }
        
        for (IPathResolver nextResolver : groupByResolver.keySet()) {
            List<T> folders = groupByResolver.get(nextResolver);
            
            try {
                // A set sends shared ids once: three folders with two distinct ids yield two ids
                // in the request.
                Set<SiloedItemId<IVersionable>> versionablesToFetch = new HashSet<SiloedItemId<IVersionable>>();
                for (T nextFolder : folders) {
                    versionablesToFetch.add(getUnresolvedPath(nextFolder));
                }
                
                Map<SiloedItemId<IVersionable>, VersionablePath> paths = nextResolver.resolve(versionablesToFetch, reporter);
                
                for (T nextFolder : folders) {
                    // The id is computed again here, so getUnresolvedPath must return an equal id
                    // for the same element; an id the resolver omits maps the element to null.
                    SiloedItemId<IVersionable> next = getUnresolvedPath(nextFolder);
                    VersionablePath path = paths.get(next);
                    
                    result.put(nextFolder, path);
                }
            } catch (TeamRepositoryException e) {
                // Paths already gathered from earlier groups are discarded along with the failed
                // one.
                throw new OperationFailedException(StatusUtil.newStatus(this, e));
            }
        }
        
        return result;
    }
    
    /**
     * Returning null leaves the element out of the fetch.
     */
    abstract protected IPathResolver getResolverFor(T element);
    
    abstract protected SiloedItemId<IVersionable> getUnresolvedPath(T element);

    @Override
    protected VersionablePath getDefaultValue() {
        return null;
    }

    protected String getOperationName() {
        return Messages.PathFunction_resolvingPathsOperationName0;
    }

}
