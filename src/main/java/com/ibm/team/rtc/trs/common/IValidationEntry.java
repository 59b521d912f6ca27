/*
 * Describes one validation finding about a resource URI, with a severity of ERROR (1), WARNING (2)
 * or INFO (3), a message, optional repair data and its resolution state.
 */
package com.ibm.team.rtc.trs.common;

import com.ibm.team.repository.common.ISimpleItem;

public interface IValidationEntry extends ISimpleItem {
	static final int ERROR = 1;

	static final int WARNING = 2;

	static final int INFO = 3;

	int getSeverity();

	String getMessage();

	String getResourceUri();

	void setRepairData(IValidationData data);

	IValidationData getRepairData();

	boolean isResolved();

	String getResolution();

}
