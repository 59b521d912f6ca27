package com.ibm.team.build.engine;

import com.ibm.team.build.common.model.BuildStatus;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Common superclass for participants that are run before the main build.
 * 
 * <p>
 * Clients may sub-class this class to create a build participant.
 * </p>
 */
public abstract class AbstractPreBuildParticipant extends
		AbstractBuildEngineParticipant {

	/**
	 * Called before the build to determine whether the build should proceed.
	 * <p>
	 * The default implementation returns <code>true</code> and clients should
	 * override this method if they wish to veto a build.
	 * </p>
	 * 
	 * @param monitor
	 *            a monitor to manage progress on the task.
	 * @return a value indicating whether the build should proceed.
	 * @throws Exception
	 *             illegal arguments or other problem invoking the build.
	 */
	public boolean shouldBuild(IProgressMonitor monitor) throws Exception {
		// The default never vetoes the build. preBuild stays abstract, so every subclass must
		// still implement it even when it keeps this default.
		return true;
	}

	/**
	 * Pre-build processing, for example to allocate additional resources in
	 * preparation for the build.
	 * 
	 * @param monitor
	 *            a monitor to manage progress on the task
	 * @return an indicator if pre-build processing was successful
	 * @throws Exception
	 *             illegal arguments or other problem invoking the build.
	 */
	public abstract BuildStatus preBuild(IProgressMonitor monitor) throws Exception;
}
