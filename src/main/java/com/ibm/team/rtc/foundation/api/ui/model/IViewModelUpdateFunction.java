/*
 * Callback for updateModel and post-update runnables. It receives the updater, and its V result is
 * what updateModel returns.
 */
package com.ibm.team.rtc.foundation.api.ui.model;

import com.ibm.jdojo.lang.IJSFunction;

public interface IViewModelUpdateFunction<V, E extends Exception> extends IJSFunction {
	public V run(final IViewModelUpdater modelUpdater) throws E;
}
