package com.ibm.team.scm.common.process;

import java.util.List;

import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspace;

/**
 * The operation data of a delivery from one workspace (or stream) to another, that process
 * advisors check before the baselines and change sets are delivered.
 */
public class DeliverOperationData {

	private final IWorkspace sourceWorkspace;

	private final IWorkspace destWorkspace;

	private final List<IBaselineHandle> baselines;

	private final List<IChangeSetHandle> changeSetHandles;

	/**
	 * @param process the process through which the delivery is advised (the side it runs on); the
	 *            data keeps only what advisors read
	 * @param sourceWorkspace the workspace the delivery comes from
	 * @param destWorkspace the workspace or stream it goes to
	 * @param baselines the baselines delivered, as given
	 * @param changeSetHandles the change sets delivered, as given
	 */
	public DeliverOperationData(ProcessProxy process, IWorkspace sourceWorkspace, IWorkspace destWorkspace,
			List<IBaselineHandle> baselines, List<IChangeSetHandle> changeSetHandles) {
		this.sourceWorkspace = sourceWorkspace;
		this.destWorkspace = destWorkspace;
		this.baselines = baselines;
		this.changeSetHandles = changeSetHandles;
	}

	public IWorkspace getSourceWorkspace() {
		return sourceWorkspace;
	}

	public IWorkspace getDestWorkspace() {
		return destWorkspace;
	}

	/**
	 * @return the baselines delivered, as given
	 */
	public List<IBaselineHandle> getBaselines() {
		return baselines;
	}

	/**
	 * @return the change sets delivered, as given
	 */
	public List<IChangeSetHandle> getChangeSetHandles() {
		return changeSetHandles;
	}
}
