package com.ibm.team.enterprise.build.ant.tasks;

import com.ibm.team.enterprise.build.buildmap.common.model.IBuildFile;

/**
 * Build map task that does not add introspection information.
 * 
 */
public class BuildMapTask extends AbstractBuildMapTask {

	/**
	 * Creates an instance of a Buildmap task.
	 */
	public BuildMapTask() {
		super();
	}
	
	/**
	 * A no-op override, so build files from this task carry no introspection information.
	 */
	@Override
	protected void addIntrospectionInformation(IBuildFile buildFile){
		// do nothing just prevent introspection.
	}
}
