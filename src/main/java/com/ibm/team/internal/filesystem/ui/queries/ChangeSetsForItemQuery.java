/*
 * Finds the change sets that contain a change to one given item. It builds an item query over the
 * change set model, filtered on the changed item's UUID, and runs it through the repository's
 * workspace manager. equals and hashCode make two queries for the same repository instance and
 * item compare equal.
 */
package com.ibm.team.internal.filesystem.ui.queries;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.internal.query.BaseChangeSetQueryModel;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ChangeSetsForItemQuery extends AbstractQuery {
	
	private ITeamRepository repo;
	private ItemId item;

	public ChangeSetsForItemQuery(ITeamRepository repo, ItemId item) {
		this.repo = repo;
		this.item = item;
	}
	
	@SuppressWarnings("unchecked")
	public List compute(IProgressMonitor mon) throws TeamRepositoryException {
		BaseChangeSetQueryModel.ChangeSetQueryModel csqm = BaseChangeSetQueryModel.ChangeSetQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(csqm);
        // The filter holds a UUID placeholder that findItems fills from the argument array, so
        // that array must supply exactly this item's UUID.
        query.filter(csqm.changes().item().itemId()._eq(query.newUUIDArg()));
        IWorkspaceManager manager = SCMPlatform.getWorkspaceManager(repo);
        return manager.findItems(query, new Object[] { this.item.getItemUUID() }, mon);
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof ChangeSetsForItemQuery) {
			ChangeSetsForItemQuery other = (ChangeSetsForItemQuery) obj;
			// The repository is compared by identity and the item by value.
			if (other.repo == this.repo &&
					other.item.equals(this.item)) {
				return true;
			}
			return false;
		}
		return super.equals(obj);
	}
	
	public int hashCode() {
		return repo.hashCode() + item.hashCode();
	}
	
}
