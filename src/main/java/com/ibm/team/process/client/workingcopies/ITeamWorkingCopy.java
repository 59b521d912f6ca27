package com.ibm.team.process.client.workingcopies;

import com.ibm.team.process.common.IRole;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;

/**
 * A working copy for teams. The team keeps track of the team membership and the 
 * role cast of the team members.
 * <p>Clients may not extend or implement this interface.</p>
 */
public interface ITeamWorkingCopy extends IContributorListWorkingCopy {
	
	/**
	 * Returns the role cast of a particular contributor. 
	 * @param contributor The handle of the contributor whose roles are asked for
	 * @return the roles of this contributor
	 */
	public IRole[] getRoleCast(IContributorHandle contributor);
	
	/**
	 * Sets the role cast of a particular contributor.
	 * @param contributor The handle of the contributor whose roles are set
	 * @param roles the roles that this contributor should have
	 */
	public void setRoleCast(IContributorHandle contributor, IRole[] roles);
	
	/**
	 * Adds an array of contributors with an associated role cast to this working copy.
	 * @param contributors the array of contributors to add
	 * @param roleCast the roles to be cast for each of the contributors to add
	 */
	public void addContributorsSettingRoleCast(IContributor[] contributors, IRole[] roleCast);
}
