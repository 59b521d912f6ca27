package com.ibm.team.scm.common.dto;

import com.ibm.team.process.common.IProcessAreaHandle;

/**
 * A read scope that lets the members of a process area read.
 */
public interface IProcessAreaScope extends IReadScope {

	/**
	 * @return the process area whose members may read
	 */
	IProcessAreaHandle getProcessArea();

	void setProcessArea(IProcessAreaHandle processArea);
}
