package com.ibm.team.apt.internal.common.plantype;

/**
 * The iteration that holds the backlog of a timeline, by its path in the timeline.
 */
public interface IBacklogIteration extends IConfigurationElement {

	/**
	 * @return the id of the timeline
	 */
	String getId();

	void setTimeLineId(String timeLineId);

	/**
	 * @return the path of the iteration in the timeline
	 */
	String getPath();

	void setPath(String path);
}
