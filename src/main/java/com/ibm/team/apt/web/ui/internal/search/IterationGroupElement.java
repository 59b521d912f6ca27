/*
 * Wraps an iteration handle as an element keyed by the iteration's item id, so two elements for
 * the same iteration share one map key.
 */
package com.ibm.team.apt.web.ui.internal.search;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.process.IIteration;

public class IterationGroupElement extends DojoObject implements IMappable {

	private final IUIItemHandle<IIteration> fIterationHandle;

	public IterationGroupElement(IUIItemHandle<IIteration> iterationHandle) {
		fIterationHandle = iterationHandle;
	}

	@Override
	public String getIdentifier() {
		return fIterationHandle.getItemId();
	}

	public IUIItemHandle<IIteration> getIterationHandle() {
		return fIterationHandle;
	}
}
