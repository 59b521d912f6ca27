/*
 * Base type for the scopes in which items are looked up, namely a repository, or the workspace and
 * baseline namespaces built by the static factories. Subclasses supply identity through equals and
 * hashCode, which both the context cache and ItemLocator rely on. getContext turns a namespace
 * into an IItemContext and reuses it from a shared MruCache keyed by namespace. commonNamespace
 * lets factories hand back the previous instance when the same namespace is created twice in a
 * row.
 */
package com.ibm.team.filesystem.client.internal.namespace;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.internal.filesystem.ui.queries.MruCache;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class ItemNamespace {

    /**
     * Namespace most recently returned by commonNamespace; read and written only under
     * lastCreatedMutex.
     */
    private static ItemNamespace lastCreated;
    
    private static Object lastCreatedMutex = new Object();
    
    /**
     * Shared by all namespaces and guarded by locking the cache itself; keys depend on subclass
     * equals and hashCode.
     */
    private static MruCache<ItemNamespace, IItemContext> contextCache = new MruCache<ItemNamespace, IItemContext>();

    protected ItemNamespace() {
        
    }

    public abstract ITeamRepository getRepository();
    
    public abstract ItemId<IComponent> fetchComponentId(IProgressMonitor monitor) throws TeamRepositoryException;
    
    public abstract boolean hasConnection();
    
    public abstract IConnection getConnection(IProgressMonitor monitor) throws TeamRepositoryException;
    
    /**
     * Returns the most recently created equal namespace instead of the given one, if there is one.
     */
    protected static ItemNamespace commonNamespace(ItemNamespace namespace) {
        // Only the last instance is remembered: creating A then A again returns the first A, but
        // A, B, A returns a new object on the third call, which then replaces B.
        synchronized (lastCreatedMutex) {
            ItemNamespace existing = lastCreated;
            if (existing == null || !namespace.equals(existing))
                existing = namespace;
            return lastCreated = existing;
        }
    }

    public abstract IContextHandle getContextHandle();
    
    public final IItemContext getContext(IProgressMonitor monitor) throws TeamRepositoryException {
        // The cache lock is released while createContext runs, so a slow context creation does not
        // block other threads' cache lookups.
        synchronized (contextCache) {
            IItemContext result = contextCache.get(this);
            if (result != null)
                return result;
        }
        IItemContext result = createContext(monitor);
        synchronized (contextCache) {
            contextCache.put(this, result);
        }
        return result;
    }
    
    protected abstract IItemContext createContext(IProgressMonitor monitor) throws TeamRepositoryException;

    public abstract boolean hasVersionableTree();

    public abstract boolean handlesVersionables();
    
    public abstract boolean handlesAuditables();

    public abstract boolean handlesSimpleItems();

    @Override
    public abstract int hashCode();
    
    @Override
    public abstract boolean equals(Object obj);

    /**
     * Picks the subclass from the handle's runtime type; the component is passed only for
     * workspaces, and any other handle type throws IllegalArgumentException.
     */
    public static ItemNamespace getNamespace(ITeamRepository repository, IContextHandle connectionHandle, IComponentHandle component) {
        if (connectionHandle instanceof IWorkspaceHandle) {
            return WorkspaceNamespace.create(repository, (IWorkspaceHandle) connectionHandle, component);
        } else if (connectionHandle instanceof IBaselineHandle) {
            IBaselineHandle bh = (IBaselineHandle) connectionHandle;
            return BaselineNamespace.create(repository, bh);
        } else {
            throw new IllegalArgumentException("Unknown connection type in IComparableItem (this method is only prepared to deal with workspace and baseline connections");
        }
    }


    /**
     * Same dispatch as above, for live connections instead of handles.
     */
    public static ItemNamespace getNamespace(IConnection connection, IComponentHandle component) {
        if (connection instanceof IWorkspaceConnection) {
            return WorkspaceNamespace.create((IWorkspaceConnection) connection, component);
        } else if (connection instanceof IBaselineConnection) {
            IBaselineConnection bc = (IBaselineConnection) connection;
            return BaselineNamespace.create(bc);
        } else {
            throw new IllegalArgumentException("Unknown connection type in IComparableItem (this method is only prepared to deal with workspace and baseline connections");
        }
    }

    /**
     * Subclasses may override this; the base returns false.
     */
    public boolean isEmpty() { return false; }
    
}
