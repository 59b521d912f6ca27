/*
 * Abstract base for wrappers of items that serve as an SCM context. It keeps the repository passed
 * at construction and leaves the context handle, connection, component set and context name to
 * subclasses. getHandle only delegates to getContextHandle, so both always return the same handle.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class ContextWrapper extends AbstractWrapper {
    private ITeamRepository repository;

    public ContextWrapper(ITeamRepository repository, IItem itemToWrap) {
        super(itemToWrap);
        this.repository = repository;
    }

    /**
     * Final, so a subclass cannot report a repository other than the one given to the constructor.
     */
    @Override
    public final ITeamRepository getRepository() {
        return repository;
    }

    public IContextHandle getHandle() {
        return getContextHandle();
    }

    public abstract IContextHandle getContextHandle();

    public abstract IConnection getConnection(IProgressMonitor monitor) throws TeamRepositoryException;

    public abstract Set<ItemId<IComponent>> getComponents(IProgressMonitor monitor) throws TeamRepositoryException;

    public abstract String getContextName();
}
