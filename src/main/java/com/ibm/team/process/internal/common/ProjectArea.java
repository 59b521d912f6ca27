package com.ibm.team.process.internal.common;

import java.util.Date;
import java.util.List;

import com.ibm.team.process.common.IIterationTypeHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IProjectLinkHandle;
import com.ibm.team.process.common.IReadAccessListHandle;
import com.ibm.team.repository.common.IContributorHandle;

/**
 * The project area item as the process component itself sees it: beside the public
 * {@link IProjectArea}, the parts that only the component reads and writes.
 */
public interface ProjectArea extends ProcessArea, IProjectArea {

	public IProjectAreaHandle getProcessProvider();

	public void setProcessProvider(IProjectAreaHandle processProvider);

	public boolean isProcessProvider();

	public void setIsProcessProvider(boolean isProcessProvider);

	public IProcessProviderCacheItemHandle getRemoteProcessProvider();

	public void setRemoteProcessProviderUrl(String url);

	public void setIsInitialized(boolean initialized);

	/**
	 * @param origin the repository the project area was fetched from
	 */
	public void setOrigin(Object origin);

	public boolean isInternalPublic();

	public void setInternalPublic(boolean isPublic);

	public boolean isInternalVisibleToMembers();

	public void setInternalVisibleToMembers(boolean visible);

	public boolean isInternalVisibleToAccessList();

	public void setInternalVisibleToAccessList(boolean visible);

	public boolean isPremiumProject();

	/**
	 * @return the team area hierarchy tags of the project area (a live list)
	 */
	public List getTeamAreaHierarchyTags();

	/**
	 * @return the team area hierarchy records of the project area (a live list)
	 */
	public List getTeamAreaHierarchyRecords();

	public String getLocale();

	public void setLocale(String locale);

	public String getUniqueName();

	public Date getModified();

	/**
	 * @param contributor a member of the project area
	 * @return the ids of the roles assigned to the member
	 */
	public String[] getRoleAssignmentIds(IContributorHandle contributor);

	public void setReadAccessList(IReadAccessListHandle readAccessList);

	public void addIterationType(IIterationTypeHandle iterationType);

	public void addProjectLink(IProjectLinkHandle projectLink);

	public boolean isSetName();

	public boolean isSetInternalDevelopmentLines();

	public boolean isSetContributors();
}
