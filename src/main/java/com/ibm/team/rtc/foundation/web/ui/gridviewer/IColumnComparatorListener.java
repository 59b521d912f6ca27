package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.rtc.foundation.api.ui.essentials.IColumnViewEntryComparator;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;

/**
 * Function-style callback, run when the comparator for a column in the view model changes.
 */
public interface IColumnComparatorListener extends IJSFunction {
	/*
	 * event handler called when the view model's column comparator is changed.
	 */
	public void onColumnComparatorChanged(IColumn column, IColumnViewEntryComparator columnComparator);
}
