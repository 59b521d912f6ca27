package com.ibm.team.build.engine;

import com.ibm.team.build.common.model.BuildStatus;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Participants invoked after the build to do something with the build result
 * without actually executing the main build. For example, post-build
 * participants are used to invoke tests against the output of the main build.
 * <p>
 * Clients may sub-class this class to create a post-build participant.
 * </p>
 */
public abstract class AbstractPostBuildParticipant extends
		AbstractBuildEngineParticipant {
	/**
	 * Do something with the output from the build. For example, a post-build
	 * participant might invoke tests against the build.
	 * 
	 * @param monitor
	 *            a monitor to manage progress on the task.
	 * @return an indicator of success or failure of the processing.
	 * @throws Exception
	 *             illegal arguments or other problem invoking the build.
	 */
	public abstract BuildStatus postBuild(IProgressMonitor monitor)
			throws Exception;

}
