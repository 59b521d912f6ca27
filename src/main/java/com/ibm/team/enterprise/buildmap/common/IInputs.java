/*
 * Exposes a group of build map inputs as a Set.
 */
package com.ibm.team.enterprise.buildmap.common;

import java.util.Set;

public interface IInputs {
	
	Set<IInput> getInputs();

}
