package com.ibm.team.apt.api.client.internal;

import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.process.IProjectArea;

/**
 * Gives access to the item store, the execution environment and the configuration of each project
 * area.
 */
public interface IPlanningClient extends IServiceProvider
{

	public IPlanningItemStore getItemStore();

	public IExecutionEnvironment getExecutionEnvironment();

	/**
	 * Gets the project configuration for the specified project area in a synchronous manner.
	 * 
	 * @param projectArea the project area to get the configuration for
	 * @return the configuration
	 */
	public IProjectConfiguration getProjectConfiguration(IUIItemHandle<IProjectArea> projectArea);
}
