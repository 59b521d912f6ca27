/*
 * Rewrites the stored globalConfigurationProviderUri when the server is renamed. The trimmed URI
 * is matched by prefix against the renamed server IDs and rebuilt with the matched server's new
 * authority. The rename event itself needs no action.
 */
package com.ibm.team.gc.sdk.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.AbstractServerRenameHandler;

import java.util.Map;

public class ServerRenameGCProviderURIPropertyUpdater extends AbstractServerRenameHandler {

	@Override
	public void handleRenameEvent(Map<String, String> serverIdToNewAuthorityMap) throws TeamRepositoryException {
		// NO-OP
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Map<Class, Map<String, String>> getTeamServerPropertiesConfigurationFileChanges(Map<String, String> serverIdToNewAuthorityMap) throws TeamRepositoryException {

		String oldURL = getStringConfigProperty(GlobalConfigurationService.class
				, "globalConfigurationProviderUri");
		
		// A missing or blank property leaves nothing to rewrite, so null is returned.
		if (oldURL == null || oldURL.trim().length() == 0) {
			return null;
		}
		
		String serverIDMatched = getPrefixMatchedValue(serverIdToNewAuthorityMap.keySet(), oldURL.trim());
		if (serverIDMatched == null) {
			return null;
		}
		
		String newURL = getPrefixAdjustedNewValue(oldURL.trim(), serverIDMatched, serverIdToNewAuthorityMap.get(serverIDMatched));
		
		return setNewConfigPropertyValue(GlobalConfigurationService.class
				, "globalConfigurationProviderUri", newURL);
	}

}
