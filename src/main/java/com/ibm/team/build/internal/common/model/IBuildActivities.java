package com.ibm.team.build.internal.common.model;

import java.util.List;

import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildItem;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.repository.common.IItemType;

/**
 * The activities of a build result, kept together in one item.
 */
public interface IBuildActivities extends IBuildItem, IBuildActivitiesHandle {

	/**
	 * The item type of the activities of build results.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("BuildActivities", "com.ibm.team.build"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * @return the result the activities belong to
	 */
	IBuildResultHandle getBuildResult();

	/**
	 * @return the top-level activities, in the order they were started
	 */
	List<IBuildActivity> getActivities();
}
