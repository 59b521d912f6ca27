/*
 * Runs against a delta builder, returning a V or throwing the declared E.
 */
package com.ibm.team.apt.api.client;

import com.ibm.jdojo.lang.IJSFunction;

public interface IPlanModificationRunnable<V, E extends Exception> extends IJSFunction {

	V run(IPlanModelDeltaBuilder deltaBuilder) throws E;
	
}
