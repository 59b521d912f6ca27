package com.ibm.team.process.common;

import com.ibm.team.repository.common.IItemType;

/**
 * A team area.
 */
public interface ITeamArea extends IProcessArea, ITeamAreaHandle {

	/**
	 * The item type of team areas.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("TeamArea", ProcessCommon.NAMESPACE_URI); //$NON-NLS-1$

	void setProjectArea(IProjectAreaHandle projectArea);
}
