/*
 * Helper object for a rating with an optional user id and star count; the count is a boxed
 * Integer, so it can hold null.
 */
package com.ibm.team.repository.internal.tests.configaware;

import com.ibm.team.repository.common.model.Helper;

public interface Rating extends Helper {
	
	public String getUserid();
	public void setUserid(String value);
	public void unsetUserid();
	public boolean isSetUserid();
	
	public Integer getNumStars();
	public void setNumStars(Integer value);
	public void unsetNumStars();
	public boolean isSetNumStars();	
}
