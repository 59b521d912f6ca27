/*
 * Callback given to the reader's accept and the updater's acceptModified; it receives visited
 * entries and returns a boolean.
 */
package com.ibm.team.rtc.foundation.api.ui.model;

import com.ibm.jdojo.lang.IJSFunction;

public interface IViewEntryVisitor extends IJSFunction {
	public boolean visit(IViewEntry<?> entry);
}
