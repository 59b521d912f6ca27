/*
 * A category item with a string id and the string id of its parent.
 */
package com.ibm.team.workitem.api.common;

import com.ibm.team.rtc.foundation.api.common.model.IItem;

public interface ICategory extends IItem {
	
	public String getId();
	
	public String getParentId();
	
}
