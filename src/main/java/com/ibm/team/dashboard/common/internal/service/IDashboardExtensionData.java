/*
 * Stores and returns a list of configuration elements for each extension point id.
 */
package com.ibm.team.dashboard.common.internal.service;

import java.util.List;

public interface IDashboardExtensionData
{	
	public List getConfigurationElements(String extensionPointId);
	public void setConfigurationElements(String extensionPointId, List list);
}
