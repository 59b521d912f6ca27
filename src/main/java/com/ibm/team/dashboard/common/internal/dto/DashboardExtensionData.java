/*
 * Data-transfer form of IDashboardExtensionData, adding an extension element map that is read
 * through its getter and cleared with unset.
 */
package com.ibm.team.dashboard.common.internal.dto;

import com.ibm.team.dashboard.common.internal.service.IDashboardExtensionData;

import java.util.Map;

public interface DashboardExtensionData extends IDashboardExtensionData {
	Map getExtensionElementMap();
	void unsetExtensionElementMap();
	boolean isSetExtensionElementMap();

}
