package com.ibm.team.reports.common.internal.rest.dto;

import java.util.List;

public interface RowDTO {
	/**
	 * There is no setter, so add the row's values through the returned list.
	 */
	List getValues();
	void unsetValues();
	boolean isSetValues();
	
}
