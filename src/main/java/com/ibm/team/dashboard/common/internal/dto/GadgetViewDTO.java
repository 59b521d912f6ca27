/*
 * Data-transfer interface for a view with a name and a height held as a long.
 */
package com.ibm.team.dashboard.common.internal.dto;

public interface GadgetViewDTO {
	String getName();
	void setName(String value);
	void unsetName();
	boolean isSetName();

	long getHeight();
	void setHeight(long value);
	void unsetHeight();
	boolean isSetHeight();

}
