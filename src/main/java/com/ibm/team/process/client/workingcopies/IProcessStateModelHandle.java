package com.ibm.team.process.client.workingcopies;

import com.ibm.team.process.internal.common.model.state.ProcessStateModel;

/**
 * Indirection to the process state model; resolve decides whether resolution is forced.
 */
public interface IProcessStateModelHandle {
	/**
	 * Returns the process state model represented by this handle.
	 * @param force whether the process state model should be resolved by force
	 * @return the process state model
	 */
	public ProcessStateModel resolve(boolean force);
}
