package com.ibm.team.build.extensions.client.util;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Static helpers for the lookup of baselines (of a component) and baseline sets (snapshots of a
 * workspace or stream) on a repository.
 */
public class SCMBaseline {
	/**
	 * The simple class name is the tag passed to every Debug call in this class.
	 */
	private static final String className = SCMBaseline.class.getSimpleName();

	/**
	 * Get the baseline for the given handle.
	 * 
	 * @param repository
	 *        the repository details
	 * @param baselineHandle
	 *        the handle of the baseline
	 * @param dbg
	 *        the debugger to record activity
	 * @return the baseline
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static IBaseline getBaseline(ITeamRepository repository, IBaselineHandle baselineHandle, IDebugger dbg)
			throws TeamRepositoryException {
		IBaseline baseline = (IBaseline) repository.itemManager().fetchCompleteItem(baselineHandle, 0, null);

		if (dbg.isDebug()) {
			Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(baseline));
		}

		return baseline;
	}

	/**
	 * Get the baseline sets (snapshots) for the given handles, fetched together.
	 * 
	 * @param repository
	 *        the repository details
	 * @param baselineSetHandles
	 *        the handles of the baseline sets
	 * @param monitor
	 *        the progress monitor to use (<code>null</code> if one isn't available)
	 * @param dbg
	 *        the debugger to record activity
	 * @return the baseline sets, in the order of the handles
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	@SuppressWarnings("unchecked")
	public static List<IBaselineSet> getBaselineSets(ITeamRepository repository,
			List<IBaselineSetHandle> baselineSetHandles, IProgressMonitor monitor, IDebugger dbg)
			throws TeamRepositoryException {
		List<IBaselineSet> baselineSets = new ArrayList<IBaselineSet>();

		if (baselineSetHandles != null && baselineSetHandles.size() > 0) {
			baselineSets.addAll(repository.itemManager().fetchCompleteItems(baselineSetHandles, 0, monitor));
		}

		if (dbg.isDebug()) {
			Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(baselineSets.size()));
		}

		return baselineSets;
	}
}
