/*
 * Supplies a new cognos.hostAndPort config value when server application paths are renamed. The
 * stored comma-separated list is mapped through the changed paths and returned keyed to
 * CognosReportService; handleRenameEvent does nothing.
 */
package com.ibm.team.reports.service.cognos.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.AbstractServerRenameHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CognosServerRenameHandler extends AbstractServerRenameHandler {

	/**
	 * @see com.ibm.team.repository.service.mapping.IServerRenameHandler#handleRenameEvent(java.util.Map)
	 */
	public void handleRenameEvent(Map<String, String> changedApplicationPaths) throws TeamRepositoryException {
	}
	
	/**
	 * @see com.ibm.team.repository.service.mapping.IServerRenameHandler#getTeamServerPropertiesConfigurationFileChanges(java.util.Map)
	 */
	public Map<Class, Map<String, String>> getTeamServerPropertiesConfigurationFileChanges(Map<String, String> changedApplicationPaths) throws TeamRepositoryException {
		Map<Class, Map<String, String>> newPropertyValuesMap = new HashMap<Class, Map<String, String>>(2);
		
		// Modify hostAndPort list
		String value = getStringConfigProperty(CognosReportService.class, "cognos.hostAndPort");
		// A missing or blank property means no changes, signalled by returning null.
		if (value != null && value.trim().length() != 0) {
			String[] oldURLValues = getStringArrayFromDelimitedString(value, ",");
			List<String> newURLValues = getNewURLValues(oldURLValues, changedApplicationPaths);
			// A null from the mapping also yields null, so no partial update is returned.
			if (newURLValues == null)
				return null;
			
			String newValue = getCommaSeparatedValue(newURLValues);
			setNewConfigPropertyValueInMap(newPropertyValuesMap, CognosReportService.class, "cognos.hostAndPort", newValue);
			return newPropertyValuesMap;
		}
		
		return null;
	}

}
