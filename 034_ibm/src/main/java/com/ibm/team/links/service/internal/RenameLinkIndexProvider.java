package com.ibm.team.links.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.AbstractServerRenameHandler;

import java.util.Map;

public class RenameLinkIndexProvider extends AbstractServerRenameHandler {

	private static final String TSP_linkIndexProviderUri = "linkIndexProviderUri"; //$NON-NLS-1$

	@Override
	public void handleRenameEvent(Map<String, String> urlChanges)throws TeamRepositoryException {
		// this implementation is only configuration aware, not state aware
	}
	
	@Override
	public Map<Class, Map<String, String>> getTeamServerPropertiesConfigurationFileChanges(Map<String, String> urlChanges) throws TeamRepositoryException {
		// With no configured provider URI there is nothing to rewrite, so no configuration change
		// is returned.
		String gcProviderURI = getStringConfigProperty(LinkIndexService.class, TSP_linkIndexProviderUri);
		if (gcProviderURI == null || gcProviderURI.trim().length() == 0) {
			return null;
		}
		// is there a match between any of the keys from the input url changes and 
		// the gc provider URI from the team server properties file?
		String oldUrlMatched = getPrefixMatchedValue(urlChanges.keySet(), gcProviderURI.trim());
		// No changed URL matches the configured URI, so no configuration change is returned.
		if (oldUrlMatched == null) {
			return null;
		}
		// The trimmed configured value is rewritten with the new URL that replaces the matched old
		// one.
		String newValue = getPrefixAdjustedNewValue(gcProviderURI.trim(), oldUrlMatched, urlChanges.get(oldUrlMatched));
		return setNewConfigPropertyValue(LinkIndexService.class, TSP_linkIndexProviderUri, newValue);
	}
}
