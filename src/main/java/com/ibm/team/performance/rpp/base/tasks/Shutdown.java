package com.ibm.team.performance.rpp.base.tasks;

import com.ibm.team.performance.rpp.base.base.BaseTask;

/**
 * Task that only shuts this user down through BaseTask.shutdown(); it gathers and analyzes
 * nothing.
 */
public class Shutdown extends BaseTask
{
	@Override
	protected String run(String[] args) throws Exception {
		shutdown();  // call the BaseTask to do it
		return null;
	}
}
