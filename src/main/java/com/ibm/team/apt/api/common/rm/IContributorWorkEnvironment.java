/*
 * Ties a contributor handle to a work location definition, which carries a time zone offset, and
 * to that contributor's work day definitions.
 */
package com.ibm.team.apt.api.common.rm;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.repository.IContributor;

public interface IContributorWorkEnvironment extends IUIItem
{
	public IUIItemHandle<IContributor> getContributor();
	
	public IWorkLocationDefinition getWorkLocationDefinition();
	
	public IWorkDayDefinition[] getWorkDayDefinitions();
}
