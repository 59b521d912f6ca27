/*
 * Wraps a repository query item with its repository and picks a subclass wrapper from the query's
 * type code. newWrapper is the entry point: it checks its arguments and dispatches on the type.
 * getQuery then turns a baseline, snapshot or workspace wrapper into a result set that can carry
 * listeners. Identity is by repository URI and query item id, so wrappers built from different
 * fetched copies of the same query compare equal.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.ui.domain.BaselineQueryItemQuery;
import com.ibm.team.filesystem.ui.domain.SnapshotQueryItemQuery;
import com.ibm.team.filesystem.ui.domain.WorkspaceQueryItemQuery;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IQueryItem;

import org.eclipse.core.runtime.Assert;

/**
 * Wraps a repository IQueryItem object similar to WorkspaceWrapper wrapping
 * a workspace
 */
public class QueryItemWrapper extends AbstractWrapper {
    private ITeamRepository fRepo;
    private IQueryItem fQuery;

    public QueryItemWrapper(ITeamRepository repo, IQueryItem query) {
        super(query);
        this.fRepo = repo;
        this.fQuery = query;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.ui.wrapper.AbstractWrapper#getRepository()
     */
    @Override
    public ITeamRepository getRepository() {
        return fRepo;
    }

    /**
     * Casts the item stored by the base class back to IQueryItem.
     */
    public final IQueryItem getQueryItem() {
        return (IQueryItem)getItem();
    }

    public static QueryItemWrapper newWrapper(ITeamRepository repo, IQueryItem query) {
        // A null repository or query fails here with an illegal-argument assertion rather than
        // later inside a subclass.
        Assert.isLegal(repo != null);
        Assert.isLegal(query != null);
        QueryItemWrapper wrapper;
        // query item types: 3 change set, 1 baseline, 4 component, 2 snapshot, 5 workspace
        if (3 == query.getType()) {
            wrapper = new ChangeSetQueryWrapper(repo, query);
        } else if (1 == query.getType()) {
            wrapper = new BaselineQueryWrapper(repo, query);
        } else if (4 == query.getType()) {
            wrapper = new ComponentQueryWrapper(repo, query);
        } else if (2 == query.getType()) {
            wrapper = new SnapshotQueryWrapper(repo, query);
        } else if (5 == query.getType()) {
            wrapper = new WorkspaceQueryWrapper(repo, query);
        } else {
            // An unrecognised type code still gets a plain QueryItemWrapper, so callers always
            // receive a non-null wrapper.
            wrapper = new QueryItemWrapper(repo, query);
        }
        return wrapper;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Hashes the repository URI and the item id rather than the objects themselves. This
        // matches equals, which compares the same two keys.
        result = prime * result + ((fRepo == null) ? 0 : fRepo.getRepositoryURI().hashCode());
        result = prime * result + ((fQuery == null) ? 0 : fQuery.getItemId().hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.ui.wrapper.AbstractWrapper#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Requires exactly the same class, so a BaselineQueryWrapper never equals a plain
        // QueryItemWrapper for the same query.
        if (getClass() != obj.getClass())
            return false;
        QueryItemWrapper other = (QueryItemWrapper)obj;
        if (fRepo == null) {
            if (other.fRepo != null)
                return false;
        } else if (!fRepo.getRepositoryURI().equals(other.fRepo.getRepositoryURI()))
            return false;
        if (fQuery == null) {
            if (other.fQuery != null)
                return false;
        } else if (!fQuery.sameItemId(other.fQuery))
            return false;
        return true;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.ui.wrapper.AbstractWrapper#getAdapter(java.lang.Class)
     */
    @Override
    public Object getAdapter(Class adapter) {
        if (adapter == IQueryItem.class) {
            return getQueryItem();
        } else if (adapter == IItemHandle.class) {
            // The query item itself serves as the handle, so both adapter types return the same
            // object.
            return (IItemHandle)getQueryItem();
        }
        return super.getAdapter(adapter);
    }

    /**
     * Dispatches on the runtime subclass. Only baseline, snapshot and workspace wrappers produce a
     * query; every other wrapper, including change set, component and lock ones, gets null. Only
     * the workspace query uses the project area registry.
     */
    public ISetWithListeners getQuery(ConnectedProjectAreaRegistry registry, IOperationRunner opRunner) {
        if (this instanceof BaselineQueryWrapper) {
            BaselineQueryWrapper wrapper = (BaselineQueryWrapper)this;
            return new BaselineQueryItemQuery(wrapper, opRunner);
        } else if (this instanceof ChangeSetQueryWrapper) {

        } else if (this instanceof ComponentQueryWrapper) {

        } else if (this instanceof LockQueryWrapper) {

        } else if (this instanceof SnapshotQueryWrapper) {
            SnapshotQueryWrapper wrapper = (SnapshotQueryWrapper)this;
            return new SnapshotQueryItemQuery(wrapper, opRunner);
        } else if (this instanceof WorkspaceQueryWrapper) {
            WorkspaceQueryWrapper wrapper = (WorkspaceQueryWrapper)this;
            return new WorkspaceQueryItemQuery(wrapper, registry, opRunner);
        }
        return null;
    }
}
