package com.ibm.team.build.common.model;

/**
 * The id of an activity of a build.
 */
public interface IBuildActivityId {

	String getId();

	void setId(String id);
}
