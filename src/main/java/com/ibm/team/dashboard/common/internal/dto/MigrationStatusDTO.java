/*
 * Declares migration progress accessors: each scalar property has a getter, setter, unset method
 * and isSet check, while the errors list is changed only through the list getErrors returns.
 */
package com.ibm.team.dashboard.common.internal.dto;

import java.util.List;

public interface MigrationStatusDTO {
	String getStatus();

	void setStatus(String status);
	void unsetStatus();
	boolean isSetStatus();

	int getTotal();

	void setTotal(int total);
	void unsetTotal();
	boolean isSetTotal();

	int getCompleted();

	void setCompleted(int completed);
	void unsetCompleted();
	boolean isSetCompleted();

	boolean isIsAdmin();

	void setIsAdmin(boolean isAdmin);
	void unsetIsAdmin();
	boolean isSetIsAdmin();

	long getDuration();

	void setDuration(long duration);
	void unsetDuration();
	boolean isSetDuration();

	List getErrors();

	void unsetErrors();
	boolean isSetErrors();

}
