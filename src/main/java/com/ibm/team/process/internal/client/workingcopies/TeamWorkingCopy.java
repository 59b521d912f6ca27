/*
 * Extends a contributor-list working copy with a role cast per contributor, a map from each
 * contributor to the roles assigned to them. When the list is refreshed, doUpdate asks the
 * provider for the available roles, and handleContributorsUpdated rebuilds the whole map from the
 * provider and reports whether any contributor's roles changed. Local edits go through setRoleCast
 * or addContributorsSettingRoleCast, which mark the copy dirty and fire change events. syncSave
 * writes the inherited member list first and then each non-empty role cast. The provider and
 * container passed in are cast unchecked to the role-aware interfaces declared here.
 */
package com.ibm.team.process.internal.client.workingcopies;

import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.ITeamWorkingCopy;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.internal.common.ItemHandleAwareHashMap;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class TeamWorkingCopy extends ContributorListWorkingCopy implements ITeamWorkingCopy {
	
	
	public interface IContributorAndRoleProvider extends IContributorProvider {

		IRole[] getRoleAssignments(IContributorHandle contributor, IRole[] availableRoles);

		IRole[] computeAvailableRoles(IProgressMonitor monitor) throws TeamRepositoryException;
		
	}

	public interface IContributorRoleContainer extends IContributorContainer {

		void setRoleAssignments(IContributorHandle contributor, IRole[] roles);
		
	}

	private final IProcessAreaWorkingCopy fProcessAreaWorkingCopy;
	private IRole[] fAvailableRoles;
	/**
	 * Entries are put with both contributor handles and full contributor items as keys, and
	 * removed by contributor item.
	 */
	private ItemHandleAwareHashMap fRoleCast = new ItemHandleAwareHashMap();

	public TeamWorkingCopy(ITeamRepository teamRepository, IProcessAreaWorkingCopy processAreaWorkingCopy) {
		super(teamRepository);
		fProcessAreaWorkingCopy = processAreaWorkingCopy;
	}
	
	public IProcessAreaWorkingCopy getProcessAreaWorkingCopy() {
		return fProcessAreaWorkingCopy;
	}
	
	/**
	 * An added contributor gets no role cast here; it has none until one is set.
	 */
	protected void handleContributorAdded(IContributor contributor) {
	}

	protected void handleContributorRemoved(IContributor contributor) {
		fRoleCast.remove(contributor);
	}

	/**
	 * handleContributorsUpdated passes the roles stored here to the provider, so it uses whatever
	 * this call last stored, or null before the first call.
	 */
	protected void doUpdate(IContributorProvider provider, IProgressMonitor monitor) throws TeamRepositoryException {
		IContributorAndRoleProvider roleProvider = (IContributorAndRoleProvider)provider;
		fAvailableRoles = roleProvider.computeAvailableRoles(monitor);
	}
	
	protected boolean handleContributorsUpdated(IContributorProvider provider, boolean membersChanged) {
		IContributorAndRoleProvider roleProvider = (IContributorAndRoleProvider)provider;
		boolean updated = false;
		// A fresh map replaces the old one at the end, so contributors no longer listed lose their
		// entries, and unsaved local role edits are replaced by the provider's values.
		ItemHandleAwareHashMap roleCast = new ItemHandleAwareHashMap();
		List members = getContributors();
		for (Iterator e = members.iterator(); e.hasNext();) {
			IContributor contributor = (IContributor)e.next();
			IContributorHandle contributorHandle = (IContributorHandle)contributor.getItemHandle();
			IRole[] roles = roleProvider.getRoleAssignments(contributorHandle, fAvailableRoles);
			roleCast.put(contributorHandle, roles);
			IRole[] currentRoles = (IRole[])fRoleCast.get(contributorHandle);
			// Once a difference is found, later comparisons are skipped, but the loop still fills
			// the new map for every contributor.
			updated = updated || !equals(roles, currentRoles);
		}
		fRoleCast = roleCast;
		return updated;
	}

	/**
	 * Compares position by position, by role id only. For example, [a, b] against [b, a] differs,
	 * two roles with the same id match, null against null is equal, and null against an empty
	 * array differs.
	 */
	private boolean equals(IRole[] newRoles, IRole[] currentRoles) {
		if (newRoles == null) 
			if (currentRoles == null) 
				return true;
			else 
				return false;
		else {
			if (currentRoles == null || newRoles.length != currentRoles.length)
				return false;
			else {
				// both have the same length
				for (int i = 0; i < currentRoles.length; i++) {
					IRole role = currentRoles[i];
					if (role.getId() == null ? newRoles[i].getId() != null : !role.getId().equals(newRoles[i].getId())) 
						return false;
				}
				return true;
			}
		}
	}
	
	public void syncSave(IContributorContainer container, IProgressMonitor monitor) throws TeamRepositoryException {
		// All 1000 units go to the inherited save; the role loop that follows reports no progress.
		monitor.beginTask(Messages.getString("TeamWorkingCopy.0"), 1000); //$NON-NLS-1$
		super.syncSave(container, new SubProgressMonitor(monitor, 1000));
		IContributorRoleContainer roleContainer = (IContributorRoleContainer)container;
		for (Iterator e = getContributors().iterator(); e.hasNext();) {
			IContributorHandle contributor = (IContributorHandle)e.next();
			IRole[] roles = getRoleCast(contributor);
			// Contributors with a null or empty role cast get no setRoleAssignments call.
			if (roles != null && roles.length > 0)
				roleContainer.setRoleAssignments(contributor, roles);
		}
		monitor.done();
	}

	
	public IRole[] getRoleCast(IContributorHandle contributorHandle) {
		return (IRole[]) fRoleCast.get(contributorHandle);
	}

	public void setRoleCast(IContributorHandle contributorHandle, IRole[] roleCast) {
		if (isDisposed())
			return;
		// If the handle resolves to no contributor, the map, the dirty flag and listeners are all
		// left untouched.
		IContributor contributor = resolveContributor(contributorHandle);
		if (contributor != null) {
			fRoleCast.put(contributorHandle, roleCast);
			setDirty(true, true);
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, "contributorList.contributor", new IContributor[] { contributor }, new IContributorHandle[] { contributor })); //$NON-NLS-1$
		}
	}
	
	/**
	 * Gives every listed contributor the same roleCast array, overwriting existing casts and
	 * appending new contributors. Events: with no new contributors, one
	 * "contributorList.contributor" event for the whole input. Otherwise an "add" event lists the
	 * new ones, followed by a "contributor" event for the existing ones if there are any. For
	 * example, input [a, b] with only a present fires "add" for [b], then "contributor" for [a].
	 * The copy is marked dirty even for an empty input.
	 */
	public synchronized void addContributorsSettingRoleCast(IContributor[] contributors, IRole[] roleCast) {
		if (isDisposed())
			return;
		List addedContributors = new ArrayList();
		List roleCastChanged = new ArrayList();
		for (int i = 0; i < contributors.length; i++) {
			IContributor contributor = contributors[i];
			if (hasContributor(contributor))
				roleCastChanged.add(contributor);
			else {
				getContributors().add(contributor);
				handleContributorAdded(contributor);
				addedContributors.add(contributor);
			}
			// Every contributor's entry refers to the same roleCast array.
			fRoleCast.put(contributor, roleCast);
		}
		setDirty(true, true);
		if (addedContributors.isEmpty()) {	
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, "contributorList.contributor", contributors, contributors)); //$NON-NLS-1$
		} else {
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, "contributorList.add", null, addedContributors.toArray())); //$NON-NLS-1$
			if (!roleCastChanged.isEmpty()) {
				fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, "contributorList.contributor", roleCastChanged.toArray(), roleCastChanged.toArray())); //$NON-NLS-1$
			}
		}
		
	}

}
