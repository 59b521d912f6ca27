/*
 * A single-method contract that maps an IProcessAreaHandle to an IProcessArea and may throw
 * TeamRepositoryException.
 */
package com.ibm.team.build.extensions.common;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IGetProcessArea {

	public IProcessArea execute(IProcessAreaHandle processAreaHandle) throws TeamRepositoryException;
	
}
