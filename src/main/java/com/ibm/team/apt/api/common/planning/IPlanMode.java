/*
 * Describes a plan view setup by id: the bars option, group mode, sort mode, filters, columns,
 * colour rules, view mode and plan-check attributes. The group mode and the plan checks come as
 * handles, and the other parts come as elements directly.
 */
package com.ibm.team.apt.api.common.planning;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;

public interface IPlanMode extends IUIItem {

	public String getId();
	
	public Bars getBarsConfiguration();
	
	public IUIItemHandle<IConfigurationElement> getGroupMode();
	
	public IConfigurationElement getSortMode();
	
	public IConfigurationElement[] getFilters();
	
	public IColumnDescription[] getColumns();
	
	public IColorizeDescription[] getColors();
	
	public IConfigurationElement getViewMode();
	
	public IUIItemHandle<IPlanningAttributeDescription>[] getPlanChecks();
}
