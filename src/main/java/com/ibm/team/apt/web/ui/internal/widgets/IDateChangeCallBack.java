package com.ibm.team.apt.web.ui.internal.widgets;

import com.ibm.jdojo.lang.IJSFunction;

/**
 * Called with the new date when a date changes.
 */
public interface IDateChangeCallBack extends IJSFunction {

	/**
	 * Pass the date to be changed.
	 *
	 * @param date The new Date
	 */
	public void dateChanged(Object date);

}
