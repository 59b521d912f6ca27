/*
 * Namespace for items addressed directly in a repository rather than through a workspace or
 * baseline. It accepts auditables and simple items but not versionables, has no connection,
 * context handle or versionable tree, and reports the null component id. Identity is the
 * repository alone, so two instances for the same repository are equal and map to one cached
 * context in ItemNamespace.getContext.
 */
package com.ibm.team.filesystem.client.internal.namespace;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.impl.RepositoryContext;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;

public final class RepositoryNamespace extends ItemNamespace {

    private ITeamRepository repo;

    private RepositoryNamespace(ITeamRepository repo) {
        this.repo = repo;
    }
    
    @Override
    public ItemId<IComponent> fetchComponentId(IProgressMonitor monitor) {
        // A null item of the component type rather than null, since this namespace has no
        // component.
        return ItemId.getNullItem(IComponent.ITEM_TYPE);
    }


    @Override
    public IConnection getConnection(IProgressMonitor monitor) throws TeamRepositoryException {
        return null;
    }


    @Override
    public IItemContext createContext(IProgressMonitor monitor) throws TeamRepositoryException {
        // getContext calls this on a cache miss; each call builds a new RepositoryContext.
        return new RepositoryContext(getRepository());
    }


    @Override
    public boolean hasConnection() {
        return false;
    }


    @Override
    public IContextHandle getContextHandle() {
        return null;
    }


    @Override
    public boolean hasVersionableTree() {
        return false;
    }

    @Override
    public ITeamRepository getRepository() {
        return repo;
    }
    
    @Override
    public boolean handlesAuditables() {
        return true;
    }

    @Override
    public boolean handlesSimpleItems() {
        return true;
    }

    @Override
    public boolean handlesVersionables() {
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((repo == null) ? 0 : repo.hashCode());
        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RepositoryNamespace other = (RepositoryNamespace) obj;
        if (repo == null) {
            if (other.repo != null)
                return false;
        } else if (!repo.equals(other.repo))
            return false;
        return true;
    }

    public static RepositoryNamespace create(ITeamRepository repo) {
        // Rejects null so every instance has a repository. The cast holds because commonNamespace
        // returns either this new object or an existing one equal to it, and equals requires the
        // same class.
        if (repo == null)
            throw new NullPointerException();
        return (RepositoryNamespace) commonNamespace(new RepositoryNamespace(repo));
    }

}
