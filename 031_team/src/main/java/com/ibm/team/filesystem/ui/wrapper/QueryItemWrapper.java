/*
 * Wraps a saved query item together with the repository it came from, for display in a tree.
 * newWrapper picks a subclass from the query item's type number. Later, getQuery turns snapshot
 * and workspace query wrappers into live query sets, so the runtime class chosen at creation
 * decides what getQuery yields. Equality needs the same class, the same repository URI and the
 * same query item id, on top of the superclass check.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.ui.domain.SnapshotQueryItemQuery;
import com.ibm.team.filesystem.ui.domain.WorkspaceQueryItemQuery;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IQueryItem;

import org.eclipse.core.runtime.Assert;

public class QueryItemWrapper extends AbstractWrapper {
	
	private ITeamRepository fRepo;
	/**
	 * Kept alongside the item passed to the superclass, so equals and hashCode can compare item
	 * ids directly.
	 */
	private IQueryItem fQuery;
	
	public QueryItemWrapper(ITeamRepository repo, IQueryItem query) {
		super(query);
		fRepo =  repo;
		fQuery = query;
	}
	
	@Override
	public ITeamRepository getRepository() {
		return fRepo;
	}

	public final IQueryItem getQueryItem() {
		// Casts the superclass item, which the constructor set to the query item.
		return (IQueryItem)getItem();
	}
	
	public static QueryItemWrapper newWrapper(ITeamRepository repo, IQueryItem query) {
		Assert.isLegal(repo!=null);
		Assert.isLegal(query!=null);
		
		// Pick the wrapper class by the query item type
		QueryItemWrapper wrapper;
		// Type values 1 to 5 each map to one subclass; for example, 3 gives ChangeSetQueryWrapper
		// and 5 gives WorkspaceQueryWrapper. Any other value gets a plain QueryItemWrapper, for
		// which getQuery returns null.
		if (3 == query.getType()) {
			wrapper = new ChangeSetQueryWrapper(repo, query);
		} else if (1 == query.getType()) {
			wrapper = new BaselineQueryWrapper(repo, query) ;
		} else if (4 == query.getType()) {
			wrapper = new ComponentQueryWrapper(repo, query);
		} else if (2 == query.getType()) {
			wrapper = new SnapshotQueryWrapper(repo, query);
		} else if (5 == query.getType()) {
			wrapper = new WorkspaceQueryWrapper(repo, query);
		} else {
			wrapper = new QueryItemWrapper(repo, query);
		}
		
		return wrapper;
	}
	
	/**
	 * 
	 * Allow adaption to the query item and its handle
	 */
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		if(adapter == IQueryItem.class){
			return getQueryItem();
		}
		// A request for an item handle also gets the query item itself, which serves as its own
		// handle.
		if(adapter == IItemHandle.class){
			return getQueryItem();
		}
		return super.getAdapter(adapter);
	}
	

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Repositories are hashed and compared by URI rather than by object, so separate
		// repository objects with the same URI match.
		result = prime * result + ((fRepo == null) ? 0 : fRepo.getRepositoryURI().hashCode());
		result = prime * result + ((fQuery == null) ? 0 : fQuery.getItemId().hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		// The exact class match keeps, for instance, a SnapshotQueryWrapper from equalling a
		// WorkspaceQueryWrapper over the same item.
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		QueryItemWrapper other = (QueryItemWrapper) obj;
		if (fRepo == null) {
			if (other.fRepo != null) {
				return false;
			}
		} else if (!fRepo.getRepositoryURI().equals(other.fRepo.getRepositoryURI())) {
			return false;
		}
		if (fQuery == null) {
			if (other.fQuery != null) {
				return false;
			}
		} else if (!fQuery.sameItemId(other.fQuery)) {
			return false;
		}
		return true;
	}

	/**
	 * Create a set to represent the items that this query item represents.
	 * 
	 * @param registry
	 * @param opRunner
	 * @return the set, or null for query types without one
	 */
	public ISetWithListeners getQuery(ConnectedProjectAreaRegistry registry, IOperationRunner opRunner) {
		ISetWithListeners query = null;
		boolean isBaseline = this instanceof BaselineQueryWrapper;
		boolean isChangeSet = this instanceof ChangeSetQueryWrapper;
		boolean isComponent = this instanceof ComponentQueryWrapper;
		boolean isLock = this instanceof LockQueryWrapper;
		// Only snapshot and workspace query wrappers get a set, and the registry is passed on only
		// for the workspace query; every other wrapper returns null.
		if (this instanceof SnapshotQueryWrapper) {
			SnapshotQueryWrapper wrapper = (SnapshotQueryWrapper) this;
			query = new SnapshotQueryItemQuery(wrapper, opRunner);
		} else if (this instanceof WorkspaceQueryWrapper) {
			WorkspaceQueryWrapper wrapper = (WorkspaceQueryWrapper)this;
			query = new WorkspaceQueryItemQuery(wrapper, registry, opRunner);
		}
		return query;
	}
}
