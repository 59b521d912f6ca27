/*
 * Data-transfer interface holding only a mode name, with set, unset and is-set.
 */
package com.ibm.team.dashboard.common.internal.dto;

public interface IWidgetModeDTO {
	String getName();
	void setName(String value);
	void unsetName();
	boolean isSetName();

}
