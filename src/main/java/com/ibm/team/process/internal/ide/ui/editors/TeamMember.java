/*
 * Pairs a team working copy with a contributor, so views can show that contributor's roles within
 * that team and adapt the member to the contributor.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.foundation.rcp.core.IModelAccessor;
import com.ibm.team.process.client.workingcopies.ITeamWorkingCopy;
import com.ibm.team.process.common.IRole;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;

import org.eclipse.core.runtime.PlatformObject;

public class TeamMember extends PlatformObject implements IModelAccessor {

	private final ITeamWorkingCopy fWorkingCopy;
	private final IContributor fContributor;

	public TeamMember(ITeamWorkingCopy workingCopy, IContributor contributor) {
		fWorkingCopy = workingCopy;
		fContributor = contributor;
	}
	
	public IRole[] getRoleCast() {
		return fWorkingCopy.getRoleCast(fContributor);
	}
	
	public IContributor getContributor() {
		return fContributor;
	}

	public Object getModelInstance() {
		return fContributor;
	}
	
	/**
	 * Requests for any IContributorHandle type get the contributor; other requests go to the
	 * platform adapter lookup.
	 */
	public Object getAdapter(Class adapter) {
		
		if (IModelAccessor.class.equals(adapter)) {
			return this;
		}
		if (IContributorHandle.class.isAssignableFrom(adapter)) {
			return getContributor();
		}
	
		return super.getAdapter(adapter);
	}
	/**
	 * Equal when the working copies are equal and the contributors share an item id; hashCode
	 * combines the same two values, so it stays consistent with equals.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof TeamMember) {
			TeamMember other = (TeamMember) obj;
			return fWorkingCopy.equals(other.fWorkingCopy) && other.getContributor().sameItemId(fContributor);
		}
		return false;		
	}

	public int hashCode() {
		return fWorkingCopy.hashCode() + fContributor.getItemId().hashCode();
	}

};
