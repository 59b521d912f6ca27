/*
 * Carries one page of dashboards with paging data: a total count, a start index and text links for
 * the previous, next, first and last pages.
 */
package com.ibm.team.dashboard.common.internal.dto;

import java.util.List;

public interface SharedDashboardsDTO {

	List getDashboards();
	void unsetDashboards();
	boolean isSetDashboards();

	/**
	 * Total and start index are ints, so isSetTotalResults and isSetStartIndex are the only way to
	 * tell an unset value from zero.
	 */
	int getTotalResults();
	void setTotalResults(int value);
	void unsetTotalResults();
	boolean isSetTotalResults();

	int getStartIndex();
	void setStartIndex(int value);
	void unsetStartIndex();
	boolean isSetStartIndex();	

	String getPrevPage();
	void setPrevPage(String value);
	void unsetPrevPage();
	boolean isSetPrevPage();

	String getNextPage();
	void setNextPage(String value);
	void unsetNextPage();
	boolean isSetNextPage();

	String getFirstPage();
	void setFirstPage(String value);
	void unsetFirstPage();
	boolean isSetFirstPage();
	
	String getLastPage();
	void setLastPage(String value);
	void unsetLastPage();
	boolean isSetLastPage();	
}
