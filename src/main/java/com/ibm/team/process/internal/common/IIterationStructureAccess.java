package com.ibm.team.process.internal.common;

import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;

/**
 * Read access to the iteration structure of a project area: its development lines and their
 * iterations.
 */
public interface IIterationStructureAccess {

	/**
	 * @param developmentLine the development line
	 * @return the current iteration of the development line, or <code>null</code> if it has none
	 */
	IIteration getCurrentIteration(IDevelopmentLineHandle developmentLine);
}
