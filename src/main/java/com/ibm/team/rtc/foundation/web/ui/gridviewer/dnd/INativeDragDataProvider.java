package com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.JSMap;

/**
 * Defines the interface to provide the native drag data for a given
 * IDragData.
 */
public interface INativeDragDataProvider extends IJSFunction {

	/**
	 * This function creates a native drag data object that includes the drag operation information
	 * about how the item is to be dragged
	 * <pre>
	 * {
	 *   property name: value,
	 * }
	 *
	 * for example
	 *  {
	 *   property1: 'value1'
	 * }
	 * </pre>
	 * @param data the IDragData that stores the data to create the native data transfer object.
	 * @return the Object (property - value) pairs of the native drag data object.
	 */
	public JSMap<Object> getNativeDragData(IDragData data);

}
