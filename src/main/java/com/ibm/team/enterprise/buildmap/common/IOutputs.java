/*
 * Exposes a group of build map outputs as a Set.
 */
package com.ibm.team.enterprise.buildmap.common;

import java.util.Set;

public interface IOutputs {
	
	Set<IOutput> getOutputs();

}
