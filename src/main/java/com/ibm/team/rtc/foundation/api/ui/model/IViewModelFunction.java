/*
 * No-argument callback that executeAfterUpdate schedules on the updater.
 */
package com.ibm.team.rtc.foundation.api.ui.model;

import com.ibm.jdojo.lang.IJSFunction;

public interface IViewModelFunction extends IJSFunction {
	public void run();
}
