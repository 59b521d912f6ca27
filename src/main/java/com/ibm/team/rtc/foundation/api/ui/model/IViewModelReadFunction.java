/*
 * Callback for readModel. It receives the reader, and its V return value becomes readModel's
 * result.
 */
package com.ibm.team.rtc.foundation.api.ui.model;

import com.ibm.jdojo.lang.IJSFunction;

public interface IViewModelReadFunction<V, E extends Exception> extends IJSFunction {
	public V run(final IViewModelReader modelReader) throws E;
}
