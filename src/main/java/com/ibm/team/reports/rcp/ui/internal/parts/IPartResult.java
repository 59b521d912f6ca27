/*
 * Callback through which a part reports its result, such as the value of the chosen dialog button.
 */
package com.ibm.team.reports.rcp.ui.internal.parts;

public interface IPartResult<T> {
	void setResult(T object);
}
