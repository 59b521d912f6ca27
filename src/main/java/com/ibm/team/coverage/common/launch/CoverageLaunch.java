package com.ibm.team.coverage.common.launch;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;

/**
 * A coverage launch represents a single coverage run.
 * 
 * @see com.ibm.team.coverage.common.launch.CoverageLaunchException
 */
public abstract class CoverageLaunch extends PlatformObject implements Comparable<CoverageLaunch> {

	/**
	 * Returns whether this coverage launch exists.
	 *
	 * @param monitor The progress monitor, or <code>null</code> if progress is not to be reported.
	 * @return <code>true</code> if this coverage launch exists, <code>false</code> otherwise.
	 */
	public abstract boolean exists(IProgressMonitor monitor);

	/**
	 * Returns the unique identifier for this coverage launch.
	 *
	 * @return The unique identifier for this this coverage launch.
	 */
	public abstract String getId();

	/**
	 * Returns the name of this coverage launch.
	 *
	 * @return The name of this coverage launch.
	 */
	public abstract String getName();

	/**
	 * Returns the time stamp of this coverage launch.
	 *
	 * @return The time stamp of this coverage launch.
	 */
	public abstract long getTimeStamp();

}
