package com.ibm.team.process.common;

import com.ibm.team.repository.common.IItemType;

import java.util.List;

/**
 * A project area.
 */
public interface IProjectArea extends IProcessArea, IProjectAreaHandle {

	/**
	 * The item type of project areas.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ProjectArea", ProcessCommon.NAMESPACE_URI); //$NON-NLS-1$

	/**
	 * @return the hierarchy of this project area's team areas
	 */
	ITeamAreaHierarchy getTeamAreaHierarchy();

	/**
	 * @return a copy of the hierarchy of this project area's team areas, which later changes to
	 *         this project area leave alone
	 */
	ITeamAreaHierarchy getTeamAreaHierarchySnapshot();

	/**
	 * @return the handles (ITeamAreaHandle) of all team areas of this project area
	 */
	List getTeamAreas();

	boolean isInitialized();

	IDevelopmentLineHandle[] getDevelopmentLines();

	void setDevelopmentLines(IDevelopmentLineHandle[] developmentLines);

	void addDevelopmentLine(IDevelopmentLineHandle developmentLine);

	IDevelopmentLineHandle getProjectDevelopmentLine();

	void setProjectDevelopmentLine(IDevelopmentLineHandle developmentLine);

	IProcessDefinitionHandle getProcessDefinition();

	void setProcessDefinition(IProcessDefinitionHandle processDefinition);

	IProjectLinkHandle[] getProjectLinks();

	void setProjectLinks(IProjectLinkHandle[] projectLinks);

	IReadAccessListHandle getReadAccessList();

	IIterationTypeHandle[] getIterationTypes();

	void setIterationTypes(IIterationTypeHandle[] iterationTypes);

	void removeIterationType(IIterationTypeHandle iterationType);

	/**
	 * Sets the URL of the process content this project area was made from.
	 */
	void setProcessContentURL(String url);

	String getOwningApplicationKey();

	void setOwningApplicationKey(String key);
}
