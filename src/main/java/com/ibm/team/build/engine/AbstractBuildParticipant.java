package com.ibm.team.build.engine;

import com.ibm.team.build.common.model.BuildStatus;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Participant that executes the build.
 * 
 * <p>
 * Clients may sub-class this class to create a build participant that performs
 * the actual build tasks.
 * </p>
 */
public abstract class AbstractBuildParticipant extends
		AbstractBuildEngineParticipant {
	/**
	 * Do the actual build work.
	 * 
	 * @param monitor
	 *            a monitor to manage progress on the task
	 * @return an indicator of build success or failure
	 * @throws Exception
	 *             illegal arguments or other problem invoking the build
	 */
	public abstract BuildStatus build(IProgressMonitor monitor)
			throws Exception;

}
