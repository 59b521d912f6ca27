package com.ibm.team.build.common.model;

import java.util.List;

/**
 * An activity of a build: a labelled step with a start, a duration and child activities.
 */
public interface IBuildActivity {

	/**
	 * @return the id of the activity, unique within its build
	 */
	String getUniqueId();

	void setUniqueId(String uniqueId);

	String getLabel();

	void setLabel(String label);

	/**
	 * @return when the activity started (milliseconds since 1970)
	 */
	long getStartTime();

	void setStartTime(long startTime);

	/**
	 * @return how long the activity took (milliseconds)
	 */
	long getTimeTaken();

	void setTimeTaken(long timeTaken);

	boolean isComplete();

	/**
	 * @return whether the activity is completed when its build is
	 */
	boolean isAutoComplete();

	void setAutoComplete(boolean autoComplete);

	/**
	 * @return the ids of the child activities, in order
	 */
	List<IBuildActivityId> getChildActivityIds();

	/**
	 * @return the child activities, in order
	 */
	IBuildActivity[] getChildActivities();

	void addChildActivity(IBuildActivity child);
}
