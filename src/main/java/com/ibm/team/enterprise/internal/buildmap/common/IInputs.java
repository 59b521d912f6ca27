package com.ibm.team.enterprise.internal.buildmap.common;

import java.util.Set;

/**
 * A set of inputs.
 *
 */

public interface IInputs {

	/**
	 * All inputs, returned as a set of IInput.
	 */
	Set<IInput> getInputs();

}
