package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

/**
 * Function-style callback for viewer or column size changes. The size is in pixels, and
 * readAccessor may be null.
 */
public interface IColumnSizeListener extends IJSFunction {
	
	/**
	 * This method should be called when grid viewer full size or column size are changed.
	 * size is in pixels
	 * readAccessor is available for changing selections. Ignore if it is null.
	 */
	public void onColumnSizeChange(IColumn column, int size, IViewModelReader readAccessor);

}
