/*
 * Builds the configuration property changes needed when server URLs are renamed. For four fixed
 * keys it finds the stored value whose prefix matches an old server URL, replaces that prefix with
 * the mapped new URL, and collects the result under ConfigPropertyService.
 */
package com.ibm.team.vvc.server.core.config;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.AbstractServerRenameHandler;

import java.util.HashMap;
import java.util.Map;

public final class ServerRenameEventHandler extends AbstractServerRenameHandler {

	/**
	 * Adds nothing when the property has no stored value or when no old URL in the rename map
	 * matches it as a prefix; otherwise it records the prefix-replaced value in outChangesSet.
	 */
	private void addPropertyChange(final Map<Class, Map<String, String>> outChangesSet,
			final Map<String, String> serverRenameEvents,
			final String propertName) throws TeamRepositoryException {
	
		final Class propertiesType = ConfigPropertyService.class;
		final String propertyOldValue;
		if ((propertyOldValue = getStringConfigProperty(propertiesType, propertName)) == null)
			return;
		
		final String propertyNewValue;
		final String serverOldUrlPrefixToReplace;
		if ((serverOldUrlPrefixToReplace = getPrefixMatchedValue(serverRenameEvents.keySet(), propertyOldValue)) == null)
			return;
		
		// The matched prefix was taken from this map's own key set, so its mapped value is the
		// replacement prefix.
		final String serverNewUrlPrefixToReplace = serverRenameEvents.get(serverOldUrlPrefixToReplace);		
		
		propertyNewValue = getPrefixAdjustedNewValue(propertyOldValue, serverOldUrlPrefixToReplace, serverNewUrlPrefixToReplace);
		setNewConfigPropertyValueInMap(outChangesSet, propertiesType, propertName, propertyNewValue);
	}
	
	public void handleRenameEvent(final Map<String, String> serverRenameEvents) {
	}
	
	public Map<Class, Map<String, String>> getTeamServerPropertiesConfigurationFileChanges(
			final Map<String, String> serverRenameEvents) throws TeamRepositoryException {
		
		final  Map<Class, Map<String, String>> configurationFileChanges = new HashMap<Class, Map<String, String>>();
		
		// Each key is checked on its own, so one unmatched property does not stop the others from
		// being added.
		addPropertyChange(configurationFileChanges, // outChangesSet
				  serverRenameEvents, // the server rename events between old server urls and new server urls
				  "application.root.url"); // configuration property key in the server
		addPropertyChange(configurationFileChanges, serverRenameEvents,	"discovery.vvc.url");		
		addPropertyChange(configurationFileChanges, serverRenameEvents,	"jfsRootServicesUrl");
		addPropertyChange(configurationFileChanges, serverRenameEvents,	"rooturl");
		return configurationFileChanges;
	}


}
