package com.ibm.team.build.common.model;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

/**
 * The averages kept for the builds of a definition (time taken, number of activities).
 */
public interface IBuildAverageData extends IAuditable, IBuildAverageDataHandle {

	/**
	 * The item type of these items.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("BuildAverageData", "com.ibm.team.build"); //$NON-NLS-1$ //$NON-NLS-2$

	String PROPERTY_AVERAGE_ACTIVITY_COUNT = "averageActivityCount"; //$NON-NLS-1$

	String PROPERTY_AVERAGE_BUILD_TIME_TAKEN = "averageBuildTimeTaken"; //$NON-NLS-1$

	/**
	 * @return the average time the builds took (milliseconds)
	 */
	long getAverageBuildTimeTaken();

	void setAverageBuildTimeTaken(long timeTaken);

	/**
	 * @return the average number of activities of the builds
	 */
	int getAverageActivityCount();

	void setAverageActivityCount(int count);

	void setContextId(UUID contextId);
}
