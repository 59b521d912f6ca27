package com.ibm.team.build.common.model;

/**
 * The action a build request asks for.
 */
public interface IBuildAction {

	/**
	 * @return the id of the action (such as "com.ibm.team.build.action.requestBuild")
	 */
	String getAction();
}
