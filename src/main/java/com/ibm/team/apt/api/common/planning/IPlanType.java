/*
 * A plan type identified by id that gives its custom iteration attribute, its scheduler, handles
 * to its plan modes and plan checks, and its report descriptions.
 */
package com.ibm.team.apt.api.common.planning;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;

public interface IPlanType extends IUIItem {

	public String getId();
	
	public String getCustomIterationAttribute();
	
	public IUIItemHandle<IConfigurationElement> getScheduler();
	
	public IUIItemHandle<IPlanMode>[] getPlanModes();
	
	public IUIItemHandle<IConfigurationElement>[] getPlanChecks();
		
	public IReportDescription[] getReports();
}
