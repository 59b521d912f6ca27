package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.rtc.common.scriptengine.util.IProxyJSType;

/**
 * Every query takes the element being labelled; the two subinterfaces differ only in script type
 * name and factory.
 */
public interface IProgressLabelProvider extends IProxyJSType {

	/**
	 * Returns the level of completion.
	 * 
	 * @return The level of completion.
	 */
	public float getFillLevel(Object element);

	public float[] getDoneRange(Object element);

	public float[] getProjectionRange(Object element);

	public float getDeltaDirection(Object element);

	public String getMessage(Object element);

	public String getQualityText(Object element);

	public String getProgressText(Object element);

	public String getOpenCloseText(Object element);

	/**
	 * Returns the tooltip text to be displayed.
	 * 
	 * @return The tooltip text.
	 */
	public String getTooltipText(Object element);

}
