package com.ibm.team.rtc.foundation.web.ui.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

/**
 * Default implementation of a visibility adjuster that uses the isVisible method on the
 * passed in view entry.
 *
 */
public class DefaultVisibilityAdjuster extends DojoObject implements IVisibilityAdjuster {

	/**
	 * Defers entirely to the entry itself, so viewEntry must not be null.
	 */
	public boolean isViewEntryVisible(IViewEntry<?> viewEntry) 
	{
		return viewEntry.isVisible();
	}
}
