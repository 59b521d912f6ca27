package com.ibm.team.enterprise.internal.buildmap.common;

import java.util.Set;

/**
 * A set of outputs.
 *
 */

public interface IOutputs {

	/**
	 * All outputs, returned as a set of IOutput.
	 */
	Set<IOutput> getOutputs();
	
}
