/*
 * A plan mode that adds an ok flag and handles to an owner and a scope, both typed as generic UI
 * items.
 */
package com.ibm.team.apt.api.common.planning;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;

public interface ISharedPlanMode extends IPlanMode {

	public boolean isOk();
	
	public IUIItemHandle<IUIItem> getOwner();

	public IUIItemHandle<IUIItem> getScope();
}
