package com.ibm.team.rtc.foundation.web.ui.util;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

/**
 * A visibility adjuster allows clients to override 
 * the default visibility values for an entry. For example, perhaps a client wants
 * to show no top-level properties in some rare instance. This can be achieved using
 * the IVisibilityAdjuster interface. 
 *
 */
public interface IVisibilityAdjuster {

	/**
	 * Called to determine if the specified view entry is visible.
	 * @param viewEntry The entry to check.
	 * @return	True if the entry is visible, false otherwise.
	 */
	public boolean isViewEntryVisible(IViewEntry<?> viewEntry);
}
