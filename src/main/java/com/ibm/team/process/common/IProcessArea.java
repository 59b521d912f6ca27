package com.ibm.team.process.common;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;

/**
 * A process area: a project area or a team area.
 */
public interface IProcessArea extends IProcessContainer, IProcessAreaHandle {

	/**
	 * The item type of process areas (abstract: its items are project areas and team areas).
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ProcessArea", ProcessCommon.NAMESPACE_URI); //$NON-NLS-1$

	/**
	 * @return the project area this area belongs to (a project area returns itself)
	 */
	IProjectAreaHandle getProjectArea();

	IContributorHandle[] getMembers();

	void addMember(IContributorHandle member);

	void removeMember(IContributorHandle member);

	void removeAllMembers();

	boolean hasMember(IContributorHandle contributor);

	IContributorHandle[] getAdministrators();

	void setAdministrators(IContributorHandle[] administrators);

	void addAdministrator(IContributorHandle administrator);

	/**
	 * Gives a member roles in this area, after those it has.
	 */
	void addRoleAssignments(IContributorHandle contributor, IRole[] roles);

	/**
	 * Gives a member exactly these roles in this area.
	 */
	void setRoleAssignments(IContributorHandle contributor, IRole[] roles);

	/**
	 * @param availableRoles the roles to choose from
	 * @return those of the roles that the member holds in this area, in the member's order
	 */
	IRole[] getRoleAssignments(IContributorHandle contributor, IRole[] availableRoles);

	/**
	 * @return the data this area keeps per member (its roles and the like)
	 */
	ITeamData getTeamData();

	String getProcessContentPath();

	void setProcessContentPath(String path);

	String getProcessName();

	void setProcessName(String name);

	String getProcessSummary();

	void setProcessSummary(String summary);
}
