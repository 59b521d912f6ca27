/*
 * Callback for executeUnlocked, which returns its V and rethrows its E.
 */
package com.ibm.team.rtc.foundation.api.ui.model;

import com.ibm.jdojo.lang.IJSFunction;

public interface IUnlockedViewModelFunction<V, E extends Exception> extends IJSFunction {
	public V run() throws E;
}
