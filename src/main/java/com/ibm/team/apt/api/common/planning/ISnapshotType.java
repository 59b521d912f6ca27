/*
 * A UI item with its own id that redeclares getLabel and getItemId.
 */
package com.ibm.team.apt.api.common.planning;

import com.ibm.team.apt.api.common.IUIItem;

public interface ISnapshotType extends IUIItem {

	public String getId();
	
	@Override
	public String getLabel();
	
	@Override
	public String getItemId();
}
