/*
 * Treats a plan item as core when its owner is the contributor logged in to the plan's team
 * repository, comparing the two by item id. isCoreItem checks the current owner and wasCoreItem
 * the owner before a change event. adopt makes the logged-in user the owner of a work item, and
 * getUnrelevantWorkItemReasons explains why an item does not match.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.ICorePlanItemFilter;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.common.model.ChangeDetails;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class NotMineFilter implements ICorePlanItemFilter {

	public boolean isCoreItem(PlanItem item) {
		IContributor owner = item.getOwner();
		IContributor currentUser = ((ResolvedIterationPlan) item.getPlan()).getTeamRepository().loggedInContributor();
		return matches(currentUser, owner);
	}

	public boolean wasCoreItem(PlanItem item, WorkItemChangeEvent event) {
		// When the event carries an owner change, the old value is tested, so an item just
		// reassigned away from the user still counts as having been core. Otherwise the current
		// owner is used.
		ChangeDetails ownerChange = (ChangeDetails) event.getAttributeChangeDetails(IWorkItem.OWNER_PROPERTY);
		IContributorHandle currentUser = ((ResolvedIterationPlan) item.getPlan()).getTeamRepository().loggedInContributor();
		return matches(currentUser, (IContributorHandle) (ownerChange != null ? ownerChange.getOldValue() : item.getOwner()));
	}

	private boolean matches(IContributorHandle currentUser, IContributorHandle owner) {
		// A missing user or owner never matches, so unowned items are not core.
		if (currentUser == null || owner == null) {
			return false;
		} else {
			return currentUser.getItemId().equals(owner.getItemId());
		}
	}

	public void adopt(IWorkItem item) {
		IContributor currentUser = ((ITeamRepository) item.getOrigin()).loggedInContributor();
		item.setOwner(currentUser);
	}

	public List<String> getUnrelevantWorkItemReasons(PlanItem item, IProgressMonitor monitor) {
		ITeamRepository teamRepository = item.getPlan().getTeamRepository();
		IContributor owner = item.getOwner();
		IContributor currentUser = teamRepository.loggedInContributor();
		// Mirrors matches: a mismatch yields one reason naming the owner, and a match yields an
		// empty list.
		if (currentUser == null || owner == null || (!currentUser.getItemId().equals(owner.getItemId()))) {
			return Collections.singletonList(NLS.bind(Messages.NotMineFilter_BELONGS_TO_OTHER_OWNER, owner.getName()));
		} else {
			return Collections.emptyList();
		}
	}
}
